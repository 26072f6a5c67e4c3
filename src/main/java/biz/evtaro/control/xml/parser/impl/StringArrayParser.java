package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * helper class to parse XML elements of type "arrayOfString"
 * 
 * extends {@link ArrayTypeParser}
 */
public class StringArrayParser extends ArrayTypeParser {

	/**
	 * defined by {@link TypeParser#newInstance newInstance} method of the interface
	 * 
	 * @return a new instance of <code>this</code> item parser
	 */
	public TypeParser newInstance() {
		return new StringArrayParser();
	}
	
	/**
	 * defined by {@link ArrayTypeParser#getItemClass getItemClass} method of the class
	 * 
	 * @return String.class
	 */
	@Override
	protected Class getItemClass() {
		return String.class;
	}

	/**
	 * defined by {@link ArrayTypeParser#parseValueImpl parseValueImpl} method of the class
	 * 
	 * @return {@link #text} converted into {@link String}
	 * @throws SAXException if {@link #text} of <code>this</code> transaction is null
	 */
	@Override
	protected Object parseValueImpl() throws SAXException {
		// Only null is rejected; an empty element yields an empty string, unlike the numeric item
		// parsers.
		if (text == null) {
			LOG.error("null content cannot be deserialized into a string value");
			throw new SAXException("IllegalContent");
		}
		// Whitespace is kept exactly as received, with no trimming.
		return text.toString();
	}
	
	private final static Logger LOG = Logger.getLogger(StringArrayParser.class);
}
