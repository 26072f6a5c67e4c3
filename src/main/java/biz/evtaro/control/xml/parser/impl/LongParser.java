package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * parser for {@link Long} XML elements
 *
 * extends {@link SimpleTypeParser}
 */
public class LongParser extends SimpleTypeParser {
	
	/**
	 * defined by {@link TypeParser#newInstance newInstance} method of the interface
	 * 
	 * @return a new instance of <code>this</code> parser
	 */
	public TypeParser newInstance() {
		return new LongParser();
	}
	
	/**
	 * defined by {@link SimpleTypeParser#parseValue parseValue} method of the class
	 * 
	 * @return an instance of Long class
	 * @throws SAXException if the value cannot be parsed as a long value
	 */
	@Override
	protected Object parseValue() throws SAXException {
		// Null means no start tag or text reached this parser; an empty element is rejected rather
		// than read as zero.
		if (text == null || text.length() == 0) {
			log.error("null or empty content cannot be parsed into a long value");
			throw new SAXException("IllegalContent");
		}
		try {
			// The result is also kept in value. Untrimmed text such as " 7" fails, and so does
			// 9223372036854775808.
			value = Long.valueOf(text.toString());
		}
		catch (NumberFormatException e) {
			log.error("the content cannot be parsed into a long value", e);
			throw new SAXException("IllegalContent");
		}
		return value;
	}
	
	/** the current value */
	private Long value = null;
	
	private final static Logger log = Logger.getLogger(LongParser.class);
}
