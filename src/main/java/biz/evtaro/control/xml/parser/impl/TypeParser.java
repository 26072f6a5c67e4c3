package biz.evtaro.control.xml.parser.impl;

import org.xml.sax.SAXException;

/**
 * factory method pattern class item for all type parsers
 * 
 * extends {@link Parser}
 */
public abstract class TypeParser extends Parser {
	
	/**
	 * returns a new instance of <code>this</code> parser
	 */
	public abstract TypeParser newInstance();
	
	/**
	 * returns a value of <code>this</code> transaction
	 */
	protected abstract Object parseValue() throws SAXException;
	
	/**
	 * public getter for {@link #parseValue}
	 * @return the result of {@link #parseValue} execution
	 * @throws SAXException if thrown by {@link #parseValue}
	 */
	public Object getValue() throws SAXException {
		// The value is parsed again on every call rather than cached, so each call repeats
		// validation and may throw again.
		return parseValue();
	}
}
