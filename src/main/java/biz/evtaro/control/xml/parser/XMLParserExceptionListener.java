package biz.evtaro.control.xml.parser;

/**
 * Receives parse and listener errors of an XMLParser in place of its log.
 */
public interface XMLParserExceptionListener {
    void onException(XMLParserException e);
}
