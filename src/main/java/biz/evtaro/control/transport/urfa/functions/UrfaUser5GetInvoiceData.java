/*
 * Fetches eleven values with function code -16418 and no arguments: ten strings and one integer,
 * read in a set order into separate fields. After call has started each getter returns its field;
 * before that each throws IllegalStateException. There is no setter, so the object needs only a
 * manager and a call.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

/**
 * Function_type: -16418
 * 
 */
public class UrfaUser5GetInvoiceData {

    private UrfaManager manager;
    private boolean invoked = false;
    private String outFullName;
    private String outActualAddress;
    private String outJuridicalAddress;
    /**
     * The only numeric field; it sits fourth in the reply, between the address strings and the
     * remaining strings.
     */
    private int outBasicAccount;
    private String outPaymentRecv;
    private String outInn;
    private String outBankAccount;
    private String outBankName;
    private String outBankCity;
    private String outBankBic;
    private String outBankKs;

    public UrfaUser5GetInvoiceData(UrfaManager manager) {
        this.manager = manager;
    }

    public void call() throws UrfaException {
        // Set before the request, so if it fails the getters return null for strings not yet read
        // and 0 for the integer.
        invoked = true;
        UrfaInvocation urfaInvocation = manager.startInvocation( -16418);
        try {
            urfaInvocation.invoke();

            // Each getString takes the next reply value, so the read order here decides which
            // value lands in which field.
            outFullName = urfaInvocation.getString();
            outActualAddress = urfaInvocation.getString();
            outJuridicalAddress = urfaInvocation.getString();
            // Read with getInt, not getString; keeping this type at this position keeps the
            // strings after it aligned.
            outBasicAccount = urfaInvocation.getInt();
            outPaymentRecv = urfaInvocation.getString();
            outInn = urfaInvocation.getString();
            outBankAccount = urfaInvocation.getString();
            outBankName = urfaInvocation.getString();
            outBankCity = urfaInvocation.getString();
            outBankBic = urfaInvocation.getString();
            outBankKs = urfaInvocation.getString();
        } finally {
            // Closes the invocation whether the reads succeed or throw.
            urfaInvocation.close();
        }
    }

    /**
     * Returns the field as read; no checks or conversions happen here.
     */
    public String getFullName() {
        if (invoked) {
            return outFullName;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getActualAddress() {
        if (invoked) {
            return outActualAddress;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getJuridicalAddress() {
        if (invoked) {
            return outJuridicalAddress;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public int getBasicAccount() {
        if (invoked) {
            return outBasicAccount;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getPaymentRecv() {
        if (invoked) {
            return outPaymentRecv;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getInn() {
        if (invoked) {
            return outInn;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getBankAccount() {
        if (invoked) {
            return outBankAccount;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getBankName() {
        if (invoked) {
            return outBankName;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getBankCity() {
        if (invoked) {
            return outBankCity;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getBankBic() {
        if (invoked) {
            return outBankBic;
        } else throw new IllegalStateException("Didn't invoke");
    }

    public String getBankKs() {
        if (invoked) {
            return outBankKs;
        } else throw new IllegalStateException("Didn't invoke");
    }
}
