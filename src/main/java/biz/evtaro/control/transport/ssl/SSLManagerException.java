package biz.evtaro.control.transport.ssl;

/**
 * Reports a failure to set up or run TLS on a connection.
 */
public class SSLManagerException extends Exception {

	public SSLManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
