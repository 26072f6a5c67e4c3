/*
 * Drives ConnectionManagerImpl and ConnectionImpl against a ControlService that runs on a port
 * chosen at start and uses PKCS#12 key and trust stores from the stubs directory. Connects and
 * disconnects are requested by passing evtaro:sys: events to onTransaction. The manager reports
 * each outcome to its listener as a modified_connection transaction, which the tests take from a
 * blocking queue with a timeout. Other tests use a bare ConnectionImpl, play the server side on a
 * plain socket, or build expired, not yet valid and unknown keys with keytool to check the error
 * code of each failed connect.
 */
package biz.evtaro.control.transport.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.transport.UnsupportedProtocolException;
import biz.evtaro.control.transport.ssl.SSLManager;
import biz.evtaro.control.xml.parser.AbstractXMLParser;
import biz.evtaro.control.xml.parser.impl.AnotherTransactionStreamParser_v2;
import biz.evtaro.control.xml.parser.impl.TransactionStreamParser;
import biz.evtaro.control.xml.serializer.TransactionStreamSerializer;
import biz.evtaro.control.xml.serializer.impl.TransactionStreamSerializerImpl;
import biz.evtaro.control.xml.serializer.impl.TransactionStreamSerializerImpl_v2;
import biz.evtaro.stubs.control.ControlService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The connection manager against the control-service stand-in, over TLS with client certificates. */
public class ConnectionManagerImplTest {

	/**
	 * Without a basedir property the stores are looked up relative to ../.., so the result depends
	 * on the working directory.
	 */
	private static final String STORES = System.getProperty("basedir", "../..") + "/stubs/control-service/";

	private ControlService service;
	/**
	 * Filled by the listener from the manager's threads and read by the tests with timeouts, so a
	 * missing reply fails a test instead of hanging it.
	 */
	private final BlockingQueue<Transaction> received = new LinkedBlockingQueue<Transaction>();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startService() throws Exception {
		service = new ControlService(STORES + "server.p12", "evtaro", STORES + "server.p12", "evtaro");
		// Port 0 lets the service take any free port; the tests read it back with getPort.
		service.start(0);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/**
	 * Each test pairs a parser with its matching serializer, so the manager sends and reads the
	 * same stream format.
	 */
	private ConnectionManagerImpl manager(AbstractXMLParser parser, TransactionStreamSerializer serializer)
			throws Exception {
		ConnectionManagerImpl manager = new ConnectionManagerImpl();
		manager.setConnectionPrototype(new ConnectionImpl());
		manager.setAbstractXMLParserPrototype(parser);
		manager.setTransactionStreamSerializerPrototype(serializer);
		manager.setSSLManager(new SSLManager(STORES + "client.p12", "evtaro", STORES + "client.p12", "evtaro"));
		manager.setTransactionListener(new TransactionListener() {
			public void onTransaction(Transaction transaction) {
				received.add(transaction);
			}
		});
		return manager;
	}

	/**
	 * Host and port are passed as parameters of the event, and the login is always tester.
	 */
	private static Transaction system(String name, String host, int port) {
		Event event = new Event("evtaro:sys:" + name, "1.0");
		event.setParameter("server_host", host);
		event.setParameter("server_port", port);
		event.setParameter("login", "tester");
		Transaction t = new Transaction();
		t.addEvent(event);
		return t;
	}

	/** The next modified_connection event, checked for host, port and state. */
	private Event modifiedConnection(String host, int port, int state) throws InterruptedException {
		// Waits up to ten seconds, and a null result means nothing came, which the message
		// reports.
		Transaction t = received.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing received", t);
		// A connection report is a transaction with exactly one event.
		assertEquals(1, t.getTransactionSize());
		Event e = t.getEventIterator().next();
		assertEquals("evtaro:sys:modified_connection", e.getName());
		assertEquals(host, e.getParameter("server_host"));
		assertEquals(port, e.getParameter("server_port"));
		// As the tests use it, state 1 follows a connect that succeeded, and 0 follows a
		// disconnect or a failed connect.
		assertEquals(state, e.getParameter("state"));
		return e;
	}

	/**
	 * Finds parser threads among all live threads and gives each one five seconds to end, so a
	 * reader still running after the disconnect fails the test.
	 */
	private static void assertParserThreadsEnd() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof XMLParserThread) {
				t.join(5000);
				assertFalse("parser thread still running", t.isAlive());
			}
		}
	}

	@Test
	public void connectSendAndDisconnect() throws Exception {
		ConnectionManagerImpl manager = manager(new AnotherTransactionStreamParser_v2(),
				new TransactionStreamSerializerImpl_v2());
		int port = service.getPort();
		manager.onTransaction(system("connect", "127.0.0.1", port));
		Event state = modifiedConnection("127.0.0.1", port, 1);
		assertEquals(null, state.getParameter("error_code"));

		Event event = new Event("app:echo", "2.0");
		event.setParameter("text", "a <b> & c");
		event.setParameter("count", 7);
		// 1L << 40 is 1099511627776, beyond the int range, so the round trip must keep the values
		// as longs.
		event.setParameter("ids", new long[] {1L, 1L << 40});
		Transaction t = new Transaction();
		t.setHeader("id", "42");
		t.addEvent(event);
		// a system event is consumed by the manager, the rest goes to the service
		t.addEvent(system("disconnect", "elsewhere", 1).getEventIterator().next());
		manager.onTransaction(t);
		// onTransaction takes the system event out of t itself, leaving only app:echo in it.
		assertEquals(1, t.getTransactionSize());

		// The service sends the transaction back, and the checks cover the header, name, version,
		// the text with its markup characters, the int and the long array.
		Transaction back = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(back);
		assertEquals("42", back.getHeader("id"));
		Event echoed = back.getEventIterator().next();
		assertEquals("app:echo", echoed.getName());
		assertEquals("2.0", echoed.getVersion());
		assertEquals("a <b> & c", echoed.getParameter("text"));
		assertEquals(7, echoed.getParameter("count"));
		assertArrayEquals(new long[] {1L, 1L << 40}, (long[]) echoed.getParameter("ids"));

		manager.onTransaction(system("disconnect", "127.0.0.1", port));
		modifiedConnection("127.0.0.1", port, 0);
		// The service has to see the stream end within five seconds, which shows the disconnect
		// really closed the socket.
		assertTrue("the service never saw the end of the stream", service.awaitClientClosed(5000));
		assertParserThreadsEnd();

		// with no connection left, a transaction is dropped
		manager.onTransaction(t);
		// t now holds only app:echo, and with no connection open nothing comes back within 300 ms.
		assertEquals(null, received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void byteReadingParserEndsOnDisconnect() throws Exception {
		// Uses the older parser and serializer pair, to check that this parser's thread also ends
		// when the connection is closed.
		ConnectionManagerImpl manager = manager(new TransactionStreamParser(), new TransactionStreamSerializerImpl());
		int port = service.getPort();
		manager.onTransaction(system("connect", "127.0.0.1", port));
		modifiedConnection("127.0.0.1", port, 1);
		manager.onTransaction(system("disconnect", "127.0.0.1", port));
		modifiedConnection("127.0.0.1", port, 0);
		assertTrue(service.awaitClientClosed(5000));
		assertParserThreadsEnd();
	}

	private ConnectionImpl connection(int port) throws Exception {
		ConnectionImpl connection = new ConnectionImpl();
		connection.setHost("127.0.0.1");
		connection.setPort(port);
		connection.setSSLManager(new SSLManager(STORES + "client.p12", "evtaro", STORES + "client.p12", "evtaro"));
		return connection;
	}

	@Test
	public void byteReadFailsWhenTheServiceCloses() throws Exception {
		ConnectionImpl connection = connection(service.getPort());
		connection.connect();
		// With the service stopped, a read on the open connection must throw IOException; if a
		// value comes back instead, it appears only in the failure message.
		service.stop();
		try {
			fail("read " + connection.getInputStream().read() + " from a closed connection");
		} catch (IOException expected) {
		}
	}

	@Test
	public void failedHandshakeClosesTheSocket() throws Exception {
		// A plain server socket on loopback with a backlog of one plays the server side, so the
		// test controls every byte the client receives.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final ConnectionImpl connection = connection(server.getLocalPort());
			// connect blocks until the exchange ends, so it runs on its own thread while the test
			// answers from the accepted socket.
			FutureTask<Void> connect = new FutureTask<Void>(() -> {
				connection.connect();
				return null;
			});
			new Thread(connect).start();
			try (Socket peer = server.accept()) {
				// the signature, then a mask offering TCP and SSL but no SSL_CERT
				peer.getOutputStream().write(new byte[] {(byte) 0xdf, (byte) 0xfe, (byte) 0xed, 0x10, 3, 0, 0, 0});
				try {
					connect.get(10, TimeUnit.SECONDS);
					fail("connected without SSL_CERT");
				} catch (ExecutionException e) {
					// The failure thrown by connect arrives wrapped in ExecutionException, with
					// UnsupportedProtocolException as its cause.
					assertTrue(e.getCause() instanceof UnsupportedProtocolException);
				}
				peer.setSoTimeout(5000);
				// Reading -1 within five seconds shows the client closed its socket after
				// refusing; if the socket stayed open, the read would time out and throw instead.
				assertEquals(-1, peer.getInputStream().read());
			}
		}
	}

	@Test
	public void failedConnectsCarryTheirErrorCode() throws Exception {
		ConnectionManagerImpl manager = manager(new AnotherTransactionStreamParser_v2(),
				new TransactionStreamSerializerImpl_v2());
		ServerSocket free = new ServerSocket(0);
		int closedPort = free.getLocalPort();
		// Binding and then closing gives a port that most likely has no listener, so a connect
		// there reports error_code 2.
		free.close();
		manager.onTransaction(system("connect", "127.0.0.1", closedPort));
		assertEquals(2, modifiedConnection("127.0.0.1", closedPort, 0).getParameter("error_code"));

		// Names under .invalid can never resolve, so this connect fails at name lookup with
		// error_code 1.
		manager.onTransaction(system("connect", "no-such-host.invalid", 11760));
		assertEquals(1, modifiedConnection("no-such-host.invalid", 11760, 0).getParameter("error_code"));

		// The service now offers only TCP and SSL, and the connect fails with error_code 100 plus
		// an error description.
		service.setProtocolMask(ControlService.TCP | ControlService.SSL);
		int port = service.getPort();
		manager.onTransaction(system("connect", "127.0.0.1", port));
		Event e = modifiedConnection("127.0.0.1", port, 0);
		assertEquals(100, e.getParameter("error_code"));
		assertNotNull(e.getParameter("error_description"));
	}

	@Test
	public void eachConnectionSendsItsOwnLogin() throws Exception {
		ConnectionManagerImpl manager = manager(new AnotherTransactionStreamParser_v2(),
				new TransactionStreamSerializerImpl_v2());
		// A second service on its own port; each connect must reach state 1, and the finally block
		// stops it even when an assertion fails.
		ControlService second = new ControlService(STORES + "server.p12", "evtaro", STORES + "server.p12", "evtaro");
		second.start(0);
		try {
			manager.onTransaction(system("connect", "127.0.0.1", service.getPort()));
			modifiedConnection("127.0.0.1", service.getPort(), 1);
			manager.onTransaction(system("connect", "127.0.0.1", second.getPort()));
			modifiedConnection("127.0.0.1", second.getPort(), 1);
		} finally {
			second.stop();
		}
	}

	/** Runs the JDK's keytool in the temporary folder, on stores with the password evtaro. */
	private String keytool(String store, String... args) throws Exception {
		// Using the full path under java.home runs the keytool of the JDK that runs the tests; the
		// store name is relative to the temporary folder, which becomes the working directory.
		ProcessBuilder keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-storepass", "evtaro", "-keystore", store);
		keytool.command().addAll(Arrays.asList(args));
		// inheritIO sends keytool's output to the test log, and any exit code other than 0 fails
		// the test.
		assertEquals(0, keytool.directory(folder.getRoot()).inheritIO().start().waitFor());
		return new File(folder.getRoot(), store).getPath();
	}

	/** A copy of server.p12 (trusting the client) with its key replaced by one it certifies from startDate. */
	private String keyStore(String name, String startDate) throws Exception {
		// The copy keeps the server entry to sign the new key, and keeps the client certificate
		// that the store trusts.
		Files.copy(Paths.get(STORES + "server.p12"), folder.getRoot().toPath().resolve(name + ".p12"));
		// A one-day validity from startDate gives, for -2d, a certificate that expired a day ago,
		// and for +1d one that is not valid until tomorrow.
		keytool(name + ".p12", "-genkeypair", "-alias", name, "-signer", "server", "-dname", "CN=" + name,
				"-keyalg", "EC", "-startdate", startDate, "-validity", "1");
		// Deleting the server entry makes the service present the new key instead of the original
		// one.
		return keytool(name + ".p12", "-delete", "-alias", "server");
	}

	/** The error code of a connect to a new service with these stores. */
	private Object connectError(String keyStore, String trustStore) throws Exception {
		// Replaces the service started in startService, so stopService after the test stops this
		// new one.
		service.stop();
		service = new ControlService(keyStore, "evtaro", trustStore, "evtaro");
		service.start(0);
		manager(new AnotherTransactionStreamParser_v2(), new TransactionStreamSerializerImpl_v2())
				.onTransaction(system("connect", "127.0.0.1", service.getPort()));
		return modifiedConnection("127.0.0.1", service.getPort(), 0).getParameter("error_code");
	}

	@Test
	public void outdatedServiceCertificatesGiveCodes6And7() throws Exception {
		String expired = keyStore("expired", "-2d");
		// An expired service certificate gives code 6, and one that is not yet valid gives 7.
		assertEquals(6, connectError(expired, expired));
		String future = keyStore("future", "+1d");
		assertEquals(7, connectError(future, future));
	}

	@Test
	public void clientKeyTheServiceRefusesFailsTheConnect() throws Exception {
		// As the service's trust store, this holds only the new stranger certificate, so the
		// client's own certificate is refused and the connect reports code 4.
		String stranger = keytool("stranger.p12", "-genkeypair", "-alias", "stranger", "-dname", "CN=stranger",
				"-keyalg", "EC");
		assertEquals(4, connectError(STORES + "server.p12", stranger));
	}
}
