/*
 * Fetches messages in a time window together with a MIME string and an int state for each one. The
 * setters store both bounds before call(), and call() sends start then end, reads a count, and
 * fills six parallel arrays record by record, so index i in every array belongs to the same
 * message. The invoked flag allows getters only after call() has begun and setters only before it.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5MimeMessagesList {
	private UrfaManager manager;
	private boolean invoked = false;
	private int inTimeStart;
	private int inTimeEnd;
	private int outMessagesSize;
	private int[] outSendDate1;
	private int[] outRecvDate1;
	private String[] outSubject1;
	private String[] outMessage1;
	private String[] outMime1;
	private int[] outState1;

	public UrfaUser5MimeMessagesList(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		// URFA function code
		UrfaInvocation urfaInvocation = manager
				.startInvocation(-16434);
		try {
			urfaInvocation.putInt(inTimeStart);
			urfaInvocation.putInt(inTimeEnd);
			urfaInvocation.invoke();
			// Each record is six reads in the order int, int, string, string, string, int; with a
			// count of 2 the loop consumes 12 values, and a count of 0 leaves all six arrays
			// empty.
			outMessagesSize = urfaInvocation.getInt();
			outSendDate1 = new int[outMessagesSize];
			outRecvDate1 = new int[outMessagesSize];
			outSubject1 = new String[outMessagesSize];
			outMessage1 = new String[outMessagesSize];
			outMime1 = new String[outMessagesSize];
			outState1 = new int[outMessagesSize];
			for (int i = 0; i < outMessagesSize; i++) {
				outSendDate1[i] = urfaInvocation.getInt();
				outRecvDate1[i] = urfaInvocation.getInt();
				outSubject1[i] = urfaInvocation.getString();
				outMessage1[i] = urfaInvocation.getString();
				// The two extra fields follow the message text within each record; their position
				// matters because values are read strictly in sequence.
				outMime1[i] = urfaInvocation.getString();
				outState1[i] = urfaInvocation.getInt();
			}
		} finally {
			// The invocation is closed whether the loop finishes or a read throws partway, and a
			// partway failure leaves the later array slots at their defaults.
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

	/**
	 * Uses the same guard as the other getters and returns the stored array, not a copy.
	 */
	public String[] getMime1() {
		if (invoked) {
			return outMime1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getState1() {
		if (invoked) {
			return outState1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

}
