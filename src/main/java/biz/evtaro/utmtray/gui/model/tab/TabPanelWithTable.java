/*
 * Provides an abstract tab that shows server data as a read-only table, with Add, Edit, Read,
 * Delete and Refresh buttons, a right-click menu and an optional filter area. The constructor
 * builds the widgets through setupUi, which first asks the subclass for its mode and column names.
 * Button wiring, permission checks and the first data load happen in init, which runs on the first
 * getPanel call. Subclasses supply rows through setTableData, deletions through removeItem and
 * add/edit/read dialogs through getItemDialog. Add and edit reload the table when the dialog's run
 * returns true, and delete reloads after any confirmed attempt. Permission arrays gate the buttons
 * once in init and the menu items on every right-click, and a null array means no restriction.
 */
package biz.evtaro.utmtray.gui.model.tab;

import biz.evtaro.control.transport.urfa.UrfaException;
import biz.evtaro.control.transport.urfa.impl.UrfaManagerImpl;
import biz.evtaro.swing.RollPane;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.TablePanelAdapter;
import biz.evtaro.swing.table.impl.TablePanelImpl;
import biz.evtaro.utmtray.gui.model.dialog.DialogModel;
import biz.evtaro.utmtray.gui.model.filter.FilterForm;
import biz.evtaro.utmtray.gui.model.permissions.Permission;
import biz.evtaro.utmtray.gui.model.permissions.Permissions;
import biz.evtaro.utmtray.utils.Logger;
import biz.evtaro.utmtray.utils.Utils;
import biz.evtaro.utmtray.utils.dialogs.Dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public abstract class TabPanelWithTable extends TabPanel {
    /**
     * Tab modes, read once from getMode during construction. In REFRESH_MODE the add, edit and
     * delete panels are hidden and double-click does nothing. NO_DELETE_MODE hides only the delete
     * panel and leaves delete out of the context menu. Any other value is handled like NORMAL_MODE
     * in init's switch, but the context menu and double-click test for NORMAL_MODE or
     * NO_DELETE_MODE explicitly, so other values get only Refresh there.
     */
    public static final int NORMAL_MODE = 1;
    public static final int REFRESH_MODE = 2;
    public static final int NO_DELETE_MODE = 3;

    /**
     * Built in createTable before any other widget, so setupUi can place it in the centre of
     * mainPanel.
     */
    protected TablePanelImpl mainTablePanel;
    protected JButton refreshButton;
    protected JButton addButton;
    protected JButton editButton;
    protected JButton deleteButton;
    private JPanel mainPanel;

    private JButton readButton;
    private JPanel additionalButtonsPanel;
    private JPanel delPanel;
    private JPanel addPanel;
    private JPanel editPanel;
    /**
     * Copy of every row from the last refresh, kept only while useFilter() is true. The filter
     * form gets it in init, and the Clear button rebuilds the table model from it.
     */
    Vector<Map<String, Object>> dataTable = new Vector<Map<String, Object>>();
    private JPanel readPanel;
    private JPanel additionalButtonPanel;
    private JPanel filterPanel;
    private JPanel buttonsPanel;

    /**
     * Subclasses return true to get the filter area. The value is checked on every loaded row in
     * refresh and once in init, so it should not change after the first getPanel call.
     */
    protected boolean useFilter() {
        return false;
    }
    public JPanel getReadPanel() {
        return readPanel;
    }
    /**
     * When true, the table's context menu is empty. It is read each time a menu is built, so it
     * can be toggled at any time.
     */
    private boolean noContextMenu = false;

    public void setNoContextMenu(boolean noContextMenu) {
        this.noContextMenu = noContextMenu;
    }

    public JPanel getButtonsPanel() {
        return buttonsPanel;
    }

    @Override
    public abstract String getTabName();

    public abstract int getMode();

    public abstract Map<String, String> getColumnNames();

    /**
     * Returns the complete row list for the table. refresh adds each map as-is to the table model.
     */
    public abstract Vector<Map<String, Object>> setTableData() throws UrfaException;


    /**
     * Called once per selected row by delete. The first exception stops the loop, so rows after it
     * are not removed.
     */
    public abstract void removeItem(Map<String, Object> row) throws UrfaException;

    /**
     * Set only after the first full init, so getPanel wires listeners and loads data just once per
     * tab object.
     */
    private boolean init = false;
    
    /**
     * Set by setSelectMode. Once true, double-click clicks btn instead of opening the edit dialog.
     */
    private boolean selectMode = false;
    private JButton btn;
    private JPanel refPanel;

    /**
     * setupUi runs subclass methods (getMode, getColumnNames, getTabName) before any subclass
     * field initializers or constructor body, so their implementations must not depend on the
     * subclass's own instance fields.
     */
    public TabPanelWithTable() {
        setupUi();
    }

    public JComponent getPanel() {
        // The refresh right decides whether the tab can be shown at all. Without it a plain label
        // is returned, and init, including the first data load, is never run.
        if (refreshPermission != null && (!UrfaManagerImpl.getInstance().isPermitted(refreshPermission))) return new JLabel("Not permitted");
        if (!init) init();
        return mainPanel;
    }

    /**
     * Runs once from getPanel. The permission checks here read the permission arrays as they are
     * at that moment, so the setters must be called before the tab is first shown for the buttons
     * to follow them.
     */
    protected void init(){
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                add();
            }
        });
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                edit();
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                delete();
            }
        });
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                refresh();
            }
        });
        readButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                read();
            }
        });
        // Only the panels holding the buttons are hidden. The action listeners above stay
        // attached.
        switch (mode){
            case REFRESH_MODE: {
                addPanel.setVisible(false);
                delPanel.setVisible(false);
                editPanel.setVisible(false);
        
                break;
            }
            case NO_DELETE_MODE: {
                delPanel.setVisible(false);
                break;
            }
            default:{
                break;
            }
        }
        // The add button has no row registration, so it stays enabled whenever the right is
        // granted.
        if(addPermission!= null && (!UrfaManagerImpl.getInstance().isPermitted(addPermission))) {
            addButton.setEnabled(false);
        }
        // Exactly one of Edit and Read ends up offered. With both rights, the edit button is used
        // and Read is hidden. With read but not edit, Read replaces Edit. Without read, both are
        // unavailable: the read panel is hidden, and the edit button stays visible but disabled.
        if((editPermission!= null && (!UrfaManagerImpl.getInstance().isPermitted(editPermission))) || (readPermission!= null && (!UrfaManagerImpl.getInstance().isPermitted(readPermission)))) {
            if (readPermission!= null && (!UrfaManagerImpl.getInstance().isPermitted(readPermission))) {
                readPanel.setVisible(false);
                editButton.setEnabled(false);
            } else{
                mainTablePanel.registerOneRowButton(readButton);
                editPanel.setVisible(false);
            }
        } else{
            mainTablePanel.registerOneRowButton(editButton);
            mainTablePanel.registerOneRowButton(readButton);
            readPanel.setVisible(false);
        }
        // Delete is registered as a multi-row button, unlike Edit and Read, because delete() walks
        // every selected row.
        if(deletePermission!= null && (!UrfaManagerImpl.getInstance().isPermitted(deletePermission))) {
            deleteButton.setEnabled(false);
        } else{
            mainTablePanel.registerMultiRowButton(deleteButton);
        }
        // The first load runs before the filter form exists. dataTable is still filled, because
        // refresh checks useFilter() itself.
        refresh();
        init = true;
        // The filter form receives the table panel and the dataTable backup. Its RollPane is added
        // to filterPanel, the slot reserved for it in setupUi's layout.
        if (useFilter()) {
            ff = new FilterForm(mainTablePanel, dataTable);
            RollPane filterRP = new RollPane(resource.getString("Filter"), ff.$$$getRootComponent$$$(), true);
            filterPanel.add(filterRP);
            ff.getClearButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Clear refills the model from dataTable, which holds the rows from the last
                    // refresh, not a new server query.
                    mainTablePanel.getTableModel().removeAllRows();
                    for (Map<String, Object> row : dataTable) {
                        mainTablePanel.getTableModel().addRow(row);
                    }
                }
            });
        }
    }

    protected Component getMainPanel(){
        return null;
    };

    /**
     * Clears the table model and the dataTable backup first, so rows never pile up across reloads.
     * setTableData is called once, before any row is added, so if it throws, the table and backup
     * stay empty and only the error is logged.
     */
    public void refresh() {
        mainTablePanel.getTableModel().removeAllRows();
        dataTable.clear();
        try {
            for (Map<String, Object> row : setTableData()) {
                mainTablePanel.getTableModel().addRow(row);
                if (useFilter()) {
                    dataTable.add(row);
                }
            }
        } catch (UrfaException e) {
            log.error(resource.getString(getTabName()) + ": " + resource.getString("Cannot get data list"), e);
        }
    }

    /**
     * Base-class refresh requests do nothing here; reloading goes through refresh().
     */
    @Override
    protected void refreshTab() throws UrfaException {
    }

    /**
     * Each selected row is removed in turn. On an exception the rest are skipped and the error is
     * logged. The table is reloaded after any confirmed attempt, so it shows what the server
     * really kept.
     */
    protected void delete() {
        if (Dialogs.showYesNoDialog("Are you sure?")) {
            try {
                for (Map<String, Object> row : mainTablePanel.getSelectedTableRows()) {
                    removeItem(row);
                }
            } catch (UrfaException e) {
                log.error(resource.getString(getTabName()) + ": " + resource.getString("Cannot delete item(s)"), e);
            }
            refresh();
        }
    }

    protected void edit() {
        // Uses only the first selected row, so it expects a non-empty selection; the button, the
        // menu and double-click provide one. The table reloads only when the dialog's run returns
        // true.
        if (getItemDialog(mainTablePanel.getSelectedTableRows()[0]).run()) refresh();
    }

    /**
     * Subclasses return the dialog for one row; add passes null for a new item.
     */
    public abstract DialogModel getItemDialog(Map<String, Object> row);

    protected void add() {
        // A null row asks the subclass for an empty dialog that creates a new item.
        if (getItemDialog(null).run()) refresh();
    }
    
    protected void read() {
        // The dialog is set read-only before run, and its result is ignored, so Read never
        // triggers a reload.
        DialogModel dlg = getItemDialog(mainTablePanel.getSelectedTableRows()[0]);
        dlg.setReadOnly();
        dlg.run();
    }

    protected void doubleClick() {
    	// In select mode the given button is clicked whatever the mode or rights, so a selection
    	// dialog can take the double-clicked row.
    	if (selectMode){
    		btn.doClick();
    	} else 	if ((mode == NORMAL_MODE) || (mode == NO_DELETE_MODE)) {
            // Edit needs both edit and read rights, as for the buttons and the context menu.
            if ((editPermission== null || UrfaManagerImpl.getInstance().isPermitted(editPermission)) && (readPermission== null || UrfaManagerImpl.getInstance().isPermitted(readPermission))) {
                edit();
            }
        }
    }
    
    /**
     * There is no way back: once set, double-click keeps clicking this button for the life of the
     * tab.
     */
    public void setSelectMode(JButton btn){
    	selectMode = true;
    	this.btn = btn;
    }

    /**
     * Column id to caption, read once in createUIComponents; null leaves the table without
     * columns.
     */
    Map<String, String> columnNames;
    /**
     * Each permission array is null by default, which every check here treats as allowed.
     */
    private int[] addPermission;

    private FilterForm ff;
    private int[] editPermission;
    private int[] deletePermission;
    private int[] readPermission;
    /**
     * Copied from getMode at construction, so later changes to the subclass's answer are not seen.
     */
    private int mode;

    private void createUIComponents() {
        // The mode and columns must be known before createTable, because the context-menu listener
        // and the column setup read them.
        mode = getMode();
        columnNames = getColumnNames();
        createTable();
    }

    private void createTable() {
        // The table id joins the concrete class name and the tab name, such as
        // "com.example.FooTab_Foo", so each subclass tab has its own key for the settings applied
        // at the end of this method.
        mainTablePanel = new TablePanelImpl(getClass().getName() + "_" + getTabName(), true);
        MapTableModel tableModel = mainTablePanel.getTableModel();
        if (columnNames != null) {
            // Columns are added in the map's iteration order, with the key as the column id and
            // the value as the caption.
            for (String key : columnNames.keySet()) {
                tableModel.addColumn(key, columnNames.get(key), true, false);
            }
        } else {
            System.out.println(getTabName());
            log.log(Logger.ERROR, "No column defined");
        }
        mainTablePanel.setEditable(false);
        mainTablePanel.setAppendable(false);
        mainTablePanel.setTablePanelListener(new TablePanelAdapter() {

            // Rebuilds the menu on each right-click, reading the rights and the mode anew. An
            // empty selection gives only Refresh. Several rows give Delete, only in NORMAL_MODE
            // with the delete right, plus Refresh. One row gives Edit or Read, Delete, Refresh,
            // then the subclass's extra items.
            public JMenuItem[] getTableContextMenuItems(Map<String, Object>[] selectedRows) {
                if (noContextMenu) return new JMenuItem[0];

                JMenuItem miEdit = new JMenuItem(Utils.getResource().getString("Edit"));
                JMenuItem miRead = new JMenuItem(Utils.getResource().getString("Read"));
                JMenuItem miRefresh = new JMenuItem(Utils.getResource().getString("Refresh"));
                JMenuItem miDelete = new JMenuItem(Utils.getResource().getString("Delete"));
                miRefresh.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        refresh();
                    }
                });
                miEdit.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        edit();
                    }
                });
                miDelete.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        delete();
                    }
                });
                miRead.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        read();
                    }
                });
                if (selectedRows.length < 1) {
                    return new JMenuItem[]{miRefresh};
                } else if (selectedRows.length > 1) {
                    ArrayList<JMenuItem> menu = new ArrayList<JMenuItem>();

                    if ((mode == NORMAL_MODE) && ((deletePermission== null || UrfaManagerImpl.getInstance().isPermitted(deletePermission)))) menu.add(miDelete);
                    menu.add(miRefresh);
                    return menu.toArray(new JMenuItem[menu.size()]);
                } else {
                    ArrayList<JMenuItem> menu = new ArrayList<JMenuItem>();
                    // Edit appears only when the mode allows editing and both the edit and read
                    // rights pass, the same rule as for double-click. Otherwise Read appears if
                    // the mode allows it and the read right passes. For example, NO_DELETE_MODE
                    // with edit denied and read allowed gives Read and Refresh.
                    if (!((mode == NORMAL_MODE) || (mode == NO_DELETE_MODE)) || 
                            (editPermission!= null && !UrfaManagerImpl.getInstance().isPermitted(editPermission)) ||
                            (readPermission!= null && !UrfaManagerImpl.getInstance().isPermitted(readPermission))) {
                        if (((mode == NORMAL_MODE) || (mode == NO_DELETE_MODE)) &&
                                (readPermission== null || UrfaManagerImpl.getInstance().isPermitted(readPermission))) {
                            menu.add(miRead);
                        }
                    } else {
                        menu.add(miEdit);
                    }
                    // Multi- and single-row menus both offer Delete only in NORMAL_MODE, so
                    // NO_DELETE_MODE never shows it.
                    if ((mode == NORMAL_MODE) && (deletePermission== null || UrfaManagerImpl.getInstance().isPermitted(deletePermission))) menu.add(miDelete);
                    menu.add(miRefresh);
                    // getMenuItems is called twice here, so an override should return the same
                    // items each time.
                    if (getMenuItems(selectedRows) != null) {
                        for (JMenuItem mi : getMenuItems(selectedRows)) {
                            menu.add(mi);
                        }
                    }

                    return menu.toArray(new JMenuItem[menu.size()]);
                }

            }

            public void performTableRowDoubleClicked(Map<String, Object> row) {
                doubleClick();
            }

            public void performSelectionChanged(Map<String, Object>[] selectedRows) {
            }

            public void performRowModified(Map<String, Object> row) {
            }

            public void performColumnVisibilityChanged(String columnId, boolean isVisible) {
            }
        });
        // Applied after the columns and listener are set up, so the stored settings can refer to
        // the columns just added.
        mainTablePanel.applyTableSettings();
    }

    public int[] getDeletePermission() {
        return deletePermission;
    }

    public void setDeletePermission(int[] deletePermission) {
        this.deletePermission = deletePermission;
        // Besides storing the array, each setter registers a Permission with the shared
        // Permissions registry, labelled by action and getTabName, so calling a setter twice
        // registers twice.
        Permissions.getInstance().addPerm(new Permission("Delete", getTabName(), convert(deletePermission)));
    }

    public int[] getEditPermission() {
        return editPermission;
    }

    public void setEditPermission(int[] editPermission) {
        this.editPermission = editPermission;
        Permissions.getInstance().addPerm(new Permission("Edit", getTabName(), convert(editPermission)));
    }

    public int[] getAddPermission() {
        return addPermission;
    }

    public void setAddPermission(int[] addPermission) {
        this.addPermission = addPermission;
        Permissions.getInstance().addPerm(new Permission("Add", getTabName(), convert(addPermission)));
    }

    public int[] getReadPermission() {
        return readPermission;
    }

    public void setReadPermission(int[] readPermission) {
        this.readPermission = readPermission;
        Permissions.getInstance().addPerm(new Permission("Read", getTabName(), convert(readPermission)));
    }

    public Vector<Map<String, Object>> getTableData() {
        // Returns the model's own data vector, not the dataTable backup that the filter restores
        // from.
        return mainTablePanel.getTableModel().data;
    }
    
    public JPanel getAdditionalButtonsPanel(){
    	return additionalButtonsPanel;
    }

    public JPanel getAdditionalButtonPanel() {
        return additionalButtonPanel;
    }

    public TablePanelImpl getMainTablePanel() {
        return mainTablePanel;
    }

    public FilterForm getFilterForm() {
        return ff;
    }

    /**
     * Hook for extra single-row context menu items, appended after Refresh. Returning null adds
     * nothing.
     */
    protected JMenuItem[] getMenuItems(Map<String, Object>[] selectedRows) {
        return null;
    }

    /**
     * Builds the table, the button panels and the filter area of the tab.
     *
     * @noinspection ALL
     */
    private void setupUi() {
        // The table must exist before the panels are built, because it goes into mainPanel right
        // away.
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add(mainTablePanel, BorderLayout.CENTER);
        // panel1 sits above the table. It holds the button row at grid y 0 and the filter area at
        // y 1, with spacers on both sides.
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());
        mainPanel.add(panel1, BorderLayout.NORTH);
        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        panel1.add(buttonsPanel, gbc);
        additionalButtonsPanel = new JPanel();
        additionalButtonsPanel.setLayout(new BorderLayout(0, 0));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0.1;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        buttonsPanel.add(additionalButtonsPanel, gbc);
        final JPanel spacer1 = new JPanel();
        gbc = new GridBagConstraints();
        // The button row runs, left to right, through grid x 0 to 8: spacer,
        // additionalButtonsPanel, Add, Edit, Read, Delete, Refresh, additionalButtonPanel, spacer.
        // The outer spacers have weightx 1.0, so they take the spare width and the buttons stay
        // centred.
        gbc.gridx = 8;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(spacer1, gbc);
        final JPanel spacer2 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(spacer2, gbc);
        final JPanel spacer3 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(spacer3, gbc);
        final JPanel spacer4 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(spacer4, gbc);
        delPanel = new JPanel();
        delPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 5;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        buttonsPanel.add(delPanel, gbc);
        final JPanel spacer5 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        delPanel.add(spacer5, gbc);
        deleteButton = new JButton();
        // Delete, Edit and Read start disabled, and init only enables their rights or registers
        // them with the table; Add and Refresh start usable.
        deleteButton.setEnabled(false);
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/biz/evtaro/utmtray/gui/resources/new/delete16.png")));
        loadButtonText(deleteButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Delete"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        delPanel.add(deleteButton, gbc);
        refPanel = new JPanel();
        refPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 6;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        buttonsPanel.add(refPanel, gbc);
        final JPanel spacer6 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        refPanel.add(spacer6, gbc);
        refreshButton = new JButton();
        refreshButton.setEnabled(true);
        refreshButton.setIcon(new ImageIcon(getClass().getResource("/biz/evtaro/utmtray/gui/resources/new/refresh16.png")));
        loadButtonText(refreshButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Refresh"));
        refreshButton.setVisible(true);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        refPanel.add(refreshButton, gbc);
        final JPanel spacer7 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        refPanel.add(spacer7, gbc);
        addPanel = new JPanel();
        addPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        buttonsPanel.add(addPanel, gbc);
        final JPanel spacer8 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        addPanel.add(spacer8, gbc);
        addButton = new JButton();
        addButton.setIcon(new ImageIcon(getClass().getResource("/biz/evtaro/utmtray/gui/resources/new/add16.png")));
        loadButtonText(addButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Add"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        addPanel.add(addButton, gbc);
        editPanel = new JPanel();
        editPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        buttonsPanel.add(editPanel, gbc);
        final JPanel spacer9 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        editPanel.add(spacer9, gbc);
        editButton = new JButton();
        editButton.setEnabled(false);
        editButton.setIcon(new ImageIcon(getClass().getResource("/biz/evtaro/utmtray/gui/resources/new/edit16.png")));
        loadButtonText(editButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Edit"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        editPanel.add(editButton, gbc);
        readPanel = new JPanel();
        readPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 4;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        buttonsPanel.add(readPanel, gbc);
        final JPanel spacer10 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        readPanel.add(spacer10, gbc);
        readButton = new JButton();
        readButton.setEnabled(false);
        readButton.setIcon(new ImageIcon(getClass().getResource("/biz/evtaro/utmtray/gui/resources/new/find16.png")));
        loadButtonText(readButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Read"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        readPanel.add(readButton, gbc);
        additionalButtonPanel = new JPanel();
        additionalButtonPanel.setLayout(new BorderLayout(0, 0));
        gbc = new GridBagConstraints();
        gbc.gridx = 7;
        gbc.gridy = 2;
        gbc.weightx = 0.1;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        buttonsPanel.add(additionalButtonPanel, gbc);
        filterPanel = new JPanel();
        filterPanel.setLayout(new BorderLayout(0, 0));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        panel1.add(filterPanel, gbc);
        final JPanel spacer11 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        panel1.add(spacer11, gbc);
        final JPanel spacer12 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel1.add(spacer12, gbc);
        final JPanel spacer13 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel1.add(spacer13, gbc);
    }

    /**
     * Sets the button text; the first character after a single '&' becomes the mnemonic,
     * and "&&" stands for a literal '&'.
     *
     * @param component  the button to set the text on
     * @param text       the button text with optional '&' marker
     */
    private void loadButtonText(AbstractButton component, String text) {
      // Walks the text once and copies every character except the '&' markers. For "Save &&
      // &Close" the "&&" becomes one '&', and "&C" sets mnemonic 'C' at index 7, the length of
      // "Save & " when C is appended.
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;

      for(int i = 0; i < text.length(); i++) {
        if(text.charAt(i) == '&') {
          // Skips the marker and looks at the next character; a trailing '&', as in "Go&", ends
          // the loop and is dropped.
          i++;
          if(i == text.length()) break;
          // Only the first single '&' makes a mnemonic. Later ones are removed from the text but
          // otherwise ignored.
          if(!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      component.setText(result.toString());
      if(haveMnemonic) {
        component.setMnemonic(mnemonic);
        component.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel as getPanel, but without the permission check and without running
        // init.
        return mainPanel;
    }
}
