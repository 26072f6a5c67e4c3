/*
 * Splits a byte stream into transactions separated by zero bytes, parses each one as XML and
 * passes the result to the transaction listener. parse reads into a 64 KiB buffer; fillBuffer
 * queues bytes in the chunk list until a zero arrives, callParser joins the queued pieces, and
 * parseBytes builds the Transaction. Failures go through fireException to the exception listener,
 * or to the log when none is set. With debug logging on, each transaction's raw bytes are also
 * copied to a file under transaction_log.
 */
package biz.evtaro.control.xml.parser.impl;

import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.xml.parser.AbstractXMLParser;
import biz.evtaro.control.xml.parser.XMLParserException;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Class for work with XMl as byte array ({*TRANSACTION*} = '\0')
 */
public class AnotherTransactionStreamParser extends AbstractXMLParser{

    private final static Logger LOGGER = Logger.getLogger(AnotherTransactionStreamParser.class);
    private static int bufferLength = 65536;
    private byte[] arrayBytes = new byte[bufferLength];
    private Vector <byte[]> bytes = new Vector<byte[]>();
    /**
     * Set once read reports end of stream; later calls to parse then return at once without
     * reading.
     */
    private boolean eos;
    private String log_name = "";
    private FileOutputStream log_file = null;
    
    /**
     * Copies one byte to the log file, opening a file named after the current time in milliseconds
     * when none is open; a zero byte closes the file instead of being written, so each transaction
     * gets its own file.
     */
    private void writeLog(byte b){
        try {
            if(null == log_file){
                log_name = "transaction_log/"+new Date().getTime()+".xml";
                log_file = new FileOutputStream(log_name);
            }
            
            if(null == log_file) return;
            if(0 == b){
                log_file.close();
                log_file = null;
                return;
            }
            log_file.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.XMLParser#parse(java.io.InputStream)
     */
    @Override
    public void parse(InputStream is) throws IOException{
        int read;
        LOGGER.debug("Start buffer filling");
        while(!eos){
            read = is.read(arrayBytes);
            LOGGER.debug("Read = "+read);
            if(read < 0) 
            {
                eos = true;
                // Bytes queued without a closing zero are still parsed as a last transaction.
                if(bytes.size() > 0) {
                    LOGGER.warn("End of stream, parse");
                    callParser();
                } else LOGGER.debug("End of stream");
                return;
            }
            fillBuffer(0,read);
        }
    }
    /**
     * Fill buffer with bytes (parse if need)
     * @param offset
     * @param len
     * @throws IOException
     */
    private void fillBuffer(int offset,int len) throws IOException{
        LOGGER.debug(new String(arrayBytes,offset,len));
        boolean is_write_log = LOGGER.isDebugEnabled();
        for(int i=offset;i<offset+len;i++){
            if(is_write_log)writeLog(arrayBytes[i]);
            // Example: a read of a b 0 c d 0 e parses ab, recurses on offset 3 length 4 and parses
            // cd, then recurses on offset 6 length 1 and queues e for the next read. The zero
            // itself is never queued.
            if(arrayBytes[i] == 0){
                LOGGER.debug("Zero found, parse");
                // A zero right at offset still queues an empty piece, so two zeros in a row with
                // nothing queued hand an empty stream to the parser.
                byte[] array = new byte[i-offset];
                System.arraycopy(arrayBytes, offset, array, 0, i-offset);
                bytes.add(array);
                callParser();
                LOGGER.debug("Save tail (len = "+(offset+len-i-1)+")");
                fillBuffer(i+1, (offset+len-i-1));// Save tail
                return;
            }
        }
        // No zero in this range, so it is kept as an incomplete transaction for the next read;
        // an empty range (a read that ended on the zero) keeps nothing.
        byte[] array = new byte[len];
        System.arraycopy(arrayBytes, offset, array, 0, len);
        if(len > 0) bytes.add(array);
    }
    
    /**
     * Parse current buffer and clear it
     * @throws IOException
     */
    private void callParser() throws IOException{
        int total=0,pos=0;
        for(int i=0;i<bytes.size();i++){
            total+=bytes.get(i).length;
        }
        LOGGER.debug("Parse (length = "+total+")");
        byte[] bisArray = new byte[total];
        for(int i=0;i<bytes.size();i++){
            System.arraycopy(bytes.get(i), 0, bisArray, pos, bytes.get(i).length);
            pos+=bytes.get(i).length;
        }
        parseBytes(new ByteArrayInputStream(bisArray));
        // Cleared only after parseBytes returns, so the next transaction starts from an empty
        // list.
        bytes.clear();
    }
    /**
     * Parse one transaction and pass it to the transaction listener
     * @param bytes
     * @throws IOException
     */
    private void parseBytes(ByteArrayInputStream bytes) throws IOException{
        // The parameter bytes hides the chunk list field; here it is the assembled transaction
        // stream. A parser is made for each transaction, and failing to create one is rethrown
        // unchecked.
        TransactionParser parser;
        try {
            parser = new TransactionParser();
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
        try{
            Transaction tr = parser.getTransaction(bytes);
            // An empty transaction is reported and not delivered; with no transaction listener
            // set, a parsed transaction is dropped.
            if(tr.getTransactionSize()==0) fireException(new XMLParserException("Transaction is empty"));
            else {
                if(transactionListener != null){
                    try{
                        transactionListener.onTransaction(tr);
                        LOGGER.debug("Transaction was sent");
                    }catch(TransactionListenerException exception){
                        fireException(new XMLParserException(exception));
                    }
                }
            }
        }catch(SAXException e){
            fireException(new XMLParserException(e));
        }catch(UTFDataFormatException e){
            fireException(new XMLParserException(e));
        }
    }
    /**
     * Fire exceptions for listener or logger
     * @param exception
     */
    private void fireException(XMLParserException exception){
        // With an exception listener set, errors go only to it; otherwise they are logged, and a
        // SAXParseException cause is logged a second time with its line and column within the
        // transaction.
        if(null != exceptionListener) exceptionListener.onException(exception);
        else {
            if(exception.getCause() instanceof SAXParseException){// For logger add line number
                SAXParseException exc = (SAXParseException)exception.getCause();
                Logger.getLogger(AnotherTransactionStreamParser.class).error("Can't parse transaction "+log_name+" (line:"+exc.getLineNumber()+", column:"+exc.getColumnNumber(),exception.getCause());
            }
            Logger.getLogger(AnotherTransactionStreamParser.class).error("Can't parse transaction"+log_name,exception);
        }
    }
    /* (non-Javadoc)
     * @see biz.evtaro.control.xml.parser.AbstractXMLParser#newXMLParser()
     */
    @Override
    protected AbstractXMLParser newXMLParser() {
       return new AnotherTransactionStreamParser();
    }
}
