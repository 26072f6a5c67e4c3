package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function input and output container
 */
public class UrfaUser5SwitchInternetOnDisconnect {
  private UrfaManager manager;
  private boolean invoked;

  /**
   * Value
   */
  private int inOn;


  /**
   * Constructor
   * @param manager The manager
   */
  public UrfaUser5SwitchInternetOnDisconnect(UrfaManager manager) {
    invoked = false;
    this.manager = manager;
  }

  /**
   * Function caller
   * @throws UrfaException if there are any errors
   */
  public void call() throws UrfaException {
    // Set before sending, so setOn refuses further changes even if the request fails.
    invoked = true; // anyway
    UrfaInvocation inv = manager.startInvocation(-16432);
    try {
      // Sent as given; it is 0 if setOn was never called.
      inv.putInt(inOn);
      
      inv.invoke();
    } finally {
      // Closes the invocation on success and on failure.
      inv.close();
    }

    
  }

  /**
   * Setter for Value
   * @param On
   */
  public void setOn(int On) {
    if (invoked) {
      throw new IllegalStateException("Already invoked");
    }

    this.inOn = On;
  }

}
