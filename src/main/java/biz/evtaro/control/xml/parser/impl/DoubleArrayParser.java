/*
 * Supplies double as the item type and parses each item's text into a Double for ArrayTypeParser
 * to store in a double[].
 */
package biz.evtaro.control.xml.parser.impl;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Parser for double[] data type
 */
public class DoubleArrayParser extends ArrayTypeParser{
    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.impl.ArrayTypeParser#newInstance()
     */
    @Override
    public TypeParser newInstance() {
        // Returns a new parser whose array state starts empty.
        return new DoubleArrayParser();
    }
    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.impl.ArrayTypeParser#getItemClass()
     */
    @Override
    protected Class getItemClass() {
        return double.class;
    }

    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.impl.ArrayTypeParser#parseValueImpl()
     */
    @Override
    protected Object parseValueImpl() throws SAXException {
        Double value = null;
        // Empty or missing item text is rejected; Double.valueOf ignores leading and trailing
        // whitespace and accepts forms such as 1e3, which gives 1000.0. Bad text is logged and
        // rethrown as IllegalContent.
        if (this.text != null && this.text.length() != 0) {
            try {
                value = Double.valueOf(this.text.toString());
            } catch (NumberFormatException e) {
                LOG.error("the content cannot be parsed into a double value",
                        e);
                throw new SAXException("IllegalContent");
            }
        } else {
            LOG.error("null or empty content cannot be parsed into a double value");
            throw new SAXException("IllegalContent");
        }
        return value ;
    }
    private final static Logger LOG = Logger.getLogger(DoubleArrayParser.class);
}
