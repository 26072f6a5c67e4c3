/*
 * Collects the item children of an array element into a Java array of the subclass's item class as
 * SAX callbacks arrive. The first startElement records the array element and its size attribute;
 * each later item element starts a text buffer, characters fill it, and endElement turns it into a
 * value with parseValueImpl and stores it. Closing the array element checks the item count, and
 * parseValue returns the built array. Any callback made while inside is false throws
 * IllegalStateException.
 */
package biz.evtaro.control.xml.parser.impl;

import java.lang.reflect.Array;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for all array types
 */
public abstract class ArrayTypeParser extends TypeParser{
    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.impl.TypeParser#newInstance()
     */
    @Override
    public abstract TypeParser newInstance();
    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.impl.TypeParser#parseValue()
     */
    @Override
    protected Object parseValue() throws SAXException {
         return array;
    }
    /**
     * Get item class
     * @return array item class, i.e. int.class,double.class,String.class
     */
    protected abstract Class getItemClass();
    /**
     * Parse value of the current item
     * @return parsed item value
     * @throws SAXException
     */
    protected abstract Object parseValueImpl() throws SAXException;
    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     * java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException
    {
        if (!inside) {
            throw new IllegalStateException();
        }
        if (log.isDebugEnabled()) {
            String globalName = "";
            if (namespaceURI != null && namespaceURI.length() > 0) {
                globalName = namespaceURI + ":";
            }
            globalName += localName;
            log.debug("startElement: " + globalName);
        }
        // Only the first element is the array itself; a valid size attribute sets size and starts
        // an empty array, while without it size stays -1 and array stays null.
        if (this.localName == null) {
            this.namespaceURI = namespaceURI;
            this.localName = localName;
            String sizeStr = atts.getValue("size");
            if (sizeStr != null) {
                try {
                    this.size = Integer.parseInt(sizeStr);
                    if (this.size < 0) {
                        log.error("size attribute is negative");
                        throw new SAXException("Error parsing size attribute");
                    }
                    this.array = Array.newInstance(getItemClass(), 0);
                } catch (NumberFormatException e) {
                    log.error("size attribute is not an integer");
                    throw new SAXException("Error parsing size attribute");
                }
            }
        } else {
            // Items cannot nest, and only elements whose local name is item are accepted; the
            // namespace is not checked. A non-null text buffer marks an open item.
            if (this.text != null || !"item".equals(localName)) {
                throw new SAXException("UnexpectedElement");
            }
            this.text = new StringBuffer();
        }
    }
    /**
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException
    {
        if (log.isDebugEnabled()) {
            String globalName = "";
            if (namespaceURI != null && namespaceURI.length() > 0) {
                globalName = namespaceURI + ":";
            }
            globalName += localName;
            log.debug("endElement " + globalName);
        }
        if (!inside) {
            log.error("the parser is in an illegal state to end an element");
            throw new IllegalStateException();
        }
        // A non-null text buffer means an item is closing; otherwise the array element itself is.
        if (this.text != null) {
            Object o = parseValueImpl();
            // The value is parsed before the count check. With no size attribute size is -1, so
            // even the first item is rejected here.
            if (this.currentIndex >= this.size) {
                String message = "unexpected element, expected " + this.size +
                    " elements";
                log.error(message);
                throw new SAXException(message);
            }
            int length = Array.getLength(this.array);
            if (this.currentIndex >= length) {
                // Capacity doubles from at least 1 but never passes size, so the final array is
                // exactly size long. Example with size 5: lengths go 0, 1, 2, 4, 5. The long math
                // keeps 2 * length from overflowing.
                int newLength = (int) Math.min((long) this.size, Math.max(1L, 2L * length));
                Object grown = Array.newInstance(getItemClass(), newLength);
                System.arraycopy(this.array, 0, grown, 0, length);
                this.array = grown;
            }
            // Array.set unboxes the parsed wrapper into a primitive item array such as double[].
            Array.set(this.array, this.currentIndex, o);
            this.currentIndex++;
            this.text = null;
        } else {
            if (log.isDebugEnabled()) {
                log.debug("array.size() = " + (this.array == null ? 0 : Array.getLength(this.array)) +
                        ", this.size = " + this.size);
            }
            // When a size was given, the closing array element needs exactly that many items; size
            // 0 yields an empty array.
            if (this.size != -1 &&
                this.currentIndex != this.size)
            {
                String message = "expected " + this.size +
                    " elements, found " + this.currentIndex;
                log.error(message);
                throw new SAXException(message);
            }
        }
    }
    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        boolean whitespace = isWhitespace(ch, start, length);
        if (log.isDebugEnabled()) {
            String thumbnail = getThumbnail(ch, start, length, whitespace);
            log.debug("characters: " + thumbnail);
        }
        if (!inside) {
            log.error("the parser is in an illegal state to accept characters");
            throw new IllegalStateException();
        }
        // Text inside an item is appended, possibly over several calls; outside items only
        // whitespace is allowed.
        if (this.text != null) {
            this.text.append(ch, start, length);
        } else if (!whitespace) {
            throw new SAXException("UnexpectedData");
        }
    }
    protected String namespaceURI = null;
    protected String localName = null;
    protected StringBuffer text = null;
    protected int size = -1;
    protected Object array = null;
    protected int currentIndex = 0;

    private final static Logger log = Logger.getLogger(ArrayTypeParser.class);
}
