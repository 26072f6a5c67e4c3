package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * helper class to parse XML elements of type "arrayOfLong"
 * 
 * extends {@link ArrayTypeParser}
 */
public class LongArrayParser extends ArrayTypeParser {
	
	/**
	 * defined by {@link TypeParser#newInstance newInstance} method of the interface
	 * 
	 * @return a new instance of <code>this</code> item parser
	 */
	public TypeParser newInstance() {
		return new LongArrayParser();
	}
	
	/**
	 * defined by {@link ArrayTypeParser#getItemClass getItemClass} method of the class
	 * 
	 * @return long.class
	 */
	@Override
	protected Class getItemClass() {
		// The primitive type is reported here, while parseValueImpl returns boxed Long values.
		return long.class;
	}
	
	/**
	 * defined by {@link ArrayTypeParser#parseValueImpl parseValueImpl} method of the class
	 * 
	 * @return an instance of Long class
	 * @throws SAXException if the value cannot be parsed as a long value
	 */
	@Override
	protected Object parseValueImpl() throws SAXException {
		Long value = null;
		
		// Empty content is rejected rather than read as zero.
		if (text == null || text.length() == 0) {
			LOG.error("null or empty content cannot be parsed into a long value");
			throw new SAXException("IllegalContent");
		}
		try {
			// The text is not trimmed, so " 7" fails, as does 9223372036854775808, one past the
			// largest long.
			value = Long.valueOf(text.toString());
		}
		catch (NumberFormatException e) {
			LOG.error("the content cannot be parsed into a long value", e);
			throw new SAXException("IllegalContent");
		}
		return value;
	}
	
	private final static Logger LOG = Logger.getLogger(LongArrayParser.class);
}
