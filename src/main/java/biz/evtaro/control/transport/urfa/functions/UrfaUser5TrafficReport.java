/*
 * Fetches a traffic summary for a time range through an invocation started on the manager and
 * stores the reply in parallel arrays, one entry per row. The call writes the start and end times,
 * invokes, then reads an int, a double and a row count, followed by that many rows of class id,
 * class name, byte count, base cost, discount and discount with tax. The end time defaults to the
 * moment of construction, in whole seconds. Setters work only before call(), and getters only
 * after it.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function input and output container
 */
public class UrfaUser5TrafficReport {
  private UrfaManager manager;
  /**
   * Single-use flag: set when call() starts, it blocks the setters and enables the getters.
   */
  private boolean invoked;

  /**
   * Report time start
   */
  private int inTimeStart;
  /**
   * Report time end
   */
  private int inTimeEnd = (int)(System.currentTimeMillis()/1000);
  /**
   * Traffic class
   */
  private int [] outTclass1;
  /**
   * Class name
   */
  private String [] outTclassName1;
  /**
   * Transfered bytes
   */
  private long [] outBytes1;
  /**
   * Base cost
   */
  private double [] outBaseCost1;
  /**
   * Discount
   */
  private double [] outDiscount1;
  /**
   * Discount with tax
   */
  private double [] outDiscountWithTax1;

  /**
   * First value of the reply. It is read so that the later reads line up, and it is otherwise only
   * exposed by getUnused.
   */
  private int outUnused;
  /**
   * Returned exactly as received. Nothing here applies it to the outBytes1 values.
   */
  private double outBytesInKbyte;
  /**
   * Sizes all six row arrays, so index i refers to the same row across them. Zero gives empty
   * arrays.
   */
  private int outRowsCount;

  /**
   * Constructor
   * @param manager The manager
   */
  public UrfaUser5TrafficReport(UrfaManager manager) {
    invoked = false;
    this.manager = manager;
  }

  /**
   * Function caller
   * @throws UrfaException if there are any errors
   */
  public void call() throws UrfaException {
    // Set before any I/O, so even a failed call locks the setters.
    invoked = true; // anyway
    UrfaInvocation inv = manager.startInvocation(-16393);
    try {
      inv.putInt(inTimeStart);
      // Unless setTimeEnd was called, this is the construction time: currentTimeMillis divided by
      // 1000 and cast to int, e.g. 5250 ms becomes 5.
      inv.putInt(inTimeEnd);
      
      inv.invoke();
      // These three header reads must come before the rows and in this order, because each read
      // consumes the next reply value.
      outUnused = inv.getInt();
      outBytesInKbyte = inv.getDouble();
      outRowsCount = inv.getInt();
      outTclass1 = new int[outRowsCount];
      outTclassName1 = new String[outRowsCount];
      outBytes1 = new long[outRowsCount];
      outBaseCost1 = new double[outRowsCount];
      outDiscount1 = new double[outRowsCount];
      outDiscountWithTax1 = new double[outRowsCount];
      for (int i=0; i<outRowsCount; i++) {
        outTclass1[i] = inv.getInt();
        outTclassName1[i] = inv.getString();
        // Byte counts are read as long, unlike the int fields around them.
        outBytes1[i] = inv.getLong();
        outBaseCost1[i] = inv.getDouble();
        outDiscount1[i] = inv.getDouble();
        outDiscountWithTax1[i] = inv.getDouble();
      }

    } finally {
      // The invocation is closed whether the reads succeed or throw.
      inv.close();
    }

    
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

    // Replaces the construction-time default. It must be called before call().
    this.inTimeEnd = TimeEnd;
  }

  public int getUnused() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outUnused;
  }

  public double getBytesInKbyte() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outBytesInKbyte;
  }

  public int getRowsCount() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outRowsCount;
  }

  /**
   * Getter for Traffic class
   */
  public int[] getTclass1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    // Returns the internal array itself, so changes made by the caller alter what later getters
    // return.
    return outTclass1;
  }

  /**
   * Getter for Class name
   */
  public String[] getTclassName1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outTclassName1;
  }

  /**
   * Getter for Transfered bytes
   */
  public long[] getBytes1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outBytes1;
  }

  /**
   * Getter for Base cost
   */
  public double[] getBaseCost1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outBaseCost1;
  }

  /**
   * Getter for Discount
   */
  public double[] getDiscount1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDiscount1;
  }

  /**
   * Getter for Discount with tax
   */
  public double[] getDiscountWithTax1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDiscountWithTax1;
  }

}
