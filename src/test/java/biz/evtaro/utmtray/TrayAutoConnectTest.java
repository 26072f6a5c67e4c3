/*
 * Drives the whole tray program from settings stored before start-up. The server starts first,
 * then the settings store is filled and saved, and only then does the program's main method run.
 * Each later check waits on the event thread until the tabs and tray menu have settled. Tray
 * actions go through select, and their effect is checked twice: in the menu label and tooltip, and
 * in the status the server itself reports through serverIntStatus.
 */
package biz.evtaro.utmtray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.utmtray.gui.main.MainFrame;
import biz.evtaro.utmtray.gui.tray.UTMTrayIcon;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.SystemTray;
import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * A start with stored settings: the program connects by itself and stays in the tray; the
 * Internet item switches the stand-in's status; Exit switches it off when DisableOnExit is set.
 */
public class TrayAutoConnectTest extends TrayTestSupport {
    
    /**
     * Stops the server that startServer created for this test.
     */
    @After
    public void stopServer() {
        server.stop();
    }
    
    @Test
    public void storedSettingsConnectAndTheTrayMenuSwitchesTheInternet() throws Exception {
        startServer();
        StorageImpl.init();
        Utils.writeValueToPerst("Host", "127.0.0.1");
        Utils.writeValueToPerst("Port", "" + server.getPort());
        Utils.writeValueToPerst("Login", "alice");
        Utils.writeValueToPerst("Password", "secret");
        Utils.writeValueToPerst("DisableOnExit", "TRUE");
        ((StorageImpl) StorageImpl.getInstance()).saveSettings();
        
        TrayIconDemo.main(new String[0]);
        waitFor("the account tabs", new Callable<Boolean>() {
            public Boolean call() {
                return tabTitles().startsWith("Info,Reports");
            }
        });
        assertFalse(MainFrame.getInstance().isVisible());
        waitFor("the Internet status", new Callable<Boolean>() {
            public Boolean call() {
                return trayItem(1).isEnabled() && trayItem(1).getLabel().equals("Disable Internet");
            }
        });
        
        // Item 1 is the Internet item; while it reads Disable, pressing it sets the server's
        // status to 0 and turns the label to Enable.
        select(trayItem(1));
        assertEquals(0, serverIntStatus());
        assertEquals("Enable Internet", trayItem(1).getLabel());
        assertTrue(SystemTray.getSystemTray().getTrayIcons()[0].getToolTip().endsWith("Internet: Off"));
        select(trayItem(1));
        assertEquals(1, serverIntStatus());
        assertTrue(SystemTray.getSystemTray().getTrayIcons()[0].getToolTip().matches("Balance: 350.5, Internet: On"));
        
        select(trayItem(0));
        assertTrue(MainFrame.getInstance().isVisible());
        
        // The file is deleted so that the check after exit proves exit wrote the settings again.
        new File("settings.xml").delete();
        // This manager turns System.exit into a SecurityException that carries the status, so
        // exit() hands control back here; the empty checkPermission lets every other action
        // through.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }
            
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            UTMTrayIcon.getInstance().exit();
        }
        catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        finally {
            // Removing the manager in finally restores normal exit even when the assertion above
            // fails.
            System.setSecurityManager(null);
        }
        // With DisableOnExit set to TRUE, exit switched the Internet off at the server before it
        // reached System.exit.
        assertEquals(0, serverIntStatus());
        assertTrue(new File("settings.xml").exists());
    }
}
