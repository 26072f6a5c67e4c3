/*
 * Sends the user id given through setUserId() and reads two ints from the reply, exposed as
 * remaining and downloaded seconds. The setter must be used before call(), since it throws once
 * invoked is set, and the getters work only after call(). The invocation is closed in a finally
 * block.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetRemainingSeconds {
	private UrfaManager manager;
	private boolean invoked = false;
	private int inUserId;
	private int outRemainingSeconds;
	private int outDownloadedSeconds;

	public UrfaUser5GetRemainingSeconds(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-8231);
		try {
			// If setUserId() was never called, 0 is sent, the int field's default.
			urfaInvocation.putInt(inUserId);
			urfaInvocation.invoke();
			outRemainingSeconds = urfaInvocation.getInt();
			outDownloadedSeconds = urfaInvocation.getInt();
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
	public int getRemainingSeconds() {
		if (invoked) {
			return outRemainingSeconds;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public int getDownloadedSeconds() {
		if (invoked) {
			return outDownloadedSeconds;
		}
		throw new IllegalStateException("Didn't invoke");
	}
}
