/*
 * Lists messages for a time window in one URFA invocation. The two setters store the window
 * bounds, and call() sends them, then reads a count followed by that many records into four
 * parallel arrays, where index i across the arrays describes one message. The invoked flag limits
 * setters to before call() and getters to after it, so the order must be set, call, get.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5MessagesList {
	private UrfaManager manager;
	private boolean invoked = false;
	private int inTimeStart;
	private int inTimeEnd;
	private int outMessagesSize;
	private int[] outSendDate1;
	private int[] outRecvDate1;
	private String[] outSubject1;
	private String[] outMessage1;

	public UrfaUser5MessagesList(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		// URFA function code
		UrfaInvocation urfaInvocation = manager
				.startInvocation(-16404);
		try {
			// The start bound is sent before the end bound; either one is 0 if its setter was
			// never called.
			urfaInvocation.putInt(inTimeStart);
			urfaInvocation.putInt(inTimeEnd);
			urfaInvocation.invoke();
			// The count sets the array sizes and the loop bound: with a count of 2 the loop makes
			// 8 more reads (int, int, string, string per record), a count of 0 gives empty arrays,
			// and a negative count makes the allocation throw NegativeArraySizeException.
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

	public void setTimeEnd(int TimeEnd) {
		if (!invoked) {
			inTimeEnd = TimeEnd;
		} else {
			throw new IllegalStateException("Already invoked");
		}
	}

	public int getMessagesSize() {
		if (invoked) {
			return outMessagesSize;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	/**
	 * Returns the internal array itself, so changes the caller makes are seen by every later
	 * getter call.
	 */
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
