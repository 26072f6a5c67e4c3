package biz.evtaro.control.transport.urfa;

import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.stubs.billing.BillingServer;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the billing stand-in with its data file on a free loopback port and connects the URFA
 * manager to it before each test.
 */
public abstract class BillingFixture {
	protected static final String DATA = new File(System.getProperty("basedir", "../.."),
			"stubs/billing-server/account.txt").getPath();
	protected static final String LOGIN = "alice", PASSWORD = "secret";

	protected final UrfaManagerImpl manager = UrfaManagerImpl.getInstance();
	protected BillingServer server;

	@Before
	public void startServer() throws Exception {
		server = new BillingServer(DATA);
		server.start(0);
		manager.connect("127.0.0.1", server.getPort(), LOGIN, PASSWORD);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Seconds since 1970 of "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" in UTC, as in the data file. */
	protected static int t(String utc) {
		String s = utc.length() == 10 ? utc + "T00:00" : utc.replace(' ', 'T');
		return (int) LocalDateTime.parse(s).toEpochSecond(ZoneOffset.UTC);
	}

	protected static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
