/*
 * Runs a report over a time range through an invocation started on the manager and unpacks a
 * nested reply into jagged arrays indexed [group][row]. The call writes the start and end times,
 * invokes, then reads a group count and, for each group, a row count followed by that many rows of
 * account id, discount date, discount, discount with tax, service name, service type and comment.
 * Each instance is single-use: setters work only before call(), and getters work only after it.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function input and output container
 */
public class UrfaUser5ServiceReport {
  private UrfaManager manager;
  /**
   * Single-use flag: call() sets it first, after which setters throw and getters are allowed.
   */
  private boolean invoked;

  /**
   * Report time start
   */
  private int inTimeStart;
  /**
   * Report time end
   */
  private int inTimeEnd;
  /**
   * Account id
   */
  private int [][] outAccountId2;
  /**
   * Discount date
   */
  private int [][] outDiscountDate2;
  /**
   * Discount value
   */
  private double [][] outDiscount2;
  /**
   * Discount value with tax
   */
  private double [][] outDiscountWithTax2;
  /**
   * Significant service change description
   */
  private String [][] outServiceName2;
  /**
   * Service type
   */
  private int [][] outServiceType2;
  /**
   * Description
   */
  private String [][] outComment2;

  /**
   * Number of groups in the reply, which is also the outer length of every output array.
   */
  private int outAidsSize;
  /**
   * Overwritten on each group, so after call() it holds only the last group's row count, or 0 when
   * there were no groups.
   */
  private int outAsrSize;
  /**
   * Row count of each group, kept so callers can see every group's size and not just the last one.
   */
  private int [] outAsrSizeArray1;

  /**
   * Constructor
   * @param manager The manager
   */
  public UrfaUser5ServiceReport(UrfaManager manager) {
    invoked = false;
    this.manager = manager;
  }

  /**
   * Function caller
   * @throws UrfaException if there are any errors
   */
  public void call() throws UrfaException {
    // Set before any I/O, so a failing startInvocation or invoke still locks the setters, and the
    // getters then return whatever was filled in, possibly null arrays.
    invoked = true; // anyway
    UrfaInvocation inv = manager.startInvocation(-16401);
    try {
      // Inputs are written in a fixed order (start, then end), and the reads after invoke follow
      // the same fixed sequence; changing either order shifts every later value.
      inv.putInt(inTimeStart);
      inv.putInt(inTimeEnd);
      
      inv.invoke();
      outAidsSize = inv.getInt();
      // All seven outer arrays share the group count, so index i refers to the same group in each.
      // A count of 0 gives empty arrays, and a negative count throws NegativeArraySizeException.
      outAsrSizeArray1 = new int[outAidsSize];
      outAccountId2 = new int[outAidsSize][];
      outDiscountDate2 = new int[outAidsSize][];
      outDiscount2 = new double[outAidsSize][];
      outDiscountWithTax2 = new double[outAidsSize][];
      outServiceName2 = new String[outAidsSize][];
      outServiceType2 = new int[outAidsSize][];
      outComment2 = new String[outAidsSize][];
      for (int i=0; i<outAidsSize; i++) {
        // Each group is prefixed by its own row count. For example, counts 2 then 3 give inner
        // arrays of length 2 at [0] and 3 at [1], and outAsrSize ends at 3.
        outAsrSize = inv.getInt();
        outAsrSizeArray1[i] = outAsrSize;
        outAccountId2[i] = new int[outAsrSize];
        outDiscountDate2[i] = new int[outAsrSize];
        outDiscount2[i] = new double[outAsrSize];
        outDiscountWithTax2[i] = new double[outAsrSize];
        outServiceName2[i] = new String[outAsrSize];
        outServiceType2[i] = new int[outAsrSize];
        outComment2[i] = new String[outAsrSize];
        for (int j=0; j<outAsrSize; j++) {
          // The seven reads per row must stay in this order, because each read consumes the next
          // value of the reply.
          outAccountId2[i][j] = inv.getInt();
          outDiscountDate2[i][j] = inv.getInt();
          outDiscount2[i][j] = inv.getDouble();
          outDiscountWithTax2[i][j] = inv.getDouble();
          outServiceName2[i][j] = inv.getString();
          outServiceType2[i][j] = inv.getInt();
          outComment2[i][j] = inv.getString();
        }
      }

    } finally {
      // Runs even when a read or invoke throws, so the invocation is always closed.
      inv.close();
    }

    
  }

  /**
   * Setter for Report time start
   * @param TimeStart
   */
  public void setTimeStart(int TimeStart) {
    // Inputs are frozen once call() has started, since they have already been sent or the attempt
    // has already been made.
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

  public int getAidsSize() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outAidsSize;
  }

  public int getAsrSize() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    // Only the last group's count. Use getAsrSizeArray1 to get every group's count.
    return outAsrSize;
  }

  public int[] getAsrSizeArray1() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outAsrSizeArray1;
  }

  /**
   * Getter for Account id
   */
  public int[][] getAccountId2() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    // Returns the stored array itself, not a copy, so changes made by the caller show up in later
    // getter calls.
    return outAccountId2;
  }

  /**
   * Getter for Discount date
   */
  public int[][] getDiscountDate2() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDiscountDate2;
  }

  /**
   * Getter for Discount value
   */
  public double[][] getDiscount2() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDiscount2;
  }

  /**
   * Getter for Discount value with tax
   */
  public double[][] getDiscountWithTax2() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outDiscountWithTax2;
  }

  /**
   * Getter for Significant service change description
   */
  public String[][] getServiceName2() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outServiceName2;
  }

  /**
   * Getter for Service type
   */
  public int[][] getServiceType2() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outServiceType2;
  }

  /**
   * Getter for Description
   */
  public String[][] getComment2() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outComment2;
  }

}
