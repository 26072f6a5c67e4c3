package biz.evtaro.control.transport.urfa.impl;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaInvocationException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import org.apache.commons.pool.ObjectPool;
import org.apache.log4j.Logger;

/**
 * One call of a URFA function over a pooled connection. The call starts with SESSION_CALL; each
 * invoke() sends the pending values as DATA attributes in SESSION_DATA packets and reads the
 * server's DATA attributes until its TERMINATION; close() hands the connection back to the pool, or
 * invalidates it after an error since the stream may then be out of step.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class UrfaInvocationImpl implements UrfaInvocation {

	/** Largest packet the 16-bit size field can describe. */
	static final int MAX_PACKET = 0xFFFF;

	private static final Logger logger = Logger.getLogger(UrfaInvocationImpl.class);

	private final ObjectPool pool;
	private final ConnectionImpl conn;
	private final int function;
	private int state = NOT_INVOKED;
	private boolean failed;
	private final List<Attribute> pending = new ArrayList<>();
	private final Deque<Attribute> received = new ArrayDeque<>();

	/**
	 * Starts the call. If the server does not serve the function, the connection goes back to the
	 * pool as invalid and UrfaInvocationException is thrown.
	 */
	UrfaInvocationImpl(ObjectPool pool, ConnectionImpl conn, int function) throws UrfaInvocationException {
		this.pool = pool;
		this.conn = conn;
		this.function = function;
		try {
			Packet call = conn.newPacket(Header.CODE_SESSION_CALL);
			Attribute a = conn.newAttribute(Attribute.ATTRIBUTE_CALL);
			a.putInt(function);
			call.putAttribute(a);
			conn.sendPacket(call);
			Packet reply = conn.receivePacket();
			if (reply.getHeader().getCode() != Header.CODE_SESSION_CALL) {
				throw new UrfaInvocationException("Unexpected reply to the call of function " + function);
			}
			if (reply.hasAttribute(Attribute.ATTRIBUTE_TERMINATION) || !reply.hasAttribute(Attribute.ATTRIBUTE_CALL)
					|| reply.getAttribute(Attribute.ATTRIBUTE_CALL).getInt() != function) {
				throw new UrfaInvocationException("Function " + function + " is not served by the server");
			}
		} catch (UrfaException e) {
			failed = true;
			release();
			throw wrap(e);
		}
	}

	public int getState() {
		return state;
	}

	public void invoke() throws UrfaInvocationException {
		checkOpen();
		try {
			send();
			receive();
			state = INVOKED;
		} catch (UrfaException e) {
			failed = true;
			throw wrap(e);
		}
	}

	/**
	 * Completes the call if it was not invoked or has pending values (the reply is read and
	 * dropped), then hands the connection back.
	 */
	public void close() throws UrfaInvocationException {
		if (state == CLOSED) {
			return;
		}
		try {
			if (!failed && (state == NOT_INVOKED || !pending.isEmpty())) {
				invoke();
			}
		} finally {
			received.clear();
			release();
		}
	}

	private void release() {
		state = CLOSED;
		try {
			if (failed) {
				pool.invalidateObject(conn);
			} else {
				pool.returnObject(conn);
			}
		} catch (Exception e) {
			logger.warn("cannot hand the connection back", e);
		}
	}

	private void send() throws UrfaException {
		Packet packet = conn.newPacket(Header.CODE_SESSION_DATA);
		int size = 4;
		for (Attribute a : pending) {
			int len = 4 + a.getHeader().getPacketSize();
			if (size + len > MAX_PACKET) {
				conn.sendPacket(packet);
				packet = conn.newPacket(Header.CODE_SESSION_DATA);
				size = 4;
			}
			packet.putAttribute(a);
			size += len;
		}
		pending.clear();
		if (size + 4 > MAX_PACKET) {
			conn.sendPacket(packet);
			packet = conn.newPacket(Header.CODE_SESSION_DATA);
		}
		packet.putAttribute(conn.newAttribute(Attribute.ATTRIBUTE_TERMINATION));
		conn.sendPacket(packet);
	}

	private void receive() throws UrfaException {
		while (true) {
			Packet packet = conn.receivePacket();
			if (packet.getHeader().getCode() != Header.CODE_SESSION_DATA) {
				throw new UrfaInvocationException("Unexpected packet in the reply of function " + function);
			}
			if (packet.hasAttribute(Attribute.ATTRIBUTE_DATA)) {
				received.addAll(packet.getAttributes(Attribute.ATTRIBUTE_DATA));
			}
			if (packet.hasAttribute(Attribute.ATTRIBUTE_TERMINATION)) {
				Attribute term = packet.getAttribute(Attribute.ATTRIBUTE_TERMINATION);
				int code = term.getHeader().getPacketSize() == 4 ? term.getInt() : 0;
				if (code != 0) {
					throw new UrfaInvocationException("Function " + function + " refused by the server, code " + code);
				}
				return;
			}
		}
	}

	private void checkOpen() throws UrfaInvocationException {
		if (state == CLOSED) {
			throw new UrfaInvocationException("Invocation is closed");
		}
	}

	private static UrfaInvocationException wrap(UrfaException e) {
		if (e instanceof UrfaInvocationException) {
			return (UrfaInvocationException) e;
		}
		return new UrfaInvocationException(e.getMessage(), e);
	}

	/** A new DATA attribute for a put; it is queued by add(). */
	private Attribute data() throws UrfaInvocationException {
		checkOpen();
		try {
			return conn.newAttribute(Attribute.ATTRIBUTE_DATA);
		} catch (UrfaException e) {
			throw wrap(e);
		}
	}

	private void add(Attribute a) throws UrfaInvocationException {
		// One value must fit a packet together with the packet and attribute headers.
		if (a.getHeader().getPacketSize() > MAX_PACKET - 8) {
			failed = true;
			throw new UrfaInvocationException("Value too long for a packet");
		}
		pending.add(a);
	}

	/** The next received value, or UrfaInvocationException when none is left. */
	private Attribute next() throws UrfaInvocationException {
		checkOpen();
		Attribute a = received.poll();
		if (a == null) {
			failed = true;
			throw new UrfaInvocationException("No more data from function " + function);
		}
		return a;
	}

	private UrfaInvocationException badValue(UrfaException e) {
		failed = true;
		return wrap(e);
	}

	public boolean getBoolean() throws UrfaInvocationException {
		return getInt() != 0;
	}

	public void putBoolean(boolean value) throws UrfaInvocationException {
		putInt(value ? 1 : 0);
	}

	public int getInt() throws UrfaInvocationException {
		try {
			return next().getInt();
		} catch (UrfaInvocationException e) {
			throw e;
		} catch (UrfaException e) {
			throw badValue(e);
		}
	}

	public void putInt(int value) throws UrfaInvocationException {
		Attribute a = data();
		try {
			a.putInt(value);
		} catch (UrfaException e) {
			throw badValue(e);
		}
		add(a);
	}

	public long getLong() throws UrfaInvocationException {
		try {
			return next().getLong();
		} catch (UrfaInvocationException e) {
			throw e;
		} catch (UrfaException e) {
			throw badValue(e);
		}
	}

	public void putLong(long value) throws UrfaInvocationException {
		Attribute a = data();
		try {
			a.putLong(value);
		} catch (UrfaException e) {
			throw badValue(e);
		}
		add(a);
	}

	public double getDouble() throws UrfaInvocationException {
		try {
			return next().getDouble();
		} catch (UrfaInvocationException e) {
			throw e;
		} catch (UrfaException e) {
			throw badValue(e);
		}
	}

	public void putDouble(double value) throws UrfaInvocationException {
		Attribute a = data();
		try {
			a.putDouble(value);
		} catch (UrfaException e) {
			throw badValue(e);
		}
		add(a);
	}

	public String getString() throws UrfaInvocationException {
		try {
			return next().getString();
		} catch (UrfaInvocationException e) {
			throw e;
		} catch (UrfaException e) {
			throw badValue(e);
		}
	}

	public void putString(String value) throws UrfaInvocationException {
		if (value == null) {
			failed = true;
			throw new UrfaInvocationException("Null string");
		}
		Attribute a = data();
		try {
			a.putString(value);
		} catch (UrfaException e) {
			throw badValue(e);
		}
		add(a);
	}

	/** A date travels as an int of seconds since 1970. */
	public Date getDate() throws UrfaInvocationException {
		return new Date(getInt() * 1000L);
	}

	public void putDate(Date value) throws UrfaInvocationException {
		putInt((int) (value.getTime() / 1000));
	}

	/** An address travels as its 4 bytes. */
	public Inet4Address getIp4() throws UrfaInvocationException {
		try {
			byte[] b = next().getByteArray();
			if (b.length != 4) {
				throw new UrfaException("GetAttributeValueException");
			}
			return (Inet4Address) InetAddress.getByAddress(b);
		} catch (UrfaInvocationException e) {
			throw e;
		} catch (UrfaException e) {
			throw badValue(e);
		} catch (UnknownHostException e) {
			throw badValue(new UrfaException(e.getMessage(), e));
		}
	}

	public void putIp4(Inet4Address value) throws UrfaInvocationException {
		Attribute a = data();
		try {
			a.putByteArray(value.getAddress());
		} catch (UrfaException e) {
			throw badValue(e);
		}
		add(a);
	}
}
