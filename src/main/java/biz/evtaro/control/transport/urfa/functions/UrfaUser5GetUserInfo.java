/*
 * Fetches one user's record through a single URFA invocation that sends no input values. call()
 * opens the invocation on the shared manager, runs it, reads twenty-five values in a fixed order
 * into the out fields and closes it, and each getter then returns one of those values. The invoked
 * flag joins the two phases: getters work only after call() has begun and throw
 * IllegalStateException before that. Calling call() again opens a fresh invocation and overwrites
 * every field.
 */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.UrfaInvocation;
import biz.evtaro.control.transport.urfa.UrfaManager;

public class UrfaUser5GetUserInfo {
	/**
	 * Source of invocations; it is stored as given and not checked, so a null manager only fails
	 * when call() runs.
	 */
	private UrfaManager manager;
	/**
	 * Set at the start of call() and never cleared, so it records that a call began, not that it
	 * succeeded: if invoke() or a read throws, the getters still pass their check and return
	 * defaults (0, 0.0 or null) or whatever values were read before the exception.
	 */
	private boolean invoked = false;
	private int outUserId;
	private String outLogin;
	private int outBasicAccount;
	private double outBalance;
	private double outCredit;
	private int outIsBlocked;
	private int outCreateDate;
	private int outLastChangeDate;
	private int outWhoCreate;
	private int outWhoChange;
	private int outIsJuridical;
	private String outFullName;
	private String outJuridicalAddress;
	private String outActualAddress;
	private String outWorkTelephone;
	private String outHomeTelephone;
	private String outMobileTelephone;
	private String outWebPage;
	private String outIcqNumber;
	private String outTaxNumber;
	private String outKppNumber;
	private int outBankId;
	private String outBankAccount;
	private int outIntStatus;
	private double outVatRate;

	/**
	 * Does no I/O; the manager is used only when call() runs.
	 */
	public UrfaUser5GetUserInfo(UrfaManager manager) {
		this.manager = manager;
	}

	public void call() throws UrfaException {
		invoked = true;
		// URFA function code
		UrfaInvocation urfaInvocation = manager
				.startInvocation(-16390);
		// startInvocation sits outside this try, so close() runs only for an invocation that was
		// actually obtained; once one is obtained, the finally closes it whether the reads succeed
		// or throw.
		try {
			urfaInvocation.invoke();
			// Reply values are read by position, each get call taking the next value, so this
			// sequence of int, string and double reads must match the reply layout exactly;
			// inserting, dropping or reordering one read shifts every later value into the wrong
			// field or type.
			outUserId = urfaInvocation.getInt();
			outLogin = urfaInvocation.getString();
			outBasicAccount = urfaInvocation.getInt();
			outBalance = urfaInvocation.getDouble();
			outCredit = urfaInvocation.getDouble();
			outIsBlocked = urfaInvocation.getInt();
			outCreateDate = urfaInvocation.getInt();
			outLastChangeDate = urfaInvocation.getInt();
			outWhoCreate = urfaInvocation.getInt();
			outWhoChange = urfaInvocation.getInt();
			outIsJuridical = urfaInvocation.getInt();
			outFullName = urfaInvocation.getString();
			outJuridicalAddress = urfaInvocation.getString();
			outActualAddress = urfaInvocation.getString();
			outWorkTelephone = urfaInvocation.getString();
			outHomeTelephone = urfaInvocation.getString();
			outMobileTelephone = urfaInvocation.getString();
			outWebPage = urfaInvocation.getString();
			outIcqNumber = urfaInvocation.getString();
			outTaxNumber = urfaInvocation.getString();
			outKppNumber = urfaInvocation.getString();
			outBankId = urfaInvocation.getInt();
			outBankAccount = urfaInvocation.getString();
			outIntStatus = urfaInvocation.getInt();
			outVatRate = urfaInvocation.getDouble();
		} finally {
			urfaInvocation.close();
		}
	}

	/**
	 * Every getter uses this guard: before call() has been entered it throws IllegalStateException
	 * with "Didn't invoke", and afterwards it returns the stored field unchanged.
	 */
	public int getUserId() {
		if (invoked) {
			return outUserId;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getLogin() {
		if (invoked) {
			return outLogin;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getBasicAccount() {
		if (invoked) {
			return outBasicAccount;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public double getBalance() {
		if (invoked) {
			return outBalance;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public double getCredit() {
		if (invoked) {
			return outCredit;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getIsBlocked() {
		if (invoked) {
			return outIsBlocked;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getCreateDate() {
		if (invoked) {
			return outCreateDate;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getLastChangeDate() {
		if (invoked) {
			return outLastChangeDate;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getWhoCreate() {
		if (invoked) {
			return outWhoCreate;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getWhoChange() {
		if (invoked) {
			return outWhoChange;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getIsJuridical() {
		if (invoked) {
			return outIsJuridical;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getFullName() {
		if (invoked) {
			return outFullName;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getJuridicalAddress() {
		if (invoked) {
			return outJuridicalAddress;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getActualAddress() {
		if (invoked) {
			return outActualAddress;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getWorkTelephone() {
		if (invoked) {
			return outWorkTelephone;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getHomeTelephone() {
		if (invoked) {
			return outHomeTelephone;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getMobileTelephone() {
		if (invoked) {
			return outMobileTelephone;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getWebPage() {
		if (invoked) {
			return outWebPage;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getIcqNumber() {
		if (invoked) {
			return outIcqNumber;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getTaxNumber() {
		if (invoked) {
			return outTaxNumber;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getKppNumber() {
		if (invoked) {
			return outKppNumber;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getBankId() {
		if (invoked) {
			return outBankId;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public String getBankAccount() {
		if (invoked) {
			return outBankAccount;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public int getIntStatus() {
		if (invoked) {
			return outIntStatus;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

	public double getVatRate() {
		if (invoked) {
			return outVatRate;
		} else {
			throw new IllegalStateException("Didn't invoke");
		}
	}

}
