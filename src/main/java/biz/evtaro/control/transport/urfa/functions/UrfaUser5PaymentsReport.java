/*
 * Produces a payments report for a time window in one URFA invocation. The two setters store the
 * window, and call() sends start then end, reads an account id and a record count, then reads that
 * many eight-value records into parallel arrays where index i across all of them is one payment.
 * Amount fields are doubles, ids and dates are ints, and the method and comment are strings.
 * Setters are accepted only before call() and getters only after it, through the invoked flag.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5PaymentsReport {
	private UrfaManager manager;
	private boolean invoked = false;
	private int inTimeStart;
	private int inTimeEnd;
	/**
	 * A single value for the whole reply, read before the records.
	 */
	private int outAccountId;
	/**
	 * Number of payment records; it sizes every array below.
	 */
	private int outAtrSize;
	private int[] outActualDate1;
	private int[] outPaymentEnterDate1;
	private double[] outPayment1;
	private double[] outPaymentIncurrency1;
	private int[] outCurrencyId1;
	private int[] outPaymentMethodId1;
	private String[] outPaymentMethod1;
	private String[] outComment1;

	public UrfaUser5PaymentsReport(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		// URFA function code
		UrfaInvocation urfaInvocation = manager
				.startInvocation(-16402);
		try {
			urfaInvocation.putInt(inTimeStart);
			urfaInvocation.putInt(inTimeEnd);
			urfaInvocation.invoke();
			outAccountId = urfaInvocation.getInt();
			// The account id comes before the count in the reply, so these two reads cannot be
			// swapped.
			outAtrSize = urfaInvocation.getInt();
			outActualDate1 = new int[outAtrSize];
			outPaymentEnterDate1 = new int[outAtrSize];
			outPayment1 = new double[outAtrSize];
			outPaymentIncurrency1 = new double[outAtrSize];
			outCurrencyId1 = new int[outAtrSize];
			outPaymentMethodId1 = new int[outAtrSize];
			outPaymentMethod1 = new String[outAtrSize];
			outComment1 = new String[outAtrSize];
			// Each pass reads int, int, double, double, int, int, string, string; with a count of
			// 3 the loop takes 24 values, and a count of 0 skips the loop and leaves eight empty
			// arrays.
			for (int i = 0; i < outAtrSize; i++) {
				outActualDate1[i] = urfaInvocation.getInt();
				outPaymentEnterDate1[i] = urfaInvocation.getInt();
				outPayment1[i] = urfaInvocation.getDouble();
				outPaymentIncurrency1[i] = urfaInvocation.getDouble();
				outCurrencyId1[i] = urfaInvocation.getInt();
				outPaymentMethodId1[i] = urfaInvocation.getInt();
				outPaymentMethod1[i] = urfaInvocation.getString();
				outComment1[i] = urfaInvocation.getString();
			}
		} finally {
			// Runs on success and on any exception thrown after startInvocation returned.
			urfaInvocation.close();
		}
	}

	/**
	 * Throws IllegalStateException once call() has begun; before that the value is only stored,
	 * and call() sends it later.
	 */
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

	public int getAccountId() {
		if (invoked) {
			return outAccountId;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getAtrSize() {
		if (invoked) {
			return outAtrSize;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getActualDate1() {
		if (invoked) {
			return outActualDate1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getPaymentEnterDate1() {
		if (invoked) {
			return outPaymentEnterDate1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	/**
	 * Returns the stored array, not a copy; its indexes line up with the other record arrays.
	 */
	public double[] getPayment1() {
		if (invoked) {
			return outPayment1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public double[] getPaymentIncurrency1() {
		if (invoked) {
			return outPaymentIncurrency1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getCurrencyId1() {
		if (invoked) {
			return outCurrencyId1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getPaymentMethodId1() {
		if (invoked) {
			return outPaymentMethodId1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String[] getPaymentMethod1() {
		if (invoked) {
			return outPaymentMethod1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String[] getComment1() {
		if (invoked) {
			return outComment1;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

}
