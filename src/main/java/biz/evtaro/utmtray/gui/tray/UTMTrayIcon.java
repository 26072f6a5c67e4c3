/*
 * Runs the application's single system-tray icon, which is created with its pop-up menu when the
 * class loads and is reached through getInstance. StatusChecker feeds it: setBalance writes the
 * tooltip, setInet swaps the icon image, relabels and enables the Internet menu item and records
 * the status that item later toggles, and warning pops a balance balloon. Menu and icon actions
 * hand work to the main frame or the about dialog. exit removes the icon, may switch the Internet
 * off on the server, saves settings and stops the JVM.
 */
package biz.evtaro.utmtray.gui.tray;

import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5ChangeIntStatus;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.main.MainFrame;
import biz.evtaro.utmtray.gui.main.about.AboutDialog;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Tray icon.
 */
public class UTMTrayIcon {
    
    /* Modes */
    public static final int OFF_MODE = 0;
    public static final int INET_ON = 1;
    public static final int INET_OFF = 2;
    
    /* tray icon */
    private TrayIcon trayIcon;
    /**
     * Set only after the icon is added, so show never adds it twice; it stays false when adding
     * fails, so a later show tries again.
     */
    private boolean visible = false;
    private MenuItem inetItem;
    /**
     * Last status given to setInet, starting at -1 (unknown); the Internet menu item toggles from
     * this value.
     */
    private int internetStatus = -1;
    
    public void changeMode(int mode) {
        
    }
    
    /* singleton */
    static UTMTrayIcon INSTANCE = new UTMTrayIcon();
    /**
     * Get instance
     *
     * @return tray icon instance
     */
    public static UTMTrayIcon getInstance() {
        return INSTANCE;
    }
    
    /**
     * Show UTMTray in tray area.
     */
    public void show() {
        if (visible == false) {
            SystemTray tray = SystemTray.getSystemTray();
            try {
                tray.add(trayIcon);
                visible = true;
            }
            catch (AWTException e) {
                System.out.println("TrayIcon could not be added.");
                return;
            }
        }
    }
    public static final int BALANCE_WARNING = 1;
    
    /**
     * Instance field initialisers run before the constructor body, so the bundle is ready when the
     * menu labels are read.
     */
    private ResourceBundle resource = Utils.getResource();
    // Constructs the tray icon with its pop-up menu
    private UTMTrayIcon() {
        
        final PopupMenu popup = new PopupMenu();
        // Picture for icon
        trayIcon = new TrayIcon(createImage("/biz/evtaro/utmtray/gui/resources/logoDisable.png"));
        
        // Prints the command, modifiers, source and id of each tray-icon action to standard
        // output, alongside the listener added below that opens the main frame.
        trayIcon.addActionListener(new ActionListener () {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println(""+e.getActionCommand());
                System.out.println(""+e.getModifiers());
                System.out.println(""+e.getSource());
                System.out.println(""+e.getID() );
            }
        });
        
        // Create items in a pop-up menu
        MenuItem openItem = new MenuItem(resource.getString("Open"));
        MenuItem about = new MenuItem(resource.getString("About"));
        inetItem = new MenuItem(resource.getString("Internet"));
        // Stays disabled until setInet first receives -1, 0 or 1.
        inetItem.setEnabled(false);
        
        MenuItem exitItem = new MenuItem(resource.getString("Exit"));
        popup.add(openItem);
        popup.add(inetItem);
        popup.add(about);
        popup.addSeparator();
        popup.add(exitItem);
        trayIcon.setPopupMenu(popup);
        trayIcon.setImageAutoSize(true);
        trayIcon.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getInstance().setVisible(true);
            }
        });
        exitItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });
        openItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getInstance().setVisible(true);
            }
        });
        
        inetItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Requests the other status: 1 gives 0 and 0 gives 1, while a still-unknown -1
                // passes 2.
                MainFrame.getInstance().changeInternet(Math.abs(internetStatus - 1));
            }
        });
        about.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new AboutDialog(null).run();
            }
        });
    }
    
    /**
     * Method of exit.
     * Remove picture and close application.
     */
    public void exit() {
        // The icon goes first and System.exit comes last, because nothing after it runs.
        SystemTray.getSystemTray().remove(trayIcon);
        // A missing setting reads as an empty string, so only a stored TRUE in any letter case
        // sends status 0; a failed call is printed and exit goes on.
        if ("TRUE".compareToIgnoreCase(Utils.getValueFromPerst("DisableOnExit")) == 0) {
            UrfaUser5ChangeIntStatus changeIntStatus = new UrfaUser5ChangeIntStatus(UrfaManagerImpl.getInstance());
            changeIntStatus.setIntStatusRecv(0);
            try {
                changeIntStatus.call();
            }
            catch (UrfaException e) {
                System.out.println(e.getMessage());
            }
        }
        ((StorageImpl) StorageImpl.getInstance()).saveSettings();
        System.exit(0);
    }
    
    // Obtain the image URL
    protected static Image createImage(String path) {
        // A missing resource is reported on standard error and gives null rather than an
        // exception.
        URL imageURL = UTMTrayIcon.class.getResource(path);
        
        if (imageURL == null) {
            System.err.println("Resource not found: " + path);
            return null;
        }
        else {
            return (new ImageIcon(imageURL)).getImage();
        }
    }
    
    /**
     * Set balance (tooltip of trayicon).
     *
     * @param bal balance
     * @param intStatus internet status
     */
    public void setBalance(double bal, int intStatus) {
        // Rounds to two decimals, e.g. 7.126 -> 712.6 -> 713 -> 7.13; any status but 1, including
        // -1, shows the unlocalised Off.
        trayIcon.setToolTip(Utils.getResource().getString("Balance") + ": " + (((double) Math.round(bal * 100)) / 100) + ", " + Utils.getResource().getString("Internet") + ": " + (intStatus == 1 ? "On" : "Off"));
    }
    
    /**
     * Set Internet status.
     *
     * @param st status
     */
    public void setInet(int st) {
        internetStatus = st;
        // The status is stored before the switch, so a value other than -1, 0 or 1 is still
        // recorded but leaves icon and menu unchanged.
        switch (st) {
            /* unknown */
            case -1:
                inetItem.setLabel(resource.getString("Disable Internet"));
                trayIcon.setImage(createImage("/biz/evtaro/utmtray/gui/resources/logoHz.png"));
                inetItem.setEnabled(true);
                break;
            
            /* Off */
            case 0:
                inetItem.setEnabled(true);
                trayIcon.setImage(createImage("/biz/evtaro/utmtray/gui/resources/logoOff.png"));
                inetItem.setLabel(resource.getString("Enable Internet"));
                break;
            
            /* On */
            case 1:
                inetItem.setLabel(resource.getString("Disable Internet"));
                trayIcon.setImage(createImage("/biz/evtaro/utmtray/gui/resources/logoOn.png"));
                inetItem.setEnabled(true);
                break;
        }
    }
    
    /**
     * 1 - Warning when the balance is less than X <br>
     * Balance = (int)(h*100)/100
     *
     * @param code warning code
     * @param balance balance value
     */
    public void warning(int code, double balance) {
        switch (code) {
            case BALANCE_WARNING:
                // Unlike the tooltip this truncates toward zero, e.g. 7.129 -> 712 -> 7.12; codes
                // other than BALANCE_WARNING show nothing.
                trayIcon.displayMessage(Utils.getResource().getString("Warning"), Utils.getResource().getString("Balance") + " = " + ((int) (balance * 100) / 100.0), TrayIcon.MessageType.WARNING);
                break;
        }
    }
}
