/*
 * Main window of the tray client: a single dialog that holds one tabbed pane and is reached
 * through getInstance. The tab panels are created once with the dialog and are then only removed
 * and added again. openConnectTab leaves just the connection tab. setMainTab rebuilds the full set
 * from the server's tray settings, and openMainTab does the same and then shows the dialog.
 * changeInternet sends a new internet status to the server and then refreshes the info tab and the
 * status checker, so what is shown follows the change.
 */
package biz.evtaro.utmtray.gui.main;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5ChangeIntStatus;
import biz.evtaro.control.transport.urfa.functions.UrfaUser5GetTraySettings;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.main.connect.ConnectionTab;
import biz.evtaro.utmtray.gui.main.info.InfoTab;
import biz.evtaro.utmtray.gui.main.messages.MessagesTab;
import biz.evtaro.utmtray.gui.main.payments.PaymentsTab;
import biz.evtaro.utmtray.gui.main.report.MainReportTab;
import biz.evtaro.utmtray.gui.main.services.ServicesTab;
import biz.evtaro.utmtray.gui.model.tab.TabPanel;
import biz.evtaro.utmtray.utils.StatusChecker;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MainFrame extends JDialog {
    private JPanel contentPane;
    private JTabbedPane mainTabbedPane;
    private JPanel rightPanel;
    private JPanel leftPanel;
    /**
     * Each tab panel is made once per dialog; every rebuild adds these same instances again, so
     * state held by a panel survives switching between the connect-only and the full tab set.
     */
    TabPanel info = new InfoTab();
    TabPanel report = new MainReportTab();
    TabPanel payments = new PaymentsTab();
    TabPanel services = new ServicesTab();
    TabPanel connect = new ConnectionTab();
    TabPanel messages = new MessagesTab();
    private static MainFrame instance;

    /**
     * Creates the dialog on first use with no locking, so that first call has to come from one
     * thread; at startup it is the event thread.
     */
    public static MainFrame getInstance() {
        if (null == instance) {
            instance = new MainFrame();
        }
        return instance;
    }

    private MainFrame() {
        // Builds contentPane and mainTabbedPane. It must run first, because the add call below and
        // every tab method use these fields.
        $$$setupUI$$$();
        // The logo must exist at this classpath path, since the icon is built straight from the
        // returned URL.
        final URL url = getClass().getResource("/biz/evtaro/utmtray/gui/resources/logo.png");
        final ImageIcon evtaRoIcon = new ImageIcon(url);

        this.setSize(600, 490);
        this.setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension thisSize = this.getSize();

        // Centers the dialog using the size set just above; on a 1920x1080 screen the 600x490
        // dialog is placed at (660, 295).
        this.setLocation((screenSize.width - thisSize.width) / 2, (screenSize.height - thisSize.height) / 2);
        this.setTitle(Utils.getResource().getString("UTM5"));
        this.setIconImage(evtaRoIcon.getImage());
        this.add(contentPane);
        fillTabs();
    }

    private void fillTabs() {
    }

    /**
     * Removing every tab first leaves the connection tab as the only one, whatever was shown
     * before.
     */
    public void openConnectTab() {
        mainTabbedPane.removeAll();
        mainTabbedPane.addTab(Utils.getResource().getString(connect.getTabName()), connect.getSmallIcon(), connect.getPanel());
        mainTabbedPane.validate();
        this.setVisible(true);
    }

    public int connect() {
        return ConnectionTab.connect();
    }

    public void openMainTab() {
        setMainTab();
        this.setVisible(true);
    }

    /**
     * Tab order is info first, then the optional tabs the server allows, then connection last. The
     * dialog is not made visible here.
     */
    public void setMainTab() {
        mainTabbedPane.removeAll();
        mainTabbedPane.addTab(Utils.getResource().getString(info.getTabName()), info.getSmallIcon(), info.getPanel());

        UrfaUser5GetTraySettings traySettings = new UrfaUser5GetTraySettings(UrfaManagerImpl.getInstance());

        Map<String, String> attributes = new HashMap<String, String>();
        try {
            traySettings.call();
            for (int i = 0; i < traySettings.getCount(); i++) {
                attributes.put(traySettings.getAttribute1()[i], traySettings.getValue1()[i]);
            }
            // A setting that is missing counts as shown; a setting that is present shows its tab
            // only when its value is exactly "1", so "0", "true" or an empty value hide it.
            if (!attributes.containsKey("show_reports_tab") || "1".equals(attributes.get("show_reports_tab")))
                mainTabbedPane.addTab(Utils.getResource().getString(report.getTabName()), report.getSmallIcon(), report.getPanel());
            if (!attributes.containsKey("show_payments_tab") || "1".equals(attributes.get("show_payments_tab")))
                mainTabbedPane.addTab(Utils.getResource().getString(payments.getTabName()), payments.getSmallIcon(), payments.getPanel());
            if (!attributes.containsKey("show_services_tab") || "1".equals(attributes.get("show_services_tab")))
                mainTabbedPane.addTab(Utils.getResource().getString(services.getTabName()), services.getSmallIcon(), services.getPanel());
            if (!attributes.containsKey("show_messages_tab") || "1".equals(attributes.get("show_messages_tab")))
                mainTabbedPane.addTab(Utils.getResource().getString(messages.getTabName()), messages.getSmallIcon(), messages.getPanel());
        } catch (UrfaException e) {
            // If the settings cannot be fetched, all four optional tabs are shown, as if every
            // setting were missing.
            mainTabbedPane.addTab(Utils.getResource().getString(report.getTabName()), report.getSmallIcon(), report.getPanel());
            mainTabbedPane.addTab(Utils.getResource().getString(payments.getTabName()), payments.getSmallIcon(), payments.getPanel());
            mainTabbedPane.addTab(Utils.getResource().getString(services.getTabName()), services.getSmallIcon(), services.getPanel());
            mainTabbedPane.addTab(Utils.getResource().getString(messages.getTabName()), messages.getSmallIcon(), messages.getPanel());
        }
        // The connection tab is added after the try block, so it is always present and always
        // last, even after a server error.
        mainTabbedPane.addTab(Utils.getResource().getString(connect.getTabName()), connect.getSmallIcon(), connect.getPanel());
        // Refreshes the info panel after the tabs are rebuilt, so the first tab shows current
        // data.
        info.refresh();
    }

    /**
     * The status value is sent unchanged. If the call fails, only the stack trace is printed and
     * neither refresh runs, so the info tab and status checker keep their old state.
     */
    public void changeInternet(int internetStatus) {
        UrfaUser5ChangeIntStatus changeIntStatus = new UrfaUser5ChangeIntStatus(UrfaManagerImpl.getInstance());
        changeIntStatus.setIntStatusRecv(internetStatus);
        try {

            changeIntStatus.call();
            info.refresh();
            StatusChecker.getInstance().refresh();
        } catch (UrfaException e1) {
            e1.printStackTrace();
        }
    }

    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout(0, 0));
        mainTabbedPane = new JTabbedPane();
        contentPane.add(mainTabbedPane, BorderLayout.CENTER);
    }

    /**
     * Returns the root panel built by $$$setupUI$$$, the same panel the constructor adds to the
     * dialog.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}
