/*
 * Runs the client side of a fixed negotiation on a freshly opened plain socket, before any SSL
 * layer. run reads four signature bytes and a four-byte protocol mask from the server, chooses a
 * protocol, then answers with the same signature and the chosen mask and flushes. A signature
 * mismatch, or a mask without the SSL_CERT bit, throws UnsupportedProtocolException.
 */
package biz.evtaro.control.transport.impl;

import biz.evtaro.control.transport.UnsupportedProtocolException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

class Handshake {
	/**
	 * Set on each run and read by the helper methods.
	 */
	private Socket socket;

	private final static int[] signature =
			new int[] {0xdf, 0xfe, 0xed, 0x10};

	private final static int byte3Mask = 0xf000;
	private final static int byte2Mask = 0xf00;
	private final static int byte1Mask = 0xf0;
	private final static int byte0Mask = 0xf;

	private final static int TCP = 1;
	private final static int SSL = 2;
	private final static int SSL_CERT = 4;

	private final static Logger LOG = 
			Logger.getLogger(Handshake.class);

	public void run(Socket socket) throws IOException {
		LOG.debug("Run handshake");
		this.socket = socket;

		readSignature();

		int protocolMask = readProtocolMask();
		int selectedProtocol = selectProtocol(protocolMask);

		if(selectedProtocol == 0) {
			throw new UnsupportedProtocolException();
		}

		writeSignature();

		writeProtocolMask(selectedProtocol);

		// Flushed so the server has the whole reply before the SSL layer is set up on this socket.
		flush();
	}

	private InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	private OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	private int selectProtocol(int serverSupportedProtocols) {
		int selectedProtocol = 0;

		// Only the SSL_CERT bit is accepted: a mask of 0x05 selects 4, while 0x03 gives 0 and run
		// then throws.
		if((serverSupportedProtocols & SSL_CERT) != 0) {
			selectedProtocol = SSL_CERT;
		}

		LOG.debug("Selected protocol: " + selectedProtocol);
		return selectedProtocol;
	}

	private void readSignature() throws IOException {
		for(int i = 0; i < signature.length; i++) {

			// read returns -1 at end of stream, which matches no signature value, so a closed
			// socket also throws here.
			if(getInputStream().read() != signature[i]) {
				throw new UnsupportedProtocolException();
			}
		}
	}

	private int readProtocolMask() throws IOException {
		int byte0 = getInputStream().read();
		int byte1 = getInputStream().read();
		int byte2 = getInputStream().read();
		int byte3 = getInputStream().read();

		// The first byte read is the least significant; bytes 4, 0, 0, 0 give a mask of 4.
		return (byte3 << 24) + (byte2 << 16) + (byte1 << 8) + byte0;
	}

	private void writeSignature() throws IOException {
		for(int i = 0; i < signature.length; i++) {
			getOutputStream().write(signature[i]);
		}
	}

	private void writeProtocolMask(int protocolMask) throws IOException {
		// For SSL_CERT (4) this sends 4, 0, 0, 0.
		getOutputStream().write(protocolMask & byte0Mask);
		getOutputStream().write((protocolMask & byte1Mask) >> 8);
		getOutputStream().write((protocolMask & byte2Mask) >> 16);
		getOutputStream().write((protocolMask & byte3Mask) >> 24);
	}

	private void flush() throws IOException {
		getOutputStream().flush();
	}
}
