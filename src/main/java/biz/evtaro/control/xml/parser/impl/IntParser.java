package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * implementation of {@link TypeParser} that parses XML elements of type "int"
 * 
 * implements {@link SimpleTypeParser}
 */
public class IntParser extends SimpleTypeParser {
	
	/**
	 * defined by {@link TypeParser#newInstance newInstance} method of the interface
	 * 
	 * @return a new instance of <code>this</code> parser
	 */
	public TypeParser newInstance() {
		return new IntParser();
	}
	
	/**
	 * defined by {@link SimpleTypeParser#parseValue()} method of the class
	 * 
	 * @return an instance of Integer class
	 * @throws SAXException if the value cannot be parsed as an integer value
	 */
	@Override
	protected Object parseValue() throws SAXException {
		// Null means no start tag or text reached this parser; an empty element is rejected rather
		// than read as zero.
		if (text == null || text.length() == 0) {
			log.error("null or empty content cannot be parserd into an integer value");
			throw new SAXException("IllegalContent");
		}
		try {
			// The result is also kept in value. The text is not trimmed, so " 7" fails, and
			// 2147483648 overflows int and fails.
			value = Integer.valueOf(text.toString());
		}
		catch (NumberFormatException e) {
			log.error("the content cannot be parsed into an integer value", e);
			throw new SAXException("IllegalContent");
		}
		return value;
	}
	
	/** the current value */
	private Integer value = null;
	
	private final static Logger log = Logger.getLogger(IntParser.class);
}
