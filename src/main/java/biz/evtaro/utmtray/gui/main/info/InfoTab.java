/*
 * Shows the account's details as a form of captions beside value labels. getMainPanel lays out the
 * labels, and refreshTab fills those same label fields from one user-info call to the server. The
 * labels are created with the object and kept, so each refresh only replaces their text.
 */
package biz.evtaro.utmtray.gui.main.info;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5GetUserInfo;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.model.tab.TabPanel;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The account: login, name, account, balance, credit, block state and Internet status.
 */
public class InfoTab extends TabPanel {
    
    private JLabel login = new JLabel();
    private JLabel fullName = new JLabel();
    private JLabel account = new JLabel();
    private JLabel balance = new JLabel();
    private JLabel credit = new JLabel();
    private JLabel blocked = new JLabel();
    private JLabel internet = new JLabel();
    
    @Override
    public String getTabName() {
        return "Info";
    }
    
    @Override
    protected Component getMainPanel() {
        String[] names = {"Login", "Full name", "Account", "Balance", "Credit", "Blocked", "Internet"};
        JLabel[] values = {login, fullName, account, balance, credit, blocked, internet};
        JPanel panel = createForm(names, values);
        GridBagConstraints gbc = new GridBagConstraints();
        // The empty label sits in the row after the seven fields and takes all spare height
        // through weighty 1, so the form rows stay packed at the top.
        gbc.gridy = names.length;
        gbc.weighty = 1;
        panel.add(new JLabel(), gbc);
        return panel;
    }
    
    @Override
    protected void refreshTab() throws UrfaException {
        UrfaUser5GetUserInfo userInfo = new UrfaUser5GetUserInfo(UrfaManagerImpl.getInstance());
        // The getters below read what this call fetched, so it must come first; a failure leaves
        // the labels unchanged and goes up to the caller.
        userInfo.call();
        login.setText(userInfo.getLogin());
        fullName.setText(userInfo.getFullName());
        account.setText("" + userInfo.getBasicAccount());
        // Rounds to two decimals by scaling to hundredths: 12.3456 becomes 1234.56, rounds to
        // 1235, and divides back to 12.35; a whole amount shows as 5.0.
        balance.setText("" + ((double) Math.round(userInfo.getBalance() * 100)) / 100);
        credit.setText("" + ((double) Math.round(userInfo.getCredit() * 100)) / 100);
        blocked.setText(Utils.getBlockTypeName(userInfo.getIsBlocked()));
        // Only status 1 shows the "On" text; every other value shows "Off".
        internet.setText(resource.getString(userInfo.getIntStatus() == 1 ? "On" : "Off"));
    }
}
