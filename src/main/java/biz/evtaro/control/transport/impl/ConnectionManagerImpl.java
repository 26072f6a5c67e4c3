/*
 * Sits between the application and its connections to the control service. onTransaction handles
 * system connect and disconnect events itself, removes them, and sends the remaining events
 * through the serializer of the oldest opened connection. A connect event clones the Connection,
 * parser and serializer prototypes, opens the connection, records everything in a
 * ConnectionStorage, sends the connect event as the first transaction, and starts a parser thread
 * that passes incoming transactions to the TransactionListener. Connection failures and
 * disconnections go back to that listener as evtaro:sys:modified_connection events with state 0.
 * The listener and prototypes must be set before a connect event arrives.
 */
package biz.evtaro.control.transport.impl;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.transport.Connection;
import biz.evtaro.control.transport.ConnectionManager;
import biz.evtaro.control.transport.ConnectionResetListener;
import biz.evtaro.control.transport.ssl.SSLManager;
import biz.evtaro.control.xml.parser.AbstractXMLParser;
import biz.evtaro.control.xml.serializer.TransactionSerializer;
import biz.evtaro.control.xml.serializer.TransactionStreamSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.log4j.Logger;

/**
 * Connection manager is responsible for establish
 * and closing connections with control service
 */
public class ConnectionManagerImpl implements
		ConnectionManager {

	/**
	 * Receives both parsed incoming transactions and the manager's own connection state events.
	 */
	private TransactionListener transactionListener;

	/**
	 * Synchronized because entries may be removed by the reset listener on whichever thread hit a
	 * stream error while onTransaction adds them; insertion order decides selectConnection.
	 */
	private final List<ConnectionStorage> openedConnections =
			Collections.synchronizedList(new LinkedList<ConnectionStorage>());

	/**
	 * The prototypes are never used directly; each connect clones them so every connection gets
	 * its own instances.
	 */
	private Connection connectionPrototype;
	private AbstractXMLParser abstractXMLParserPrototype;
	private TransactionStreamSerializer transactionStreamSerializerPrototype;

	private SSLManager sslManager;

	/**
	 * One listener instance is shared by all connections, so connectionReset tells them apart by
	 * identity.
	 */
	private ConnectionResetListener listenerImpl =
			new ConnectionResetListenerImpl();

	private final static String EVENT_CONNECT = "evtaro:sys:connect";
	private final static String EVENT_DISCONNECT = "evtaro:sys:disconnect";

	private final static Logger LOGGER = 
			Logger.getLogger(ConnectionManagerImpl.class);

	/**
	 * @see ConnectionManager#setTransactionListener(
	 * TransactionListener)
	 */
	public void setTransactionListener(
			TransactionListener transactionListener) {
		if(transactionListener == null) {
			LOGGER.warn("setTransactionListener(): transactionListener is null");
			throw new IllegalArgumentException("transactionListener");
		}

		this.transactionListener = transactionListener;
	}

	public void setSSLManager(SSLManager sslManager) {
		this.sslManager = sslManager;
	}

	public void setConnectionPrototype(Connection connectionPrototype) {
		this.connectionPrototype = connectionPrototype;
	}

	public void setAbstractXMLParserPrototype(AbstractXMLParser abstractXMLParserPrototype) {
		this.abstractXMLParserPrototype = abstractXMLParserPrototype;
	}

	public void setTransactionStreamSerializerPrototype(TransactionStreamSerializer transactionStreamSerializerPrototype) {
		this.transactionStreamSerializerPrototype = transactionStreamSerializerPrototype;
	}

	/**
	 * @see ConnectionManager#onTransaction(Transaction)
	 */
	public void onTransaction(Transaction transaction) throws TransactionListenerException {
		LOGGER.debug("Processing transaction");
		Iterator<Event> iterator = transaction.getEventIterator();
		Event event;

		// Connect and disconnect events are acted on and removed so they are not forwarded; for a
		// transaction holding a connect event and one other event, the connect opens a connection
		// and sends itself as login, then the other event goes out alone below.
		while(iterator.hasNext()) {
			event = iterator.next();
			if(processEvent(event)) {
				LOGGER.debug("System event " + event.getName() + 
						" removed from transaction");
				iterator.remove();
			}
		}

		// If only system events were present, the transaction is now empty and is dropped by the
		// two-argument sendTransaction.
		sendTransaction(transaction);
	}

	private boolean processEvent(Event event) {
		LOGGER.debug("Processing event " + event.getName());

		if(event.getName().equals(EVENT_CONNECT)) {
			connect(event);
		}

		else if(event.getName().equals(EVENT_DISCONNECT)) {
			disconnect(event);
		}

		else {
			return false;
		}

		return true;
	}

	private void sendTransaction(Transaction transaction) {
		ConnectionStorage connection = selectConnection();

		if(connection != null) {
			sendTransaction(connection.serializer, transaction);
		}

		else {
			LOGGER.warn("No opened connections, do nothing");
		}
	}

	private void sendTransaction(TransactionSerializer transactionSerializer, 
			Transaction transaction) {

		// Nothing is written for a null transaction or one with zero events.
		if((transaction == null) || ((transaction.getTransactionSize() == 0))) {
			return;
		}

		try {
			LOGGER.debug("Sending transaction to serializer");
			transactionSerializer.onTransaction(transaction);
		} catch(TransactionListenerException e) {
			// Serializer failures are logged here and not passed to the caller.
			LOGGER.error("Can't send transaction to serializer");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the oldest still-open connection, since connect appends to the list, or null when
	 * none is open.
	 */
	private ConnectionStorage selectConnection() {

		Iterator<ConnectionStorage> i = openedConnections.iterator();

		if(i.hasNext()) {
			return i.next();
		}

		return null;
	}


	////
	//connection handling methods



	private void connectionReset(Connection connection) {
		LOGGER.debug("Connection reset");

		Iterator<ConnectionStorage> iterator = openedConnections.iterator();
		ConnectionStorage storage;

		while(iterator.hasNext()) {
			storage = iterator.next();
			// Matched by identity, and the loop goes on, so every entry for this connection is
			// removed.
			if(storage.connection == connection) {
				// Removed before disconnecting so later sends cannot select it.
				iterator.remove();
				disconnect(storage);
			}
		}
	}

	private void disconnect(ConnectionStorage storage) {
		if(storage != null) {
			// The parser thread is shut down before the connection is closed.
			storage.parserThread.shutdown();
			try {
				storage.connection.disconnect();
			} catch(IOException e) {
				LOGGER.warn("Can't close connection: " + e.getMessage());
			}
			// The disconnected event is sent even when closing failed.
			disconnected(storage.host, storage.port);
		}
	}

	private void disconnect(Event event) {
		String host = (String)event.getParameter("server_host");
		Integer port = (Integer)event.getParameter("server_port");

		// Both parameters are required; every entry whose host and port match is closed.
		if((host != null) && (port != null)) {
			Iterator<ConnectionStorage> iterator = 
					openedConnections.iterator();
			ConnectionStorage storage;

			while(iterator.hasNext()) {
				storage = iterator.next();

				if(storage.connection.getHost().equals(host) && 
						(storage.connection.getPort() == port.intValue())) {
					iterator.remove();
					disconnect(storage);
				}
			}
		}
		else {
			LOGGER.warn("disconnect event without mandatory fields");
		}
	}

	private void connect(Event event) {
		LOGGER.debug("connect()");
		// Checked before anything is opened, so no connection is made without a listener for its
		// events.
		if(transactionListener == null) {
			LOGGER.warn("connect(): transactionListener == null");
			throw new IllegalStateException("No transactionListener is set");
		}

		//set default port
		int port = 11760;

		Object hostObj = event.getParameter("server_host");

		// A missing or non-String host is only logged; no modified_connection event is sent.
		if((hostObj == null) || !(hostObj instanceof String)) {
			LOGGER.error("Event " + event.getName() + 
					" without mandatory field 'server_host'");
			return;
		}

		String host = (String)hostObj;

		Object portObj = event.getParameter("server_port");

		// An absent or non-Integer port keeps the default 11760.
		if((portObj == null) || !(portObj instanceof Integer)) {
			LOGGER.warn("Port not found in event");
		}

		else {
			port = ((Integer)portObj).intValue();
		}

		LOGGER.info("Port = " + port);

		Connection connection = 
				(Connection)connectionPrototype.clone();

		connection.setHost(host);
		connection.setPort(port);
		connection.setConnectionResetListener(listenerImpl);
		connection.setSSLManager(sslManager);

		try {
			// Catch order maps failures to error codes: UnknownHostException gives 1,
			// ConnectException with message "Connection refused" gives 2 and any other
			// ConnectException 100, SSLException gives 6 or 7 by certificate root cause and
			// otherwise 4, any other IOException gives 100; the narrower types must come before
			// IOException.
			connection.connect();
		}

		//catch different exceptions and fill 'error_code' accordingly
		catch(UnknownHostException e) {
			LOGGER.info("UnknownHostException: connection failed (" + e.getMessage() + ")");
			connectionError(host, port, 1, "Unknown host");
			return;
		} catch(ConnectException e) {
			LOGGER.info("ConnectException: connection failed (" + e.getMessage() + ")");

			if(e.getMessage().equals("Connection refused")) {
				connectionError(host, port, 2, "Connection refused");
			} else {
				connectionError(host, port, 100, "Connection failed");
			}

			return;
		} catch(SSLException e) {
			LOGGER.info("SSLException: Connection failed (" + e.getMessage() + ")");

			Throwable cause = e;
			// Walks to the deepest cause; an SSLException wrapping an SSLManagerException wrapping
			// a CertificateExpiredException ends on the latter and yields code 6.
			while(cause.getCause() != null) {
				cause = cause.getCause();
			}

			if(cause instanceof CertificateExpiredException) {
				connectionError(host, port, 6, e.getMessage());
			} else if(cause instanceof CertificateNotYetValidException) {
				connectionError(host, port, 7, e.getMessage());
			} else {
				connectionError(host, port, 4, e.getMessage());
			}

			return;
		} catch(IOException e) {
			LOGGER.info("Connection failed (" + e.getMessage() + ")");
			connectionError(host, port, 100, e.getMessage());
			return;
		}

		// The parser reports to the same listener that gets connection state events.
		AbstractXMLParser xmlParser = (AbstractXMLParser)this.abstractXMLParserPrototype.clone();
		xmlParser.setTransactionListener(transactionListener);

		// Reads through the connection's input decorator, which is already unlocked because
		// connect succeeded.
		XMLParserThread xmlParserThread = new XMLParserThread(xmlParser, 
				connection.getInputStream());

		TransactionStreamSerializer serializer = null;

		try
		{
			serializer = (TransactionStreamSerializer)this.transactionStreamSerializerPrototype.clone();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			LOGGER.error("Can't clone TransactionStreamSerializer serializer");
		}

		OutputStream os =  connection.getOutputStream();
		if (os == null)
			LOGGER.warn("Connection has returned null as output stream!");
		serializer.setOutputStream(
			os
		);

		ConnectionStorage storage = 
				new ConnectionStorage(connection, xmlParserThread, 
						serializer, host, port);

		// Added before the login is sent so a reset raised by that first write finds this entry
		// and removes it.
		openedConnections.add(storage);
		Transaction loginTransaction = new Transaction();
		// The connect event itself, with all its parameters, is the login content sent to the
		// server.
		loginTransaction.addEvent(event);
		LOGGER.debug("Sending login transaction");
		sendTransaction(serializer, loginTransaction);
		// The parser thread starts only after the login has been written.
		xmlParserThread.start();
	}

	private void connectionError(String host, int port, int errorCode, 
			String errorDescription) {
		// Reported to the local listener, not to the server; a refused connection yields state 0,
		// error_code 2 and error_description "Connection refused".
		Transaction transaction = new Transaction();
		Event ev = new Event("evtaro:sys:modified_connection", "1.0");
		ev.setParameter("server_host", host);
		ev.setParameter("server_port", port);
		ev.setParameter("state", 0);
		ev.setParameter("error_code", errorCode);

		if(errorDescription != null) {
			ev.setParameter("error_description", errorDescription);
		}

		transaction.addEvent(ev);
		sendToTransactionListener(transaction);
	}

	private void disconnected(String host, int port) {
		LOGGER.debug("Sending 'modified_connection' event with disconnected " + 
				"state (host=" + host + ", port=" + port + ")");
		Transaction transaction = new Transaction();
		// The same event as connectionError but without error_code marks a plain disconnect.
		Event ev = new Event("evtaro:sys:modified_connection", "1.0");
		ev.setParameter("server_host", host);
		ev.setParameter("server_port", port);
		ev.setParameter("state", 0);

		transaction.addEvent(ev);
		sendToTransactionListener(transaction);
	}

	private void sendToTransactionListener(Transaction transaction) {
		// Throws when no listener is set; exceptions from the listener are logged and dropped.
		if(transactionListener == null) {
			LOGGER.warn("sendToTransactionListener(): transactionListener == null");
			throw new IllegalStateException("No transactionListener is set");
		}

		try {
			transactionListener.onTransaction(transaction);
		} catch(TransactionListenerException e) {
			LOGGER.error("Can't send transaction to transactionListener");
		}
	}

	/**
	 * Forwards resets from every Connection this manager opens into connectionReset.
	 */
	private class ConnectionResetListenerImpl implements ConnectionResetListener {

		public void onConnectionReset(Connection connection) {
			connectionReset(connection);
		}
	}
}
