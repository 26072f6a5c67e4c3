/*
 * Wraps one client socket to the control service behind stream objects that stay the same across
 * reconnects. connect opens a plain socket, runs Handshake on it, then lets the SSLManager replace
 * it with a secured socket; only after all of that is the socket stored and the input decorator
 * unlocked. Readers block on the decorator until that unlock. An I/O failure, or end of stream, on
 * the input decorator rethrows, while one on the output decorator is swallowed; both first
 * disconnect and tell the ConnectionResetListener. Host and SSLManager must be set before connect,
 * and clone yields an unconnected copy with the same settings.
 */
package biz.evtaro.control.transport.impl;

import biz.evtaro.control.transport.Connection;
import biz.evtaro.control.transport.ConnectionResetListener;
import biz.evtaro.control.transport.ssl.SSLManager;
import biz.evtaro.control.transport.ssl.SSLManagerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLException;

import org.apache.log4j.Logger;

public class ConnectionImpl implements Connection {
	/**
	 * getInputStream always returns this one object, so a reader keeps it across reconnects;
	 * canRead gates it, false from disconnect until the next successful connect.
	 */
	private class InputStreamDecorator extends InputStream {
		private boolean canRead = false;
		/**
		 * Monitor used only to park and wake readers.
		 */
		private Object sync = new Object();

		public void lock() {
			canRead = false;
		}

		/**
		 * The flag is set before notifyAll so woken readers see it true and leave their wait loop.
		 */
		public void unlock() {
			canRead = true;
			synchronized(sync) {
				sync.notifyAll();
			}
		}

		@Override
		public int read() throws IOException {
			// Loops instead of waiting once, so a wakeup while still locked sends the reader back
			// to wait.
			while(!canRead) {
				synchronized(sync) {
					try {
						sync.wait();
					} catch(InterruptedException e) {
						return 0;
					}
				}
			}

			try {
				int x = socket.getInputStream().read();
				System.out.println("Read 1 byte from buffer");

				// End of stream becomes an IOException so the catch below treats a closed peer
				// like a broken one: disconnect, notify the listener, then rethrow.
				if(x == -1) {
					throw new IOException("Connection closed");
				}

				return x;
			} catch(IOException e) {
				inputStreamException(e);
				throw e;
			} catch(NullPointerException e) {
			}

			return 0;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			while(!canRead) {
				synchronized(sync) {
					try {
						sync.wait();
					} catch(InterruptedException e) {
						return 0;
					}
				}
			}

			try {

				int n = socket.getInputStream().read(b, off, len);

				if(n == -1) //end of stream
				{
					throw new IOException("Connection closed");
				}

				return n;
			} catch(IOException e) {
				inputStreamException(e);
				throw e;
			} catch(NullPointerException e) {
				throw e;
			}
		}
	}

	/**
	 * Every write call is followed by one extra zero byte; writing the bytes 'a','b' in one call
	 * puts 'a','b',0 on the socket, while two single-byte calls put 'a',0,'b',0.
	 */
	private class OutputStreamDecorator extends OutputStream {
		@Override
		public void write(int b) {
			try {
				socket.getOutputStream().write(b);
				socket.getOutputStream().write(0);
			} catch(IOException e) {
				// IOException is not passed to the caller; the reset path runs instead.
				outputStreamException(e);
			} catch(NullPointerException e) {
			}
		}

		@Override
		public void write(byte[] b) {
			try {
				socket.getOutputStream().write(b);
				socket.getOutputStream().write(0);
			} catch(IOException e) {
				outputStreamException(e);
			} catch(NullPointerException e) {
			}
		}

		@Override
		public void write(byte[] b, int off, int len) {
			try {
				socket.getOutputStream().write(b, off, len);
				socket.getOutputStream().write(0);
			} catch(IOException e) {
				outputStreamException(e);
			} catch(NullPointerException e) {
			}
		}
	}

	private String host = null;
	/**
	 * Port used when setPort is never called.
	 */
	private int port = 11760;

	private ConnectionResetListener connectionResetListener = null;

	private SSLManager sslManager = null;

	private Socket socket = null;
	private InputStreamDecorator inputStreamDecorator =
			new InputStreamDecorator();

	private OutputStreamDecorator outputStreamDecorator =
			new OutputStreamDecorator();

	/**
	 * Reused by every connect; connect is synchronized, so two runs never share it at once.
	 */
	private Handshake handshake = new Handshake();

	private final static Logger LOG = 
			Logger.getLogger(ConnectionImpl.class);

	public void setHost(String host) {
		LOG.debug("Host = " + host);

		if(host == null) {
			throw new IllegalArgumentException("host");
		}

		this.host = host;
	}

	public void setPort(int port) {
		LOG.debug("Port = " + port);

		this.port = port;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	public void setConnectionResetListener(
			ConnectionResetListener connectionResetListener) {
		LOG.debug("New ConnectionResetListener");
		this.connectionResetListener = connectionResetListener;
	}

	public void setSSLManager(SSLManager sslManager) {
		this.sslManager = sslManager;
	}

	public synchronized void connect() throws IOException {

		LOG.info("connect()");
		if(host == null) {
			throw new IllegalStateException("host is not initialized");
		}

		// Drops any current socket and locks readers first, so a reconnect never leaves an old
		// socket open.
		disconnect();

		Socket s = null;

		try {
			s = SocketFactory.getDefault().createSocket(host, port);
			LOG.debug("Connected to " + host + ":" + port);

			LOG.debug("Starting handshake");
			// The handshake runs on the plain socket, before any SSL layer exists.
			handshake.run(s);
			LOG.debug("Handshake complete");

			if(sslManager == null) {
				throw new IllegalStateException("SslManager is not initialized");
			}

			// setSSL returns the socket to use from here on, which replaces s.
			s = sslManager.setSSL(s);
		} catch(IOException e) {
			LOG.error(e);
			if(s != null) {
				s.close();
			}
			disconnect();
			throw e;
		} catch(SSLManagerException e) {
			LOG.error(e);
			if(s != null) {
				s.close();
			}
			disconnect();
			// Wrapped in SSLException, itself an IOException, so ConnectionManagerImpl can sort it
			// by root cause.
			throw new SSLException(e.toString(), e);
		}

		LOG.debug("Handhake finished");
		// Stored only after every step succeeded, so isConnected stays false after a failed
		// attempt.
		this.socket = s;
		inputStreamDecorator.unlock();
	}

	public synchronized void disconnect() throws IOException {
		LOG.debug("disconnect()");
		// Locks first so readers stop before the socket goes away; calling it while unconnected
		// only locks.
		inputStreamDecorator.lock();

		if(isConnected()) {
			socket.close();
			this.socket = null;
			LOG.debug("Disconnected from " + host + ":" + port);
		}
	}

	public InputStream getInputStream() {
		return inputStreamDecorator;
	}

	public OutputStream getOutputStream() {
		return outputStreamDecorator;
	}

	public synchronized boolean isConnected() {
		return (socket != null) && socket.isConnected();
	}

	/**
	 * Builds the copy through cloneImpl, which a subclass can override, then copies listener, host
	 * and port; host is copied only when set because setHost rejects null. The copy has its own
	 * socket and decorators.
	 */
	public Object clone() {
		Connection connection = cloneImpl();
		connection.setConnectionResetListener(
				this.connectionResetListener);

		if(this.host != null) {
			connection.setHost(this.host);
		}

		connection.setPort(this.port);

		return connection;
	}

	protected Connection cloneImpl() {
		ConnectionImpl impl = new ConnectionImpl();
		impl.setSSLManager(this.sslManager);

		return impl;
	}

	private void notifyConnectionResetListener() {
		if(connectionResetListener != null) {
			connectionResetListener.onConnectionReset(this);
		}
	}

	private void streamException(IOException e) {
		LOG.warn(e);

		try {
			// A failure while closing is ignored so the listener is still told of the reset.
			disconnect();
		} catch(IOException e1) {
		}

		notifyConnectionResetListener();
	}

	private void inputStreamException(IOException e) {
		streamException(e);
	}

	private void outputStreamException(IOException e) {
		streamException(e);
	}
}
