/*
 * Serializes one transaction at a time into an XML document and appends it to the inherited
 * outputStream. onTransaction validates its input, stores the transaction and a fresh UTF-8 writer
 * in instance fields, and runs serialize, which writes the declaration, the transaction element
 * with header attributes, and one child element per event inside an events element. Each event's
 * parameters are dispatched by runtime type to the scalar, array, collection or template writers,
 * which share the low-level attribute and element helpers. The whole document is buffered in
 * memory and written to outputStream with a single write once it is complete.
 */
package biz.evtaro.control.xml.serializer.impl;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Header;
import biz.evtaro.control.event.TemplateParameter;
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

/**
 * Implementation of {@link TransactionStreamSerializer} class
 */
public class TransactionStreamSerializerImpl_v2 extends TransactionStreamSerializer {
    private static final Logger logger = 
                                Logger.getLogger(TransactionStreamSerializerImpl_v2.class);
    /**
     * Set by onTransaction and read by the serialize helpers, which take no writer or transaction
     * argument; the synchronized onTransaction keeps concurrent calls from replacing them
     * mid-document.
     */
    private Transaction transaction;
    private Writer w;
    
    private static final String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Left without a closing '>' so serializeHeader can append the header entries as attributes of
     * the transaction element before transactionHeaderEnd closes it.
     */
    private static final String transactionHeaderBegin = 
        "<transaction xmlns=\"http://www.evtaro.ru/transaction/2.0\"";
    private static final String transactionHeaderEnd = ">";
    private static final String eventsStart = "<events>";
    private static final String eventsEnd = "</events>";
    /**
     * The trailing newline separates consecutive documents appended to the same outputStream, each
     * of which starts with its own XML declaration.
     */
    private static final String transactionFooter = "</transaction>\n";
     
    @Override
    public synchronized void onTransaction(Transaction transaction)
            throws TransactionListenerException{
        // outputStream is inherited; a null value means the instance has not been given a stream
        // yet, so nothing is serialized. A null or zero-size transaction is rejected before any
        // state is changed.
        if(outputStream == null)
            throw new IllegalStateException("not initialized");
        if (transaction == null || transaction.getTransactionSize() == 0)
            throw new IllegalArgumentException("transaction");
        this.transaction = transaction;
        // Building the document in memory first means an IOException or SerializationException
        // raised partway through leaves outputStream untouched.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            w = new BufferedWriter(new OutputStreamWriter(byteArrayOutputStream,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        
        try {
            serialize();
            // The flush is required because BufferedWriter may still hold characters that have not
            // reached byteArrayOutputStream, and toByteArray would otherwise produce a truncated
            // document.
            w.flush();
            outputStream.write(byteArrayOutputStream.toByteArray());
        }catch(IOException e){
            logger.error("Cant't serialize transaction: " + e.getMessage(), e);
            throw new TransactionListenerException(e);
        }
        
    }

    /**
     * @see biz.evtaro.control.xml.serializer.TransactionStreamSerializer#newTransactionStreamSerializer()
     */
    @Override
    protected TransactionStreamSerializer newTransactionStreamSerializer() {
        return new TransactionStreamSerializerImpl_v2();
    }

    /**
     * The order of the writes is the document structure: header attributes must come after
     * transactionHeaderBegin and before transactionHeaderEnd, and events must sit between
     * eventsStart and eventsEnd.
     */
    private void serialize()throws IOException{
        w.write(xmlHeader);
        w.write(transactionHeaderBegin);
        serializeHeader(transaction);
        w.write(transactionHeaderEnd);
        w.write(eventsStart);
        serializeBody(transaction);
        w.write(eventsEnd);
        w.write(transactionFooter);
                                
    }

    private void serializeBody(Transaction transaction)throws IOException{
        Iterator<Event> eventIterator = transaction.getEventIterator();
        while(eventIterator.hasNext()){
            Event event = eventIterator.next();
            serializeEvent(event);
        }
    }
    
    /**
     * Each header key becomes an attribute name written without escaping, while its value is
     * escaped by writeAttributeValue; an empty header leaves the transaction start tag with only
     * the namespace.
     */
    private void serializeHeader(Header header)throws IOException{
        String key;
        if(header == null)
            throw new IllegalArgumentException("header");
        if(header.getHeaderSize() == 0)
            return;
        Iterator<String> iterator = header.getHeaderIterator();
        while(iterator.hasNext()){
            key = iterator.next();
            writeAttribute(key, header.getHeader(key));
        }
    }
    
    /**
     * The event name is split at its last colon into family and element name, so "a:b:c" gives
     * family "a:b" and element c, ":x" gives an empty family attribute and element x, and "x:"
     * leaves an empty name and is rejected.
     */
    private void serializeEvent(Event event)throws IOException{
        String key;
        String family = null;
        String name = event.getName();
        final String version;
        version = event.getVersion();
        int colonPosition = name.lastIndexOf(':');
        if(colonPosition >= 0){
            family = name.substring(0, colonPosition);
            name = name.substring(colonPosition + 1);
        }
        if(name.length() == 0)
            throw new SerializationException("An event with an empty name");
        Map<String, Object> parameters = event.getParameters();
         
        w.write('<');
        w.write(name);
        if(family != null)
            writeAttribute("family", family);
        if(version != null)
            writeAttribute("version", version);
        if(event.isTemplate())
            writeAttribute("type", "template");
        // return_index is written only when non-zero, so a zero index and an absent index look the
        // same in the output.
        if(0 != event.getReturnIndex())
            writeAttribute("return_index", Integer.toString(event.getReturnIndex()));
        
        // An event without parameters becomes a self-closing element, which is why the end tag
        // below is written only when parameters exist.
        if(parameters.size() != 0)
            w.write('>');
        else
            w.write("/>");
            
        if(parameters.size() > 0){            
            for(Iterator<String> i = parameters.keySet().iterator();i.hasNext();){
                key = i.next();
                Object value = parameters.get(key);
                serializeParameter(key, value);
            }
            writeElementEnd(name);
        }

    }

    /**
     * Each branch routes the value to the writer that matches its runtime type. A Date is written
     * as whole seconds since the epoch by integer division, so 1500 ms becomes 1; the quotient is
     * a boxed Long and is typed "long". Any other type is rejected with IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    private void serializeParameter(String key, Object value)throws IOException{
        if(value instanceof Integer || value instanceof Double || value instanceof Long || value instanceof String)
            serializeSimpleTypeParameter(key, value);
        else if(value instanceof Date)
            serializeSimpleTypeParameter(key, ((Date)value).getTime() / 1000);
        else if(value instanceof Integer[])
            serializeSimpleTypeArray(key, (Integer[])value, SimpleType.INTEGER);
        else if(value instanceof Long[])
            serializeSimpleTypeArray(key, (Long[])value, SimpleType.LONG);
        else if(value instanceof Double[])
            serializeSimpleTypeArray(key, (Double[])value, SimpleType.DOUBLE);
        else if(value instanceof String[])
            serializeSimpleTypeArray(key, (String[])value, SimpleType.STRING);
        else if(value instanceof int[])
            serializeIntArray(key, (int[])value);
        else if(value instanceof long[])
            serializeLongArray(key, (long[])value);
        else if(value instanceof double[])
            serializeDoubleArray(key, (double[])value);
        else if(value instanceof Collection)
            serializeCollection(key, (Collection)value);
        else if(value instanceof DictionaryWord)
            serializeSimpleTypeParameter(key, value);
        else if(value instanceof DictionaryWord[])
            serializeDictionaryWordArray(key, (DictionaryWord[]) value);
        else if(value instanceof TemplateParameter)
            serializeTemplateParameter(key, (TemplateParameter) value);
        else
            throw new IllegalArgumentException("Can't serialize parameter '"+key+"' of type: " + value.getClass().getName());
    }

    /**
     * The type attribute is derived from the value itself; callers pass only Integer, Double,
     * Long, String, DictionaryWord or a Long from a Date, so simpleTypeString never yields null
     * here. A DictionaryWord is written as its id.
     */
    private void serializeSimpleTypeParameter(String key, Object value)throws IOException{
        w.write('<');
        w.write(key);
        SimpleType type = determineObjectType(value);
        writeAttribute("type", simpleTypeString(type));
        w.write('>');
        if(!(value instanceof String)){
            if(value instanceof DictionaryWord)
                value = ((DictionaryWord)value).id;
            w.write(value.toString());
        }
        else{ 
            // Strings go through XML11Serializer so markup characters are escaped before they
            // reach w. A SAXException fails the whole transaction, so nothing of it is written.
            ContentHandler ch = new XML11Serializer(w, new OutputFormat());
            try{
                ch.startDocument();
                char[] c = new char[((String)value).length()];
                ((String)value).getChars(0, c.length, c, 0);
                ch.characters(c, 0, c.length);
                ch.endDocument();
            }catch(SAXException e){
                logger.error("Error while serializing string", e);
                throw new SerializationException(e.getMessage());
            }
        }
        writeElementEnd(key);
    }
    
    /**
     * As with every array writer below, writeArray self-closes a zero-length array, so the end tag
     * is written only when at least one item follows.
     */
    private void serializeDictionaryWordArray(String key, DictionaryWord[] wordArray) throws IOException{
        writeArray(key, wordArray.length, arrayTypeString(SimpleType.DICTIONARY_WORD));
        if(wordArray.length > 0){
            for(DictionaryWord x : wordArray)
                writeItem(x);
            writeElementEnd(key);
        }        
    }
    private void serializeIntArray(String key, int[] intArray)throws IOException{
        writeArray(key, intArray.length, arrayTypeString(SimpleType.INTEGER));
        if(intArray.length > 0){
            for(int x : intArray)
                writeItem(x);
            writeElementEnd(key);
        }
    }
    
    private void serializeLongArray(String key, long[] longArray)throws IOException{
        writeArray(key, longArray.length, arrayTypeString(SimpleType.LONG));
        if(longArray.length > 0){
            for(long x : longArray)
                writeItem(x);
            writeElementEnd(key);
        }
    }

    private void serializeDoubleArray(String key, double[] doubleArray)throws IOException{
        writeArray(key, doubleArray.length, arrayTypeString(SimpleType.DOUBLE));
        if(doubleArray.length > 0){
            for(double x : doubleArray)
                writeItem(x);
            writeElementEnd(key);
        }
    }
    
    /**
     * The item type in the type attribute comes from the caller's array class, not from the
     * elements.
     */
    private void serializeSimpleTypeArray(String key, Object[] array, SimpleType type)throws IOException{
        writeArray(key, array.length, arrayTypeString(type));
        if(array.length > 0){
            for(Object x : array)
                writeItem(x);
            writeElementEnd(key);
        }        
    }
    
    /**
     * All five fields become attributes escaped by writeAttributeValue, and the element is always
     * self-closing.
     */
    private void serializeTemplateParameter(String key, TemplateParameter parameter)
        throws IOException{
        w.write('<');
        w.write(key);
        writeAttribute("return_index", Integer.toString(parameter.return_index));
        writeAttribute("family", parameter.family);
        writeAttribute("name", parameter.name);
        writeAttribute("version", parameter.version);
        writeAttribute("parameter", parameter.parameter);
        w.write(" />");
    }

    /**
     * An empty collection makes determineType return null and is rejected, unlike an empty array;
     * mixed element types such as [1, 2L] give UNKNOWN and are also rejected. A non-empty
     * collection always gets '>' from writeArray, so the end tag is always needed.
     */
    private void serializeCollection(String key, Collection value)throws IOException{
        SimpleType type = determineType(value);
        if(type == null)
            throw new SerializationException("Cannot determine '" + key + "' parameter type");
        if(type == SimpleType.UNKNOWN)
            throw new SerializationException("Cannot serialize '"+key+"' parameter: type is not supported");
        
        writeArray(key, value.size(), arrayTypeString(type));
        for(Iterator i = value.iterator();i.hasNext();)
            writeItem(i.next());
        writeElementEnd(key);
    }
    
    /**
     * The first element fixes the expected type and the loop stops at the first element whose type
     * differs; null is returned only when the collection has no elements.
     */
    private SimpleType determineType(Collection value){
        SimpleType type = null;
        for(Iterator i = value.iterator();i.hasNext();){
            SimpleType curType = determineObjectType(i.next());
            if(type == null)
                type = curType;
            else if(!type.equals(curType))
                return SimpleType.UNKNOWN;
        }
        return type;
    }
    
    /**
     * Elements of any class outside the five supported ones map to UNKNOWN, which callers treat as
     * unsupported.
     */
    private SimpleType determineObjectType(Object o){
        if(o instanceof Double)
            return SimpleType.DOUBLE;
        else if(o instanceof Integer)
            return SimpleType.INTEGER;
        else if(o instanceof Long)
            return SimpleType.LONG;
        else if(o instanceof String)
            return SimpleType.STRING;
        else if(o instanceof DictionaryWord)
            return SimpleType.DICTIONARY_WORD;
        else
            return SimpleType.UNKNOWN;
    }
        
    /**
     * Maps a scalar type to the value of the type attribute; UNKNOWN has no representation and
     * yields null.
     */
    private String simpleTypeString(SimpleType type){
        switch(type){
        case DICTIONARY_WORD:
            return "word";		
        case DOUBLE:
            return "double";
        case INTEGER:
            return "int";
        case LONG:
            return "long";
        case STRING:
            return "string";
        case UNKNOWN:
            return null;
        default:
            return null;
        }
    }
    
    /**
     * Array counterpart of simpleTypeString, used for the type attribute written by writeArray.
     */
    private String arrayTypeString(SimpleType type){
        switch(type){
        case DICTIONARY_WORD:
            return "arrayOfWord";
        case DOUBLE:
            return "arrayOfDouble";
        case INTEGER:
            return "arrayOfInt";
        case LONG:
            return "arrayOfLong";
        case STRING:
            return "arrayOfString";
        case UNKNOWN:
            return null;
        default:
            return null;
        }            
    }
        
    /**
     * Strings are escaped into a temporary StringWriter and the result is passed to writeElement,
     * which writes it without further escaping. Numbers and dictionary word ids are written with
     * toString.
     */
    private void writeItem(Object o)throws IOException{
        if(!(o instanceof String)){
            if(o instanceof DictionaryWord)
                o = ((DictionaryWord) o).id;
            writeElement("item", o.toString());
            }
        else{
            StringWriter sw = new StringWriter();
            ContentHandler ch = new XML11Serializer(sw, new OutputFormat());
            try{
                ch.startDocument();
                char[] c = new char[((String)o).length()];
                ((String)o).getChars(0, c.length, c, 0);
                ch.characters(c, 0, c.length);
                ch.endDocument();
            }catch(SAXException e){
                logger.error("Can't serialize string", e);
                throw new SerializationException(e.getMessage());
            }
            writeElement("item", sw.toString());
        }            
    }
    
    /**
     * Writes the opening tag with type and size attributes; for length zero the tag is
     * self-closing and callers must not write an end tag, while for any other length they must
     * write one after the items.
     */
    private void writeArray(String key, int length, String typeString)
        throws IOException{
        w.write('<');
        w.write(key);
        writeAttribute("type", typeString);
        writeAttribute("size", String.valueOf(length));
        if(length == 0)
            w.write("/>");
        else
            w.write('>');
    }

    private void writeAttribute(String name, String value)throws IOException{
        w.write(' ');
        w.write(name);
        w.write("=\"");
        writeAttributeValue(value);
        w.write("\"");
    }

    /**
     * Besides the markup characters, tab, newline and carriage return are written as character
     * references because an XML parser normalizes literal ones in attribute values to spaces; for
     * example a<"b becomes a&lt;&quot;b.
     */
    private void writeAttributeValue(String value)throws IOException{
        for(int i = 0; i < value.length(); i++){
            char c = value.charAt(i);
            switch(c){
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
    }
    
    /**
     * The value is written as given, so callers must escape any text that may contain markup
     * characters.
     */
    private void writeElement(String name, String value)throws IOException{
        writeElementStart(name);
        w.write(value);
        writeElementEnd(name);
    }
    
    private void writeElementStart(String name)throws IOException{
        w.write('<');
        w.write(name);
        w.write('>');
    }
    
    private void writeElementEnd(String name)throws IOException{
        w.write("</");
        w.write(name);
        w.write('>');
    }
    
    /**
     * UNKNOWN marks a value or collection with no supported representation; both type-string
     * methods return null for it.
     */
    enum SimpleType { UNKNOWN, INTEGER, LONG, DOUBLE, STRING, DICTIONARY_WORD };
}
