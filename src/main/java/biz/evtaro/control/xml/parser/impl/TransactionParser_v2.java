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
public class TransactionParser_v2 extends Parser {
	/**
	 * public constructor
	 * @throws SAXException is thrown if this implementation cannot create a suitable {@link XMLReader} instance
	 */
	public TransactionParser_v2() throws SAXException {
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

		if (transaction == null) {
			// The 2.0 root reuses the 1.0 element name, transaction, but it must be in the 2.0
			// namespace.
			if (!Parser.NS_TRANSACTION_2_0.equals(namespaceURI) || !Parser.TRANSACTION_1_0_TRANSACTION.equals(localName))
				throw new SAXException("UnexpectedElement " + namespaceURI + ":" + localName);
			transaction = new Transaction();
			events = new Vector<Event>();
			
			// Every root attribute becomes a header keyed by its qualified name, prefix included.
			for (int i = 0; i < atts.getLength(); i++) {
				transaction.setHeader(atts.getQName(i), atts.getValue(i));
			}
		} else {
			if (getNestedLevel() == 0) {
				// Direct children are chosen by local name alone, with no namespace check: only
				// route or events; any other name stops the parse.
				if ("route".equals(localName)) {
					// RouteParser overrides no handler, so the route subtree is read and ignored.
					setNested(new RouteParser());
				} else if ("events".equals(localName)) {
					setNested(new EventsParser());
				} else {
					throw new SAXException("UnexpectedElement " + namespaceURI + ":" + localName);
				}
				// startDocument is forwarded before the start tag, because EventsParser rejects
				// elements until its document has started.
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

		if (getNestedLevel() > 0)
			forwardEndElement(namespaceURI, localName, qName);
		if (getNestedLevel() == 0) {
			// Only an events subtree receives endDocument and yields events; at level 0 the nested
			// parser is then dropped, whatever its type.
			if (getNested() instanceof EventsParser) {
				forwardEndDocument();
				EventsParser eventsParser = (EventsParser)getNested();
				// Events are passed to the transaction in document order, and several events
				// elements all add to the same transaction.
				for (Event e : eventsParser.getEvents())
					transaction.addEvent(e);
			}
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

		// Only whitespace may appear directly inside the root, between its children.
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
	 * parses a single {@link Transaction} from the specified {@link InputStream}
	 * @param is
	 * @return a parsed {@link Transaction} instance
	 * @throws IOException is thrown if a i/o error occurred
	 * @throws SAXException is thrown if the underlying {@link XMLReader} throws {@link SAXException}
	 */
	public Transaction getTransaction(InputStream is) throws IOException, SAXException {
		// Parse one document per instance: the transaction field is not cleared, so a later
		// document's root would be handled as a child of the first.
		InputSource source = new InputSource(is);
		xmlReader.parse(source);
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
	
	private final static Logger LOG = Logger.getLogger(TransactionParser_v2.class);
	
	private static class RouteParser extends Parser {
		
	}
}
