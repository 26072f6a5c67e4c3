/*
 * Builds a form of connection and local settings fields, fills it from the stored values in
 * refreshTab, and stores it again in save. Connect first saves, so a connection is only tried with
 * values that passed validation and were written; only after it succeeds does the main tab open.
 * The static connect tries the stored values without the form and reports the outcome as a number.
 * Both paths go through open, which connects and starts the shared StatusChecker thread once.
 */
package biz.evtaro.utmtray.gui.main.connect;

import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.main.MainFrame;
import biz.evtaro.utmtray.gui.model.tab.TabPanel;
import biz.evtaro.utmtray.utils.StatusChecker;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The billing server's address and the account's login, and the local settings. The only tab
 * shown before a connection.
 */
public class ConnectionTab extends TabPanel {
    
    private JTextField host = new JTextField(20);
    private JTextField port = new JTextField(6);
    private JTextField login = new JTextField(20);
    private JPasswordField password = new JPasswordField(20);
    /**
     * The only two languages offered.
     */
    private JComboBox language = new JComboBox(new String[]{"EN", "RU"});
    /**
     * Minutes from 1 to 1440 in steps of 1, starting at 3.
     */
    private JSpinner refreshRate = new JSpinner(new SpinnerNumberModel(3, 1, 1440, 1));
    private JTextField balanceWarning = new JTextField(6);
    private JCheckBox disableOnExit = new JCheckBox();
    private JButton saveButton = new JButton();
    private JButton connectButton = new JButton();
    
    @Override
    public String getTabName() {
        return "Connection";
    }
    
    @Override
    protected Component getMainPanel() {
        String[] names = {"Server", "Port", "Login", "Password", "Language", "Refresh rate (minutes)",
                "Balance warning", "Disable Internet on exit"};
        // Must hold one field per entry of names, in the same order.
        JComponent[] fields = {host, port, login, password, language, refreshRate, balanceWarning, disableOnExit};
        JPanel panel = createForm(names, fields);
        GridBagConstraints gbc = new GridBagConstraints();
        saveButton.setText(resource.getString("Save"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        connectButton.setText(resource.getString("Connect"));
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                connectPressed();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(saveButton);
        buttons.add(connectButton);
        // Places the buttons on row names.length across both columns; weighty 1 takes the spare
        // height and NORTH keeps the buttons right under the fields.
        gbc.gridy = names.length;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        panel.add(buttons, gbc);
        return panel;
    }
    
    /**
     * Shows the stored values.
     */
    @Override
    protected void refreshTab() throws UrfaException {
        host.setText(Utils.getValueFromPerst("Host"));
        port.setText(Utils.getValueFromPerst("Port"));
        login.setText(Utils.getValueFromPerst("Login"));
        password.setText(Utils.getValueFromPerst("Password"));
        // Any stored value other than RU, in any case and including empty, shows EN.
        language.setSelectedItem("RU".equalsIgnoreCase(Utils.getValueFromPerst("Language")) ? "RU" : "EN");
        // An empty stored value leaves the spinner as it is.
        if (!Utils.getValueFromPerst("RefreshRate").isEmpty()) {
            try {
                refreshRate.setValue(Integer.valueOf(Utils.getValueFromPerst("RefreshRate")));
            }
            catch (NumberFormatException e) {
                // not a number: the field keeps its value, as the status checker keeps its 3 minutes
            }
        }
        balanceWarning.setText(Utils.getValueFromPerst("BalanceWarning"));
        // Only TRUE, in any case, checks the box.
        disableOnExit.setSelected("TRUE".equalsIgnoreCase(Utils.getValueFromPerst("DisableOnExit")));
    }
    
    /**
     * Stores the fields and writes settings.xml. The port and the balance warning must be whole
     * numbers (the warning may be empty), otherwise nothing is stored.
     *
     * @return whether the values were stored
     */
    private boolean save() {
        try {
            // Parsed only to check; " 80 " passes after trimming, while "abc" or an empty port
            // logs the error and stores nothing.
            Integer.parseInt(port.getText().trim());
            // An empty warning passes; anything else must parse as an integer.
            if (!balanceWarning.getText().trim().isEmpty()) {
                Integer.parseInt(balanceWarning.getText().trim());
            }
        }
        catch (NumberFormatException e) {
            log.error(resource.getString("Not a number"), e);
            return false;
        }
        Utils.writeValueToPerst("Host", host.getText().trim());
        Utils.writeValueToPerst("Port", port.getText().trim());
        // Login and password are stored untrimmed, unlike host, port and warning.
        Utils.writeValueToPerst("Login", login.getText());
        Utils.writeValueToPerst("Password", new String(password.getPassword()));
        Utils.writeValueToPerst("Language", (String) language.getSelectedItem());
        // The spinner's value is stored as its text, such as "15".
        Utils.writeValueToPerst("RefreshRate", "" + refreshRate.getValue());
        Utils.writeValueToPerst("BalanceWarning", balanceWarning.getText().trim());
        Utils.writeValueToPerst("DisableOnExit", disableOnExit.isSelected() ? "TRUE" : "FALSE");
        ((StorageImpl) StorageImpl.getInstance()).saveSettings();
        return true;
    }
    
    private void connectPressed() {
        if (!save()) {
            return;
        }
        try {
            // This parse cannot fail, because save has just checked the same trimmed text.
            open(host.getText().trim(), Integer.parseInt(port.getText().trim()), login.getText(), new String(password.getPassword()));
        }
        catch (UrfaException e) {
            log.error(resource.getString("Cannot connect"), e);
            // On failure the main tab is not opened.
            return;
        }
        MainFrame.getInstance().openMainTab();
    }
    
    /**
     * Connects with the stored values.
     *
     * @return 2 when connected, 0 when nothing is stored or the connection fails
     */
    public static int connect() {
        String host = Utils.getValueFromPerst("Host");
        String login = Utils.getValueFromPerst("Login");
        // Without a host or login no connection is tried.
        if (host.isEmpty() || login.isEmpty()) {
            return 0;
        }
        try {
            // A stored port that is not a number ends in the NumberFormatException branch, giving
            // 0.
            open(host, Integer.parseInt(Utils.getValueFromPerst("Port")), login, Utils.getValueFromPerst("Password"));
            return 2;
        }
        catch (UrfaException e) {
            return 0;
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
    
    /**
     * Connects and starts the status checker on the first connection.
     */
    private static void open(String host, int port, String login, String password) throws UrfaException {
        UrfaManagerImpl.getInstance().connect(host, port, login, password);
        StatusChecker checker = StatusChecker.getInstance();
        // A thread can be started only once, so later connections find it past NEW and leave it as
        // it is; a checker that has ended is not started again.
        if (checker.getState() == Thread.State.NEW) {
            // A daemon checker does not keep the JVM running; it must be set before start.
            checker.setDaemon(true);
            checker.start();
        }
    }
}
