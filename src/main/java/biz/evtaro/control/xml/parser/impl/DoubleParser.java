/*
 * Parses the collected text of a simple double value into a Double, failing with IllegalContent on
 * empty or malformed text.
 */
package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Parser for double data type
 */
public class DoubleParser extends SimpleTypeParser{
    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.impl.TypeParser#newInstance()
     */
    @Override
    public TypeParser newInstance() {
        return new DoubleParser();
    }

    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.impl.TypeParser#parseValue()
     */
    @Override
    protected Object parseValue() throws SAXException {
        // text comes from the base class; Double.valueOf ignores surrounding whitespace, so " 2.5
        // " gives 2.5. The result is also kept in value.
        if (this.text != null && this.text.length() != 0) {
            try {
                this.value = Double.valueOf(this.text.toString());
            } catch (NumberFormatException e) {
                log.error("the content cannot be parsed into a double value",
                        e);
                throw new SAXException("IllegalContent");
            }
        } else {
            log.error("null or empty content cannot be parsed into a double value");
            throw new SAXException("IllegalContent");
        }
        return value ;
    }
    private Double value = null;
    
    private final static Logger log = Logger.getLogger(DoubleParser.class);
}
