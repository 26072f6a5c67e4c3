package biz.evtaro.control.transport.urfa;

import java.net.Inet4Address;
import java.util.Date;

/**
 * Class to represent one invocation of a function. Use UrfaManager to create
 * and destroy new UrfaInvocation object.
 *
 */
public interface UrfaInvocation {

    /**
     * Indicates initial state of UrfaInvocation object. In this stage no actual
     * invocation were done.
     */
    public static final int NOT_INVOKED = 0;
    /**
     * Indicates the state of UrfaInvocation object where call to a server was
     * done. Object may be in this state many times after PutXXX and GetXXX
     * calls.
     */
    public static final int INVOKED = 1;
    /**
     * Indicates the final stage of Invocation. After calling close method
     * Invocation can neither be used in PutXXX- nor in GetXXX-mehodss.
     */
    public static final int CLOSED = 2;

    /**
     * Current Invocation status.
     *
     * @return One of NOT_INVOKED, INVOKED, CLOSED constants.
     */
    public int getState();

    /**
     * Sends UrfaInvocation data to remote machine. This method will not
     * invalidate UrfaInvocation object thus Get- and PutXXX-methods may be
     * called using transparent data exchange.
     *
     * @throws UrfaInvocationException if error occurs.
     */
    public void invoke() throws UrfaInvocationException;

    /**
     * Sends UrfaInvocation data to remote machine and then invalidated this
     * object. The object after this becomes unusable.
     *
     * @throws UrfaInvocationException if error occurs.
     */
    public void close() throws UrfaInvocationException;
    // Type Primitives
    /**
     * Method retrieve Boolean data from local buffer.
     *
     * @return Boolean value in local buffer.
     * @throws UrfaInvocationException If there are no unread data in local
     * buffer.
     */
    public boolean getBoolean() throws UrfaInvocationException;

    /**
     * Put Boolean to local buffer. This method could be used as many times as
     * function signature allows.
     *
     * @param value Boolean data.
     * @throws UrfaInvocationException If more data were put to local buffer
     * than function signature allows.
     */
    public void putBoolean(boolean value) throws UrfaInvocationException;

    /**
     * Method retrieve Int data from local buffer.
     *
     * @return Int value in local buffer.
     * @throws UrfaInvocationException If there are no unread data in local
     * buffer.
     */
    public int getInt() throws UrfaInvocationException;

    /**
     * Put Int to local buffer. This method could be used as many times as
     * function signature allows.
     *
     * @param value Int data.
     * @throws UrfaInvocationException If more data were put to local buffer
     * than function signature allows.
     */
    public void putInt(int value) throws UrfaInvocationException;

    /**
     * Method retrieve Long data from local buffer.
     *
     * @return Long value in local buffer.
     * @throws UrfaInvocationException If there are no unread data in local
     * buffer.
     */
    public long getLong() throws UrfaInvocationException;

    /**
     * Put Long to local buffer. This method could be used as many times as
     * function signature allows.
     *
     * @param value Long data.
     * @throws UrfaInvocationException If more data were put to local buffer
     * than function signature allows.
     */
    public void putLong(long value) throws UrfaInvocationException;

    /**
     * Method retrieve Double data from local buffer.
     *
     * @return Double value in local buffer.
     * @throws UrfaInvocationException If there are no unread data in local
     * buffer.
     */
    public double getDouble() throws UrfaInvocationException;

    /**
     * Put Double to local buffer. This method could be used as many times as
     * function signature allows.
     *
     * @param value Double data.
     * @throws UrfaInvocationException If more data were put to local buffer
     * than function signature allows.
     */
    public void putDouble(double value) throws UrfaInvocationException;

    // Type Hybrids
    /**
     * Method retrieve String data from local buffer.
     *
     * @return String value in local buffer.
     * @throws UrfaInvocationException If there are no unread data in local
     * buffer.
     */
    public String getString() throws UrfaInvocationException;

    /**
     * Put String to local buffer. This method could be used as many times as
     * function signature allows.
     *
     * @param value String data.
     * @throws UrfaInvocationException If more data were put to local buffer
     * than function signature allows.
     */
    public void putString(String value) throws UrfaInvocationException;

    /**
     * Method retrieve Date data from local buffer.
     *
     * @return Date value in local buffer.
     * @throws UrfaInvocationException If there are no unread data in local
     * buffer.
     */
    public Date getDate() throws UrfaInvocationException;

    /**
     * Put Date to local buffer. This method could be used as many times as
     * function signature allows.
     *
     * @param value Date data.
     * @throws UrfaInvocationException If more data were put to local buffer
     * than function signature allows.
     */
    public void putDate(Date value) throws UrfaInvocationException;

    /**
     * Method retrieve Ip4 data from local buffer.
     *
     * @return Ip4 value in local buffer.
     * @throws UrfaInvocationException If there are no unread data in local
     * buffer.
     */
    public Inet4Address getIp4() throws UrfaInvocationException;

    /**
     * Put Ip4 to local buffer. This method could be used as many times as
     * function signature allows.
     *
     * @param value Ip4 data.
     * @throws UrfaInvocationException If more data were put to local buffer
     * than function signature allows.
     */
    public void putIp4(Inet4Address value) throws UrfaInvocationException;
}
