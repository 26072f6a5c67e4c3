/*
 * Unchecked exception for parse and delivery failures, built from a message or wrapping a cause.
 */
package biz.evtaro.control.xml.parser;

/**
 * Exceptions from XMLParser
 */
public class XMLParserException extends RuntimeException{
    public XMLParserException(String msg) {
        super(msg);
    }

    public XMLParserException(Exception e){
        super(e);
    }
}
