/*
 * Fetches a counted list of entries with function code -16469, sending no request arguments. Each
 * entry's integer and two double values go into three parallel arrays indexed by entry. After call
 * the getters expose the results; before it every getter throws IllegalStateException.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function_type: -16469
 * 
 */
public class UrfaUser5GetAccounts {

    private UrfaManager manager;
    private boolean invoked = false;
    /**
     * Length of all three arrays; a count of 0 leaves them empty.
     */
    private int outAccountsSize;
    private int[] outAccountId1;
    private double[] outBalance1;
    private double[] outCredit1;

    public UrfaUser5GetAccounts(UrfaManager manager) {
        this.manager = manager;
    }

    public void call() throws UrfaException {
        // Set before the request, so after a failure the getters return the fields read so far,
        // possibly null.
        invoked = true;
        UrfaInvocation urfaInvocation = manager.startInvocation( -16469);
        try {
            urfaInvocation.invoke();

            outAccountsSize = urfaInvocation.getInt();
            outAccountId1 = new int[outAccountsSize];
            outBalance1 = new double[outAccountsSize];
            outCredit1 = new double[outAccountsSize];
            // Each entry is read as int, double, double in that order; changing the order would
            // misalign every later entry.
            for (int i = 0; i < outAccountsSize; i++) {
                outAccountId1[i] = urfaInvocation.getInt();
                outBalance1[i] = urfaInvocation.getDouble();
                outCredit1[i] = urfaInvocation.getDouble();
            }
        } finally {
            urfaInvocation.close();
        }
    }

    public int getAccountsSize() {
        if (invoked) {
            return outAccountsSize;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int[] getAccountId1() {
        if (invoked) {
            return outAccountId1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public double[] getBalance1() {
        if (invoked) {
            return outBalance1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public double[] getCredit1() {
        if (invoked) {
            return outCredit1;
        } else throw new IllegalStateException("Didn't invoke");
    }
}
