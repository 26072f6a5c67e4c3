package biz.evtaro.control.transport.urfa.impl;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;
import biz.evtaro.control.transport.urfa.UrfaManagerException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

/**
 * The one URFA manager of the program. It holds a pool of open connections to the billing server;
 * until connect() has succeeded there is none, and startInvocation throws UrfaManagerException.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class UrfaManagerImpl implements UrfaManager {

	private static final UrfaManagerImpl instance = new UrfaManagerImpl();
	private static final Logger logger = Logger.getLogger(UrfaManagerImpl.class);

	private GenericObjectPool pool;

	private UrfaManagerImpl() {
	}

	public static UrfaManagerImpl getInstance() {
		return instance;
	}

	/**
	 * Connects to the billing server: replaces any earlier pool by a new one for this server and
	 * account, and opens its first connection at once. After a failure there is no connection.
	 *
	 * @throws UrfaException if the host is unknown, the server cannot be reached or rejects the
	 *         login ("Access rejected").
	 */
	public void connect(String host, int port, String login, String password) throws UrfaException {
		disconnect();
		InetAddress ip;
		try {
			ip = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			throw new UrfaManagerException("Unknown host " + host, e);
		}
		GenericObjectPool newPool = new GenericObjectPool(new ConnectionFactory(ip, port, login, password, null));
		try {
			newPool.addObject();
		} catch (UrfaException e) {
			closePool(newPool);
			throw e;
		} catch (Exception e) {
			closePool(newPool);
			throw new UrfaManagerException(e.getMessage(), e);
		}
		synchronized (this) {
			pool = newPool;
		}
		logger.info("connected to " + host + ":" + port);
	}

	/**
	 * Closes the pool and its idle connections; connections still in use are closed when handed
	 * back.
	 */
	private void disconnect() {
		GenericObjectPool old;
		synchronized (this) {
			old = pool;
			pool = null;
		}
		if (old != null) {
			closePool(old);
		}
	}

	private static void closePool(GenericObjectPool p) {
		try {
			p.close();
		} catch (Exception e) {
			logger.warn("cannot close the connection pool", e);
		}
	}

	public UrfaInvocation startInvocation(int functionCode) throws UrfaException {
		GenericObjectPool p;
		synchronized (this) {
			p = pool;
		}
		if (p == null) {
			throw new UrfaManagerException("Not connected");
		}
		ConnectionImpl conn;
		try {
			conn = (ConnectionImpl) p.borrowObject();
		} catch (UrfaException e) {
			throw new UrfaManagerException(e.getMessage(), e);
		} catch (Exception e) {
			throw new UrfaManagerException("Cannot get a connection: " + e.getMessage(), e);
		}
		return new UrfaInvocationImpl(p, conn, functionCode);
	}

	/**
	 * Every function is permitted: the server itself refuses what the account may not do.
	 */
	public boolean isPermitted(int[] perms) {
		return true;
	}
}
