package biz.evtaro.control.transport.urfa.impl;

import biz.evtaro.control.transport.ssl.SSLManager;
import biz.evtaro.control.transport.ssl.SSLManagerException;
import biz.evtaro.control.transport.urfa.UrfaException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;

import org.apache.log4j.Logger;

/**
 * Implementation of URFA connection.
 */
public class ConnectionImpl {
  private SSLManager sslManager;
  /** IP address of remote BRAS. */
  private InetAddress addr;
  /** TCP port number of remote BRAS. */
  private int port;
  /** URFA username. */
  private String login;
  /** URFA password. */
  private String password;
  /** URFA protocol version used to open connection. */
  private int protocolVersion;
  /** Encryption methods negotiated via the SSL_REQUEST attribute. */
  private static final int ENCRYPTION_NONE = 0;
  private static final int ENCRYPTION_SSL3_CERT = 3;
  private static final int ENCRYPTION_SSL3 = 2;

  /** TCP socket which is used for URFA connection. */
  private Socket socket;
  
  public ConnectionImpl(final SSLManager sslManager){
    this.sslManager = sslManager;
  }

  public synchronized void reopen() throws UrfaException {
    open(this.addr, this.port, this.login, this.password);
  }
  
  /**
   * Opens URFA connection.
   *
   * @param addr IP address of remote BRAS.
   * @param port TCP port number of remote BRAS.
   * @param login URFA username.
   * @param password URFA password.
   * @throws UrfaException in case of I/O or protocol error. 
   */
  public synchronized void open(final InetAddress addr, final int port,
      final String login, final String password)
      throws UrfaException {
    if (this.socket != null) {
      throw new IllegalStateException("Connection already opened");
    }

    this.addr = addr;
    this.port = port;
    this.login = login;
    this.password = password;

    Socket socket;
    try {
      socket = SocketFactory.getDefault().createSocket(addr, port);
    } catch (IOException e) {
      throw new UrfaException(e.getMessage());
    }

    try {
      Packet init;
      try {
        init = Packet.read(socket.getInputStream());
      } catch (IOException e) {
        throw new UrfaException(e.getMessage());
      }

      protocolVersion = init.getHeader().getVersion();

      if (init.getHeader().getCode() != Header.CODE_SESSION_INIT) {
        throw new UrfaException("Invalid initial handshake packet");
      }

      Attribute aChap = null;
      try {
        aChap = init.getAttribute(Attribute.ATTRIBUTE_CHAP_CHALLENGE);
      } catch (UrfaException e) {
        try {
          aChap = init.getAttribute(Attribute.ATTRIBUTE_KEY);
        } catch (UrfaException e1) {
          // ignore
        }
      }

      if (aChap == null) {
        throw new UrfaException("Invalid initial handshake packet");
      }

      Packet request = createAccessRequest(login, password,
          aChap.getByteArray());

      Packet reply = null;
      try {
        Packet.write(socket.getOutputStream(), request);
      } catch (IOException e) {
        throw new UrfaException(e.getMessage());
      }

      try {
        reply = Packet.read(socket.getInputStream());
      } catch (IOException e) {
        throw new UrfaException(e.getMessage());
      }

      if (reply.getHeader().getCode() != Header.CODE_ACCESS_ACCEPT) {
        if (reply.getHeader().getCode() == Header.CODE_ACCESS_REJECT) {
          throw new UrfaException("Access rejected");
        }
        throw new UrfaException("Invalid access reply exception");
      }

      if (sslManager != null) {
        socket = encryptionHandshake(socket, reply, addr, port);
      }
    } catch (UrfaException e) {
      // handshake failed, release the socket
      try {
        socket.close();
      } catch (IOException e1) {
        // ignore
      }

      throw e;
    }
    this.socket = socket;
  }

  private Socket encryptionHandshake(Socket socket, final Packet reply,
      final InetAddress addr, final int port)
      throws UrfaException {

    int encryption = ENCRYPTION_NONE;
    try {
      final Attribute aEncr = reply.getAttribute(Attribute.ATTRIBUTE_SSL_REQUEST);
      encryption = aEncr.getInt();
    } catch (UrfaException ignored) {
      // do nothing
    }

    if (encryption != ENCRYPTION_SSL3) {
      throw new UrfaException("Unsupported encryption method offered by server");
    }

    try {
      socket = sslManager.setSSL(socket);
    } catch (SSLManagerException e) {
      throw new UrfaException(e.getMessage(), e);
    }
    return socket;
  }

  /**
   * Validates URFA connection by checking whether the underlying socket
   * is connected.
   *
   * @return Connection status (<b>true</b> connection is open, <b>false</b> -
   * connection is close) 
   * @throws UrfaException in case of I/O or protocol error. 
   */
  public boolean validateConnection() throws UrfaException {
    if (socket == null) {
      throw new IllegalStateException("Connection is not open");
    }
    return socket.isConnected();
  }

  /** 
   * Closes URFA connection.
   *
   * @throws UrfaException in case of I/O or protocol error. 
   */
  public void close() throws UrfaException {
    Logger logger = Logger.getLogger(ConnectionImpl.class);
    if (!validateConnection()) {
      logger.error("Connection already closed");
    }
    if (socket == null) {
      throw new IllegalStateException("Connection is not open");
    }

    final Packet pktTerm = new Packet(Header.CODE_SESSION_TERM, protocolVersion);
    try{
      sendPacket(pktTerm);
    }catch(Exception ex){
    }
    closeSocket();
    socket = null;
  }
  
  private synchronized void closeSocket(){
    Logger logger = Logger.getLogger(ConnectionImpl.class);
        
    try {
      socket.close();
    }catch(IOException e){
      logger.warn(e);
    }
  }
  
  public boolean isClosed(){
    return socket == null || !socket.isConnected();
  }

  /**
   * Receives packets from remote party. 
   * In case of TCP failure it throws UrfaException.
   * 
   * @return received packet
   * @throws UrfaException in case of I/O or protocol error.
   */
  public Packet receivePacket() throws UrfaException{
    if (socket == null) {
      throw new IllegalStateException("Connection is not open");
    }
    try {
      return Packet.read(socket.getInputStream());
    } catch (IOException e) {
      throw new UrfaException(e.getMessage());
    }
  }
  
  /**
   * Sends packets to remote party. In case of TCP failure it 
   * throws UrfaException.
   * 
   * @param packet sent packet
   * @throws UrfaException in case of I/O or protocol error.  
   */
  public void sendPacket(final Packet packet) throws UrfaException{
    try {
      Packet.write(socket.getOutputStream(), packet);
    } catch (IOException e) {
      throw new UrfaException(e.getMessage());
    }
  }
  
  /**
   * Returns new URFA packet using the same protocol version as used in this
   * connection. 
   *
   * @param code URFA packet code.
   * @return URFA packet.
   * @throws UrfaException in case of protocol error. 
   */
  public Packet newPacket(final int code) throws UrfaException {
    return new Packet(code, protocolVersion);
  }

  /**
   * Returns new URFA attribute using the same protocol version as used in this
   * connection. 
   *
   * @param code URFA attribute code.
   * @return URFA attribute.
   * @throws UrfaException in case of protocol error. 
   */
  public Attribute newAttribute(final int code) throws UrfaException {
    return new Attribute(code, protocolVersion);
  }
  
  /**
   * ACCESS_REQUEST packet factory.
   *
   * @param login User identificator for URFA authentification.
   * @param password User password for URFA authentification.
   * @param challenge Challange string of byte array (for CHAP response).
   *
   * @return Newly created ACCESS_REQUEST packet.
   * @throws UrfaException in case of I/O or protocol error.
   */
  private Packet createAccessRequest(final String login,
      final String password, final byte[] challenge) throws UrfaException {
    final Packet packet = new Packet(Header.CODE_ACCESS_REQUEST, protocolVersion);
    Attribute attr;

    attr = newAttribute(Attribute.ATTRIBUTE_LOGIN);
    attr.putByteArray(login.getBytes());
    packet.putAttribute(attr);

    attr = newAttribute(Attribute.ATTRIBUTE_CHAP_RESPONSE);
    attr.putByteArray(chapResponse(password, challenge));
    packet.putAttribute(attr);

    attr = newAttribute(Attribute.ATTRIBUTE_CHAP_CHALLENGE);
    attr.putByteArray(challenge);
    packet.putAttribute(attr);

    attr = newAttribute(Attribute.ATTRIBUTE_LOGIN_TYPE);
    attr.putInt(2);
    packet.putAttribute(attr);

    attr = newAttribute(Attribute.ATTRIBUTE_SSL_REQUEST);
    if (sslManager == null) {
      attr.putInt(ENCRYPTION_NONE);
    } else {
      attr.putInt(ENCRYPTION_SSL3);
    }

    packet.putAttribute(attr);
    return packet;
  }

  /**
   * CHAP_RESPONSE attribute creator.
   *
   * @param password User password for URFA authentification.
   * @param challenge Challange string of byte array (for CHAP response).
   *
   * @return Response byte array.
   * @throws UrfaException in case of Java errors.
   */
  private byte[] chapResponse(final String password, final byte[] challenge) throws UrfaException {
    MessageDigest md5;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new UrfaException("MD5 is not supported", e);
    }
    md5.reset();
    md5.update(challenge); // challange
    md5.update(password.getBytes()); // password
    byte[] response = md5.digest();
    md5.reset();

    return response;
  }

  boolean isAlive() {
    int fid =1;
    boolean result = true;
    try {
      Packet pktCallRequest = newPacket(Header.CODE_SESSION_CALL);
      Attribute attrCallRequest = newAttribute(Attribute.ATTRIBUTE_CALL);
      attrCallRequest.putInt(fid);
      pktCallRequest.putAttribute(attrCallRequest);
      sendPacket(pktCallRequest);
    } catch (UrfaException e) {
      result = false;
    }
    try {
      receivePacket();
    } catch (UrfaException e) {
      result = false;
    }
    return result;
  }
}
