/*
 * Writes each Transaction as one UTF-8 XML document onto the inherited outputStream: header
 * entries become attributes of the root transaction element, each event becomes a child element
 * named after its event name, and each parameter becomes a child element whose type attribute
 * names the value's kind, with arrays and collections expanded into item elements. onTransaction
 * renders into a memory buffer and copies it out only once the whole document has been written.
 * The transaction and writer fields carry one call's state through the private helpers, and the
 * synchronized entry point keeps calls from interleaving on them.
 */
package biz.evtaro.control.xml.serializer.impl;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Header;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.storage.DictionaryWord;
import biz.evtaro.control.xml.serializer.SerializationException;
import biz.evtaro.control.xml.serializer.TransactionStreamSerializer;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XML11Serializer;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class TransactionStreamSerializerImpl extends TransactionStreamSerializer
{
	/**
	 * Set at the start of each onTransaction call and read by the private helpers, so they are
	 * only meaningful during that call.
	 */
	private Transaction transaction;
	private Writer w;

	/*** Consts ***/
	private static final Logger logger = Logger.getLogger(TransactionStreamSerializerImpl.class);
	private static final String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Left without its closing bracket so the header entries can follow as attributes before
	 * transactionHeaderEnd.
	 */
	private static final String transactionHeaderBegin = "<transaction xmlns=\"http://www.evtaro.ru/transaction/1.0\"";
	private static final String transactionHeaderEnd = ">";
	private static final String transactionFooter = "</transaction>\n";

	/**
	 * Kinds a parameter value or element can have; UNKNOWN covers every other class and also a
	 * collection whose elements differ in kind.
	 */
	enum SimpleType
	{
		UNKNOWN, INTEGER, LONG, DOUBLE, STRING, DICTIONARY_WORD
	}

	@Override
	public synchronized void onTransaction(Transaction transaction) throws TransactionListenerException
	{
		if (outputStream == null)
			throw new IllegalStateException("not initialized");
		if (transaction == null || transaction.getTransactionSize() == 0)
			throw new IllegalArgumentException("transaction");

		this.transaction = transaction;
		// Buffering first means a failure part way leaves outputStream untouched instead of
		// holding a truncated document.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try
		{
			w = new BufferedWriter(new OutputStreamWriter(byteArrayOutputStream, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this path is not expected to run.
			throw new RuntimeException(e);
		}

		try
		{
			serialize();
			// Moves the BufferedWriter's pending characters into the byte buffer; without it
			// toByteArray could miss the tail of the document.
			w.flush();
			outputStream.write(byteArrayOutputStream.toByteArray());
		}
		catch (IOException e)
		{
			logger.error("Cant't serialize transaction: " + e.getMessage(), e);
			throw new TransactionListenerException(e);
		}
	}

	@Override
	protected TransactionStreamSerializer newTransactionStreamSerializer()
	{
		return new TransactionStreamSerializerImpl();
	}

	/**
	 * Order matters: header attributes must come after transactionHeaderBegin and before
	 * transactionHeaderEnd, and events only after the root start tag is closed.
	 */
	private void serialize() throws IOException
	{
		w.write(xmlHeader);
		/* serialize transaction header start */
		w.write(transactionHeaderBegin);
		serializeHeader(transaction);
		w.write(transactionHeaderEnd);

		/* serialize body */
		serializeBody(transaction);

		/* transaction footer */
		w.write(transactionFooter);
	}

	private void serializeBody(Transaction transaction) throws IOException
	{
		Iterator<Event> eventIterator = transaction.getEventIterator();
		while (eventIterator.hasNext())
		{
			serializeEvent(eventIterator.next());
		}
	}

	/**
	 * Each header key is written unescaped as an attribute name with an escaped value; an empty
	 * header leaves the root tag with only its namespace declaration.
	 */
	private void serializeHeader(Header header) throws IOException
	{
		if (header == null)
			throw new IllegalArgumentException("header");
		if (header.getHeaderSize() == 0)
			return;

		Iterator<String> iterator = header.getHeaderIterator();
		while (iterator.hasNext())
		{
			String key = iterator.next();
			writeAttribute(key, header.getHeader(key));
		}
	}

	private void serializeEvent(Event event) throws IOException
	{
		String name = event.getName();
		String family = null;
		String version = event.getVersion();

		// Splits at the last colon: "a:b:c" gives family "a:b" and element name "c"; with no colon
		// there is no family attribute, and a trailing colon leaves an empty name that is rejected
		// below.
		int colon = name.lastIndexOf(':');
		if (colon >= 0)
		{
			family = name.substring(0, colon);
			name = name.substring(colon + 1);
		}

		if (name.length() == 0)
			throw new SerializationException("An event with an empty name");

		Map<String, Object> parameters = event.getParameters();

		// write "<", name, family and version attributes
		w.write('<');
		// The name is written unescaped as the element name.
		w.write(name);
		if (family != null)
			writeAttribute("family", family);
		if (version != null)
			writeAttribute("version", version);

		// make closing mark "/>" if no parameters
		if (parameters.size() == 0)
			w.write("/>");
		else
			w.write('>');

		// write parameters
		if (parameters.size() > 0)
		{
			// Parameters follow the map's own iteration order, and the closing tag is needed only
			// here because an empty map self-closes the element above.
			for (String key : parameters.keySet())
			{
				Object value = parameters.get(key);
				serializeParameter(key, value);
			}
			// write "</", name and ">"
			writeElementEnd(name);
		}
	}

	/**
	 * Dispatches on the runtime class with the first match winning: boxed scalars, strings and
	 * DictionaryWord become one typed element, Date becomes a count of seconds, boxed and
	 * primitive arrays and collections become arrayOf elements, and any other class fails.
	 */
	private void serializeParameter(String key, Object value) throws IOException
	{
		// integer, double, long, string
		if (value instanceof Integer || value instanceof Double || value instanceof Long || value instanceof String)
			serializeSimpleTypeParameter(key, value);
		// java.util.Date
		else if (value instanceof Date)
		{
			Date date = (Date) value;
			// Integer division truncates toward zero: 1500 ms becomes 1 and -1500 ms becomes -1;
			// the result is boxed as a Long and typed long.
			long seconds = date.getTime() / 1000;
			serializeSimpleTypeParameter(key, seconds);
		}
		else if (value instanceof Integer[])
			serializeSimpleTypeArray(key, (Integer[]) value, SimpleType.INTEGER);
		else if (value instanceof Long[])
			serializeSimpleTypeArray(key, (Long[]) value, SimpleType.LONG);
		else if (value instanceof Double[])
			serializeSimpleTypeArray(key, (Double[]) value, SimpleType.DOUBLE);
		else if (value instanceof String[])
			serializeSimpleTypeArray(key, (String[]) value, SimpleType.STRING);
		else if (value instanceof int[])
			serializeIntArray(key, (int[]) value);
		else if (value instanceof long[])
			serializeLongArray(key, (long[]) value);
		else if (value instanceof double[])
			serializeDoubleArray(key, (double[]) value);
		else if (value instanceof Collection<?>)
			serializeCollection(key, (Collection<?>) value);
		else if (value instanceof DictionaryWord)
			serializeSimpleTypeParameter(key, value);
		else if (value instanceof DictionaryWord[])
			serializeDictionaryWordArray(key, (DictionaryWord[]) value);
		// UNKNOWN
		else
			throw new IllegalArgumentException("Can't serialize parameter '" + key + "' of type: " + value.getClass().getName());
	}

	/**
	 * Writes <key type="...">value</key> with key unescaped as the element name; non-string values
	 * use toString, so a Double 2.5 gives <k type="double">2.5</k>.
	 */
	private void serializeSimpleTypeParameter(String key, Object value) throws IOException
	{
		// write <key type="xxx"> where xxx = int | long | double | ...
		w.write('<');
		w.write(key);
		SimpleType type = determineObjectType(value);
		writeAttribute("type", simpleTypeString(type));
		w.write(">");

		// write value
		if (!(value instanceof String))
		{
			if (value instanceof DictionaryWord)
			{
				// A word is written as its id number, the decimal form the word parsers read back.
				value = Integer.valueOf(((DictionaryWord) value).id);
			}
			w.write(value.toString());
		}
		else
		{
			// The same escaping as writeItem, but the serializer writes straight into w. A
			// SAXException fails the whole transaction, so nothing of it is written.
			ContentHandler ch = new XML11Serializer(w, new OutputFormat());
			try
			{
				ch.startDocument();
				char c[] = new char[((String) value).length()];
				((String) value).getChars(0, c.length, c, 0);
				ch.characters(c, 0, c.length);
				ch.endDocument();
			}
			catch (SAXException e)
			{
				logger.error("Error while serializing string", e);
				throw new SerializationException(e.getMessage());
			}
		}

		// write </key>
		writeElementEnd(key);
	}

	/**
	 * As in every array writer here, the closing tag is written only for a non-empty array,
	 * because writeArray self-closes an empty one.
	 */
	private void serializeDictionaryWordArray(String key, DictionaryWord[] wordArray) throws IOException
	{
		// write array element start
		writeArray(key, wordArray.length, arrayTypeString(SimpleType.DICTIONARY_WORD));
		// write array items
		if (wordArray.length > 0)
		{
			for (DictionaryWord x : wordArray)
				writeItem(x);
			// write closing element tag
			writeElementEnd(key);
		}
	}

	private void serializeIntArray(String key, int[] intArray) throws IOException
	{
		// write array element start
		writeArray(key, intArray.length, arrayTypeString(SimpleType.INTEGER));
		// write array items
		if (intArray.length > 0)
		{
			for (int x : intArray)
				writeItem(x);
			// write closing element tag
			writeElementEnd(key);
		}
	}

	private void serializeLongArray(String key, long[] longArray) throws IOException
	{
		// write array element start
		writeArray(key, longArray.length, arrayTypeString(SimpleType.LONG));
		// write array items
		if (longArray.length > 0)
		{
			for (long x : longArray)
				writeItem(x);
			// write closing element tag
			writeElementEnd(key);
		}
	}

	private void serializeDoubleArray(String key, double[] doubleArray) throws IOException
	{
		// write array element start
		writeArray(key, doubleArray.length, arrayTypeString(SimpleType.DOUBLE));
		// write array items
		if (doubleArray.length > 0)
		{
			for (double x : doubleArray)
				writeItem(x);
			// write closing element tag
			writeElementEnd(key);
		}
	}

	/**
	 * Shared by the boxed arrays; the caller picks the type from the array's class, and the
	 * elements are not checked against it.
	 */
	private void serializeSimpleTypeArray(String key, Object[] array, SimpleType type) throws IOException
	{
		// write array element start
		writeArray(key, array.length, arrayTypeString(type));
		// write array items
		if (array.length > 0)
		{
			for (Object x : array)
				writeItem(x);
			// write closing element tag
			writeElementEnd(key);
		}
	}

	/**
	 * Unlike an array, an empty collection fails here, since determineType returns null when there
	 * is no element to inspect; a mixed collection fails as UNKNOWN.
	 */
	private void serializeCollection(String key, Collection value) throws IOException
	{
		SimpleType type = determineType(value);
		if (type == null)
			throw new SerializationException("Cannot determine '" + key + "' parameter type");
		if (type == SimpleType.UNKNOWN)
			throw new SerializationException("Cannot serialize '" + key + "' parameter: type is not supported");
		// write array element start
		writeArray(key, value.size(), arrayTypeString(type));
		// write array items
		for (Object o : value)
			writeItem(o);
		// write closing element tag
		writeElementEnd(key);
	}

	/**
	 * The first element fixes the kind and any later element of another kind gives UNKNOWN: [1,
	 * 2L] yields INTEGER then LONG, so UNKNOWN; a collection of Dates or other unlisted classes is
	 * UNKNOWN as well.
	 */
	private SimpleType determineType(Collection value)
	{
		SimpleType type = null;
		for (Object o : value)
		{
			SimpleType curType = determineObjectType(o);
			if (type == null)
				type = curType;
			else if (!type.equals(curType))
				return SimpleType.UNKNOWN;
		}
		return type;
	}

	private SimpleType determineObjectType(Object o)
	{
		if (o instanceof Double)
			return SimpleType.DOUBLE;
		if (o instanceof Integer)
			return SimpleType.INTEGER;
		if (o instanceof Long)
			return SimpleType.LONG;
		if (o instanceof String)
			return SimpleType.STRING;
		if (o instanceof DictionaryWord)
			return SimpleType.DICTIONARY_WORD;
		return SimpleType.UNKNOWN;
	}

	/**
	 * Maps a kind to its type attribute value; UNKNOWN has no case and gives null.
	 */
	private String simpleTypeString(SimpleType type)
	{
		switch (type)
		{
		case INTEGER:
			return "int";
		case DOUBLE:
			return "double";
		case LONG:
			return "long";
		case STRING:
			return "string";
		case DICTIONARY_WORD:
			return "word";
		}
		return null;
	}

	private String arrayTypeString(SimpleType type)
	{
		switch (type)
		{
		case INTEGER:
			return "arrayOfInt";
		case DOUBLE:
			return "arrayOfDouble";
		case LONG:
			return "arrayOfLong";
		case STRING:
			return "arrayOfString";
		case DICTIONARY_WORD:
			return "arrayOfWord";
		}
		return null;
	}

	/**
	 * Primitive elements arrive autoboxed; strings are escaped by XML11Serializer into a
	 * StringWriter first, so writeElement receives ready markup, while other values need no
	 * escaping.
	 */
	private void writeItem(Object o) throws IOException
	{
		// write String as escaped
		if (!(o instanceof String))
		{
			if (o instanceof DictionaryWord)
				o = Integer.valueOf(((DictionaryWord) o).id);
			writeElement("item", o.toString());
		}
		else
		{
			StringWriter sw = new StringWriter();
			ContentHandler ch = new XML11Serializer(sw, new OutputFormat());
			try
			{
				ch.startDocument();
				char c[] = new char[((String) o).length()];
				((String) o).getChars(0, c.length, c, 0);
				ch.characters(c, 0, c.length);
				ch.endDocument();
			}
			catch (SAXException e)
			{
				logger.error("Can't serialize string", e);
				throw new SerializationException(e.getMessage());
			}

			writeElement("item", sw.toString());
		}
	}

	/**
	 * Writes <key type="arrayOf..." size="n"> or self-closes when n is 0, so callers write the
	 * closing tag only for n > 0; an empty int[] gives <k type="arrayOfInt" size="0"/>.
	 */
	private void writeArray(String key, int length, String typeString) throws IOException
	{
		w.write('<');
		w.write(key);
		writeAttribute("type", typeString);
		writeAttribute("size", String.valueOf(length));
		if (length == 0)
			w.write("/>");
		else
			w.write('>');
	}

	/**
	 * Markup characters in the value are written as entities; tab, newline and carriage return as
	 * character references, which attribute normalization would otherwise turn into spaces.
	 */
	private void writeAttribute(String name, String value) throws IOException
	{
		w.write(' ');
		w.write(name);
		w.write("=\"");
		for (char c : value.toCharArray())
		{
			switch (c)
			{
			case '&': w.write("&amp;"); break;
			case '<': w.write("&lt;"); break;
			case '>': w.write("&gt;"); break;
			case '"': w.write("&quot;"); break;
			case '\'': w.write("&apos;"); break;
			case '\t': w.write("&#9;"); break;
			case '\n': w.write("&#10;"); break;
			case '\r': w.write("&#13;"); break;
			default: w.write(c);
			}
		}
		w.write("\"");
	}

	/**
	 * The value is written as given, so callers must pass text that is already escaped.
	 */
	private void writeElement(String name, String value) throws IOException
	{
		writeElementStart(name);
		w.write(value);
		writeElementEnd(name);
	}

	private void writeElementStart(String name) throws IOException
	{
		w.write('<');
		w.write(name);
		w.write('>');
	}

	private void writeElementEnd(String name) throws IOException
	{
		w.write("</");
		w.write(name);
		w.write('>');
	}

}
