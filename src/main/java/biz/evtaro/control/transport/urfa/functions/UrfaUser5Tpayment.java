package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function input and output container
 */
public class UrfaUser5Tpayment {
  private UrfaManager manager;
  private boolean invoked;

  /**
   * Payment exists
   */
  private int outIsExist;
  /**
   * First payment time
   */
  private int outFirstPaymentTime;
  /**
   * Last payment date
   */
  private int outLastPaymentDate;
  /**
   * Time to burn
   */
  private int outTime2burn;
  /**
   * Payment value
   */
  private double outPaymentValue;
  /**
   * Already discounted
   */
  private double outAlreadyDiscounted;


  /**
   * Constructor
   * @param manager The manager
   */
  public UrfaUser5Tpayment(UrfaManager manager) {
    invoked = false;
    this.manager = manager;
  }

  /**
   * Function caller
   * @throws UrfaException if there are any errors
   */
  public void call() throws UrfaException {
    // Set before sending, so after a failed call the getters return defaults instead of throwing.
    invoked = true; // anyway
    UrfaInvocation inv = manager.startInvocation(-16425);
    try {
      
      // This function sends no arguments.
      inv.invoke();
      // Only a non-zero flag is followed by the five payment fields. With 0 they are not read and
      // keep their default of 0.
      outIsExist = inv.getInt();
      if (outIsExist != 0) {
        outFirstPaymentTime = inv.getInt();
        outLastPaymentDate = inv.getInt();
        outTime2burn = inv.getInt();
        // Read as doubles, unlike the three int fields before them.
        outPaymentValue = inv.getDouble();
        outAlreadyDiscounted = inv.getDouble();
      }

    } finally {
      inv.close();
    }

    
  }

  /**
   * Getter for Payment exists
   */
  public int getIsExist() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outIsExist;
  }

  /**
   * Getter for First payment time
   */
  public int getFirstPaymentTime() {
    // Meaningful only when getIsExist() is non-zero; otherwise the 0 here means no payment, not a
    // time of 0.
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outFirstPaymentTime;
  }

  /**
   * Getter for Last payment date
   */
  public int getLastPaymentDate() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outLastPaymentDate;
  }

  /**
   * Getter for Time to burn
   */
  public int getTime2burn() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outTime2burn;
  }

  /**
   * Getter for Payment value
   */
  public double getPaymentValue() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outPaymentValue;
  }

  /**
   * Getter for Already discounted
   */
  public double getAlreadyDiscounted() {
    if (!invoked) {
      throw new IllegalStateException("Didn't invoke");
    }

    return outAlreadyDiscounted;
  }

}
