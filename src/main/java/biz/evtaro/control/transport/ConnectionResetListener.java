package biz.evtaro.control.transport;

/**
 * Told when a connection drops.
 */
public interface ConnectionResetListener {
	void onConnectionReset(Connection connection);
}
