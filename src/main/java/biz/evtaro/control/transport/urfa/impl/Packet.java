package biz.evtaro.control.transport.urfa.impl;

import biz.evtaro.control.transport.urfa.UrfaException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * URFA packet.
 */
class Packet {
  public final static int VERSION = 0x23;
  public final static String UNSUPPORTED_VERSION_EXCEPTION =
      "UnsupportedProtocolVersionException";

  /** Mandatory constructor.
   *
   * @param header URFA packet header builded from bytes read from the incoming
   *        stream.
   */
  Packet(final Header header) {
    if (header == null) {
      throw new IllegalArgumentException();
    }

    this.header = header;
  }

  /** Mandatory constructor.
   *
   * @param code Code of the newly created packet, one of pre-defined constants
   *        (Header.CODE_*).
   * @param version URFA protocol version of the packet.
   */
  Packet(final int code, final int version) throws UrfaException {

    if (version != VERSION) {
      throw new UrfaException(UNSUPPORTED_VERSION_EXCEPTION);
    }

    this.header = new Header();
    this.header.setCode(code);
    this.header.setVersion(version);
  }

  /**
   * Packet header getter.
   *
   * @return Packet header.
   */
  public Header getHeader() {
    return header;
  }

  /**
   * Returns URFA packet header size.
   *
   * @return URFA packet header size (bytes).
   */
  public int getHeaderSize() {
    return header.getHeaderSize();
  }

  /**
   * Returns URFA packet body size.
   *
   * @return URFA packet body size (bytes).
   */
  public int getPacketSize() {
    return header.getPacketSize();
  }

  /**
   * Returns <i>true</i> if packet has attribute with given type/
   *
   * @param type Requested attribute type.
   * @return <i>true</i> if attribute found.
   */
  public boolean hasAttribute(final int type) {
    for (Attribute a: attributes) {
      if (a.getType() == type) return true;
    }
    return false;
  }

  /**
   * Returns all attributes with given type.
   *
   * @param type Requested attribute type.
   * @return List of found URFA attributes.
   * @throws UrfaException if requested attribute is absent in the packet.
   */
  public Collection<Attribute> getAttributes(final int type) throws UrfaException {
    List<Attribute> attributes = new ArrayList<>();
    for (Attribute a: this.attributes) {
      if (a.getType() == type) {
        attributes.add(a);
      }
    }

    if (attributes.size() == 0) {
      throw new UrfaException("AttributeMissingException");
    }

    return attributes;
  }

  /**
   * Returns URFA attribute with given type.
   *
   * @param type Attribute type.
   * @return URFA attribute.
   * @throws UrfaException if requested attribute is absent in the packet.
   */
  public Attribute getAttribute(final int type) throws UrfaException {
    return getAttribute(type, 0);
  }

  /**
   * Returns URFA attribute with given type.
   *
   * @param type Attribute type.
   * @param idx Attribute sequential number (if attribute with this type included
   *        multiple times).
   * @return URFA attribute.
   * @throws UrfaException if requested attribute is absent in the packet.
   */
  public Attribute getAttribute(final int type, final int idx)
      throws UrfaException {
    int current = 0;
    for (Attribute a: attributes) {
      if (a.getType() == type) {
        if (current == idx) {
          return a;
        } else {
          ++current;
        }
      }
    }
    throw new UrfaException("AttributeMissingException");
  }

  /**
   * Puts the attribute to packet.
   *
   * @param attr Attribute to be put.
   */
  public void putAttribute(final Attribute attr) {
    if (attr == null) {
      throw new IllegalArgumentException();
    }
    this.attributes.add(attr);
  }

  /**
   * Updates some packet fields after attribute list is modified.
   *
   */
  public void assemble() {
    int totalSize = 0;
    for (Attribute a: attributes) {
      totalSize += a.getHeader().getHeaderSize();
      totalSize += a.getHeader().getPacketSize();
    }
    header.setPacketSize(totalSize);
  }

  /**
   * Builds list of attributes from given byte buffer. This byte buffer is read
   * from the input stream by <i>read()</i> static method.
   *
   * @param buffer The buffer to read from.
   *
   * @throws UrfaException If the packet is corrupted or the buffer is build
   *         improperly.
   */
  void parse(final ByteBuffer buffer) throws UrfaException {
    if (buffer == null) {
      throw new IllegalArgumentException();
    }
    attributes.clear();

    while (buffer.remaining() > 0) {
      final Header header = new Header();
      header.parse(buffer);

      Attribute attr = new Attribute(header);
      attr.parse(buffer);
      attributes.add(attr);
    }
  }

  /**
   * Writes the packet data into the given buffer.
   *
   * @param buffer Buffer to write to.
   *
   * @throws UrfaException If the packet is corrupted or the buffer is build
   *         improperly.
   */
  void unparse(final ByteBuffer buffer) throws UrfaException {
    if (buffer == null) {
      throw new IllegalArgumentException();
    }

    assemble();
    header.unparse(buffer);
    for (Attribute a: attributes) {
      a.unparse(buffer);
    }
  }

  /**
   * Builds URFA packet from bytes read from the input stream.
   *
   * @param input Input stream to read bytes from.
   * @return URFA packet built from bytes read from the input stream.
   * @throws IOException if the packet can't be read.
   * @throws UrfaException if the packet is corrupted or unsupported.
   */
  public static Packet read(final InputStream input)
      throws IOException, UrfaException {

    Packet packet = null;
    Header header = new Header();
    ByteBuffer buf = read(input, header.getHeaderSize());

    header.parse(buf);
    if (header.getVersion() == VERSION) {
      packet = new Packet(header);
      buf = read(input, packet.getPacketSize());
      packet.parse(buf);
    }

    if (packet == null) {
      throw new UrfaException(UNSUPPORTED_VERSION_EXCEPTION);
    }

    return packet;
  }

  /**
   * Writes URFA packet.
   *
   * @param output Output stream to be used to send the packet.
   * @param packet URFA packet to be sent.
   * @throws UrfaException if a protocol error occured.
   * @throws IOException if the packet can't be sent.
   */
  public static void write(final OutputStream output, final Packet packet)
    throws UrfaException, IOException {

    packet.assemble();

    byte[] array = new byte[packet.getPacketSize() + packet.getHeaderSize()];
    ByteBuffer buf = ByteBuffer.wrap(array);
    buf.order(ByteOrder.BIG_ENDIAN);

    packet.unparse(buf);

    output.write(array);
  }

  /**
   * Reads the given number of bytes from the input stream.
   *
   * @param input Stream to read from.
   * @param size Number of bytes to read.
   * @return Buffer with the bytes read.
   * @throws IOException if the bytes can't be read.
   */
  private static ByteBuffer read(final InputStream input, final int size) throws IOException {
    byte[] buf = new byte[size];

    for (int count = 0; count < buf.length;) {
      final int readCount = input.read(buf, count, buf.length - count);
      if (readCount == -1) {
        throw new IOException("End of stream occured");
      }
      count += readCount;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
    byteBuffer.order(ByteOrder.BIG_ENDIAN);

    return byteBuffer;
  }

  private Header header;
  private List<Attribute> attributes = new ArrayList<>();
}
