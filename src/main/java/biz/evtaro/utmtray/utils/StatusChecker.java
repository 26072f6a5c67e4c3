package biz.evtaro.utmtray.utils;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5GetUserInfo;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.tray.UTMTrayIcon;

/**
 * Client status checking. <br>
 * Refresh rate is taken from settings (minutes), 3 minutes by default.
 */
public class StatusChecker extends Thread {
    
    /* singleton */
    static StatusChecker INSTANCE;
    
    /* balance warning already shown */
    private boolean alreadyWarned = false;
    
    /**
     * Get sigleton of status checker.
     *
     * @return status checker instance
     */
    public static StatusChecker getInstance() {
        // Created on the first call. Being a Thread, the instance can be started only once.
        if (INSTANCE == null) {
            INSTANCE = new StatusChecker();
        }
        return INSTANCE;
    }
    
    @Override
    public void run() {
        while (true) {
            // Refreshes before sleeping, so the tooltip is filled right after start rather than
            // one interval later.
            refresh();
            try {
                /* getting refresh rate */
                int sleepTime = 3;
                // The setting is read on every cycle, so a change takes effect after the current
                // sleep, e.g. "5" -> 5 * 60 * 1000 = 300000 ms. A value that is not a whole number
                // of at least one minute (as the Connection tab stores it) keeps the 3 minutes.
                if (!Utils.getValueFromPerst("RefreshRate").isEmpty()) {
                    try {
                        sleepTime = Integer.parseInt(Utils.getValueFromPerst("RefreshRate"));
                    }
                    catch (NumberFormatException e) {
                        sleepTime = 3;
                    }
                }
                if (sleepTime < 1) {
                    sleepTime = 3;
                }
                sleep(sleepTime * 60 * 1000);
            }
            catch (InterruptedException e) {
                // An interrupt ends the sleep early and the loop goes straight to the next
                // refresh.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Refreshing status.
     */
    public void refresh() {
        UrfaUser5GetUserInfo getUserInfo = new UrfaUser5GetUserInfo(UrfaManagerImpl.getInstance());
        try {
            getUserInfo.call();
            double balance = getUserInfo.getBalance();
            UTMTrayIcon.getInstance().setBalance(balance, getUserInfo.getIntStatus());
            UTMTrayIcon.getInstance().setInet(getUserInfo.getIntStatus());
            // Runs after the tooltip update, so the warning balloon shows the same balance.
            checkMinimumBalance(balance);
        }
        catch (UrfaException e) {
            // On failure the tooltip keeps the values from the last successful refresh.
            System.out.println("" + e.getMessage());
        }
    }
    
    /**
     * Checking minimum balance (min and current).
     *
     * @param balance current balance
     */
    private void checkMinimumBalance(double balance) {
        if (!Utils.getValueFromPerst("BalanceWarning").isEmpty()) {
            // Parsed as an integer and widened, e.g. "10" -> 10.0; a value that is not a whole
            // number (the Connection tab stores none) is ignored like an empty one.
            double balanceWarning;
            try {
                balanceWarning = Integer.parseInt(Utils.getValueFromPerst("BalanceWarning"));
            }
            catch (NumberFormatException e) {
                return;
            }
            if (balance < balanceWarning) {
                // Warns once per drop below the threshold; a balance equal to or above it rearms
                // the warning.
                if (alreadyWarned == false) {
                    alreadyWarned = true;
                    UTMTrayIcon.getInstance().warning(UTMTrayIcon.BALANCE_WARNING, balance);
                }
            }
            else {
                alreadyWarned = false;
            }
        }
    }
}
