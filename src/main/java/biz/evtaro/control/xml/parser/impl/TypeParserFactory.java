package biz.evtaro.control.xml.parser.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * factory method pattern class
 */
public class TypeParserFactory {
	
	/**
	 * registers default (String, Int, Word, Long, Double, ArrayOfString, ArrayOfInt, ArrayOfWord, ArrayOfLong, ArrayOfDouble) parsers
	 */
	protected TypeParserFactory() {
		super();
		// These instances serve only as prototypes; getParser hands out new instances, so the text
		// buffer's parse state is never shared.
		parsers.put("string", new StringParser());
		parsers.put("int", new IntParser());
		parsers.put("word", new WordParser());
		parsers.put("long", new LongParser());
		parsers.put("double", new DoubleParser());
		parsers.put("arrayOfString", new StringArrayParser());
		parsers.put("arrayOfInt", new IntArrayParser());
		parsers.put("arrayOfWord", new WordArrayParser());
		parsers.put("arrayOfLong", new LongArrayParser());
		parsers.put("arrayOfDouble", new DoubleArrayParser());
	}
	
	/**
	 * a static instance of this class
	 */
	private static TypeParserFactory instance = null;
	
	/**
	 * public getter for {@link #instance}
	 * @return the static instance of this class
	 */
	public static synchronized TypeParserFactory getInstance() {
		// The factory is created lazily under the class lock, so concurrent first calls build only
		// one factory.
		if (instance == null)
			instance = new TypeParserFactory();
		return instance;
	}
	
	/**
	 * returns a new instance of requested parser
	 * @param type
	 * @return a new instance of requested parser, or null if the type is unknown
	 * @throws IllegalArgumentException if a null argument is specified
	 */
	public TypeParser getParser(String type) {
		if (type == null)
			throw new IllegalArgumentException("type");
		
		// Keys are case-sensitive: arrayOfInt matches, while arrayofint returns null.
		TypeParser parser = parsers.get(type);
		return parser != null ? parser.newInstance() : null;
	}
	
	/** a map of type-parser pairs */
	protected Map<String, TypeParser> parsers = new HashMap<String, TypeParser>();
}
