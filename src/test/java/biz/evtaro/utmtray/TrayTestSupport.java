/*
 * Shared helpers for the tray tests. startServer deletes settings.xml and starts the billing
 * server on a port the system chooses, which callers read back with getPort. waitFor polls a
 * condition on the event thread. find, tabTitles, dialog and trayItem inspect the Swing and AWT
 * state, and select runs a menu item's first listener. The server sits in a static field, so
 * startServer must run before serverIntStatus and before the subclasses' @After stop.
 */
package biz.evtaro.utmtray;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5GetUserInfo;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.stubs.billing.BillingServer;
import biz.evtaro.utmtray.gui.main.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The billing stand-in on a free port, and ways to watch the tray program's windows and menu.
 */
abstract class TrayTestSupport {
    
    /**
     * Shared by every subclass and null until startServer runs.
     */
    static BillingServer server;
    
    static void startServer() throws Exception {
        new File("settings.xml").delete();
        // The data path resolves against the basedir system property, falling back to two
        // directories above the working directory.
        server = new BillingServer(new File(System.getProperty("basedir", "../.."), BillingServer.DEFAULT_DATA).getPath());
        // Port 0 lets the system pick any free port.
        server.start(0);
    }
    
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for at most 10 seconds; the sleep runs only after a failed check.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            final boolean[] met = new boolean[1];
            final Callable<Boolean> c = condition;
            // The condition runs on the event thread so it reads Swing state between updates. Any
            // exception counts as not met yet, for example an index out of range while the tabs
            // are still being built.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        met[0] = c.call();
                    }
                    catch (Exception e) {
                        met[0] = false;
                    }
                }
            });
            if (met[0]) {
                return;
            }
        }
        throw new AssertionError("Timed out waiting for " + what);
    }
    
    /** The components of class cls inside c, in layout order. */
    static <T> ArrayList<T> find(Component c, Class<T> cls) {
        ArrayList<T> found = new ArrayList<T>();
        // The root is tested before its children, so a matching root comes first, followed by
        // matches in depth-first order.
        if (cls.isInstance(c)) {
            found.add(cls.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(find(child, cls));
            }
        }
        return found;
    }
    
    static String tabTitles() {
        // Only the first tabbed pane in the content pane is read.
        JTabbedPane tabs = find(MainFrame.getInstance().getContentPane(), JTabbedPane.class).get(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : ",").append(tabs.getTitleAt(i));
        }
        return titles.toString();
    }
    
    /** The visible modal dialog of class cls, or null. */
    static <T extends JDialog> T dialog(Class<T> cls) {
        // Returns the first visible match in the order of Window.getWindows.
        for (Window w : Window.getWindows()) {
            if (cls.isInstance(w) && w.isVisible()) {
                return cls.cast(w);
            }
        }
        return null;
    }
    
    /** The tray menu's item at index (0 Open, 1 Internet, 2 About, 4 Exit). */
    static MenuItem trayItem(int index) {
        // Only the first tray icon's popup is used.
        return SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu().getItem(index);
    }
    
    static void select(final MenuItem item) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The first listener is called directly on the event thread, and the caller waits,
                // so the menu's effect is complete when select returns.
                item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
    }
    
    /** The Internet status that the stand-in reports. */
    static int serverIntStatus() throws UrfaException {
        // The query goes through the program's own URFA manager, so the program must already be
        // connected.
        UrfaUser5GetUserInfo info = new UrfaUser5GetUserInfo(UrfaManagerImpl.getInstance());
        info.call();
        return info.getIntStatus();
    }
}
