package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function input and output container
 */
public class UrfaUser5TrafficReportDetail {
  private UrfaManager manager;
  private boolean invoked;

  /**
   * Limit size
   */
  private int inLimitSize;
  /**
   * Report time start
   */
  private int inTimeStart;
  /**
   * Report time end
   */
  private int inTimeEnd;
  /**
   * Timestamp
   */
  private int [] outTimestamp1;
  /**
   * Link index
   */
  private int [] outSlinkId1;
  /**
   * Link name
   */
  private String [] outSname1;
  /**
   * Account id
   */
  private int [] outAccountId1;
  /**
   * Traffic class
   */
  private int [] outTclass1;
  /**
   * Class name
   */
  private String [] outTcdName1;
  /**
   * Source address
   */
  private int [] outSaddr1;
  /**
   * Destination address
   */
  private int [] outDaddr1;
  /**
   * Packets count
   */
  private int [] outDPkt1;
  /**
   * Octets count
   */
  private int [] outDOkt1;
  /**
   * Source port
   */
  private int [] outSport1;
  /**
   * Destination port
   */
  private int [] outDport1;
  /**
   * TCP flags
   */
  private int [] outTcpFlags1;
  /**
   * Protocol
   */
  private int [] outProto1;
  /**
   * TOS
   */
  private int [] outTos1;

  private int outNf5aSize;

  /**
   * Constructor
   * @param manager The manager
   */
  public UrfaUser5TrafficReportDetail(UrfaManager manager) {
    invoked = false;
    this.manager = manager;
  }

  /**
   * Function caller
   * @throws UrfaException if there are any errors
   */
  public void call() throws UrfaException {
    // Set before sending, so setters refuse further changes even if the request fails, and getters
    // then return null arrays.
    invoked = true; // anyway
    UrfaInvocation inv = manager.startInvocation(-16433);
    try {
      // Sent in this order: limit, start, end. Fields that were never set go out as 0.
      inv.putInt(inLimitSize);
      inv.putInt(inTimeStart);
      inv.putInt(inTimeEnd);
      
      // Nothing is read until invoke returns; if it throws, the arrays stay null.
      inv.invoke();
      // One count sizes all fifteen arrays. A count of 0 gives empty arrays, and a negative value
      // throws NegativeArraySizeException.
      outNf5aSize = inv.getInt();
      outTimestamp1 = new int[outNf5aSize];
      outSlinkId1 = new int[outNf5aSize];
      outSname1 = new String[outNf5aSize];
      outAccountId1 = new int[outNf5aSize];
      outTclass1 = new int[outNf5aSize];
      outTcdName1 = new String[outNf5aSize];
      outSaddr1 = new int[outNf5aSize];
      outDaddr1 = new int[outNf5aSize];
      outDPkt1 = new int[outNf5aSize];
      outDOkt1 = new int[outNf5aSize];
      outSport1 = new int[outNf5aSize];
      outDport1 = new int[outNf5aSize];
      outTcpFlags1 = new int[outNf5aSize];
      outProto1 = new int[outNf5aSize];
      outTos1 = new int[outNf5aSize];
      // Each record is fifteen fields read in this fixed order; moving or dropping one read shifts
      // every later value.
      for (int i=0; i<outNf5aSize; i++) {
        outTimestamp1[i] = inv.getInt();
        outSlinkId1[i] = inv.getInt();
        outSname1[i] = inv.getString();
        outAccountId1[i] = inv.getInt();
        outTclass1[i] = inv.getInt();
        outTcdName1[i] = inv.getString();
        // Addresses arrive as signed ints, so one with the top bit set comes out negative:
        // 0xC0A80001 reads as -1062731775, and Integer.toUnsignedLong gives 3232235521.
        outSaddr1[i] = inv.getInt();
        outDaddr1[i] = inv.getInt();
        outDPkt1[i] = inv.getInt();
        // getInt yields a signed int, so counts above 2147483647 cannot be held here and show as
        // negative.
        outDOkt1[i] = inv.getInt();
        outSport1[i] = inv.getInt();
        outDport1[i] = inv.getInt();
        outTcpFlags1[i] = inv.getInt();
        outProto1[i] = inv.getInt();
        outTos1[i] = inv.getInt();
      }

    } finally {
      // Closes the invocation whether the reads finish or throw part way.
      inv.close();
    }

    
  }

  /**
   * Setter for Limit size
   * @param LimitSize
   */
  public void setLimitSize(int LimitSize) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    // Sent unchanged; this code places no bound on it.
    this.inLimitSize = LimitSize;
  }

  /**
   * Setter for Report time start
   * @param TimeStart
   */
  public void setTimeStart(int TimeStart) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inTimeStart = TimeStart;
  }

  /**
   * Setter for Report time end
   * @param TimeEnd
   */
  public void setTimeEnd(int TimeEnd) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inTimeEnd = TimeEnd;
  }

  /**
   * Equals the length of every output array after a successful call.
   */
  public int getNf5aSize() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outNf5aSize;
  }

  /**
   * Getter for Timestamp
   */
  public int[] getTimestamp1() {
    // Getters return the stored arrays themselves, not copies.
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outTimestamp1;
  }

  /**
   * Getter for Link index
   */
  public int[] getSlinkId1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outSlinkId1;
  }

  /**
   * Getter for Link name
   */
  public String[] getSname1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outSname1;
  }

  /**
   * Getter for Account id
   */
  public int[] getAccountId1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outAccountId1;
  }

  /**
   * Getter for Traffic class
   */
  public int[] getTclass1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outTclass1;
  }

  /**
   * Getter for Class name
   */
  public String[] getTcdName1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outTcdName1;
  }

  /**
   * Getter for Source address
   */
  public int[] getSaddr1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outSaddr1;
  }

  /**
   * Getter for Destination address
   */
  public int[] getDaddr1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDaddr1;
  }

  /**
   * Getter for Packets count
   */
  public int[] getDPkt1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDPkt1;
  }

  /**
   * Getter for Octets count
   */
  public int[] getDOkt1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDOkt1;
  }

  /**
   * Getter for Source port
   */
  public int[] getSport1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outSport1;
  }

  /**
   * Getter for Destination port
   */
  public int[] getDport1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDport1;
  }

  /**
   * Getter for TCP flags
   */
  public int[] getTcpFlags1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outTcpFlags1;
  }

  /**
   * Getter for Protocol
   */
  public int[] getProto1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outProto1;
  }

  /**
   * Getter for TOS
   */
  public int[] getTos1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outTos1;
  }

}
