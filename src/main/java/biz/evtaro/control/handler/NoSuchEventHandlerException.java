/*
 * Checked exception reporting that no event handler matched; the no-argument form supplies a
 * default message.
 */
package biz.evtaro.control.handler;

public class NoSuchEventHandlerException extends TransactionListenerException {
  public NoSuchEventHandlerException() {
    super("No appropriate EventHandler found");
  }
  public NoSuchEventHandlerException(String message) {
    super(message);
  }
}
