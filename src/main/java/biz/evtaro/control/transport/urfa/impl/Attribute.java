/*
 * Holds one typed value of a protocol message together with its Header, and converts it between
 * Java values and a big-endian byte buffer. A put method sets the header's packet size to the
 * value's byte length and replaces the buffer with one of exactly that size. A scalar get method
 * rewinds the buffer and reads the value, requiring the buffer to hold exactly that many bytes.
 * parse fills the buffer from an incoming stream using the size already in the header, and unparse
 * writes the header followed by the value bytes. The value buffer is null until a put or parse, so
 * any getter called before then fails with NullPointerException at its rewind.
 */
package biz.evtaro.control.transport.urfa.impl;

import biz.evtaro.control.transport.urfa.UrfaException;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

class Attribute {
	public static final int ATTRIBUTE_LOGIN_TYPE = 0x0001;
	public static final int ATTRIBUTE_LOGIN = 0x0002;
	public static final int ATTRIBUTE_CALL = 0x0003;
	public static final int ATTRIBUTE_TERMINATION = 0x0004;
	public static final int ATTRIBUTE_DATA = 0x0005;
	public static final int ATTRIBUTE_KEY = 0x0006;
	public static final int ATTRIBUTE_CHAP_CHALLENGE = 0x0008;
	public static final int ATTRIBUTE_CHAP_RESPONSE = 0x0009;
	public static final int ATTRIBUTE_SSL_REQUEST = 0x000A;

	public static final int LOGIN_REGULAR = 0x0001;
	public static final int LOGIN_SYSTEM = 0x0002;
	public static final int LOGIN_CARD = 0x0003;

	public static final int SSL_NONE = 0x0000;
	public static final int SSL_TLS1 = 0x0001;
	public static final int SSL_SSL3 = 0x0002;
	public static final int SSL_SSL3_CERT = 0x0003;

	/**
	 * newHeader accepts only this version; any other value makes the two-argument constructor
	 * throw.
	 */
	public static final int VERSION = 0x23;
	public static final String UNSUPPORTED_VERSION_EXCEPTION = "UnsupportedProtocolVersionException";
	
	/**
	 * Every put method sets its packet size to the value's byte length, and parse reads that size
	 * back.
	 */
	protected Header header;
	/**
	 * Null until a put or parse assigns it; while it is null, unparse writes only the header.
	 */
	protected ByteBuffer value;
	protected Charset charset_;
	
	public static final boolean debug = false;

	Attribute(Header header) {
		if (header == null){
			throw new IllegalArgumentException();
		}
		// Strings are encoded and decoded as UTF-8 for every attribute.
		charset_ = Charset.forName("UTF8");
		this.header = header;
	}

	Attribute(int code, int version) throws UrfaException {
		this(newHeader(code, version));
	}

	/**
	 * Builds the header for a new outgoing attribute; the version is only checked and is not
	 * stored in the header.
	 */
	static Header newHeader(int code, int version) throws UrfaException {
		if (version != VERSION) {
			throw new UrfaException(UNSUPPORTED_VERSION_EXCEPTION);
		}
		Header header = new Header();
		header.setCode(code);
		return header;
	}

	public Header getHeader() {
		return header;
	}

	public int getType() {
		return header.getCode();
	}

	public byte getByte() throws UrfaException {
		try {
			// Rewinding lets the value be read more than once. Exactly one byte must be present:
			// an empty buffer throws BufferUnderflowException, which becomes an UrfaException, and
			// any bytes left after the read are rejected too.
			value.rewind();
			byte b = value.get();
			if (value.remaining() > 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			return b;
		} catch (BufferUnderflowException e) {
			throw new UrfaException("GetAttributeValueException", e);
		}
	}

	public void putByte(byte b) throws UrfaException {
		try {
			// Every put writes the size to the header before allocating, and the allocation
			// discards any earlier value; the put leaves the position at the end, which is why
			// unparse rewinds before copying.
			header.setPacketSize(1);
			allocateBuffer(1);
			value.put(b);
			return;
		} catch (BufferOverflowException e) {
			throw new UrfaException("PutAttributeValueException", e);
		} catch (ReadOnlyBufferException e) {
			throw new UrfaException("PutAttributeValueException", e);
		}
	}

	public byte[] getByteArray() throws UrfaException {
		try {
			value.rewind();
			// Unlike the scalar getters, this makes no size check: the whole buffer from index 0
			// to its limit is copied, and an empty value yields an empty array.
			byte[] b = new byte[value.remaining()];
			value.get(b);
			return b;
		} catch (BufferUnderflowException e) {
			throw new UrfaException("GetAttributeValueException", e);
		}
	}

	public void putByteArray(byte[] b) throws UrfaException {
		try {
			// A null array throws NullPointerException here, before the header changes, and that
			// exception is not converted.
			header.setPacketSize(b.length);
			allocateBuffer(b.length);
			value.put(b);
			return;
		} catch (BufferOverflowException e) {
			throw new UrfaException("PutAttributeValueException", e);
		} catch (ReadOnlyBufferException e) {
			throw new UrfaException("PutAttributeValueException", e);
		}
	}

	public char getChar() throws UrfaException {
		try {
			value.rewind();
			char c = value.getChar();
			if (value.remaining() > 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			return c;
		} catch (BufferUnderflowException e) {
			throw new UrfaException("GetAttributeValueException", e);
		}
	}

	public void putChar(char c) throws UrfaException {
		try {
			header.setPacketSize(2);
			allocateBuffer(2);
			value.putChar(c);
			return;
		} catch (BufferOverflowException e) {
			throw new UrfaException("PutAttributeValueException", e);
		} catch (ReadOnlyBufferException e) {
			throw new UrfaException("PutAttributeValueException", e);
		}
	}

	public double getDouble() throws UrfaException {
		try {
			value.rewind();
			double d = value.getDouble();
			// The value must be exactly 8 bytes: with 12 bytes the read succeeds but 4 remain, so
			// this throws; with 6 bytes getDouble underflows and the catch below converts it.
			if (value.remaining() > 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			return d;
		} catch (BufferUnderflowException e) {
			throw new UrfaException("GetAttributeValueException", e);
		}
	}

	public void putDouble(double d) throws UrfaException {
		try {
			header.setPacketSize(8);
			allocateBuffer(8);
			value.putDouble(d);
			return;
		} catch (BufferOverflowException e) {
			throw new UrfaException("PutAttributeValueException", e);
		} catch (ReadOnlyBufferException e) {
			throw new UrfaException("PutAttributeValueException", e);
		}
	}

	public float getFloat() throws UrfaException {
		try {
			value.rewind();
			float f = value.getFloat();
			if (value.remaining() > 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			return f;
		} catch (BufferUnderflowException e) {
			throw new UrfaException("GetAttributeValueException", e);
		}
	}

	public void putFloat(float f) throws UrfaException {
		try {
			header.setPacketSize(4);
			allocateBuffer(4);
			value.putFloat(f);
			return;
		} catch (BufferOverflowException e) {
			throw new UrfaException("PutAttributeValueException", e);
		} catch (ReadOnlyBufferException e) {
			throw new UrfaException("PutAttributeValueException", e);
		}
	}

	public int getInt() throws UrfaException {
		try {
			value.rewind();
			// Reads 4 bytes, most significant first; the bytes 00 00 01 02 give 258.
			int i = value.getInt();
			if (value.remaining() > 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			return i;
		} catch (BufferUnderflowException e) {
			throw new UrfaException("GetAttributeValueException", e);
		}
	}

	public void putInt(int i) throws UrfaException {
		try {
			header.setPacketSize(4);
			allocateBuffer(4);
			value.putInt(i);
			return;
		} catch (BufferOverflowException e) {
			throw new UrfaException("PutAttributeValueException", e);
		} catch (ReadOnlyBufferException e) {
			throw new UrfaException("PutAttributeValueException", e);
		}
	}

	public long getLong() throws UrfaException {
		try {
			value.rewind();
			long l = value.getLong();
			if (value.remaining() > 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			return l;
		} catch (BufferUnderflowException e) {
			throw new UrfaException("GetAttributeValueException", e);
		}
	}

	public void putLong(long l) throws UrfaException {
		try {
			header.setPacketSize(8);
			allocateBuffer(8);
			value.putLong(l);
			return;
		} catch (BufferOverflowException e) {
			throw new UrfaException("PutAttributeValueException", e);
		} catch (ReadOnlyBufferException e) {
			throw new UrfaException("PutAttributeValueException", e);
		}
	}

	public short getShort() throws UrfaException {
		try {
			value.rewind();
			short s = value.getShort();
			if (value.remaining() > 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			return s;
		} catch (BufferUnderflowException e) {
			throw new UrfaException("GetAttributeValueException", e);
		}
	}

	public void putShort(short s) throws UrfaException {
		try {
			header.setPacketSize(2);
			allocateBuffer(2);
			value.putShort(s);
			return;
		} catch (BufferOverflowException e) {
			throw new UrfaException("PutAttributeValueException", e);
		} catch (ReadOnlyBufferException e) {
			throw new UrfaException("PutAttributeValueException", e);
		}
	}

	public String getString() throws UrfaException {
		value.rewind();
		// decode consumes everything from the position to the limit, so the whole value is turned
		// into text.
		String s = charset_.decode(value).toString();
		if (value.remaining() > 0) {
			throw new UrfaException("GetAttributeValueException");
		}
		return s;
	}

	public void putString(String s) throws UrfaException {
		if (s == null) {
			throw new IllegalArgumentException();
		}
		// This buffer comes from the charset rather than allocateBuffer, with position 0 and limit
		// equal to the byte count, so unparse sends exactly the encoded bytes.
		value = charset_.encode(s);
		try {
			// The header size is the byte length of the string, not its char count: "é" is one
			// char but two UTF-8 bytes.
			header.setPacketSize(s.getBytes(charset_.displayName()).length);
			return;
		} catch (Exception e) {
			// Any failure here is reported as the same UrfaException with no cause attached, and
			// value has already been replaced by then.
			throw new UrfaException("Unsupported encoding");
		}
	}

	public void parse(ByteBuffer bb) throws UrfaException {
		// The header must already hold this attribute's packet size, because that size decides how
		// many bytes are taken from bb.
		int size = header.getPacketSize();
		// Checking against bb.remaining() first means a short stream produces an UrfaException
		// rather than a BufferUnderflowException from the bulk get.
		if (size < 0 || size > bb.remaining()) {
			throw new UrfaException("GetAttributeValueException");
		}
		allocateBuffer(size);
		// Copies straight into the backing array, so value's position stays at 0 while bb advances
		// by size bytes, leaving it just past this value.
		bb.get(value.array());
	}

	public void unparse(ByteBuffer bb) throws UrfaException {
		// The header bytes go first, then the value; bb must have room for both, or ByteBuffer.put
		// throws BufferOverflowException, which is not caught here.
		header.unparse(bb);
		if (value != null) {
			value.rewind();
			bb.put(value);
		}
	}

	private void allocateBuffer(int i) {
		value = ByteBuffer.allocate(i);
		// Sets big-endian order explicitly; every primitive get and put relies on it.
		value.order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * Formats the bytes from index 0 to the limit as space-separated pairs of uppercase hex
	 * digits, leaving buf's position at its limit.
	 */
	@SuppressWarnings("unused")
	private String printBuffer(ByteBuffer buf) {
		StringBuffer s = new StringBuffer();
		char c;
		char t;
		char space = ' ';
		String hex = "0123456789ABCDEF";
		byte b;
		buf.rewind();
		while (buf.remaining() > 0) {
			b = buf.get();
			// The shift is arithmetic, so a negative byte carries sign bits that the mask strips:
			// byte 0xA5 is -91, -91 >> 4 is -6, and -6 & 0x0f is 10, so the high digit is A and
			// the low digit is 5, giving "A5".
			int t4 = b >> 4;
			t4 = t4 & 0x0f;
			c = hex.charAt(t4);
			t = hex.charAt(b & 0x0f);
			if (s.length() > 0) {
				s.append(space);
			}
			s.append(c);
			s.append(t);
		}
		return s.toString();
	}

	private static final Logger LOG = Logger.getLogger(Attribute.class);

}
