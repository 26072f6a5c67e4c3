/*
 * Object factory for an Apache Commons Pool. Each new pooled object is a ConnectionImpl opened
 * with the address, port, login, password and SSL manager fixed at construction, and each
 * destroyed object is closed. An open or close failure is logged and rethrown, so makeObject never
 * hands the pool a connection that failed to open. Borrowing and returning only log, and
 * validation always succeeds.
 */
package biz.evtaro.control.transport.urfa.impl;

import biz.evtaro.control.transport.ssl.SSLManager;
import biz.evtaro.control.transport.urfa.UrfaException;

import java.net.InetAddress;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.log4j.Logger;

class ConnectionFactory extends BasePoolableObjectFactory{

	private InetAddress ip;
	private int port;
	private String login;
	private String password;
	private SSLManager sslManager;
	private Logger logger;
	
	public ConnectionFactory(InetAddress ip, int port, String login, String password, SSLManager sslManager) {
		logger = Logger.getLogger(ConnectionFactory.class);
		this.ip = ip;
		this.port = port;
		this.login = login;
		this.password = password;
		this.sslManager = sslManager;
	}

	public Object makeObject() throws UrfaException {
		ConnectionImpl conn = new ConnectionImpl(sslManager);
		try {
			conn.open(ip, port, login, password);
		} catch (UrfaException e) {
			logger.error("error opening connection");
			throw e;
		}
		logger.debug("new instance created");
		return conn;
	}

	/**
	 * The cast requires that the pool pass back only objects created by makeObject.
	 */
	public void destroyObject(Object conn) throws UrfaException {
		try {
			logger.info("connection closed");
			((ConnectionImpl)conn).close();
		} catch (UrfaException e) {
			logger.error("close() failed");
			throw e;
		}
	}
	public void activateObject(Object connection) {
		logger.debug("Borrowing connection from pool");
	}
	
	public void passivateObject(Object connection) {
		logger.debug("Returning object to the pool");
	}

	public boolean validateObject(Object connection) {
		return true;
	}

}
