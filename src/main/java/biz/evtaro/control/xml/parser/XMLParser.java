package biz.evtaro.control.xml.parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a stream of XML documents into transactions for a transaction listener.
 */
public interface XMLParser {
    /**
     * Reads the stream until it ends; each parsed transaction goes to the transaction listener and
     * each parse error to the exception listener.
     */
    void parse(InputStream is) throws IOException;
}
