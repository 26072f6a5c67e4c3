/*
 * Resolves a name to an integer with function code -16411: setName supplies the single string
 * argument before call, and getId returns the one integer in the reply afterwards.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function_type: -16411
 * 
 */
public class UrfaUser5GetGroupIdByName {

    private UrfaManager manager;
    private boolean invoked = false;
    /**
     * Stays null until setName is called; call sends whatever is stored.
     */
    private String inName;
    private int outId;

    public UrfaUser5GetGroupIdByName(UrfaManager manager) {
        this.manager = manager;
    }

    public void call() throws UrfaException {
        invoked = true;
        // The invoked flag is set before this point, so a failure during the request leaves getId
        // returning 0.
        UrfaInvocation urfaInvocation = manager.startInvocation( -16411);
        try {
            urfaInvocation.putString(inName);
            urfaInvocation.invoke();

            outId = urfaInvocation.getInt();
        } finally {
            urfaInvocation.close();
        }
    }

    public void setName( String Name) {
        if (!invoked) {
            this.inName = Name;
        } else throw new IllegalStateException("Already invoked");
    }

    public int getId() {
        if (invoked) {
            return outId;
        } else throw new IllegalStateException("Didn't invoke");
    }
}
