/*
 * Holds everything for one open connection: the connection, the XMLParserThread reading its input,
 * the serializer for its output, and the host and port. Every field is final and is set only in
 * the constructor.
 */
package biz.evtaro.control.transport.impl;

import biz.evtaro.control.transport.Connection;
import biz.evtaro.control.xml.serializer.TransactionStreamSerializer;

/**
 * One open connection with its reader thread and its serializer.
 */
class ConnectionStorage {
	final Connection connection;
	final XMLParserThread parserThread;
	final TransactionStreamSerializer serializer;
	final String host;
	final int port;

	ConnectionStorage(Connection connection, XMLParserThread parserThread,
			TransactionStreamSerializer serializer, String host, int port) {
		this.connection = connection;
		this.parserThread = parserThread;
		this.serializer = serializer;
		this.host = host;
		this.port = port;
	}
}
