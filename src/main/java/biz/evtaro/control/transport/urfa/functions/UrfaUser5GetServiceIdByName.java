/*
 * Sends the name given through setName() and reads one int id from the reply. The setter throws
 * once call() has started, and getId() throws until it has. The invocation is closed in a finally
 * block.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetServiceIdByName {
	private UrfaManager manager;
	private boolean invoked = false;
	private String inName;
	private int outId;

	public UrfaUser5GetServiceIdByName(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16414);
		try {
			// If setName() was never called, inName is still null when it is passed to
			// putString().
			urfaInvocation.putString(inName);
			urfaInvocation.invoke();
			outId = urfaInvocation.getInt();
		} finally {
			urfaInvocation.close();
		}
	}

	public void setName(String Name) {
		if (!invoked) {
			inName = Name;
		} else {
			throw new IllegalStateException("Already invoked");
		}
	}
	public int getId() {
		if (invoked) {
			return outId;
		}
		throw new IllegalStateException("Didn't invoke");
	}
}
