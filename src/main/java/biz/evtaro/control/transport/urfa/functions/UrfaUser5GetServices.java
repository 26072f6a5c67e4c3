/*
 * Sends a request with no arguments and reads a count followed by that many records of eight
 * values each: three ints, three strings and two doubles. The values are stored in eight parallel
 * arrays, where index i of every array belongs to record i. The arrays grow on demand through
 * resizeOutArrays() while records are read. Getters throw IllegalStateException until call() has
 * run, and the invocation is closed in a finally block.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

import java.util.Arrays;

public class UrfaUser5GetServices {
	private UrfaManager manager;
	private boolean invoked = false;
	private int outLinksSize;
	private int[] outId1;
	private int[] outServiceId1;
	private int[] outServiceType1;
	private String[] outServiceName1;
	private String[] outTariffName1;
	private String[] outDiscountPeriod1;
	private double[] outCost1;
	private double[] outDiscountedInCurrPeriod1;

	public UrfaUser5GetServices(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16419);
		try {
			urfaInvocation.invoke();
			outLinksSize = urfaInvocation.getInt();
			// The arrays start empty, so a count of 0 or less leaves all eight empty and the loop
			// never runs.
			outId1 = new int[0];
			outServiceId1 = new int[0];
			outServiceType1 = new int[0];
			outServiceName1 = new String[0];
			outTariffName1 = new String[0];
			outDiscountPeriod1 = new String[0];
			outCost1 = new double[0];
			outDiscountedInCurrPeriod1 = new double[0];
			for (int i1 = 0; i1<outLinksSize; i1++) {
				// Capacity grows only when the write index reaches the current length: first to 1,
				// then doubled, or straight to the full count once the index is past half of it.
				// For a count of 5, the length goes 0→1 at i1=0, 1→2 at i1=1 and 2→4 at i1=2, then
				// jumps to 5 at i1=4 because 4 > 2. The arrays therefore never exceed the count
				// and end at exactly its length.
				if (i1 == outId1.length) {
					resizeOutArrays(i1 == 0 ? 1 : (i1 > outLinksSize / 2 ? outLinksSize : i1 * 2));
				}
				outId1[i1] = urfaInvocation.getInt();
				outServiceId1[i1] = urfaInvocation.getInt();
				outServiceType1[i1] = urfaInvocation.getInt();
				outServiceName1[i1] = urfaInvocation.getString();
				outTariffName1[i1] = urfaInvocation.getString();
				outDiscountPeriod1[i1] = urfaInvocation.getString();
				outCost1[i1] = urfaInvocation.getDouble();
				outDiscountedInCurrPeriod1[i1] = urfaInvocation.getDouble();
			}
		} finally {
			urfaInvocation.close();
		}
	}

	/**
	 * Arrays.copyOf keeps existing values and pads new slots with 0 or null. All eight arrays are
	 * resized together, so they always share one length.
	 */
	private void resizeOutArrays(int length) {
		outId1 = Arrays.copyOf(outId1, length);
		outServiceId1 = Arrays.copyOf(outServiceId1, length);
		outServiceType1 = Arrays.copyOf(outServiceType1, length);
		outServiceName1 = Arrays.copyOf(outServiceName1, length);
		outTariffName1 = Arrays.copyOf(outTariffName1, length);
		outDiscountPeriod1 = Arrays.copyOf(outDiscountPeriod1, length);
		outCost1 = Arrays.copyOf(outCost1, length);
		outDiscountedInCurrPeriod1 = Arrays.copyOf(outDiscountedInCurrPeriod1, length);
	}

	public int getLinksSize() {
		if (invoked) {
			return outLinksSize;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	/**
	 * The array getters return the stored arrays themselves. After a completed call, their length
	 * equals getLinksSize() when that count is positive.
	 */
	public int[] getId1() {
		if (invoked) {
			return outId1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public int[] getServiceId1() {
		if (invoked) {
			return outServiceId1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public int[] getServiceType1() {
		if (invoked) {
			return outServiceType1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public String[] getServiceName1() {
		if (invoked) {
			return outServiceName1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public String[] getTariffName1() {
		if (invoked) {
			return outTariffName1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public String[] getDiscountPeriod1() {
		if (invoked) {
			return outDiscountPeriod1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public double[] getCost1() {
		if (invoked) {
			return outCost1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public double[] getDiscountedInCurrPeriod1() {
		if (invoked) {
			return outDiscountedInCurrPeriod1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
}
