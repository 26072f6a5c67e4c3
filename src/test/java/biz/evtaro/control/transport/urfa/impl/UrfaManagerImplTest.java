/*
 * Exercises the URFA manager against the fixture's billing server. A refused login or an
 * unreachable port must each leave the manager with no connection, and a correct login must then
 * work. A refused function, a read past the end of a reply, or a call closed without invoke must
 * not spoil the next call. Two 40000-character strings must survive the trip through add-message
 * and the message list. coreVersion proves the link still serves a full call, and
 * assertNotConnected expects startInvocation to fail for lack of a connection.
 */
package biz.evtaro.control.transport.urfa.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import biz.evtaro.control.transport.urfa.BillingFixture;
import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaInvocationException;
import biz.evtaro.control.transport.urfa.UrfaManagerException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5AddMessage;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5CoreVersion;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5MessagesListToNow;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;

/** The URFA manager and invocation: connecting, the error paths and the packet framing. */
public class UrfaManagerImplTest extends BillingFixture {

	/**
	 * Makes one complete call and returns the reported version; tests call it after an error to
	 * show the connection still answers.
	 */
	private String coreVersion() throws UrfaException {
		UrfaUser5CoreVersion version = new UrfaUser5CoreVersion(manager);
		version.call();
		return version.getVersion();
	}

	/**
	 * Only UrfaManagerException counts as "no connection"; any other UrfaException is a different
	 * failure and fails the test.
	 */
	private void assertNotConnected() {
		try {
			manager.startInvocation(-69);
			fail("invocation started without a connection");
		} catch (UrfaManagerException expected) {
			// no pool
		} catch (UrfaException e) {
			fail("not a UrfaManagerException: " + e);
		}
	}

	@Test
	public void failedConnectLeavesNoConnection() throws Exception {
		try {
			manager.connect("127.0.0.1", server.getPort(), LOGIN, "wrong");
			fail("wrong password accepted");
		} catch (UrfaException e) {
			assertEquals("Access rejected", e.getMessage());
		}
		assertNotConnected();

		// Binding port 0 lets the system pick a free port; closing the socket at once leaves a
		// port where nothing listens.
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		try {
			manager.connect("127.0.0.1", closedPort, LOGIN, PASSWORD);
			fail("connected to a closed port");
		} catch (UrfaException expected) {
			// unreachable
		}
		assertNotConnected();

		manager.connect("127.0.0.1", server.getPort(), LOGIN, PASSWORD);
		assertEquals("5.2.1-stand-in", coreVersion());
	}

	@Test
	public void unknownFunctionIsRefusedAndTheNextCallWorks() throws Exception {
		// The refusal must arrive as UrfaInvocationException, and the coreVersion call after it
		// shows the connection survived.
		try {
			manager.startInvocation(12345);
			fail("unknown function started");
		} catch (UrfaInvocationException expected) {
			// not served
		}
		assertEquals("5.2.1-stand-in", coreVersion());
	}

	@Test
	public void getPastTheLastValueFailsAndCloseRecovers() throws Exception {
		// The state goes NOT_INVOKED, then INVOKED after invoke, then CLOSED after close.
		UrfaInvocation inv = manager.startInvocation(-69);
		assertEquals(UrfaInvocation.NOT_INVOKED, inv.getState());
		inv.invoke();
		assertEquals(UrfaInvocation.INVOKED, inv.getState());
		assertEquals("5.2.1-stand-in", inv.getString());
		// The reply holds one string only, so getInt must throw; close runs in finally either way
		// and must leave the link usable for coreVersion.
		try {
			inv.getInt();
			fail("read past the reply");
		} catch (UrfaInvocationException expected) {
			// nothing left
		} finally {
			inv.close();
		}
		assertEquals(UrfaInvocation.CLOSED, inv.getState());
		assertEquals("5.2.1-stand-in", coreVersion());
	}

	@Test
	public void closeCompletesACallThatWasNeverInvoked() throws Exception {
		// An argument is staged but invoke is never called; close alone must finish this call, so
		// the next invocation reads its own reply, whose first value is 0.
		UrfaInvocation inv = manager.startInvocation(-16391);
		inv.putInt(0);
		inv.close();
		UrfaInvocation brief = manager.startInvocation(-16422);
		brief.invoke();
		assertEquals(0, brief.getInt());
		brief.close();
	}

	@Test
	public void valuesLongerThanAPacketTravelInSeveralPackets() throws Exception {
		// The window starts a minute back so that listing from start to now includes the message
		// just added; exactly one message is expected in it.
		int start = now() - 60;
		char[] text = new char[40000];
		Arrays.fill(text, 'x');
		// Subject and body differ, so a mix-up between the two fields would fail the comparisons.
		String subject = new String(text), body = subject.replace('x', 'y');
		UrfaUser5AddMessage add = new UrfaUser5AddMessage(manager);
		add.setSubject(subject);
		add.setMessage(body);
		add.call();
		UrfaUser5MessagesListToNow list = new UrfaUser5MessagesListToNow(manager);
		list.setTimeStart(start);
		list.call();
		assertEquals(1, list.getMessagesSize());
		assertEquals(subject, list.getSubject1()[0]);
		assertEquals(body, list.getMessage1()[0]);
	}
}
