/*
 * Retrieves a counted list of entries with function code -16439, each entry holding an int, two
 * strings and two doubles. The values are spread over five parallel arrays, where index i always
 * refers to the same entry. No input is sent; call sets the invoked flag, after which the getters
 * return the arrays.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function_type: -16439
 * 
 */
public class UrfaUser5GetCurrencyList {

    private UrfaManager manager;
    private boolean invoked = false;
    /**
     * Read before any entry, it sizes all five arrays. A negative value makes allocation throw
     * NegativeArraySizeException, while finally still closes the invocation.
     */
    private int outCurrencySize;
    private int[] outId1;
    private String[] outCurrencyBriefName1;
    private String[] outCurrencyFullName1;
    private double[] outPercent1;
    private double[] outRates1;

    public UrfaUser5GetCurrencyList(UrfaManager manager) {
        this.manager = manager;
    }

    public void call() throws UrfaException {
        invoked = true;
        UrfaInvocation urfaInvocation = manager.startInvocation( -16439);
        try {
            urfaInvocation.invoke();

            outCurrencySize = urfaInvocation.getInt();
            outId1 = new int[outCurrencySize];
            outCurrencyBriefName1 = new String[outCurrencySize];
            outCurrencyFullName1 = new String[outCurrencySize];
            outPercent1 = new double[outCurrencySize];
            outRates1 = new double[outCurrencySize];
            // Reads one entry per pass in a fixed type sequence. The two strings sit between the
            // int and the doubles, so mismatched read types would shift all later values.
            for (int i = 0; i < outCurrencySize; i++) {
                outId1[i] = urfaInvocation.getInt();
                outCurrencyBriefName1[i] = urfaInvocation.getString();
                outCurrencyFullName1[i] = urfaInvocation.getString();
                outPercent1[i] = urfaInvocation.getDouble();
                outRates1[i] = urfaInvocation.getDouble();
            }
        } finally {
            urfaInvocation.close();
        }
    }

    public int getCurrencySize() {
        if (invoked) {
            return outCurrencySize;
        } else throw new IllegalStateException("Didn't invoke");
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getId1() {
        if (invoked) {
            return outId1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String[] getCurrencyBriefName1() {
        if (invoked) {
            return outCurrencyBriefName1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String[] getCurrencyFullName1() {
        if (invoked) {
            return outCurrencyFullName1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public double[] getPercent1() {
        if (invoked) {
            return outPercent1;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public double[] getRates1() {
        if (invoked) {
            return outRates1;
        } else throw new IllegalStateException("Didn't invoke");
    }
}
