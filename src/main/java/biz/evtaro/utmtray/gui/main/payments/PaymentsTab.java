/*
 * Pays a prepaid card into one of the user's accounts. refreshTab reads the account ids and
 * balances from the server into the combo box and the parallel balances array. The combo box's
 * listener keeps the balance label in step with the selection. pay sends the selected account with
 * the card number and secret, and on success clears the card fields and refreshes the tab.
 */
package biz.evtaro.utmtray.gui.main.payments;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5CardPayment;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5GetAccounts;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.model.tab.TabPanel;
import biz.evtaro.utmtray.utils.Logger;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Payment with a prepaid card to one of the account's accounts.
 */
public class PaymentsTab extends TabPanel {
    
    private JComboBox account = new JComboBox();
    private JLabel balance = new JLabel();
    private JTextField cardId = new JTextField(10);
    private JTextField secret = new JTextField(16);
    private JButton payButton = new JButton();
    /**
     * Parallel to the combo items: index i holds the balance of item i. It is empty until the
     * first refresh, so showBalance shows nothing then.
     */
    private double[] balances = new double[0];
    
    @Override
    public String getTabName() {
        return "Payments";
    }
    
    @Override
    protected Component getMainPanel() {
        String[] names = {"Account", "Balance", "Card number", "Card secret"};
        JComponent[] fields = {account, balance, cardId, secret};
        JPanel panel = createForm(names, fields);
        GridBagConstraints gbc = new GridBagConstraints();
        // Fires on every selection change, including those caused by removeAllItems and addItem in
        // refreshTab.
        account.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showBalance();
            }
        });
        payButton.setText(resource.getString("Pay"));
        payButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pay();
            }
        });
        gbc.gridy = names.length;
        gbc.gridx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        panel.add(payButton, gbc);
        return panel;
    }
    
    @Override
    protected void refreshTab() throws UrfaException {
        UrfaUser5GetAccounts accounts = new UrfaUser5GetAccounts(UrfaManagerImpl.getInstance());
        accounts.call();
        // Saved before the items are cleared, so the same account can be selected again after
        // reloading.
        Object selected = account.getSelectedItem();
        // Assigned before the items are added again, because each addItem can fire the listener,
        // which indexes this array.
        balances = accounts.getBalance1();
        account.removeAllItems();
        for (int i = 0; i < accounts.getAccountsSize(); i++) {
            account.addItem(accounts.getAccountId1()[i]);
        }
        // A null selection means the combo box was empty before, and the first added item stays
        // selected.
        if (selected != null) {
            account.setSelectedItem(selected);
        }
        // Called explicitly, because restoring a selection that is already current may fire no
        // event.
        showBalance();
    }
    
    private void showBalance() {
        int i = account.getSelectedIndex();
        // Index -1 (nothing selected) or one beyond the array gives an empty label; otherwise the
        // balance is rounded to hundredths, so 10.456 shows as 10.46.
        balance.setText(i < 0 || i >= balances.length ? "" : "" + ((double) Math.round(balances[i] * 100)) / 100);
    }
    
    private void pay() {
        // With no accounts loaded there is nothing to pay into.
        if (account.getSelectedItem() == null) {
            return;
        }
        UrfaUser5CardPayment payment = new UrfaUser5CardPayment(UrfaManagerImpl.getInstance());
        try {
            // The items are the account ids added in refreshTab, read back here as Integer.
            payment.setAccountId((Integer) account.getSelectedItem());
            // A blank or non-numeric card number throws NumberFormatException, which is caught
            // below.
            payment.setCardId(Integer.parseInt(cardId.getText().trim()));
            payment.setSecret(secret.getText().trim());
            payment.call();
        }
        catch (NumberFormatException e) {
            log.error(resource.getString("Payment refused"), e);
            return;
        }
        catch (UrfaException e) {
            log.error(resource.getString("Payment refused"), e);
            return;
        }
        // Clearing the fields before the refresh stops the same card from being sent twice by
        // accident.
        cardId.setText("");
        secret.setText("");
        refresh();
        log.log(Logger.INFO, resource.getString("Payment accepted"));
    }
}
