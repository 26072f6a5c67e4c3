/*
 * Checked exception for transaction listener failures, carrying either a message or a wrapped
 * cause.
 */
package biz.evtaro.control.handler;

public class TransactionListenerException extends Exception {
  public TransactionListenerException(String message) {
    super(message);
  }
  public TransactionListenerException(Exception exception) {
    super(exception);
  }
}
