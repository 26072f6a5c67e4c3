package biz.evtaro.control.transport.urfa;

/**
 * Starts invocations of URFA functions on the billing server. Every function wrapper takes one in
 * its constructor.
 *
 */
public interface UrfaManager {

	/**
	 * Starts a call of the given function. The returned invocation must be closed when done.
	 *
	 * @param functionCode URFA function code.
	 * @return new invocation, in state NOT_INVOKED.
	 * @throws UrfaManagerException if there is no connection to the server.
	 * @throws UrfaInvocationException if the server does not serve the function.
	 */
	public UrfaInvocation startInvocation(int functionCode) throws UrfaException;
}
