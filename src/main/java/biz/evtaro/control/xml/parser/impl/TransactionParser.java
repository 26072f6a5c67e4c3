package biz.evtaro.control.xml.parser.impl;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Header;
import biz.evtaro.control.event.Transaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * this class parses XML data and serializes it into a {@link Transaction} instance
 *
 * extends {@link Parser}
 */
public class TransactionParser extends Parser {

	/**
	 * public constructor
	 * @throws SAXException is thrown if this implementation cannot create a suitable {@link XMLReader} instance
	 */
	public TransactionParser() throws SAXException {
		super();
		try {
			// A failure is logged and rethrown, so the constructor never yields a parser without a
			// reader.
			xmlReader = XMLReaderFactory.createXMLReader();
		}
		catch (SAXException e) {
			LOG.error("cannot create a SAX2 XML reader", e);
			throw e;
		}
		// external entities are never resolved
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// If the reader does not recognise or support a feature, setFeature throws a SAXException
		// subclass and the constructor fails.
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This parser receives every event from the reader and routes the content below the root
		// to nested parsers itself.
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

		if (!inside)
			throw new IllegalStateException();

		// A null transaction means the root is still expected: it must be transaction in the 1.0
		// namespace, otherwise the parse stops.
		if (transaction == null) {
			if (!Parser.NS_TRANSACTION_1_0.equals(namespaceURI) || !Parser.TRANSACTION_1_0_TRANSACTION.equals(localName))
				throw new SAXException("UnexpectedElement " + namespaceURI + ":" + localName);
			transaction = new Transaction();
			events = new Vector<Event>();
			
			// Every root attribute becomes a header keyed by its qualified name, prefix included.
			for (int i = 0; i < atts.getLength(); i++) {
				transaction.setHeader(atts.getQName(i), atts.getValue(i));
			}
		} else {
			// Each direct child of the root starts a fresh EventParser, whatever its name or
			// namespace, and gets startDocument before its start tag.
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

		// The end tag is forwarded first; level 0 with a nested parser then marks a complete
		// event. The root's own end tag arrives with no nested parser and changes nothing.
		if (getNestedLevel() > 0)
			forwardEndElement(namespaceURI, localName, qName);
		if (getNestedLevel() == 0 && getNested() != null) {
			forwardEndDocument();
			EventParser eventParser = (EventParser)getNested();
			// The event is read only after endDocument has reached its parser.
			transaction.addEvent(eventParser.getEvent());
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

		// Only whitespace may appear directly inside the root, between events.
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
	 * this method parases data of the specified {@link InputStream} looking for XML containing data on a single {@link Transaction}
	 * @param is
	 * @return a parsed {@link Transaction} instance
	 * @throws IOException is thrown if a i/o error occurred
	 * @throws SAXException is thrown if the underlying {@link XMLReader} throws {@link SAXException}
	 */
	public Transaction getTransaction(InputStream is) throws IOException, SAXException {
		// Parse one document per instance: the transaction field is not cleared, so a later
		// document's root would be handled as an event of the first.
		InputSource source = new InputSource(is);
		xmlReader.parse(source);
		// Returns the instance the handlers filled in during the parse.
		return transaction;
	}
		
	/** the transaction instance */
	protected Transaction transaction = null;
	/** the header instance */
	protected Header header = null;
	/** the events list */
	protected Vector<Event> events = null;
	/** the current {@link XMLReader} instance */
	private XMLReader xmlReader = null;
	
	private final static Logger LOG = Logger.getLogger(TransactionParser.class);
}
