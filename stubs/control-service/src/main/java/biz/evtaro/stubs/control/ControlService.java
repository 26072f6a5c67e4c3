/*
 * Stand-in for the control service that the control library (biz.evtaro.control.transport.impl,
 * ConnectionImpl and ConnectionManagerImpl) connects to. It speaks the service's protocol: a
 * handshake in the clear (signature DF FE ED 10 and a little-endian protocol mask), TLS as the
 * server with the client's certificate required, then XML documents ended by a zero byte. It
 * answers the first document, the client's evtaro:sys:connect event, with an
 * evtaro:sys:modified_connection event with state 1, and sends every later document back.
 */
package biz.evtaro.stubs.control;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ControlService {
	public static final int TCP = 1;
	public static final int SSL = 2;
	public static final int SSL_CERT = 4;

	static final String NS_1 = "http://www.evtaro.ru/transaction/1.0";
	static final String NS_2 = "http://www.evtaro.ru/transaction/2.0";

	private static final byte[] SIGNATURE = {(byte) 0xdf, (byte) 0xfe, (byte) 0xed, 0x10};

	private final SSLContext context;
	private volatile int protocolMask = TCP | SSL | SSL_CERT;
	private ServerSocket server;
	private Thread acceptor;
	private final List<Socket> clients = new ArrayList<Socket>();
	private final Semaphore closedStreams = new Semaphore(0);

	/**
	 * @param keyStoreFile the server's key and certificate
	 * @param trustStoreFile the certificates of the clients it accepts
	 */
	public ControlService(String keyStoreFile, String keyStorePassword, String trustStoreFile,
			String trustStorePassword) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(keyStoreFile, keyStorePassword), keyStorePassword.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load(trustStoreFile, trustStorePassword));
		context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
	}

	private static KeyStore load(String file, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, password.toCharArray());
		}
		return store;
	}

	/** The protocols offered in the handshake (TCP, SSL, SSL_CERT bits); all three by default. */
	public void setProtocolMask(int protocolMask) {
		this.protocolMask = protocolMask;
	}

	/** Listens on the loopback address; port 0 takes a free port (see getPort). */
	public synchronized void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::acceptLoop, "control-service");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized int getPort() {
		return server.getLocalPort();
	}

	/** Closes the listening socket and every client connection. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket s : clients) {
				closeQuietly(s);
			}
			clients.clear();
		}
	}

	/**
	 * Waits until a client has ended its stream (each end is reported once).
	 *
	 * @return false when none did within the time
	 */
	public boolean awaitClientClosed(long timeoutMillis) throws InterruptedException {
		return closedStreams.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				synchronized (clients) {
					clients.add(socket);
				}
				Thread t = new Thread(() -> serve(socket), "control-service-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		log("connection from " + socket.getRemoteSocketAddress());
		try {
			int mask = protocolMask;
			OutputStream out = socket.getOutputStream();
			out.write(SIGNATURE);
			out.write(new byte[] {(byte) mask, (byte) (mask >> 8), (byte) (mask >> 16), (byte) (mask >> 24)});
			out.flush();

			byte[] answer = readFully(socket.getInputStream(), 8);
			if (answer == null || !Arrays.equals(SIGNATURE, Arrays.copyOf(answer, 4))) {
				log("handshake failed: no signature in the client's answer");
				return;
			}
			int chosen = (answer[4] & 0xff) | (answer[5] & 0xff) << 8 | (answer[6] & 0xff) << 16 | (answer[7] & 0xff) << 24;
			if (Integer.bitCount(chosen) != 1 || (chosen & mask) == 0) {
				log("handshake failed: client chose " + chosen + ", offered " + mask);
				return;
			}
			log("client chose protocol " + chosen);

			Socket s = socket;
			if (chosen != TCP) {
				SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket,
						socket.getInetAddress().getHostAddress(), socket.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.setNeedClientAuth(chosen == SSL_CERT);
				ssl.startHandshake();
				log("TLS established (" + ssl.getSession().getProtocol() + ")");
				s = ssl;
			}
			exchange(new BufferedInputStream(s.getInputStream()), s.getOutputStream());
		} catch (IOException e) {
			log("connection failed: " + e);
		} finally {
			synchronized (clients) {
				clients.remove(socket);
			}
			closeQuietly(socket);
		}
	}

	private void exchange(InputStream in, OutputStream out) throws IOException {
		boolean first = true;
		byte[] document;
		while ((document = readDocument(in)) != null) {
			if (first) {
				byte[] reply = loginReply(document);
				if (reply == null) {
					log("first document is not an evtaro:sys:connect event, closing");
					return;
				}
				log("login accepted");
				out.write(reply);
				first = false;
			} else {
				log("sending back a transaction of " + document.length + " bytes");
				out.write(document);
			}
			out.write(0);
			out.flush();
		}
		log("client closed the stream");
		closedStreams.release();
	}

	/** @return the bytes up to the next zero, or null at the end of the stream */
	private static byte[] readDocument(InputStream in) throws IOException {
		ByteArrayOutputStream document = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) > 0) {
			document.write(b);
		}
		return b == 0 ? document.toByteArray() : null;
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] buf = new byte[n];
		for (int i = 0; i < n; i++) {
			int b = in.read();
			if (b < 0) {
				return null;
			}
			buf[i] = (byte) b;
		}
		return buf;
	}

	/**
	 * Answers a connect event, in the namespace version of the client's document, with
	 * modified_connection state 1 carrying the event's server_host and server_port.
	 *
	 * @return null when the document is not a connect event
	 */
	static byte[] loginReply(byte[] document) {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(new ByteArrayInputStream(document)).getDocumentElement();
		} catch (Exception e) {
			log("cannot parse the login: " + e.getMessage());
			return null;
		}
		String ns = root.getNamespaceURI();
		Element events = root;
		if (NS_2.equals(ns)) {
			events = child(root, "events");
		} else if (!NS_1.equals(ns)) {
			return null;
		}
		Element event = events == null ? null : child(events, null);
		if (event == null || !"connect".equals(event.getLocalName())
				|| !"evtaro:sys".equals(event.getAttribute("family"))) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><transaction xmlns=\"")
				.append(ns).append("\">");
		if (NS_2.equals(ns)) {
			xml.append("<events>");
		}
		xml.append("<modified_connection family=\"evtaro:sys\" version=\"1.0\">");
		for (String name : new String[] {"server_host", "server_port"}) {
			Element p = child(event, name);
			if (p != null) {
				xml.append('<').append(name).append(" type=\"").append(escape(p.getAttribute("type"))).append("\">")
						.append(escape(p.getTextContent())).append("</").append(name).append('>');
			}
		}
		xml.append("<state type=\"int\">1</state></modified_connection>");
		if (NS_2.equals(ns)) {
			xml.append("</events>");
		}
		xml.append("</transaction>\n");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The first child element with that local name (any name when null). */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private static void log(String message) {
		System.out.println("[control-service] " + message);
	}

	/**
	 * Arguments: port [key store [password]]. The key store holds the server's key and the
	 * client certificate it trusts; by default stubs/control-service/server.p12, password evtaro.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: ControlService port [keyStore.p12 [password]]");
			System.exit(2);
		}
		String keyStore = args.length > 1 ? args[1] : "stubs/control-service/server.p12";
		String password = args.length > 2 ? args[2] : "evtaro";
		ControlService service = new ControlService(keyStore, password, keyStore, password);
		service.start(Integer.parseInt(args[0]));
		log("listening on 127.0.0.1:" + service.getPort());
		service.acceptor.join();
	}
}
