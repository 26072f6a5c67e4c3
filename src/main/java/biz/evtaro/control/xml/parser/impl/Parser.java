package biz.evtaro.control.xml.parser.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * base class for all parsers
 */
public class Parser extends DefaultHandler {

	/** namespace for 1.0 version */
	public final static String NS_TRANSACTION_1_0 = "http://www.evtaro.ru/transaction/1.0";
	/** namespace for 2.0 version */
	public final static String NS_TRANSACTION_2_0 = "http://www.evtaro.ru/transaction/2.0";
	/** transaction element for 1.0 version */
	public final static String TRANSACTION_1_0_TRANSACTION = "transaction";
	/** version attribute for 1.0 version */
	public final static String TRANSACTION_1_0_VERSION = "version";
	/** 1.0 version value of version attribute */
	public final static String TRANSACTION_1_0_STD = "1.0";
	/** family attribute for 1.0 version */
	public final static String TRANSACTION_1_0_FAMILY = "family";
	/** default attribute for 1.0 version */
	public final static String TRANSACTION_1_0_DEFAULT = "default";
	/** item element for 1.0 version */
	public final static String TRANSACTION_1_0_ITEM = "item";
	/** size element for 1.0 version */
	public final static String TRANSACTION_1_0_SIZE = "size";
	/** type element for 1.0 version */
	public final static String TRANSACTION_1_0_TYPE = "type";

	/**
	 * defined by {@link org.xml.sax.ContentHandler#startDocument} method of the interface
	 * see {@link org.xml.sax.ContentHandler#startDocument} for details
	 * @throws IllegalStateException if the document is currently parsed
	 */
	public void startDocument() throws IllegalStateException {
		// A second startDocument without an endDocument fails, so one instance never parses two
		// documents at once; the inside flag gates every handler in the subclasses.
		if (inside)
			throw new IllegalStateException();
		inside = true;
	}
	/**
	 * defined by {@link org.xml.sax.ContentHandler#endDocument} method of the interface
	 * see {@link org.xml.sax.ContentHandler#endDocument} for details
	 * @throws IllegalStateException if the document is not currently parsed
	 */
	public void endDocument() throws IllegalStateException {
		// An endDocument without a matching startDocument fails.
		if (!inside)
			throw new IllegalStateException();
		inside = false;
	}

	/**
	 * utility method that checks if all the characters in a specific buffer belong to white space category of characters
	 * @param ch
	 * @param start
	 * @param length
	 * @return true if all the symbols in the input buffer belong to white space, false otherwise
	 */
	protected boolean isWhitespace(char[] ch, int start, int length) {
		// A zero-length chunk yields true, so it is treated as whitespace.
		boolean whitespace = true;
		for (int i = 0, j = start; i < length; i++, j++)
			whitespace &= Character.isWhitespace(ch[j]);
		return whitespace;
	}
	
	/**
	 * utility method returns the special thumbnail for long string buffers (mostly for the purpose of logging of character data)
	 * 
	 * for whitespace with any length it returns the &lt;whitespace&gt;
	 * for other buffers it returns substring of up to 5 characters in double quotes, followed by "..." if the content is longer
	 * 
	 * @param ch
	 * @param start
	 * @param length
	 * @param whitespace
	 * @return the thumbnail of the buffer
	 */
	protected String getThumbnail(char[] ch, int start, int length, boolean whitespace) {
		if (whitespace) {
			return "<whitespace>";
		} else {
			// At most 5 characters are kept: "abcdefg" becomes "abcde..." in quotes. Newlines
			// become spaces so the log entry stays on one line.
			String thumbnail = String.copyValueOf(ch, start, length > 5 ? 5 : length);
			thumbnail = thumbnail.replaceAll("\n", " ");
			if (length > 5 && !whitespace) {
				thumbnail = thumbnail + "...";
			}
			return "\"" + thumbnail + "\"";
 		}
	}

	/**
	 * allows to set a nested parser for <code>this</code>
	 * @param parser
	 */
	protected void setNested(Parser parser) {
		nested = parser;
		// Setting the nested parser always resets the depth to 0, including when it is cleared
		// with null.
		level = 0;
	}
	/**
	 * returns the current nested parser or null
	 * @return nested parser or null
	 */
	protected Parser getNested() {
		return nested;
	}
	/**
	 * returns the current nested parser level
	 * @return nested parser level
	 */
	protected int getNestedLevel() {
		// The number of elements currently open inside the nested parser; 0 means the next start
		// tag begins a new subtree.
		return level;
	}

	/**
	 * sends {@link #startDocument} event to the nested parser
	 */
	protected void forwardStartDocument() {
		// The forward methods require a nested parser to be set; with none they throw
		// NullPointerException.
		nested.startDocument();
	}
	/**
	 * sends {@link #endDocument} event to the nested parser
	 */
	protected void forwardEndDocument() {
		nested.endDocument();
	}
	/**
	 * sends {@link #startElement} event to the nested parser
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 * @throws SAXException
	 */
	protected void forwardStartElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The level is raised before forwarding and lowered after, so for <e><a/></e> it goes 1,
		// 2, 1, 0 and reaches 0 exactly at the end of e.
		level++;
		nested.startElement(uri, localName, qName, attributes);
	}
	/**
	 * sends {@link #endElement} event to the nested parser
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws SAXException
	 */
	protected void forwardEndElement(String uri, String localName, String qName) throws SAXException {
		nested.endElement(uri, localName, qName);
		level--;
	}
	/**
	 * sends {@link #characters} event to the nested parser
	 * @param ch
	 * @param start
	 * @param length
	 * @throws SAXException
	 */
	protected void forwardCharacters(char[] ch, int start, int length) throws SAXException {
		nested.characters(ch, start, length);
	}

	/**
	 * true if the parser is currently parsing the document, false otherwise
	 */
	protected boolean inside = false;

	/* current nested parser */
	private Parser nested;
	/* current nested parser level */
	private int level;

}
