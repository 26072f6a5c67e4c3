/*
 * Handles one data element whose type attribute names its value type, delegating the element's
 * contents to a TypeParser obtained from TypeParserFactory. The opening element picks and starts
 * the nested type parser and is itself forwarded to it; later events go to that parser until the
 * nesting level returns to zero, when its value is taken. getDataName and getDataObject then give
 * the element's local name and parsed value.
 */
package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for a single named and typed data item
 */
public class DataParser extends Parser{
    /**
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     * java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
        throws SAXException
    {
        if (log.isDebugEnabled()) {
            String globalName = "";
            if (namespaceURI != null && namespaceURI.length() > 0) {
                globalName = namespaceURI + ":";
            }
            globalName += localName;
            log.debug("startElement: " + globalName);
        }
        if (!inside) {
            throw new IllegalStateException();
        }
        // Level 0 means no type parser is active, so this element is the data element itself.
        if (getNestedLevel() == 0) {
            String type = atts.getValue("type");
            if (type == null) {
                log.error("mandatory type attribute is missing");
                throw new SAXException("AttributeMissing");
            }
            // An unknown type name yields null and is rejected.
            TypeParser typeParser = TypeParserFactory.getInstance().getParser(type);
            if (typeParser == null) {
                log.error("invalid data type: " + type);
                throw new SAXException("InvalidType");
            }
            // Only the local name is kept; namespace and qualified name are dropped.
            this.itemName = localName;
            setNested(typeParser);
            // The nested parser gets a start-document before the data element's own start, so it
            // sees that element as its root.
            forwardStartDocument();
        }
        forwardStartElement(namespaceURI, localName, qName, atts);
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
            log.debug("endElement: " + globalName);
        }
        if (!inside) {
            throw new IllegalStateException();
        }
        if (getNestedLevel() > 0) {
            forwardEndElement(namespaceURI, localName, qName);
        }
        // Checked after forwarding: when the element that opened the type parser closes, the level
        // is back at 0 and the value is collected.
        if (getNestedLevel() == 0) {
            forwardEndDocument();
            this.itemObject = ((TypeParser) getNested()).getValue();
            setNested(null);
        }
    }
    /**
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        if (log.isDebugEnabled()) {
            boolean whitespace = isWhitespace(ch, start, length);
            String thumbnail = getThumbnail(ch, start, length, whitespace);
            log.debug("characters: " + thumbnail);
        }
        if (!inside) {
            throw new IllegalStateException();
        }
        // Any character data outside the typed element, whitespace included, is rejected;
        // whitespace is only computed for the debug log.
        if (getNestedLevel() == 0) {
            log.error("the deserializer cannot accept character data at this moment");
            throw new SAXException("IllegalContent");
        } else {
            forwardCharacters(ch, start, length);
        }
    }
    /**
     * Get Data name
     * @return name 
     */
    public String getDataName() {
        return this.itemName;
    }
    /**
     * Get Data Object value
     * @return object value 
     */
    public Object getDataObject(){
        return this.itemObject;
    }
    
    protected String itemName = null;
    protected Object itemObject = null;
    
    private final static Logger log = Logger.getLogger(DataParser.class);
}
