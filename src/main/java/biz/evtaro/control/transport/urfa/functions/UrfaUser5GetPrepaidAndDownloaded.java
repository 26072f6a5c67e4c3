/*
 * Sends a request with no arguments through the manager and reads the reply into nested arrays: an
 * int first, then up to 1000 flagged entries, each a string followed by three flagged lists of up
 * to 1000 (int, string, long) triples. call() must run before any getter, because every getter
 * throws IllegalStateException while invoked is false. The invocation is closed in a finally block
 * whether reading completes or throws.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetPrepaidAndDownloaded {
	private UrfaManager manager;
	/**
	 * Set at the start of call(), before the request is sent, so after a failed call the getters
	 * return whatever was filled in before the exception.
	 */
	private boolean invoked = false;
	private int outBytesInMbyte;
	/**
	 * Holds only the most recent outer flag, so after call() it reports the flag that stopped the
	 * loop, such as 0 for an early end.
	 */
	private int outUnk1;
	private String outIptrafficServiceName;
	private int outUnk2;
	/**
	 * Row i of this array and of the eight arrays below belongs to outer entry i. Rows for entries
	 * never reached stay null, and slots past the end of an inner list keep 0 or null, so callers
	 * find the end by those defaults rather than by a count.
	 */
	private int[][] outOldTclassIdArray2;
	private String[][] outOldTclassNameArray2;
	private long[][] outOldPrepaidArray2;
	private int[][] outTclassIdArray2;
	private String[][] outTclassNameArray2;
	private long[][] outPrepaidArray2;
	private int[][] outDownloadedTclassIdArray2;
	private String[][] outDownloadedTclassNameArray2;
	private long[][] outDownloadedArray2;

	public UrfaUser5GetPrepaidAndDownloaded(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		UrfaInvocation urfaInvocation = manager.startInvocation(-16423);
		try {
			urfaInvocation.invoke();
			outBytesInMbyte = urfaInvocation.getInt();
			// The nine outer arrays always get length 1000, however many entries the reply holds.
			outOldTclassIdArray2 = new int[1000][];
			outOldTclassNameArray2 = new String[1000][];
			outOldPrepaidArray2 = new long[1000][];
			outTclassIdArray2 = new int[1000][];
			outTclassNameArray2 = new String[1000][];
			outPrepaidArray2 = new long[1000][];
			outDownloadedTclassIdArray2 = new int[1000][];
			outDownloadedTclassNameArray2 = new String[1000][];
			outDownloadedArray2 = new long[1000][];
			// Each entry is preceded by a flag: 1 means an entry follows, 0 ends the list
			for (int i2 = 0; i2 < 1000; i2++) {
				outUnk1 = urfaInvocation.getInt();
				if (outUnk1==1) {
					outIptrafficServiceName = urfaInvocation.getString();
					outOldTclassIdArray2[i2] = new int[1000];
					outOldTclassNameArray2[i2] = new String[1000];
					outOldPrepaidArray2[i2] = new long[1000];
					// The three inner loops follow one pattern and share one flag field: each 1 is
					// followed by an int, a string and a long stored at slot i3, and a 0 ends that
					// list, leaving slot i3 unused. Example: flags 1, 1, 0 fill slots 0 and 1 and
					// leave slot 2 at its default.
					for (int i3 = 0; i3 < 1000; i3++) {
						outUnk2 = urfaInvocation.getInt();
						if (outUnk2==1) {
							outOldTclassIdArray2[i2][i3] = urfaInvocation.getInt();
							outOldTclassNameArray2[i2][i3] = urfaInvocation.getString();
							outOldPrepaidArray2[i2][i3] = urfaInvocation.getLong();
						}
						if (outUnk2==0) {
							break;
						}
					}
					// The reply is consumed strictly in order, so this list is read only after the
					// first list's 0 flag or its 1000th slot.
					outTclassIdArray2[i2] = new int[1000];
					outTclassNameArray2[i2] = new String[1000];
					outPrepaidArray2[i2] = new long[1000];
					for (int i3 = 0; i3 < 1000; i3++) {
						outUnk2 = urfaInvocation.getInt();
						if (outUnk2==1) {
							outTclassIdArray2[i2][i3] = urfaInvocation.getInt();
							outTclassNameArray2[i2][i3] = urfaInvocation.getString();
							outPrepaidArray2[i2][i3] = urfaInvocation.getLong();
						}
						if (outUnk2==0) {
							break;
						}
					}
					outDownloadedTclassIdArray2[i2] = new int[1000];
					outDownloadedTclassNameArray2[i2] = new String[1000];
					outDownloadedArray2[i2] = new long[1000];
					for (int i3 = 0; i3 < 1000; i3++) {
						outUnk2 = urfaInvocation.getInt();
						if (outUnk2==1) {
							outDownloadedTclassIdArray2[i2][i3] = urfaInvocation.getInt();
							outDownloadedTclassNameArray2[i2][i3] = urfaInvocation.getString();
							outDownloadedArray2[i2][i3] = urfaInvocation.getLong();
						}
						if (outUnk2==0) {
							break;
						}
					}
				}
				// A 0 flag ends the outer list, and row i2 stays null because nothing was
				// allocated for it.
				if (outUnk1==0) {
					break;
				}
			}
		} finally {
			urfaInvocation.close();
		}
	}

	/**
	 * Each getter returns the stored field or array itself, not a copy, so changes a caller makes
	 * show through later getter calls.
	 */
	public int getBytesInMbyte() {
		if (invoked) {
			return outBytesInMbyte;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public int getUnk1() {
		if (invoked) {
			return outUnk1;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public String getIptrafficServiceName() {
		if (invoked) {
			return outIptrafficServiceName;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public int getUnk2() {
		if (invoked) {
			return outUnk2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public int[][] getOldTclassIdArray2() {
		if (invoked) {
			return outOldTclassIdArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public String[][] getOldTclassNameArray2() {
		if (invoked) {
			return outOldTclassNameArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public long[][] getOldPrepaidArray2() {
		if (invoked) {
			return outOldPrepaidArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public int[][] getTclassIdArray2() {
		if (invoked) {
			return outTclassIdArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public String[][] getTclassNameArray2() {
		if (invoked) {
			return outTclassNameArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public long[][] getPrepaidArray2() {
		if (invoked) {
			return outPrepaidArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public int[][] getDownloadedTclassIdArray2() {
		if (invoked) {
			return outDownloadedTclassIdArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public String[][] getDownloadedTclassNameArray2() {
		if (invoked) {
			return outDownloadedTclassNameArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
	public long[][] getDownloadedArray2() {
		if (invoked) {
			return outDownloadedArray2;
		}
		throw new IllegalStateException("Didn't invoke");
	}
}
