/*
 * Sends the user id given through setUserId() and reads two doubles from the reply, exposed as
 * remaining and downloaded megabytes. The setter works only before call() and the getters only
 * after it, both guarded by invoked. The invocation is closed in a finally block even when reading
 * throws.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetRemainingTraffic {
	private UrfaManager manager;
	private boolean invoked = false;
	private int inUserId;
	private double outTrafficRemainingMb;
	private double outTrafficDownloadedMb;

	public UrfaUser5GetRemainingTraffic(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-8230);
		try {
			// The id is written before invoke(), and the two doubles are read in the order they
			// arrive: remaining first, then downloaded.
			urfaInvocation.putInt(inUserId);
			urfaInvocation.invoke();
			outTrafficRemainingMb = urfaInvocation.getDouble();
			outTrafficDownloadedMb = urfaInvocation.getDouble();
		} finally {
			urfaInvocation.close();
		}
	}

	public void setUserId(int UserId) {
		if (!invoked) {
			inUserId = UserId;
		} else {
			throw new IllegalStateException("Already invoked");
		}
	}
	public double getTrafficRemainingMb() {
		if (invoked) {
			return outTrafficRemainingMb;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public double getTrafficDownloadedMb() {
		if (invoked) {
			return outTrafficDownloadedMb;
		}
		throw new IllegalStateException("Didn't invoke");
	}
}
