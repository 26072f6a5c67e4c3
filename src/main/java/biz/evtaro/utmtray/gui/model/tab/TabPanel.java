package biz.evtaro.utmtray.gui.model.tab;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.utmtray.gui.model.permissions.Permission;
import biz.evtaro.utmtray.gui.model.permissions.Permissions;
import biz.evtaro.utmtray.utils.Logger;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Abstract class for building main tabs.
 */
public abstract class TabPanel {

    /**
     * Main panel for tab
     */
    protected JPanel mainPanel;

    //logger
    protected Logger log = Utils.getLogger();

    //resource
    protected static ResourceBundle resource = Utils.getResource();

    //Security for refresh
    protected int[] refreshPermission;

    //params for init() method
    protected boolean init = false;

    //default icon
    protected Icon smallIcon = new ImageIcon(this.getClass().getResource("/biz/evtaro/utmtray/gui/resources/logo_16.png"));

    //default icon
    protected Icon bigIcon = new ImageIcon(this.getClass().getResource("/biz/evtaro/utmtray/gui/resources/logoBig.png"));

    /**
     * Return name for tab.
     * Must be implements.
     */
    abstract public String getTabName();

    /**
     * Main constructor.
     */
    public TabPanel() {
        $$$setupUI$$$();
    }

    /**
     * Refresh tab.
     */
    public void refresh() {
        try {
            refreshTab();
        } catch (UrfaException e) {
            log.error(resource.getString(getTabName()) + ": " + resource.getString("Cannot get data"), e);
        }
    }

    /**
     * Methods for refreshing tab
     */
    protected abstract void refreshTab() throws UrfaException;

    /**
     * Whether refreshing this tab is permitted.
     */
    public boolean isAllowedRefresh() {
        return refreshPermission == null || UrfaManagerImpl.getInstance().isPermitted(refreshPermission);
    }

    /**
     * Return current panel.
     */
    public JComponent getPanel() {
        if (refreshPermission == null || UrfaManagerImpl.getInstance().isPermitted(refreshPermission)) {
            if (!init) {
                init();
            }
            return mainPanel;
        } else return new JLabel("Not permitted");
    }

    /**
     * Init method.
     * It's calls before returns main panel.
     */
    protected void init() {
        mainPanel.add(getMainPanel(), BorderLayout.CENTER);
        refresh();
        init = true;
    }

    /**
     * Method for creating base of panel.
     * Must be implements.
     */
    abstract protected Component getMainPanel();

    /**
     * A form of labelled fields, one per row; the labels are resource keys. The row after the last
     * field is left for the caller.
     */
    protected static JPanel createForm(String[] names, JComponent[] fields) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(3, 3, 3, 10);
        for (int i = 0; i < names.length; i++) {
            gbc.gridy = i;
            gbc.gridx = 0;
            panel.add(new JLabel(resource.getString(names[i]) + ":"), gbc);
            gbc.gridx = 1;
            panel.add(fields[i], gbc);
        }
        return panel;
    }
    
    /**
     * @return get security for refresh.
     */
    public int[] getRefreshPermission() {
        return refreshPermission;
    }

    /**
     * Set security for refresh.
     *
     * @param refreshPermission
     */
    public void setRefreshPermission(int[] refreshPermission) {
        this.refreshPermission = refreshPermission;
        Permissions.getInstance().addPerm(new Permission("Refresh", getTabName(), convert(refreshPermission)));
    }

    /**
     * @return Big Icon.
     */
    public Icon getBigIcon() {
        return bigIcon;
    }

    /**
     * Set big icon.
     */
    public void setBigIcon(Icon bigIcon) {
        this.bigIcon = bigIcon;
    }

    /**
     * @return Small Icon.
     */
    public Icon getSmallIcon() {
        return smallIcon;
    }

    /**
     * Set small icon.
     */
    public void setSmallIcon(Icon smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * Not change data in this tab.
     */
    public void setReadOnly() {
        System.out.println(""+getTabName());
        setReadOnlyForComponent(getPanel());
    }

    private static void setReadOnlyForComponent(Component component) {
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setEditable(false);
        } else if (component instanceof JLabel) {                                      // do nothing
        } else if (component instanceof Container) {
            for (Component comp : ((Container) component).getComponents()) {
                setReadOnlyForComponent(comp);
            }
            component.setEnabled(false);
        }
    }

    public Integer[] convert(int[] arr) {
        Integer[] newArr = new Integer[arr.length];
        for (int i = 0; i < arr.length; i++) {
            newArr[i] = arr[i];
        }
        return newArr;
    }


    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
