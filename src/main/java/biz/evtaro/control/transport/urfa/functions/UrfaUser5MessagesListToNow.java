/*
 * Lists messages from a given start time, with the end bound supplied by the reply. setTimeStart
 * stores the start, and call() sends that single int, then reads the end bound, a count, and that
 * many message records into four parallel arrays. The invoked flag limits setters to before call()
 * and getters to after it.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5MessagesListToNow {
	private UrfaManager manager;
	private boolean invoked = false;
	private int inTimeStart;
	private int outTimeEnd;
	private int outMessagesSize;
	private int[] outSendDate1;
	private int[] outRecvDate1;
	private String[] outSubject1;
	private String[] outMessage1;

	public UrfaUser5MessagesListToNow(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		// The flag is set before the invocation starts, so even a call that fails blocks the
		// setter and enables the getters.
		invoked = true;
		// URFA function code
		UrfaInvocation urfaInvocation = manager
				.startInvocation(-16424);
		try {
			urfaInvocation.putInt(inTimeStart);
			urfaInvocation.invoke();
			// The end bound is the first reply value and comes before the count, so it must be
			// read first.
			outTimeEnd = urfaInvocation.getInt();
			// The count sizes all four arrays and bounds the loop; a count of 3 means 12 more
			// reads, four per record in the order int, int, string, string.
			outMessagesSize = urfaInvocation.getInt();
			outSendDate1 = new int[outMessagesSize];
			outRecvDate1 = new int[outMessagesSize];
			outSubject1 = new String[outMessagesSize];
			outMessage1 = new String[outMessagesSize];
			for (int i = 0; i < outMessagesSize; i++) {
				outSendDate1[i] = urfaInvocation.getInt();
				outRecvDate1[i] = urfaInvocation.getInt();
				outSubject1[i] = urfaInvocation.getString();
				outMessage1[i] = urfaInvocation.getString();
			}
		} finally {
			urfaInvocation.close();
		}
	}

	public void setTimeStart(int TimeStart) {
		if (!invoked) {
			inTimeStart = TimeStart;
		} else {
			throw new IllegalStateException("Already invoked");
		}
	}

	public int getTimeEnd() {
		if (invoked) {
			return outTimeEnd;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getMessagesSize() {
		if (invoked) {
			return outMessagesSize;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getSendDate1() {
		if (invoked) {
			return outSendDate1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getRecvDate1() {
		if (invoked) {
			return outRecvDate1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	/**
	 * Array getters return the stored arrays themselves, not copies.
	 */
	public String[] getSubject1() {
		if (invoked) {
			return outSubject1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String[] getMessage1() {
		if (invoked) {
			return outMessage1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

}
