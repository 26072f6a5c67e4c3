package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * an abstract parser class for simple type values: int, long, double, string, word
 * 
 * extends {@link TypeParser}
 */
public abstract class SimpleTypeParser extends TypeParser {
	
	/**
	 * an overriden method from the base interface
	 * see {@link TypeParser#newInstance} for details
	 * 
	 * @return a new instance of this parser
	 */
	public abstract TypeParser newInstance();
	
	/**
	 * an overriden method from the base class
	 * see {@link TypeParser#parseValue} for details
	 * 
	 * @return a result of parsing of {@link #text} property
	 */
	protected abstract Object parseValue() throws SAXException;
	
	/**
	 * overrides {@link Parser} implementation of {@link Parser#startElement} method
	 * 
	 * @param namespaceURI The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed
	 * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed
	 * @param qName The qualified name (with prefix), or the empty string if qualified names are not available
	 * @param atts The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object
	 * @throws IllegalStateException if called when the parser is not parsing the transaction
	 * @throws SAXException if the {@link #text} property is not null
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (log.isDebugEnabled()) {
			String globalName = "";
			if (namespaceURI != null && namespaceURI.length() > 0)
				globalName = namespaceURI + ":";
			globalName = globalName + localName;
			log.debug("startElement: " + globalName);
		}

		if (!inside) {
			log.error("the parser is in an illegal state to start an element");
			throw new IllegalStateException();
		}
		
		// A non-null buffer means an element or text was already seen, so a nested element, a
		// second sibling or text before the start tag is rejected. endElement never clears the
		// buffer, so each instance takes one element.
		if (text != null) {
			log.error("a simple type element cannot contain inner elements");
			throw new SAXException("IllegalContent");
		}
		// The element name is recorded, and a fresh empty buffer marks the element as started; an
		// element with no text is later parsed from this empty buffer.
		this.namespaceURI = namespaceURI;
		this.localName = localName;
		text = new StringBuffer();
	}
	/**
	 * overrides {@link Parser} implementation of {@link Parser#endElement} method
	 * 
	 * @param namespaceURI The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed
	 * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed
	 * @param qName The qualified name (with prefix), or the empty string if qualified names are not available
	 * @throws IllegalStateException if called when the parser is not parsing the transaction
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (log.isDebugEnabled()) {
			String globalName = "";
			if (namespaceURI != null && namespaceURI.length() > 0)
				globalName = namespaceURI + ":";
			globalName = globalName + localName;
			log.debug("endElement " + globalName);
		}
		
		// Only the state is checked here; the collected text stays in the buffer for parseValue.
		if (!inside) {
			log.error("the parser is in an illegal state to end an element");
			throw new IllegalStateException();
		}
	}
	/**
	 * overrides {@link Parser} implementation of {@link Parser#characters} method
	 * 
	 * @param ch The characters from the XML document
	 * @param start The start position in the array
	 * @param length The number of characters to read from the array
	 * @throws IllegalStateException if called when the parser is not parsing the transaction
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (log.isDebugEnabled()) {
			boolean whitespace = isWhitespace(ch, start, length);
			String thumbnail = getThumbnail(ch, start, length, whitespace);
			log.debug("characters: " + thumbnail);
		}

		if (!inside) {
			log.error("the parser is in an illegal state to accept characters");
			throw new IllegalStateException();
		}
		
		// Text arriving before any start tag still creates the buffer. SAX may deliver one
		// element's text in several chunks, and they are appended in order.
		if (text == null)
			text = new StringBuffer();
		text.append(ch, start, length);
	}

	// the namespace of the current element
	protected String namespaceURI = null;
	// the local name of the current element
	protected String localName = null;
	// a temporary buffer for collecting the character content of the element
	protected StringBuffer text = null;
	
	private final static Logger log = Logger.getLogger(SimpleTypeParser.class);
}
