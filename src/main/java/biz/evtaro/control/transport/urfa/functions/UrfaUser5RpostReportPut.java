package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function input and output container
 */
public class UrfaUser5RpostReportPut {
  private UrfaManager manager;
  private boolean invoked;

  /**
   * User id
   */
  private int inUserId;
  /**
   * Session start
   */
  private int inSessionStart;
  /**
   * Card number
   */
  private String inCardNumber;
  /**
   * Used report entry count
   */
  private int inReportEntryCount;
  /**
   * Service id
   */
  private int [] inSid1;
  /**
   * Service name
   */
  private String [] inSName1;
  /**
   * Service work time
   */
  private double [] inSTime1;
  /**
   * Universal service flag
   */
  private int [] inSIsUniversalService1;
  /**
   * Basic cost
   */
  private double [] inSCost1;
  /**
   * Price
   */
  private double [] inSPrice1;
  /**
   * Warehouse position id (if warehouse is plugged) else 0
   */
  private int [] inWpId1;


  /**
   * Constructor
   * @param manager The manager
   */
  public UrfaUser5RpostReportPut(UrfaManager manager) {
    invoked = false;
    this.manager = manager;
  }

  /**
   * Function caller
   * @throws UrfaException if there are any errors
   */
  public void call() throws UrfaException {
    // The flag is set before anything is sent, so setters refuse changes even after a failed call.
    // call itself does not check the flag and can run again.
    invoked = true; // anyway
    UrfaInvocation inv = manager.startInvocation(-8234);
    try {
      inv.putInt(inUserId);
      inv.putInt(inSessionStart);
      inv.putString(inCardNumber);
      // A count of 0 is replaced by the length of inSid1. Any non-zero value is sent unchanged,
      // whatever the array lengths are. inSid1 must be set, or this throws NullPointerException.
      if (inReportEntryCount == 0) {
        inReportEntryCount = inSid1.length;
      }
      inv.putInt(inReportEntryCount);
      // inSid1 sets the number of entries. Every other array must be at least as long, or
      // ArrayIndexOutOfBoundsException stops the call part way. Each entry is written as these
      // seven fields in this fixed order.
      for (int i=0; i<inSid1.length; i++) {
        inv.putInt(inSid1[i]);
        inv.putString(inSName1[i]);
        inv.putDouble(inSTime1[i]);
        inv.putInt(inSIsUniversalService1[i]);
        inv.putDouble(inSCost1[i]);
        inv.putDouble(inSPrice1[i]);
        inv.putInt(inWpId1[i]);
      }
      
      inv.invoke();
    } finally {
      // Runs whether invoke succeeds or any put above throws.
      inv.close();
    }

    
  }

  /**
   * Setter for User id
   * @param UserId
   */
  public void setUserId(int UserId) {
    // Inputs can only be changed before call; after it, every setter throws.
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inUserId = UserId;
  }

  /**
   * Setter for Session start
   * @param SessionStart
   */
  public void setSessionStart(int SessionStart) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inSessionStart = SessionStart;
  }

  /**
   * Setter for Card number
   * @param CardNumber
   */
  public void setCardNumber(String CardNumber) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inCardNumber = CardNumber;
  }

  /**
   * Setter for Used report entry count
   * @param ReportEntryCount
   */
  public void setReportEntryCount(int ReportEntryCount) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inReportEntryCount = ReportEntryCount;
  }

  /**
   * Setter for Service id
   * @param Sid1
   */
  public void setSid1(int[] Sid1) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    // The array is kept by reference, so changes made to it before call are what gets sent.
    this.inSid1 = Sid1;
  }

  /**
   * Setter for Service name
   * @param SName1
   */
  public void setSName1(String[] SName1) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inSName1 = SName1;
  }

  /**
   * Setter for Service work time
   * @param STime1
   */
  public void setSTime1(double[] STime1) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inSTime1 = STime1;
  }

  /**
   * Setter for Universal service flag
   * @param SIsUniversalService1
   */
  public void setSIsUniversalService1(int[] SIsUniversalService1) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inSIsUniversalService1 = SIsUniversalService1;
  }

  /**
   * Setter for Basic cost
   * @param SCost1
   */
  public void setSCost1(double[] SCost1) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inSCost1 = SCost1;
  }

  /**
   * Setter for Price
   * @param SPrice1
   */
  public void setSPrice1(double[] SPrice1) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inSPrice1 = SPrice1;
  }

  /**
   * Setter for Warehouse position id (if warehouse is plugged) else 0
   * @param WpId1
   */
  public void setWpId1(int[] WpId1) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inWpId1 = WpId1;
  }

}
