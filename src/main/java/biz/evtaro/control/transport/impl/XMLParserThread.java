package biz.evtaro.control.transport.impl;

import biz.evtaro.control.xml.parser.AbstractXMLParser;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Runs a parser over a connection's input stream. After shutdown the stream reads as ended, so
 * the parser returns even when the connection's reader hands it zeros or waits for a reconnect.
 */
class XMLParserThread extends Thread {
	private final AbstractXMLParser parser;
	private final InputStream in;
	private volatile boolean stopped = false;

	private final static Logger LOG = Logger.getLogger(XMLParserThread.class);

	XMLParserThread(AbstractXMLParser parser, InputStream in) {
		super("XMLParserThread");
		setDaemon(true);
		this.parser = parser;
		this.in = new FilterInputStream(in) {
			@Override
			public int read() throws IOException {
				int b = stopped ? -1 : super.read();
				return stopped ? -1 : b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = stopped ? -1 : super.read(b, off, len);
				return stopped ? -1 : n;
			}
		};
	}

	@Override
	public void run() {
		try {
			parser.parse(in);
		} catch(IOException e) {
			if(!stopped) {
				LOG.error("Reading stopped", e);
			}
		}
		LOG.debug("Parser thread ended");
	}

	/**
	 * Ends the thread: wakes a reader waiting for a reconnect; one blocked on the socket returns
	 * when the connection is closed.
	 */
	public void shutdown() {
		stopped = true;
		interrupt();
	}
}
