package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * parser for {@link String} XML elements
 * 
 * extends {@link SimpleTypeParser}
 */
public class StringParser extends SimpleTypeParser {
	
	/**
	 * defined by {@link TypeParser#newInstance newInstance} method of the interface
	 * 
	 * @return a new instance of <code>this</code> parser
	 */
	public TypeParser newInstance() {
		return new StringParser();
	}
	
	/**
	 * defined by {@link SimpleTypeParser#parseValue parseValue} method of the class
	 * 
	 * @return {@link #text} converted into {@link String}
	 * @throws SAXException if {@link #text} of <code>this</code> transaction is null
	 */
	protected Object parseValue() throws SAXException {
		// Null means no start tag or text reached this parser. An empty element gives an empty
		// string, and whitespace is kept as received.
		if (text == null) {
			log.error("null content cannot be deserialized into a string value");
			throw new SAXException("IllegalContent");
		}
		return text.toString();
	}
	
	private final static Logger log = Logger.getLogger(StringParser.class);
}
