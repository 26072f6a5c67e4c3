/*
 * Starts the tray client. It installs a custom look and feel with its theme, prepares storage, and
 * then, on the Swing event thread, sets the locale from the stored language, shows the tray icon,
 * and opens the main dialog on the tab that fits the connection result. Storage must be ready
 * before the GUI step, because choosing the locale reads from it.
 */
package biz.evtaro.utmtray;

import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.swing.plaf.looks.plastic.theme.ExperienceBlue;
import biz.evtaro.swing.plaf.utm.UtmLookAndFeel;
import biz.evtaro.utmtray.gui.main.MainFrame;
import biz.evtaro.utmtray.gui.tray.UTMTrayIcon;
import biz.evtaro.utmtray.utils.UtmSetting;

import java.awt.Font;
import java.awt.SystemTray;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class TrayIconDemo {
    public static int build = 2;

    public TrayIconDemo() {
    }

    public static void main(String[] args) {
        // A look-and-feel failure is only printed, so startup goes on with whatever look and feel
        // is active at that point.
        try {
            setLookAndFeel();
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        // Must run before the GUI task, because setLocale selects the stored language through
        // StorageImpl.getInstance().
        StorageImpl.init();
        // The whole GUI, from the tray check onward, is built on the event dispatch thread.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    public static void setLookAndFeel() throws ClassNotFoundException, UnsupportedLookAndFeelException, IllegalAccessException, InstantiationException {
        UtmLookAndFeel laf = new UtmLookAndFeel();
        UtmLookAndFeel.setMyCurrentTheme(new ExperienceBlue());
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        UIManager.setLookAndFeel(laf);
        // Copies the text field font to formatted text fields so both kinds of field show the same
        // font under this look and feel.
        Font textFieldFont = UIManager.getFont("TextField.font");
        UIManager.put("FormattedTextField.font", textFieldFont);
    }

    private static void createAndShowGUI() {
        // Without tray support nothing is shown: no tray icon, no main dialog and no connection
        // attempt.
        if (!SystemTray.isSupported()) {
            System.out.println("SystemTray is not supported");
            return;
        }
        // The constructor of MainFrame fetches its title through Utils, so the locale has to be
        // fixed before MainFrame.getInstance() runs below.
        setLocale();
        UTMTrayIcon.getInstance().show();
        MainFrame mainFrame = MainFrame.getInstance();
        // Status 1 builds the main tabs and shows the dialog. Status 2 builds the same tabs but
        // leaves the dialog hidden. Any other value shows only the connection tab.
        int status = mainFrame.connect();
        if (status == 1) {
            mainFrame.openMainTab();
        } else if (status == 2) {
            mainFrame.setMainTab();
        } else {
            mainFrame.openConnectTab();
        }
    }

    private static void setLocale() {
        // The match ignores case, so "ru" also selects Russian. Every other stored value falls
        // back to English. The setting is read without Utils, whose texts are bound to the default
        // locale when the class loads, so Utils loads only once the locale is set.
        Iterator<? extends UtmSetting> language = StorageImpl.getInstance().select(UtmSetting.class, "name='Language'");
        if (language.hasNext() && "RU".compareToIgnoreCase(language.next().getValue()) == 0) {
            Locale.setDefault(new Locale("RU", "RU", "UTF-8"));
        } else {
            Locale.setDefault(new Locale("EN", "EN", "UTF-8"));
        }
    }
}
