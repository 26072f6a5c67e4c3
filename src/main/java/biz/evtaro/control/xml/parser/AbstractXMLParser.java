package biz.evtaro.control.xml.parser;

import biz.evtaro.control.handler.TransactionListener;

/**
 * Abstract class for work with XML.
 */
public abstract class AbstractXMLParser implements XMLParser{
    /**
     * @return cloned parser
     */
    @Override
    public Object clone(){
        // A fresh instance comes from newXMLParser, so no parse state is copied; only the listener
        // references are shared with the copy.
        AbstractXMLParser copy = newXMLParser();
        if(null != transactionListener) copy.setTransactionListener(transactionListener);
        if(null != exceptionListener) copy.setExceptionListener(exceptionListener);
        return copy;
    }
    /**
     * Set transaction listener
     * @param listener not null
     */
    public void setTransactionListener(TransactionListener listener){
        transactionListener = listener;
    }
    /**
     * Set exception listener
     * @param listener not null
     */
    public void setExceptionListener(XMLParserExceptionListener listener){
        exceptionListener = listener;
    }
    /**
     * @return new abstract parser instance
     */
    protected abstract AbstractXMLParser newXMLParser();
    /**
     * Null means no listener; the parsers shown check for null before each use.
     */
    protected TransactionListener transactionListener=null;
    protected XMLParserExceptionListener exceptionListener = null;
}
