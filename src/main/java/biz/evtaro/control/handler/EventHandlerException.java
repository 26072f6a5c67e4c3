/*
 * Unchecked exception for event handler failures, built from a message, a cause, or both.
 */
package biz.evtaro.control.handler;

public class EventHandlerException extends RuntimeException {
  public EventHandlerException(String message) {
    super(message);
  }
  public EventHandlerException(Exception exception) {
    super(exception);
  }
  public EventHandlerException(String message, Exception exception) {
    super(message, exception);
  }
}
