/*
 * Splits an input stream into consecutive XML transactions, parses each one with a fresh
 * TransactionParser and passes each non-empty result to the transaction listener. Parse errors,
 * empty transactions and listener failures are wrapped in XMLParserException and reported through
 * fireException. The loop then goes on to the next transaction for as long as the wrapped stream
 * stays valid.
 */
package biz.evtaro.control.xml.parser.impl;

import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.xml.parser.AbstractXMLParser;
import biz.evtaro.control.xml.parser.XMLParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * parses a stream of consecutive transactions and passes each one to the transaction listener
 */
public class TransactionStreamParser extends AbstractXMLParser {

	@Override
	public void parse(InputStream is) throws IOException {
		XmlInputStream xmlInputStream = new XmlInputStream(is);
		while (xmlInputStream.valid()) {
			TransactionParser parser = null;
			try {
				// A new parser is needed on each pass because TransactionParser keeps its
				// transaction once it is set, and it rejects a second startDocument while it is
				// still inside a document.
				parser = new TransactionParser();
			} catch (SAXException e) {
				throw new RuntimeException(e);
			}
			xmlInputStream.resetEos();
			try {
				Transaction tr = parser.getTransaction(xmlInputStream);
				if (tr.getTransactionSize() == 0) {
					fireException(new XMLParserException("Transaction is empty"));
				} else if (null != transactionListener) {
					try {
						transactionListener.onTransaction(tr);
					} catch (TransactionListenerException exception) {
						fireException(new XMLParserException(exception));
					}
				}
			} catch (SAXException e) {
				fireException(new XMLParserException(e));
			} catch (UTFDataFormatException e) {
				fireException(new XMLParserException(e));
			}
		}
	}
	
	private void fireException(XMLParserException exception) {
		if (null != exceptionListener) {
			exceptionListener.onException(exception);
		} else {
			// With no exception listener these failures are only logged, so they do not stop
			// parsing.
			Logger.getLogger(TransactionStreamParser.class).error(exception);
		}
	}

	/* (non-Javadoc)
	 * @see biz.evtaro.control.xml.parser.AbstractXMLParser#newXMLParser()
	 */
	@Override
	protected AbstractXMLParser newXMLParser() {
		return new TransactionStreamParser();
	}

}
