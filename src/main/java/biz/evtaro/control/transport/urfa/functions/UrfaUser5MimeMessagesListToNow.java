/*
 * Reads messages carrying MIME data from a given start time up to an end bound that the reply
 * returns. call() sends only the start value, then reads the end bound, a count, and that many
 * six-value records into parallel arrays. The invoked flag enforces set, then call, then get:
 * setTimeStart throws once call() has begun, and every getter throws before it.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5MimeMessagesListToNow {
	private UrfaManager manager;
	private boolean invoked = false;
	private int inTimeStart;
	private int outTimeEnd;
	private int outMessagesSize;
	private int[] outSendDate1;
	private int[] outRecvDate1;
	private String[] outSubject1;
	private String[] outMessage1;
	private String[] outMime1;
	private int[] outState1;

	public UrfaUser5MimeMessagesListToNow(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		// Set before startInvocation, so a failure anywhere in call() still leaves the object in
		// the invoked state.
		invoked = true;
		// URFA function code
		UrfaInvocation urfaInvocation = manager
				.startInvocation(-16435);
		try {
			urfaInvocation.putInt(inTimeStart);
			urfaInvocation.invoke();
			// The end bound is the first reply value and the count the second; swapping these
			// reads would size the arrays from the wrong number.
			outTimeEnd = urfaInvocation.getInt();
			outMessagesSize = urfaInvocation.getInt();
			// Arrays are allocated from the count before the loop runs; a negative count throws
			// NegativeArraySizeException here, and the finally still closes the invocation.
			outSendDate1 = new int[outMessagesSize];
			outRecvDate1 = new int[outMessagesSize];
			outSubject1 = new String[outMessagesSize];
			outMessage1 = new String[outMessagesSize];
			outMime1 = new String[outMessagesSize];
			outState1 = new int[outMessagesSize];
			// Each record is read as int, int, string, string, string, int; three records mean 18
			// reads after the count.
			for (int i = 0; i < outMessagesSize; i++) {
				outSendDate1[i] = urfaInvocation.getInt();
				outRecvDate1[i] = urfaInvocation.getInt();
				outSubject1[i] = urfaInvocation.getString();
				outMessage1[i] = urfaInvocation.getString();
				outMime1[i] = urfaInvocation.getString();
				outState1[i] = urfaInvocation.getInt();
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

	public String[] getMime1() {
		if (invoked) {
			return outMime1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	/**
	 * Returns the stored state array itself, one entry per message.
	 */
	public int[] getState1() {
		if (invoked) {
			return outState1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

}
