package biz.evtaro.control.transport.urfa;

/**
 * Prepresents exception to indicate that error occres while invocation is in
 * progress.
 *
 */
public class UrfaInvocationException extends UrfaException {

    /**
     * Same as UrfaException.
     *
     * @param message
     */
    public UrfaInvocationException(String message) {
        // The inner exception stays null.
        super(message);
    }

    /**
     * Same as UrfaException.
     *
     * @param message
     * @param th
     */
    public UrfaInvocationException(String message, Throwable th) {
        // th can be read through getInnerException(), not through getCause().
        super(message, th);
    }
}
