/*
 * Builds a modal dialog with a logo on the left, three lines of text and an OK button. The server
 * version is fetched once, while the dialog is built, so opening it waits for that call to finish.
 */
package biz.evtaro.utmtray.gui.main.about;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5CoreVersion;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.TrayIconDemo;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The program's name, its build and the billing server's version.
 */
public class AboutDialog extends JDialog {
    
    public AboutDialog(Frame owner) {
        // Modal, so setVisible in run blocks until the dialog is disposed.
        super(owner, true);
        ResourceBundle resource = Utils.getResource();
        setTitle(resource.getString("About"));
        // Shown when the version call fails.
        String version = resource.getString("unknown");
        UrfaUser5CoreVersion coreVersion = new UrfaUser5CoreVersion(UrfaManagerImpl.getInstance());
        try {
            // call must run before getVersion, which reads its result.
            coreVersion.call();
            version = coreVersion.getVersion();
        }
        catch (UrfaException e) {
            // Without a connection the server's version stays unknown.
        }
        // One row per line: name, build, server version.
        JPanel text = new JPanel(new GridLayout(3, 1));
        text.add(new JLabel(resource.getString("UTM5")));
        text.add(new JLabel(resource.getString("Build") + ": " + TrayIconDemo.build));
        text.add(new JLabel(resource.getString("Server version") + ": " + version));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Disposing closes the dialog and lets run return.
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Loaded from the classpath beside the program's other resources.
        panel.add(new JLabel(new ImageIcon(getClass().getResource("/biz/evtaro/utmtray/gui/resources/logoBig.png"))), BorderLayout.WEST);
        panel.add(text, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // pack first gives the dialog its size, which setLocationRelativeTo needs to centre it on
        // the owner.
        pack();
        setLocationRelativeTo(owner);
    }
    
    /**
     * Shows the dialog until it is closed.
     */
    public void run() {
        setVisible(true);
    }
}
