/*
 * Wraps one remote request on a UrfaManager. The setters take a start time and an end time, and
 * call() sends them as two ints. It then reads a report grouped by an int id, where each group
 * holds rows of class id, class name and byte count. The invoked_ flag is set once at the start of
 * call() and never cleared, so the setters work only before it and the getters only after it. The
 * getters hand out the internal arrays directly.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5TrafficReportGroupByIp  {
	private UrfaManager manager;
	private boolean invoked_ = false; 
	private int inTimeStart; 
	private int inTimeEnd; 
	private int outUnused; 
	private double outBytesInKbyte; 
	private int outIpidCount;
	private int outIpid1_[]; 
	/**
	 * Keeps only the size of the last group read; the size of each group is in
	 * outTrafficReportEntrySizeArray1_.
	 */
	private int outTrafficReportEntrySize;
	private int outTrafficReportEntrySizeArray1_[]; 
	/**
	 * Jagged arrays indexed first by group and then by row; row i of group g exists only for i <
	 * outTrafficReportEntrySizeArray1_[g].
	 */
	private int outTclass2_[][]; 
	private String outTclassName2_[][]; 
	private long outBytes2_[][]; 

	public UrfaUser5TrafficReportGroupByIp(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		// Flipped before the request starts, so a failing call still locks the setters and leaves
		// the getters returning partial results or null arrays.
		invoked_ = true; 
		UrfaInvocation urfaInvocation = manager.startInvocation(-16408); 

		try { 
			// Only two ints are sent; the reply is then consumed strictly in order, so changing
			// any put or get shifts every value after it.
			urfaInvocation.putInt(inTimeStart);
			urfaInvocation.putInt(inTimeEnd);
			urfaInvocation.invoke();
			outUnused = urfaInvocation.getInt();
			outUnused = urfaInvocation.getInt();
			outBytesInKbyte = urfaInvocation.getDouble();
			outIpidCount = urfaInvocation.getInt();
			// Rejecting a negative count here turns what would be a NegativeArraySizeException
			// from the allocations into an UrfaException.
			if (outIpidCount < 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			outIpid1_ = new int[outIpidCount];
			outTrafficReportEntrySizeArray1_ = new int[outIpidCount];
			outTclass2_ = new int[outIpidCount][];
			outTclassName2_ = new String[outIpidCount][];
			outBytes2_ = new long[outIpidCount][];
			for (int outIpid1_j = 0; outIpid1_j < outIpidCount; ++outIpid1_j) {
				outIpid1_[outIpid1_j] = urfaInvocation.getInt();
				outTrafficReportEntrySize = urfaInvocation.getInt();
				if (outTrafficReportEntrySize < 0) {
					throw new UrfaException("GetAttributeValueException");
				}
				outTrafficReportEntrySizeArray1_[outIpid1_j] = outTrafficReportEntrySize;
				outTclass2_[outIpid1_j] = new int[outTrafficReportEntrySize];
				outTclassName2_[outIpid1_j] = new String[outTrafficReportEntrySize];
				outBytes2_[outIpid1_j] = new long[outTrafficReportEntrySize];
				// Each row consumes an int, a string and a long. Example: sizes 1 and 2 across two
				// groups read 3 rows in total, filling outTclass2_[0][0], then outTclass2_[1][0]
				// and outTclass2_[1][1].
				for (int outTclass2_x = 0; outTclass2_x < outTrafficReportEntrySize; ++outTclass2_x) {
					outTclass2_[outIpid1_j][outTclass2_x] = urfaInvocation.getInt();
					outTclassName2_[outIpid1_j][outTclass2_x] = urfaInvocation.getString();
					outBytes2_[outIpid1_j][outTclass2_x] = urfaInvocation.getLong();
				}
			}
		} finally {
			// Closes the invocation on both normal and exceptional exit.
			urfaInvocation.close();
		}
	}

	public void setTimeStart(int TimeStart) {
		if (!invoked_) {
			inTimeStart = TimeStart;
		} else {
			throw new IllegalStateException("Already invoked");
		}
	}

	public void setTimeEnd(int TimeEnd) {
		if (!invoked_) {
			inTimeEnd = TimeEnd;
		} else {
			throw new IllegalStateException("Already invoked");
		}
	}

	public int getUnused() {
		if (invoked_) {
			return outUnused;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public double getBytesInKbyte() {
		if (invoked_) {
			return outBytesInKbyte;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getIpidCount() {
		if (invoked_) {
			return outIpidCount;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getIpid1() {
		if (invoked_) {
			return outIpid1_;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	/**
	 * Returns 0 when no groups came back, since the loop never assigns the field then.
	 */
	public int getTrafficReportEntrySize() {
		if (invoked_) {
			return outTrafficReportEntrySize;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getTrafficReportEntrySizeArray1() {
		if (invoked_) {
			return outTrafficReportEntrySizeArray1_;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[][] getTclass2() {
		if (invoked_) {
			return outTclass2_;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String[][] getTclassName2() {
		if (invoked_) {
			return outTclassName2_;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public long[][] getBytes2() {
		if (invoked_) {
			return outBytes2_;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}
}
