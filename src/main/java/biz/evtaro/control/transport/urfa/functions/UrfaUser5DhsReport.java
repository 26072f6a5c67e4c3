/*
 * Requests a report for a time range through UrfaManager using function code -16407, then unpacks
 * the reply into column arrays. A caller sets the start and end values, runs call, then reads
 * results through the getters. The invoked flag splits the object into two phases: before call the
 * setters work and the getters throw, and after call the reverse holds. The reply is a counted
 * list of records, and each record carries its own counted nested list. The one-dimensional arrays
 * are indexed by record, and the two-dimensional arrays by record and then by nested entry.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function_type: -16407
 * 
 */
public class UrfaUser5DhsReport {

    /**
     * Supplies the invocation for each call; it is set once by the constructor and never replaced.
     */
    private UrfaManager manager;
    /**
     * Flips to true at the start of call and never back, which locks the setters and unlocks the
     * getters.
     */
    private boolean invoked = false;
    /**
     * Sent as the first request argument, followed by inTimeEnd; each stays 0 if its setter is
     * never called.
     */
    private int inTimeStart;
    private int inTimeEnd;
    /**
     * Record count, read first from the reply. Every one-dimensional result array has this length,
     * and so does the outer dimension of every two-dimensional one.
     */
    private int outDhsLogSize;
    /**
     * Parallel arrays: index i in each of them describes the same record i, in the order it was
     * read.
     */
    private int[] outId1;
    private int[] outAccountId1;
    private int[] outSlinkId1;
    private int[] outRecvDate1;
    private int[] outLastUpdateDate1;
    private int[] outFramedIp1;
    private int[] outNasPort1;
    private String[] outAcctSessionId1;
    private int[] outNasPortType1;
    private String[] outUname1;
    private int[] outServiceType1;
    private int[] outFramedProtocol1;
    private int[] outNasIp1;
    private String[] outNasId1;
    private int[] outAcctStatusType1;
    private long[] outAcctInpPack1;
    private long[] outAcctInpOct1;
    private long[] outAcctOutPack1;
    private long[] outAcctOutOct1;
    private long[] outAcctSessTime1;
    /**
     * Overwritten for each record, so after call it holds only the nested count of the last
     * record, or 0 when the reply had no records.
     */
    private int outDhsSessionsDetailSize;
    /**
     * Per-record nested counts; entry i equals the row length at index i of each two-dimensional
     * array.
     */
    private int[] outDhsSessionsDetailSizeArray1;
    /**
     * Jagged arrays whose row i has as many entries as record i's nested list, possibly zero.
     */
    private int[][] outTrangeId2;
    private int[][] outAccountId2;
    private long[][] outDuration2;
    private double[][] outBaseCost2;
    private double[][] outSumCost2;

    public UrfaUser5DhsReport(UrfaManager manager) {
        this.manager = manager;
    }

    /**
     * Sends the two time values, waits for the reply and decodes it field by field into the result
     * arrays. Each get call takes the next value from the invocation, so the reads must keep
     * exactly this order and type sequence. Swapping two lines would shift every later value.
     */
    public void call() throws UrfaException {
        // This is set before anything can fail. If the request throws, the setters still refuse
        // input and the getters return whatever was filled, possibly null arrays.
        invoked = true;
        UrfaInvocation urfaInvocation = manager.startInvocation( -16407);
        try {
            // Arguments are written in this fixed order, start then end, before invoke.
            urfaInvocation.putInt(inTimeStart);
            urfaInvocation.putInt(inTimeEnd);
            urfaInvocation.invoke();

            // A negative count makes the allocations below throw NegativeArraySizeException; the
            // finally block still closes the invocation.
            outDhsLogSize = urfaInvocation.getInt();
            outId1 = new int[outDhsLogSize];
            outAccountId1 = new int[outDhsLogSize];
            outSlinkId1 = new int[outDhsLogSize];
            outRecvDate1 = new int[outDhsLogSize];
            outLastUpdateDate1 = new int[outDhsLogSize];
            outFramedIp1 = new int[outDhsLogSize];
            outNasPort1 = new int[outDhsLogSize];
            outAcctSessionId1 = new String[outDhsLogSize];
            outNasPortType1 = new int[outDhsLogSize];
            outUname1 = new String[outDhsLogSize];
            outServiceType1 = new int[outDhsLogSize];
            outFramedProtocol1 = new int[outDhsLogSize];
            outNasIp1 = new int[outDhsLogSize];
            outNasId1 = new String[outDhsLogSize];
            outAcctStatusType1 = new int[outDhsLogSize];
            outAcctInpPack1 = new long[outDhsLogSize];
            outAcctInpOct1 = new long[outDhsLogSize];
            outAcctOutPack1 = new long[outDhsLogSize];
            outAcctOutOct1 = new long[outDhsLogSize];
            outAcctSessTime1 = new long[outDhsLogSize];
            outDhsSessionsDetailSizeArray1 = new int[outDhsLogSize];
            // Only the outer dimension is allocated here; each row is created inside the loop once
            // its own length has been read.
            outTrangeId2 = new int[outDhsLogSize][];
            outAccountId2 = new int[outDhsLogSize][];
            outDuration2 = new long[outDhsLogSize][];
            outBaseCost2 = new double[outDhsLogSize][];
            outSumCost2 = new double[outDhsLogSize][];
            // Each pass reads one record: twenty fixed values, then its nested count, then that
            // many nested entries, before the next record starts.
            for (int i = 0; i < outDhsLogSize; i++) {
                outId1[i] = urfaInvocation.getInt();
                outAccountId1[i] = urfaInvocation.getInt();
                outSlinkId1[i] = urfaInvocation.getInt();
                outRecvDate1[i] = urfaInvocation.getInt();
                outLastUpdateDate1[i] = urfaInvocation.getInt();
                outFramedIp1[i] = urfaInvocation.getInt();
                outNasPort1[i] = urfaInvocation.getInt();
                // Strings appear mid-record, between integer fields, so the read type at each
                // position matters as much as the order.
                outAcctSessionId1[i] = urfaInvocation.getString();
                outNasPortType1[i] = urfaInvocation.getInt();
                outUname1[i] = urfaInvocation.getString();
                outServiceType1[i] = urfaInvocation.getInt();
                outFramedProtocol1[i] = urfaInvocation.getInt();
                outNasIp1[i] = urfaInvocation.getInt();
                outNasId1[i] = urfaInvocation.getString();
                outAcctStatusType1[i] = urfaInvocation.getInt();
                outAcctInpPack1[i] = urfaInvocation.getLong();
                outAcctInpOct1[i] = urfaInvocation.getLong();
                outAcctOutPack1[i] = urfaInvocation.getLong();
                outAcctOutOct1[i] = urfaInvocation.getLong();
                outAcctSessTime1[i] = urfaInvocation.getLong();
                // Example: with nested counts 2, 0 and 5 for three records, the per-record array
                // becomes {2, 0, 5}. This field ends at 5, and row 1 of each two-dimensional array
                // is empty.
                outDhsSessionsDetailSize = urfaInvocation.getInt();
                outDhsSessionsDetailSizeArray1[i] = outDhsSessionsDetailSize;
                outTrangeId2[i] = new int[outDhsSessionsDetailSize];
                outAccountId2[i] = new int[outDhsSessionsDetailSize];
                outDuration2[i] = new long[outDhsSessionsDetailSize];
                outBaseCost2[i] = new double[outDhsSessionsDetailSize];
                outSumCost2[i] = new double[outDhsSessionsDetailSize];
                // Each nested entry is five values in this order: two int, one long, two double.
                for (int j = 0; j < outDhsSessionsDetailSize; j++) {
                    outTrangeId2[i][j] = urfaInvocation.getInt();
                    outAccountId2[i][j] = urfaInvocation.getInt();
                    outDuration2[i][j] = urfaInvocation.getLong();
                    outBaseCost2[i][j] = urfaInvocation.getDouble();
                    outSumCost2[i][j] = urfaInvocation.getDouble();
                }
            }
        } finally {
            // Runs on success and on any exception from the puts, invoke or reads, so each call
            // closes its invocation once.
            urfaInvocation.close();
        }
    }

    /**
     * Accepted only before call. Afterwards it throws IllegalStateException, so inputs cannot
     * change once the request has been started.
     */
    public void setTimeStart( int TimeStart) {
        if (!invoked) {
            this.inTimeStart = TimeStart;
        } else throw new IllegalStateException("Already invoked");
    }

    public void setTimeEnd( int TimeEnd) {
        if (!invoked) {
            this.inTimeEnd = TimeEnd;
        } else throw new IllegalStateException("Already invoked");
    }

    /**
     * Each getter throws IllegalStateException until call has started, then returns the stored
     * value.
     */
    public int getDhsLogSize() {
        if (invoked) {
            return outDhsLogSize;
        } else throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Returns the array held by this object rather than a copy, so changes made by the caller are
     * seen by later getter calls.
     */
    public int[] getId1() {
        if (invoked) {
            return outId1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getAccountId1() {
        if (invoked) {
            return outAccountId1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getSlinkId1() {
        if (invoked) {
            return outSlinkId1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getRecvDate1() {
        if (invoked) {
            return outRecvDate1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getLastUpdateDate1() {
        if (invoked) {
            return outLastUpdateDate1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getFramedIp1() {
        if (invoked) {
            return outFramedIp1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getNasPort1() {
        if (invoked) {
            return outNasPort1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String[] getAcctSessionId1() {
        if (invoked) {
            return outAcctSessionId1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getNasPortType1() {
        if (invoked) {
            return outNasPortType1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String[] getUname1() {
        if (invoked) {
            return outUname1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getServiceType1() {
        if (invoked) {
            return outServiceType1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getFramedProtocol1() {
        if (invoked) {
            return outFramedProtocol1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getNasIp1() {
        if (invoked) {
            return outNasIp1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String[] getNasId1() {
        if (invoked) {
            return outNasId1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getAcctStatusType1() {
        if (invoked) {
            return outAcctStatusType1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public long[] getAcctInpPack1() {
        if (invoked) {
            return outAcctInpPack1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public long[] getAcctInpOct1() {
        if (invoked) {
            return outAcctInpOct1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public long[] getAcctOutPack1() {
        if (invoked) {
            return outAcctOutPack1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public long[] getAcctOutOct1() {
        if (invoked) {
            return outAcctOutOct1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public long[] getAcctSessTime1() {
        if (invoked) {
            return outAcctSessTime1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Reports only the last record's nested count; getDhsSessionsDetailSizeArray1 gives the count
     * for every record.
     */
    public int getDhsSessionsDetailSize() {
        if (invoked) {
            return outDhsSessionsDetailSize;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getDhsSessionsDetailSizeArray1() {
        if (invoked) {
            return outDhsSessionsDetailSizeArray1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Row i here and in the other two-dimensional getters belongs to record i of the
     * one-dimensional arrays.
     */
    public int[][] getTrangeId2() {
        if (invoked) {
            return outTrangeId2;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[][] getAccountId2() {
        if (invoked) {
            return outAccountId2;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public long[][] getDuration2() {
        if (invoked) {
            return outDuration2;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public double[][] getBaseCost2() {
        if (invoked) {
            return outBaseCost2;
        } else throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Uses the same record and entry indexing as getBaseCost2; the two costs are read back to back
     * for every nested entry.
     */
    public double[][] getSumCost2() {
        if (invoked) {
            return outSumCost2;
        } else throw new IllegalStateException("Didn't invoke");
    }
}
