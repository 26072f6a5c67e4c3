package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * helper class to parse XML elements of type "arrayOfInt"
 * 
 * extends {@link ArrayTypeParser}
 */
public class IntArrayParser extends ArrayTypeParser {
	
	/**
	 * defined by {@link TypeParser#newInstance newInstance} method of the interface
	 * 
	 * @return a new instance of <code>this</code> item parser
	 */
	public TypeParser newInstance() {
		return new IntArrayParser();
	}
	
	/**
	 * defined by {@link ArrayTypeParser#getItemClass getItemClass} method of the class
	 * 
	 * @return int.class
	 */
	@Override
	protected Class getItemClass() {
		// The primitive type is reported here, while parseValueImpl returns boxed Integer values.
		return int.class;
	}
	
	/**
	 * defined by {@link ArrayTypeParser#parseValueImpl} method of the class
	 * 
	 * @return Integer instance
	 * @throws SAXException if the value cannot be parsed as an integer value
	 */
	@Override
	protected Object parseValueImpl() throws SAXException {
		Integer value = null;
		// Empty content is rejected rather than read as zero.
		if (text == null || text.length() == 0) {
			LOG.error("null or empty content cannot be parserd into an integer value");
			throw new SAXException("IllegalContent");
		}
		try {
			// The text is not trimmed, so " 7" fails, as does a value past the int range such as
			// 2147483648.
			value = Integer.valueOf(text.toString());
		}
		catch (NumberFormatException e) {
			LOG.error("the content cannot be parsed into an integer value", e);
			throw new SAXException("IllegalContent");
		}
		return value;
	}
	
	private final static Logger LOG = Logger.getLogger(IntArrayParser.class);
}
