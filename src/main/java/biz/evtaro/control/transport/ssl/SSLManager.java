package biz.evtaro.control.transport.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Turns a connected socket into a client-mode TLS socket. The client certificate comes from the key
 * store and the trusted server certificates from the trust store it was made with.
 */
public class SSLManager {

	private final SSLContext context;

	/**
	 * @param keyStoreFile key store with the client's key and certificate, or null for none
	 * @param trustStoreFile trust store with the server's certificate, or null for the JVM's default
	 */
	public SSLManager(String keyStoreFile, String keyStorePassword, String trustStoreFile,
			String trustStorePassword) throws SSLManagerException {
		try {
			KeyManagerFactory kmf = null;
			if (keyStoreFile != null) {
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(load(keyStoreFile, keyStorePassword), keyStorePassword.toCharArray());
			}
			TrustManagerFactory tmf = null;
			if (trustStoreFile != null) {
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(load(trustStoreFile, trustStorePassword));
			}
			context = SSLContext.getInstance("TLS");
			context.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
		} catch (Exception e) {
			throw new SSLManagerException("Cannot initialize SSL: " + e.getMessage(), e);
		}
	}

	private static KeyStore load(String file, String password) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = new FileInputStream(file);
		try {
			store.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}

	/**
	 * Layers TLS over the socket and completes the handshake.
	 *
	 * @return the socket to use from now on
	 */
	public Socket setSSL(Socket socket) throws SSLManagerException {
		try {
			SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket,
					socket.getInetAddress().getHostAddress(), socket.getPort(), true);
			ssl.setUseClientMode(true);
			// Under TLS 1.3 the handshake ends before the service has checked the client's certificate.
			ssl.setEnabledProtocols(new String[] {"TLSv1.2"});
			ssl.startHandshake();
			return ssl;
		} catch (IOException e) {
			throw new SSLManagerException("SSL handshake failed: " + e.getMessage(), e);
		}
	}
}
