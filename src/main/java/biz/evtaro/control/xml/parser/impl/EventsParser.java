package biz.evtaro.control.xml.parser.impl;

import biz.evtaro.control.event.Event;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * a helper class that parses XML elements "events"
 * 
 * extends {@link Parser}
 */
public class EventsParser extends Parser {
	
	/**
	 * public constructor
	 * @throws SAXException if cannot create Xml Reader
	 */
	public EventsParser() throws SAXException {
		super();
		try {
			// A failure to create the reader is logged and rethrown, so the constructor never
			// yields an instance without a reader.
			xmlReader = XMLReaderFactory.createXMLReader();
		}
		catch (SAXException e) {
			LOG.error("cannot create a SAX2 XML reader", e);
			throw e;
		}
		xmlReader.setContentHandler(this);
	}
	
	/**
	 * defined by {@link org.xml.sax.ContentHandler#startElement startElement} method of the interface
	 * see {@link org.xml.sax.ContentHandler#startElement} for details
	 * @param namespaceURI The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed
	 * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed
	 * @param qName The qualified name (with prefix), or the empty string if qualified names are not available
	 * @param atts The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object
	 * @throws SAXException any SAX exception, possibly wrapping another exception
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (LOG.isDebugEnabled()) {
			String globalName = "";
			if (namespaceURI != null && namespaceURI.length() > 0)
				globalName = namespaceURI + ":";
			globalName = globalName + localName;
			LOG.debug("startElement: " + globalName);
		}
		// Elements are accepted only between startDocument and endDocument, so the enclosing
		// parser must forward startDocument before the first start tag.
		if (!inside)
			throw new IllegalStateException();

		// A null list means the root has not been seen yet: the first element must be events in
		// the 2.0 namespace, and any other root stops the parse.
		if (events == null) {
			if (!Parser.NS_TRANSACTION_2_0.equals(namespaceURI) || !"events".equals(localName))
				throw new SAXException("UnexpectedElement " + namespaceURI + ":" + localName);
			events = new ArrayList<Event>();
		} else {
			// Level 0 means no child is open, so this element begins a new event and gets a fresh
			// EventParser before its start tag is forwarded.
			if (getNestedLevel() == 0) {
				setNested(new EventParser());
				forwardStartDocument();
			}
			forwardStartElement(namespaceURI, localName, qName, atts);
		}
	}
	/**
	 * defined by {@link org.xml.sax.ContentHandler#endElement endElement} method of the interface
	 * see {@link org.xml.sax.ContentHandler#endElement} for details
	 * @param namespaceURI The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed
	 * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed
	 * @param qName The qualified name (with prefix), or the empty string if qualified names are not available
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (LOG.isDebugEnabled()) {
			String globalName = "";
			if (namespaceURI != null && namespaceURI.length() > 0)
				globalName = namespaceURI + ":";
			globalName = globalName + localName;
			LOG.debug("endElement: " + globalName);
		}
		if (!inside)
			throw new IllegalStateException();
		
		// The end tag is forwarded first so the level can drop; reaching 0 with a nested parser
		// means a child event has just closed. The closing events tag itself arrives with no
		// nested parser and changes nothing.
		if (getNestedLevel() > 0)
			forwardEndElement(namespaceURI, localName, qName);
		if (getNestedLevel() == 0 && getNested() != null) {
			forwardEndDocument();
			// The EventParser gets endDocument before its event is read and the parser is dropped.
			EventParser eventParser = (EventParser)getNested();
			events.add(eventParser.getEvent());
			setNested(null);
		}
	}
	/**
	 * defined by {@link org.xml.sax.ContentHandler#characters characters} method of the interface
	 * see {@link org.xml.sax.ContentHandler#characters} for details
	 * @param ch The characters from the XML document
	 * @param start The start position in the array
	 * @param length The number of characters to read from the array
	 * @throws SAXException any SAX exception, possibly wrapping another exception
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
		boolean whitespace = isWhitespace(ch, start, length);
		if (LOG.isDebugEnabled()) {
			String thumbnail = getThumbnail(ch, start, length, whitespace);
			LOG.debug("characters: " + thumbnail);
		}
		
		if (!inside)
			throw new IllegalStateException();
		
		// Between child elements only whitespace is allowed; a zero-length chunk also counts as
		// whitespace.
		if (getNestedLevel() == 0) {
			if (!whitespace) {
				LOG.error("the parser cannot accept character data at this moment");
				throw new SAXException("IllegalContent");
			}
		} else {
			forwardCharacters(ch, start, length);
		}
	}
	
	/**
	 * returns the result of parsing events
	 * @return a list of parsed events
	 */
	public ArrayList<Event> getEvents() {
		// Null until the events root has started; empty if the root has no children.
		return events;
	}
	
	/** the list of parsed events */
	protected ArrayList<Event> events = null;
	/** the current {@link XMLReader} instance */
	private XMLReader xmlReader = null;
	
	private final static Logger LOG = Logger.getLogger(EventsParser.class);
}
