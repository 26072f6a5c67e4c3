/*
 * Looks up one record by an integer key using function code -16430. The key set through setId is
 * the only request argument, and the reply is nine integers stored in separate fields. The setter
 * works only before call and each getter only after call has begun; otherwise each throws
 * IllegalStateException.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function_type: -16430
 * 
 */
public class UrfaUser5GetDiscountPeriodInfo {

    private UrfaManager manager;
    private boolean invoked = false;
    /**
     * Request key; it is 0 if setId is never called. It is separate from outId, which is filled
     * from the reply.
     */
    private int inId;
    private int outId;
    private int outBegin;
    private int outEnd;
    private int outPeriodicType;
    private int outNextDiscountPeriodId;
    private int outDiscountInterval;
    private int outCanonicalLen;
    private int outCustomDuration;
    private int outStaticId;

    public UrfaUser5GetDiscountPeriodInfo(UrfaManager manager) {
        this.manager = manager;
    }

    public void call() throws UrfaException {
        // Set before the request starts, so a failed call still blocks setId and leaves unread
        // fields at 0.
        invoked = true;
        UrfaInvocation urfaInvocation = manager.startInvocation( -16430);
        try {
            // The key is written before invoke so that it is part of the request.
            urfaInvocation.putInt(inId);
            urfaInvocation.invoke();

            // Nine integers follow in a fixed order. Each getInt takes the next one, so reordering
            // these lines would give values to the wrong fields.
            outId = urfaInvocation.getInt();
            outBegin = urfaInvocation.getInt();
            outEnd = urfaInvocation.getInt();
            outPeriodicType = urfaInvocation.getInt();
            outNextDiscountPeriodId = urfaInvocation.getInt();
            outDiscountInterval = urfaInvocation.getInt();
            outCanonicalLen = urfaInvocation.getInt();
            outCustomDuration = urfaInvocation.getInt();
            outStaticId = urfaInvocation.getInt();
        } finally {
            urfaInvocation.close();
        }
    }

    /**
     * setId writes the input field while getId returns the reply field; the two share no state.
     */
    public void setId( int Id) {
        if (!invoked) {
            this.inId = Id;
        } else throw new IllegalStateException("Already invoked");
    }

    public int getId() {
        if (invoked) {
            return outId;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getBegin() {
        if (invoked) {
            return outBegin;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getEnd() {
        if (invoked) {
            return outEnd;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getPeriodicType() {
        if (invoked) {
            return outPeriodicType;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getNextDiscountPeriodId() {
        if (invoked) {
            return outNextDiscountPeriodId;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getDiscountInterval() {
        if (invoked) {
            return outDiscountInterval;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getCanonicalLen() {
        if (invoked) {
            return outCanonicalLen;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getCustomDuration() {
        if (invoked) {
            return outCustomDuration;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getStaticId() {
        if (invoked) {
            return outStaticId;
        } else throw new IllegalStateException("Didn't invoke");
    }
}
