/*
 * Builds an Event from an event element and its parameter children. The first startElement creates
 * the Event from the element's local name, optional family prefix and version; each child element
 * met at nesting level 0 gets a fresh DataParser, which then receives every event until its
 * element closes. endElement then stores that parser's name and value as an event parameter.
 * getEvent returns the Event, or null before any element has been seen.
 */
package biz.evtaro.control.xml.parser.impl;

import biz.evtaro.control.event.Event;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for {@link Event} class
 */
public class EventParser extends Parser{
    
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
        throws SAXException
    {
        if (LOG.isDebugEnabled()) {
            String globalName = "";
            if (namespaceURI != null && namespaceURI.length() > 0) {
                globalName = namespaceURI + ":";
            }
            globalName += localName;
            LOG.debug("startElement: " + globalName);
        }
        if (!inside) {
            throw new IllegalStateException();
        }
        // Only the first element creates the event; of its attributes only version and family are
        // read.
        if (this.event == null) {
            String version = atts.getValue("version");
            if (LOG.isDebugEnabled()) {
                LOG.debug("version = " + version);
            }
            if (version == null) {
                // A missing version defaults to 1.0.
                version = "1.0";
            }
            String eventName = "";
            String familyName = atts.getValue("family");
            if (LOG.isDebugEnabled()) {
                LOG.debug("family = " + familyName);
            }
            if (familyName != null) {
                eventName = familyName + ":";
            }
            // Example: family net on element alarm gives the name net:alarm; without family the
            // name is just alarm.
            eventName += localName;
            this.event = new Event(eventName, version);

        } else {
            // A new DataParser per parameter, started before the child's own start element is
            // forwarded to it.
            if (getNestedLevel() == 0) {
                setNested(new DataParser());
                forwardStartDocument();
            }
            forwardStartElement(namespaceURI, localName, qName, atts);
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
        if (LOG.isDebugEnabled()) {
            String globalName = "";
            if (namespaceURI != null && namespaceURI.length() > 0) {
                globalName = namespaceURI + ":";
            }
            globalName += localName;
            LOG.debug("endElement: " + globalName);
        }
        if (!inside) {
            throw new IllegalStateException();
        }
        if (getNestedLevel() > 0) {
            forwardEndElement(namespaceURI, localName, qName);
        }
        // When the parameter element closes the level is back at 0 and the DataParser's result is
        // collected; the event's own closing element finds no nested parser and does nothing.
        if (getNestedLevel() == 0 && getNested() != null) {
            forwardEndDocument();
            DataParser dataParser = (DataParser) getNested();
            String paramName = dataParser.getDataName();
            Object paramValue = dataParser.getDataObject();
            // A parameter name already set on the event makes the whole event fail.
            if(this.event.getParameter(paramName)!=null){
                String message = "parameter '"+paramName+"' found more than one time";
                LOG.error(message);
                throw new SAXException(message);
            }
            this.event.setParameter(paramName, paramValue);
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
        boolean whitespace = isWhitespace(ch, start, length);
        if (LOG.isDebugEnabled()) {
            String thumbnail = getThumbnail(ch, start, length, whitespace);
            LOG.debug("characters: " + thumbnail);
        }
        if (!inside) {
            throw new IllegalStateException();
        }
        // Whitespace between parameters is allowed; other text outside them is rejected.
        if (getNestedLevel() == 0) {
            if (!whitespace) {
                LOG.error("the deserializer cannot accept character data at this moment");
                throw new SAXException("IllegalContent");
            }
        } else {
            forwardCharacters(ch, start, length);
        }
    }
    /**
     * Get Event
     * @return event
     */
    public Event getEvent() {
        return this.event;
    }
    protected Event event = null;
    
    private final static Logger LOG = Logger.getLogger(EventParser.class);
}
