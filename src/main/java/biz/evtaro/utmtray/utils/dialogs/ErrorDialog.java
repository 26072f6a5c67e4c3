/*
 * Shows an error message above the read-only text of its exception in a modal, centred dialog that
 * closes with OK or the window button.
 */
package biz.evtaro.utmtray.utils.dialogs;

import biz.evtaro.utmtray.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog with an error message and the text of its exception.
 */
public class ErrorDialog extends JDialog {
    
    public ErrorDialog(String msg, Exception e) {
        setTitle(Utils.getResource().getString("ERROR"));
        setModal(true);
        // Closing from the title bar frees the dialog just as OK does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(msg), BorderLayout.NORTH);
        // A null exception gives an empty text area instead of failing.
        JTextArea text = new JTextArea(e == null ? "" : e.toString());
        text.setEditable(false);
        text.setLineWrap(true);
        JScrollPane scroll = new JScrollPane(text);
        // A fixed size lets a long exception text wrap and scroll rather than stretch the dialog.
        scroll.setPreferredSize(new Dimension(400, 120));
        panel.add(scroll, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
        // Null centres the dialog on the screen.
        setLocationRelativeTo(null);
    }
}
