/*
 * Shows one message in a modal dialog. A null row gives empty editable fields and a Send button
 * that posts the subject and text to the server. A row from the messages list fills the fields and
 * makes them read-only. run shows the dialog and reports whether a send succeeded, which the
 * caller uses to decide on reloading the list.
 */
package biz.evtaro.utmtray.gui.main.messages;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5AddMessage;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.model.dialog.DialogModel;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * One message: a new one to send (AddMessage), or a received one, shown read-only.
 */
public class MessageDialog extends JDialog implements DialogModel {
    
    private JTextField subject = new JTextField(30);
    private JTextArea message = new JTextArea(8, 30);
    private JButton sendButton = new JButton();
    /**
     * Becomes true only after the server accepted the message; run returns it once the dialog
     * closes.
     */
    private boolean sent = false;
    
    public MessageDialog(Map<String, Object> row) {
        // Modal, so setVisible in run blocks until dispose and sent is final by then.
        setModal(true);
        ResourceBundle resource = Utils.getResource();
        setTitle(resource.getString("Messages"));
        message.setLineWrap(true);
        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.add(new JLabel(resource.getString("Subject") + ":"), BorderLayout.WEST);
        top.add(subject, BorderLayout.CENTER);
        sendButton.setText(resource.getString("Send"));
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                send();
            }
        });
        JButton close = new JButton(resource.getString("Close"));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(sendButton);
        buttons.add(close);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(message), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // Only a row read from the list fills the fields; the keys match those MessagesTab puts in
        // each row, and a received message cannot be sent again.
        if (row != null) {
            subject.setText((String) row.get("subject"));
            message.setText((String) row.get("message"));
            setReadOnly();
        }
        // Packing after the fields are filled sizes the dialog to its content before it is centred
        // on the screen.
        pack();
        setLocationRelativeTo(null);
    }
    
    /**
     * Blocks while the dialog is open, because it is modal.
     */
    public boolean run() {
        setVisible(true);
        return sent;
    }
    
    public void setReadOnly() {
        subject.setEditable(false);
        message.setEditable(false);
        // Hiding the button leaves Close as the only action.
        sendButton.setVisible(false);
    }
    
    /**
     * Sends the current subject and text as they are, empty ones included.
     */
    private void send() {
        UrfaUser5AddMessage addMessage = new UrfaUser5AddMessage(UrfaManagerImpl.getInstance());
        addMessage.setSubject(subject.getText());
        addMessage.setMessage(message.getText());
        try {
            addMessage.call();
        }
        catch (UrfaException e) {
            Utils.getLogger().error(Utils.getResource().getString("Cannot send the message"), e);
            // On failure the error is logged and the dialog stays open with its text, so the user
            // can try again or close it.
            return;
        }
        // Set before dispose, so run, which resumes once the dialog closes, sees the success.
        sent = true;
        dispose();
    }
}
