package biz.evtaro.control.transport;

import biz.evtaro.control.transport.ssl.SSLManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One connection to the control service: TCP, handshake, then TLS through the SSL manager.
 */
public interface Connection {
	void setHost(String host);

	void setPort(int port);

	String getHost();

	int getPort();

	void setConnectionResetListener(ConnectionResetListener connectionResetListener);

	void setSSLManager(SSLManager sslManager);

	void connect() throws IOException;

	void disconnect() throws IOException;

	InputStream getInputStream();

	OutputStream getOutputStream();

	boolean isConnected();

	/**
	 * @return a new, unconnected connection with the same settings
	 */
	Object clone();
}
