/*
 * Wraps one remote request on a UrfaManager. The setters record a start time, an end time and an
 * extra int, and call() sends them as three ints in that order. It then reads back a two-level
 * report: each outer entry carries a date and a list of rows, and each row holds a class id, a
 * class name, a byte count, a base cost and a discount. The invoked_ flag splits the object's life
 * into two phases, with the setters working only before call() and the getters only after it, so
 * each instance serves a single request. The getters return the internal arrays themselves, so
 * callers share them with this object.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5TrafficReportGroup  {
	private UrfaManager manager;
	/**
	 * Set at the start of call() and never reset; it gates every setter and getter.
	 */
	private boolean invoked_ = false; 
	private int inTimeStart; 
	private int inTimeEnd; 
	/**
	 * Defaults to 2 and is sent as the third int unless setUnused changes it before call().
	 */
	private int inUnused=2; 
	private int outUnused; 
	private double outBytesInKbyte; 
	private int outDateCount;
	private int outDate1_[]; 
	/**
	 * Holds only the row count of the last date group read; the count for each group is kept in
	 * outRowsCountArray1_.
	 */
	private int outRowsCount;
	private int outRowsCountArray1_[]; 
	/**
	 * The *2_ arrays are jagged: the first index is the date group and the second the row within
	 * it, and each inner length equals outRowsCountArray1_[group].
	 */
	private int outTclass2_[][]; 
	private String outClassName2_[][]; 
	private long outBytes2_[][]; 
	private double outBaseCost2_[][]; 
	private double outDiscount2_[][]; 

	public UrfaUser5TrafficReportGroup(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		// Set before the request goes out, so if any later step throws, the setters stay locked
		// and the getters return whatever was filled in before the failure, possibly null arrays.
		invoked_ = true; 
		UrfaInvocation urfaInvocation = manager.startInvocation(-16400); 

		try { 
			// The ints are written in this fixed order and the reply is read strictly in sequence,
			// so moving any put or get shifts every value after it.
			urfaInvocation.putInt(inTimeStart);
			urfaInvocation.putInt(inTimeEnd);
			urfaInvocation.putInt(inUnused);
			urfaInvocation.invoke();
			outUnused = urfaInvocation.getInt();
			outUnused = urfaInvocation.getInt();
			outBytesInKbyte = urfaInvocation.getDouble();
			outDateCount = urfaInvocation.getInt();
			// A negative count would make the allocations below throw NegativeArraySizeException,
			// so it is reported as an UrfaException instead.
			if (outDateCount < 0) {
				throw new UrfaException("GetAttributeValueException");
			}
			outDate1_ = new int[outDateCount];
			outRowsCountArray1_ = new int[outDateCount];
			outTclass2_ = new int[outDateCount][];
			outClassName2_ = new String[outDateCount][];
			outBytes2_ = new long[outDateCount][];
			outBaseCost2_ = new double[outDateCount][];
			outDiscount2_ = new double[outDateCount][];
			// Example: a count of 2 with row counts 3 then 0 gives outDate1_ of length 2,
			// outTclass2_[0] of length 3 and outTclass2_[1] of length 0; each row consumes an int,
			// a string, a long, a double and a double, in that order.
			for (int outDate1_j = 0; outDate1_j < outDateCount; ++outDate1_j) {
				outDate1_[outDate1_j] = urfaInvocation.getInt();
				outRowsCount = urfaInvocation.getInt();
				if (outRowsCount < 0) {
					throw new UrfaException("GetAttributeValueException");
				}
				outRowsCountArray1_[outDate1_j] = outRowsCount;
				outTclass2_[outDate1_j] = new int[outRowsCount];
				outClassName2_[outDate1_j] = new String[outRowsCount];
				outBytes2_[outDate1_j] = new long[outRowsCount];
				outBaseCost2_[outDate1_j] = new double[outRowsCount];
				outDiscount2_[outDate1_j] = new double[outRowsCount];
				for (int outTclass2_x = 0; outTclass2_x < outRowsCount; ++outTclass2_x) {
					outTclass2_[outDate1_j][outTclass2_x] = urfaInvocation.getInt();
					outClassName2_[outDate1_j][outTclass2_x] = urfaInvocation.getString();
					outBytes2_[outDate1_j][outTclass2_x] = urfaInvocation.getLong();
					outBaseCost2_[outDate1_j][outTclass2_x] = urfaInvocation.getDouble();
					outDiscount2_[outDate1_j][outTclass2_x] = urfaInvocation.getDouble();
				}
			}
		} finally {
			// Runs on success and on every exception, so the invocation is closed even when
			// decoding stops partway.
			urfaInvocation.close();
		}
	}

	/**
	 * Like the other setters, this works only before call(); afterwards it throws
	 * IllegalStateException.
	 */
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

	public void setUnused(int Unused) {
		if (!invoked_) {
			inUnused = Unused;
		} else {
			throw new IllegalStateException("Already invoked");
		}
	}

	/**
	 * Like every getter here, this throws IllegalStateException until call() has started.
	 */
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

	public int getDateCount() {
		if (invoked_) {
			return outDateCount;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getDate1() {
		if (invoked_) {
			return outDate1_;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	/**
	 * Returns the last group's row count, or 0 when no groups came back, since the loop never
	 * assigns it then.
	 */
	public int getRowsCount() {
		if (invoked_) {
			return outRowsCount;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int[] getRowsCountArray1() {
		if (invoked_) {
			return outRowsCountArray1_;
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

	public String[][] getClassName2() {
		if (invoked_) {
			return outClassName2_;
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

	public double[][] getBaseCost2() {
		if (invoked_) {
			return outBaseCost2_;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public double[][] getDiscount2() {
		if (invoked_) {
			return outDiscount2_;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}
}
