/*
 * Drives a first start with no stored settings. The program shows only its Connection tab, and the
 * test fills host, port, login and password by the order of the fields, then presses Connect on
 * the event thread. A wrong password must leave an error dialog and the Connection tab alone. The
 * right password must bring the six account tabs, show the login and full name, and write the port
 * to the settings store. Last, two tabs are each selected and laid out until all their buttons,
 * combos and text fields show whole.
 */
package biz.evtaro.utmtray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.evtaro.utmtray.gui.main.MainFrame;
import biz.evtaro.utmtray.gui.main.connect.ConnectionTab;
import biz.evtaro.utmtray.utils.Utils;
import biz.evtaro.utmtray.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * A first start with no settings.xml: the Connection tab, a failed and a successful connect, the
 * Reports and Messages rows whole inside the dialog.
 */
public class TrayStartTest extends TrayTestSupport {
    
    @After
    public void stopServer() {
        server.stop();
    }
    
    @Test
    public void firstStartConnectsFromTheConnectionTab() throws Exception {
        startServer();
        TrayIconDemo.main(new String[0]);
        waitFor("the connection tab", new Callable<Boolean>() {
            public Boolean call() {
                return MainFrame.getInstance().isVisible() && tabTitles().equals("Connection");
            }
        });
        // The text fields are used by layout position: 0 is the host, 1 the port and 2 the login,
        // so a change in the tab's field order shifts these.
        ArrayList<JTextField> fields = find(MainFrame.getInstance().getContentPane(), JTextField.class);
        JButton button = null;
        // The last button whose text is Connect wins; connect stays null if there is none.
        for (JButton b : find(MainFrame.getInstance().getContentPane(), JButton.class)) {
            button = "Connect".equals(b.getText()) ? b : button;
        }
        final JButton connect = button;
        fields.get(0).setText("127.0.0.1");
        fields.get(1).setText("" + server.getPort());
        fields.get(2).setText("alice");
        final JPasswordField password = find(MainFrame.getInstance().getContentPane(), JPasswordField.class).get(0);
        password.setText("wrong");
        // The click is queued rather than awaited because a failed connect opens a modal
        // ErrorDialog, which would block the test thread until the dialog is closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                connect.doClick();
            }
        });
        waitFor("the error dialog", new Callable<Boolean>() {
            public Boolean call() {
                return dialog(ErrorDialog.class) != null;
            }
        });
        ErrorDialog error = dialog(ErrorDialog.class);
        assertTrue(find(error, JLabel.class).get(0).getText().startsWith("Cannot connect"));
        // Disposing the dialog lets the click's code on the event thread return.
        error.dispose();
        assertEquals("Connection", tabTitles());
        
        password.setText("secret");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                connect.doClick();
            }
        });
        waitFor("the account tabs", new Callable<Boolean>() {
            public Boolean call() {
                return tabTitles().equals("Info,Reports,Payments,Services,Messages,Connection");
            }
        });
        // The labels are read by position: index 1 holds the login and index 3 the full name.
        ArrayList<JLabel> info = find(MainFrame.getInstance().getContentPane(), JLabel.class);
        assertEquals("alice", info.get(1).getText());
        assertEquals("Alice Example", info.get(3).getText());
        assertEquals("" + server.getPort(), Utils.getValueFromPerst("Port"));
        assertEquals(2, ConnectionTab.connect());
        
        // every control of the Reports and Messages rows lies whole inside the fixed dialog
        for (final int tab : new int[] {1, 4}) {
            // The check is retried because sizes settle only after layout. Each try selects the
            // tab and validates the frame. A control whose visible rectangle is smaller than its
            // size is clipped by the dialog.
            waitFor("the whole button row of tab " + tab, new Callable<Boolean>() {
                public Boolean call() {
                    JTabbedPane tabs = find(MainFrame.getInstance().getContentPane(), JTabbedPane.class).get(0);
                    tabs.setSelectedIndex(tab);
                    MainFrame.getInstance().validate();
                    for (JComponent c : find(tabs.getComponentAt(tab), JComponent.class)) {
                        if (c.isShowing() && (c instanceof AbstractButton || c instanceof JComboBox || c instanceof JTextField)
                                && !c.getVisibleRect().getSize().equals(c.getSize())) {
                            return false;
                        }
                    }
                    return true;
                }
            });
        }
    }
}
