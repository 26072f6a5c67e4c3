/*
 * Sends a request with no arguments and reads a single int from the reply, which getResult()
 * returns only after call() has run. The invocation is closed in a finally block even if reading
 * fails.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetRemainingPrepaidTraffic {
	private UrfaManager manager;
	private boolean invoked = false;
	private int outResult;

	public UrfaUser5GetRemainingPrepaidTraffic(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16440);
		try {
			urfaInvocation.invoke();
			outResult = urfaInvocation.getInt();
		} finally {
			urfaInvocation.close();
		}
	}

	public int getResult() {
		if (invoked) {
			return outResult;
		}
		throw new IllegalStateException("Didn't invoke");
	}
}
