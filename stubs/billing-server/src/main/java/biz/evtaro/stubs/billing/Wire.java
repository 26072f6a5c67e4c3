/*
 * Stand-in for the billing server that the tray program talks to over URFA: a plain server for one
 * account read from a data file, not a billing system.
 */
package biz.evtaro.stubs.billing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing server's side of the URFA packet format (part of the billing stand-in):
 * a packet is u8 code, u8 version 0x23, u16 size with the 4-byte header, then attributes of u8
 * code, u8 0, u16 size with the header, then the value. Own code, written from the client's format.
 */
final class Wire {
	static final int VERSION = 0x23;
	static final int MAX_PACKET = 0xFFFF;

	static final int SESSION_INIT = 0xC0, ACCESS_REQUEST = 0xC1, ACCESS_ACCEPT = 0xC2, ACCESS_REJECT = 0xC3,
			SESSION_DATA = 0xC8, SESSION_CALL = 0xC9, SESSION_TERM = 0xCB;
	static final int A_LOGIN = 2, A_CALL = 3, A_TERMINATION = 4, A_DATA = 5, A_CHAP_CHALLENGE = 8,
			A_CHAP_RESPONSE = 9;

	final int code;
	final List<Integer> types = new ArrayList<>();
	final List<byte[]> values = new ArrayList<>();

	Wire(int code) {
		this.code = code;
	}

	Wire add(int type, byte[] value) {
		types.add(type);
		values.add(value);
		return this;
	}

	/** Bytes this packet takes on the wire. */
	int size() {
		int size = 4;
		for (byte[] v : values) {
			size += 4 + v.length;
		}
		return size;
	}

	/** The first value of the given attribute type, or null. */
	byte[] get(int type) {
		int i = types.indexOf(type);
		return i < 0 ? null : values.get(i);
	}

	static byte[] i(int v) {
		return ByteBuffer.allocate(4).putInt(v).array();
	}

	static int i(byte[] b) {
		return ByteBuffer.wrap(b).getInt();
	}

	static Wire read(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		int code = data.readUnsignedByte();
		if (data.readUnsignedByte() != VERSION) {
			throw new IOException("Unsupported protocol version");
		}
		byte[] body = new byte[data.readUnsignedShort() - 4];
		data.readFully(body);
		Wire p = new Wire(code);
		ByteBuffer buf = ByteBuffer.wrap(body);
		while (buf.remaining() >= 4) {
			int type = buf.get() & 0xFF;
			buf.get();
			int len = (buf.getShort() & 0xFFFF) - 4;
			if (len < 0 || len > buf.remaining()) {
				throw new IOException("Bad attribute size");
			}
			byte[] v = new byte[len];
			buf.get(v);
			p.add(type, v);
		}
		return p;
	}

	void write(OutputStream out) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		data.writeByte(code);
		data.writeByte(VERSION);
		data.writeShort(size());
		for (int k = 0; k < types.size(); k++) {
			data.writeByte(types.get(k));
			data.writeByte(0);
			data.writeShort(values.get(k).length + 4);
			data.write(values.get(k));
		}
		data.flush();
	}

	/**
	 * Sends values as DATA attributes in SESSION_DATA packets of at most 65535 bytes; the last one
	 * carries TERMINATION, holding the refusal code when it is not 0.
	 */
	static void sendData(OutputStream out, List<byte[]> data, int refusal) throws IOException {
		Wire p = new Wire(SESSION_DATA);
		for (byte[] v : data) {
			if (p.size() + 4 + v.length > MAX_PACKET) {
				p.write(out);
				p = new Wire(SESSION_DATA);
			}
			p.add(A_DATA, v);
		}
		byte[] term = refusal == 0 ? new byte[0] : i(refusal);
		if (p.size() + 4 + term.length > MAX_PACKET) {
			p.write(out);
			p = new Wire(SESSION_DATA);
		}
		p.add(A_TERMINATION, term).write(out);
	}
}
