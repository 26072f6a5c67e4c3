/*
 * Reads and writes the four-byte header used both for whole packets and for each attribute inside
 * them: a code byte, a version byte and a 16-bit size that counts the header itself. Packet.read
 * calls parse on a freshly read buffer, and Packet.unparse calls unparse after assemble has set
 * the size.
 */
package biz.evtaro.control.transport.urfa.impl;

import biz.evtaro.control.transport.urfa.UrfaException;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

import org.apache.log4j.Logger;

/**
 * URFA packet header.
 */
class Header {
  public static final int CODE_SESSION_INIT = 0xC0;
  public static final int CODE_ACCESS_REQUEST = 0xC1;
  public static final int CODE_ACCESS_ACCEPT = 0xC2;
  public static final int CODE_ACCESS_REJECT = 0xC3;
  public static final int CODE_SESSION_DATA = 0xC8;
  public static final int CODE_SESSION_CALL = 0xC9;
  public static final int CODE_SESSION_TERM = 0xCB;

  public Header() {
  }

  public int getCode() {
    return code;
  }

  public void setCode(final int code) {
    this.code = code;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(final int version) {
    this.version = version;
  }

  public int getHeaderSize() {
    return 4;
  }

  /**
   * The stored size includes these 4 header bytes, so a stored size of 12 gives a body of 8 bytes.
   */
  public int getPacketSize() {
    return size - 4;
  }

  /**
   * Inverse of getPacketSize; Packet.assemble passes the summed lengths of its attributes.
   */
  public void setPacketSize(final int size) {
    this.size = size + 4;
  }

  public void parse(final ByteBuffer buf) throws UrfaException {
    try {
      code = buf.get();
      // ByteBuffer.get sign-extends, so masking restores the unsigned value, e.g. 0xC0 read as -64
      // becomes 192.
      if (code < 0) code &= 0xFF;
      version = buf.get();
      if (version < 0) version &= 0xFF;
      size = buf.getShort();
      // Same for the short, giving sizes up to 65535.
      if (size < 0) size &= 0xFFFF;
      if (debug) {
        LOG.debug("read: code = " + code + "[" + codeString() +
            "], version = " + version + ", size = " + size);
      }
    } catch (BufferUnderflowException e) {
      throw new UrfaException("ReadHeaderException", e);
    }
  }

  public void unparse(final ByteBuffer buf) throws UrfaException {
    try {
      if (debug) {
        LOG.debug("write: code = " + code + "[" + codeString() +
            "], version = " + version + ", size = " + size);
      }
      buf.put((byte)code);
      buf.put((byte)version);
      // The casts keep only the low 8 and 16 bits; byte order comes from the caller's buffer,
      // which Packet sets to big-endian.
      buf.putShort((short)size);
    } catch (BufferOverflowException e) {
      throw new UrfaException("WriteHeaderException", e);
    } catch (ReadOnlyBufferException e) {
      throw new UrfaException("WriteHeaderException", e);
    }
  }

  private String codeString() {
    String[] attCodes = {
      "", "LOGIN_TYPE", "LOGIN", "CALL", "TERMINATION", "DATA",
      "KEY", "", "CHAP_CHALLENGE", "CHAP_RESPONSE", "SSL_REQUEST"
    };
    String[] pktCodes = {
      "SESSION_INIT", "ACCESS_REQUEST", "ACCESS_ACCEPT", "ACCESS_REJECT",
      "", "", "", "", "SESSION_DATA", "SESSION_CALL", "", "SESSION_TERM"
    };
    // Codes below 0xC0 are looked up as attribute types, higher ones as packet codes offset from
    // 0xC0, e.g. 0xC9 gives index 9, SESSION_CALL.
    return (code < 0xC0? attCodes[code] : pktCodes[code - 0xC0]);
  }

  private int code;
  private int version;
  /**
   * Starts at 4, an empty body, until setPacketSize or parse replaces it.
   */
  private int size = 4;

  private static boolean debug = false;
  private static final Logger LOG = Logger.getLogger(Header.class);
}
