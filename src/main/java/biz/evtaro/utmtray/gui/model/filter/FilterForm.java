/*
 * Lets the user build a table of filter rules (field, condition, value) over the columns of a
 * report table panel, then refills that panel with the rows of a shared data vector that match.
 * The constructor stores the report panel and data before building the UI, because the UI build
 * reads the report panel's columns through createUIComponents, createCustomSearchTable, fillCombo
 * and completeComboBoxes. The Add, Remove, Clear and Filter buttons then drive addSearchCriteria,
 * deleteSearchCriteria, clearing and filter. filter first runs checkType, then tests each data row
 * with checkRule, which dispatches on the condition code and the cell's runtime type to checkStr
 * or checkNum. whatData and criteriaData translate the labels stored in rule rows into column ids
 * and numeric condition codes.
 */
package biz.evtaro.utmtray.gui.model.filter;

import biz.evtaro.swing.table.ComboBoxCellEditor;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.TablePanel;
import biz.evtaro.swing.table.TablePanelAdapter;
import biz.evtaro.swing.table.impl.TablePanelImpl;
import biz.evtaro.utmtray.utils.Logger;
import biz.evtaro.utmtray.utils.Utils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class FilterForm {
    /**
     * Starts disabled in $$$setupUI$$$, is enabled by addSearchCriteria, and is disabled again by
     * Clear or when deleteSearchCriteria leaves the rule table empty.
     */
    private JButton filterButton;

    public Map<String, String> getWhatData() {
        return whatData;
    }

    public JButton getClearButton() {
        return clearButton;
    }

    public Map<String, Integer> getCriteriaData() {
        return criteriaData;
    }

    private JComboBox andOrComboBox;
    private JButton addButton;
    private JButton removeButton;
    private TablePanelImpl customSearchTablePanel;
    private JPanel mainPanel;
    private JButton clearButton;
    /**
     * Supplies the localized labels; because criteriaData keys are these labels, the text stored
     * in a rule's "condition" cell maps back to a code only under the same bundle.
     */
    private ResourceBundle resource = Utils.getResource();
    /**
     * Maps a report column's display name to its column id, in column order (LinkedHashMap), so
     * the first key is the report table's first column; rule rows store the display name in
     * "field".
     */
    private Map<String, String> whatData;
    /**
     * Maps a localized condition label to the numeric code that checkStr and checkNum switch on;
     * insertion order makes "contains" the first entry.
     */
    private Map<String, Integer> criteriaData;
    private TablePanelImpl tablePanel;
    private Logger log = Utils.getLogger();
    /**
     * Holds the full, unfiltered rows: filter reads from here and re-adds the matches to the
     * report panel, and checkType takes the first row as the type sample for every column.
     */
    private Vector<Map<String, Object>> dataTable;


    /**
     * Index 0 means "All conditions" (AND) and any other index means "At least one condition"
     * (OR), following the order in which createUIComponents adds the items.
     */
    public int getAndOrSelectedIndex() {
        return andOrComboBox.getSelectedIndex();
    }

    public TablePanelImpl getCustomSearchTablePanel() {
        return customSearchTablePanel;
    }

    public JButton getFilterButton() {
        return filterButton;
    }

    /**
     * Fields must be assigned before $$$setupUI$$$, because fillCombo reads tablePanel's columns
     * during the UI build; listeners are attached afterwards, because the buttons only exist once
     * the build is done.
     */
    public FilterForm(TablePanelImpl tablePanel, Vector<Map<String, Object>> dataTable) {
        this.tablePanel = tablePanel;
        this.dataTable = dataTable;
        $$$setupUI$$$();
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addSearchCriteria();
            }
        });
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteSearchCriteria();
            }
        });
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the rule table is emptied; the report table keeps whatever rows the last
                // filter put there.
                FilterForm.this.getCustomSearchTablePanel().getTableModel().removeAllRows();
                clearButton.setEnabled(false);
                filterButton.setEnabled(false);
            }
        });
        getFilterButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filter();
            }
        });
    }

    /**
     * Runs first in $$$setupUI$$$, so that customSearchTablePanel and andOrComboBox exist before
     * the layout code adds them to panels.
     */
    private void createUIComponents() {
        createCustomSearchTable();
        andOrComboBox = new JComboBox();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(resource.getString("All conditions"));
        model.addElement(resource.getString("At least one condition"));
        andOrComboBox.setModel(model);
    }

    private void createCustomSearchTable() {
        customSearchTablePanel = new TablePanelImpl(this.getClass().getName() + "_customSearch", true);
        MapTableModel tableModel = customSearchTablePanel.getTableModel();
        // These column ids are the keys that checkType and checkRule read from every rule map.
        tableModel.addColumn("field", "Field:", true, true);
        tableModel.addColumn("condition", "Condition:", true, true);
        tableModel.addColumn("value", "Value:", true, true);
        customSearchTablePanel.setEditable(true);
        customSearchTablePanel.setAppendable(false);
        customSearchTablePanel.setTablePanelListener(new TablePanelAdapter() {

            @Override
            public JMenuItem[] getTableContextMenuItems(Map<String, Object>[] selectedRows) {
                JMenuItem miRemove = new JMenuItem(resource.getString("Remove"));
                JMenuItem miAdd = new JMenuItem(resource.getString("Add"));
                miRemove.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        deleteSearchCriteria();
                    }
                });
                miAdd.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        addSearchCriteria();
                    }
                });
                // With no selected rows, the context menu offers only Add, so Remove never acts on
                // an empty selection from here.
                if (selectedRows.length < 1)
                    return new JMenuItem[]{miAdd};
                return new JMenuItem[]{miAdd,miRemove};
            }

            @Override
            public void performTableRowDoubleClicked(Map<String, Object> row){

            }
            @Override
            public void performSelectionChanged(Map<String, Object>[] selectedRows) {
            }

            @Override
            public void performRowModified(Map<String, Object> row) {
                row.put("X-STATUS", null);
            }

            @Override
            public void performColumnVisibilityChanged(String columnId, boolean isVisible) {
            }
        });
        customSearchTablePanel.applyTableSettings();
        // Filling the combos here means whatData and criteriaData are populated before any button
        // can call addSearchCriteria or filter.
        fillCombo();
    }

    /**
     * Completes Comboboxes values
     * Fills Combobox of added constraint
     */
    private void completeComboBoxes() {
        // Editors list the map keys (display names and labels) in map order, so a rule row holds
        // keys that checkRule can look up; the "value" column gets no combo editor and stays free
        // text.
        JComboBox conditionComboBox = new JComboBox();
        JComboBox whatComboBox = new JComboBox();
        Iterator whatKeys = whatData.keySet().iterator();
        while(whatKeys.hasNext()) {
            whatComboBox.addItem(whatKeys.next());
        }
        Iterator criteriaKeys = criteriaData.keySet().iterator();
        while(criteriaKeys.hasNext()) {
            conditionComboBox.addItem(criteriaKeys.next());
        }
        customSearchTablePanel.setCellEditor("field", new ComboBoxCellEditor(whatComboBox, true, false));
        customSearchTablePanel.setCellEditor("condition", new ComboBoxCellEditor(conditionComboBox, true, false));
    }

    /**
     * Adds a new constraint row to the criteria table
     */
    private void addSearchCriteria() {
        HashMap<String, Object> row = new HashMap<String, Object>();
        // A new rule defaults to the first condition ("contains") and the first report column; if
        // the report table has no columns, whatData is empty and indexing [0] throws
        // ArrayIndexOutOfBoundsException.
        row.put("condition", criteriaData.keySet().toArray()[0]);
        row.put("field", whatData.keySet().toArray()[0]);
        customSearchTablePanel.getTableModel().addRow(row);
        filterButton.setEnabled(true);
        clearButton.setEnabled(true);
    }

    /**
     * Deletes the currently selected constraints from the criteria table
     */
    private void deleteSearchCriteria() {
        // Removes every selected rule row; only the Filter button is disabled when no rows remain,
        // and the Clear button keeps its state.
        for(Map<String, Object> row: customSearchTablePanel.getSelectedTableRows()) {
            customSearchTablePanel.getTableModel().removeRow(row);
        }
        if(customSearchTablePanel.getTable().getRowCount() == 0)
            filterButton.setEnabled(false);
    }

    /**
     * Fills Comboboxes
     */
    public void fillCombo() {
        // Rebuilds both maps from the report table's current columns, so it can be called again
        // after those columns change; if two columns share a display name, the later column id
        // overwrites the earlier one.
        whatData = new LinkedHashMap<String, String>();
        for(int i = 0; i < tablePanel.getTableModel().getColumnCount(); i++){
            whatData.put(tablePanel.getTableModel().getColumnName(i), tablePanel.getTableModel().getColumnId(i));
        }
        criteriaData = new LinkedHashMap<String, Integer>();
        // Codes 1 and 11 are the substring tests that checkRule sends to checkStr whatever the
        // column type; 3/4 test equality, 7/8 strict order and 9/10 inclusive order.
        criteriaData.put(resource.getString("contains"), new Integer(1));
        criteriaData.put(resource.getString("not contains"), new Integer(11));
        criteriaData.put(resource.getString("equals"), new Integer(3));
        criteriaData.put(resource.getString("not equals"), new Integer(4));
        criteriaData.put(resource.getString("higher"), new Integer(7));
        criteriaData.put(resource.getString("lower"), new Integer(8));
        criteriaData.put(resource.getString("higher or equals"), new Integer(9));
        criteriaData.put(resource.getString("lower or equals"), new Integer(10));
        completeComboBoxes();
    }

    /**
     * Filters elements
     */
    private void filter() {
        // With no data, or when checkType fails (including when there are no rules), the method
        // returns before touching the report table; otherwise it clears the table and re-adds
        // matching rows in dataTable order.
        if(dataTable.size() == 0)
            return;
        if(!checkType())
            return;
        getReportTablePanel().getTableModel().removeAllRows();
        boolean in;
        for(Map<String, Object> row: dataTable) {
            // Every rule is evaluated, with no early exit. For rules A (true) and B (false), AND
            // yields false and OR yields true.
            if (getAndOrSelectedIndex() == 0) {
                in = true;
                for (Map<String, Object> rule: getCustomSearchTablePanel().getTableModel().data) {
                    if(!checkRule(row, rule))
                        in = false;
                }
            } else {
                in = false;
                for (Map<String, Object> rule: getCustomSearchTablePanel().getTableModel().data) {
                    if (checkRule(row, rule))
                        in = true;
                }
            }
            if(in)
                getReportTablePanel().getTableModel().addRow(row);
        }
    }

    private TablePanel getReportTablePanel() {
        return tablePanel;
    }

    /**
     * Every rule whose column holds an Integer, Double, Date or String in the first data row has
     * its value parse-checked; the first value that does not parse makes it return false. With no
     * rules, or when no column type matches, it returns false, so filter() adds nothing.
     */
    private boolean checkType() {
        // Only dataTable.get(0) decides each column's type, and filter has already ensured that
        // row exists. A rule on a column of another type, or with a null sample, is skipped, so a
        // lone rule like that leaves checked false.
        boolean checked = false;
        for (Map<String, Object> rule: getCustomSearchTablePanel().getTableModel().data) {
            String column = getWhatData().get(rule.get("field"));
            // Values are parse-checked whatever the condition, so even a "contains" rule on an
            // Integer column with value "1a" is rejected.
            if (dataTable.get(0).get(column) instanceof Integer) {
                try{Integer.parseInt("" + rule.get("value"));
                    checked = true;} catch (NumberFormatException e){
                    log.error(rule.get("field") + " " + "format is incorrect", e); return false;}
            }
            else if (dataTable.get(0).get(column) instanceof Double) {
                try{Double.parseDouble("" + rule.get("value"));
                    checked = true;} catch (NumberFormatException e){
                    log.error(rule.get("field") + " " + "format is incorrect", e); return false;}
            }
            else if (dataTable.get(0).get(column) instanceof Date) {
                try{
                    // Tries three patterns in turn: the locale default (a date-time pattern), then
                    // dd.MM.yyyy, then dd.MM. For example, "05.03" fails the first two and is
                    // accepted by the third.
                    DateFormat df = new SimpleDateFormat();
                    df.parse("" + rule.get("value"));
                    checked = true;
                }
                catch (ParseException e) {
                    try{
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    df.parse("" + rule.get("value"));
                    checked = true;
                }
                catch (ParseException e1) {
                    try{
                        DateFormat df = new SimpleDateFormat("dd.MM");
                        df.parse("" + rule.get("value"));
                        checked = true;
                    }
                    catch (ParseException e2) {
                        log.error(rule.get("field") + " " + "format is incorrect", e2); return false;
                    }
                }
                }
            } else if (dataTable.get(0).get(column) instanceof String)
                checked = true;
        }
        return checked;
    }

    public boolean checkRule(Map<String, Object> item, Map<String, Object> rule) {
        // Maps the rule's display name to the column id; the criteriaData lookup assumes the
        // condition cell holds a current label.
        String column = getWhatData().get(rule.get("field"));
        // Codes 1 and 11 compare string forms for any type: an Integer 120 with value "2" gives
        // "120", which contains "2", so the rule is true. A null cell becomes the text "null".
        if (getCriteriaData().get(rule.get("condition")).intValue() == 1 || getCriteriaData().get(rule.get("condition")).intValue() == 11)
            return checkStr("" + item.get(column), "" + rule.get("value"), getCriteriaData().get(rule.get("condition")));
        else if (item.get(column) instanceof Integer)
            return checkNum(((Integer) item.get(column)).doubleValue(), new Integer(Integer.parseInt("" + rule.get("value"))).doubleValue(), getCriteriaData().get(rule.get("condition")));
        else if (item.get(column) instanceof Double)
            return checkNum((Double) item.get(column), Double.parseDouble("" + rule.get("value")), getCriteriaData().get(rule.get("condition")));
        else if (item.get(column) instanceof Date)
            try{
                // Both sides are compared as epoch milliseconds, and the value is parsed with the
                // same three patterns that checkType uses.
                DateFormat df = new SimpleDateFormat();
                return checkNum(new Long(((Date) item.get(column)).getTime()).doubleValue(), new Long(df.parse("" + rule.get("value")).getTime()).doubleValue(), getCriteriaData().get(rule.get("condition")));
            } catch (ParseException e) {
                try {
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    return checkNum(new Long(((Date) item.get(column)).getTime()).doubleValue(), new Long(df.parse("" + rule.get("value")).getTime()).doubleValue(), getCriteriaData().get(rule.get("condition")));
                }
                catch (ParseException e1) {
                    try {
                        DateFormat df = new SimpleDateFormat("dd.MM");
                        Calendar cal = new GregorianCalendar();
                        cal.setTime(df.parse("" + rule.get("value")));
                        Calendar curCal = new GregorianCalendar();
                        curCal.setTime( new Date() );
                        // Only the year is replaced, so "05.03" becomes 5 March of the current
                        // year at midnight, with day and month coming from the parse.
                        cal.set(Calendar.YEAR, curCal.get(Calendar.YEAR));
                        return checkNum(new Long(((Date) item.get(column)).getTime()).doubleValue(), new Long(cal.getTime().getTime()).doubleValue(), getCriteriaData().get(rule.get("condition")));
                    }
                    catch (ParseException e2) {
                        return false;
                    }
                }
            }
        else if (item.get(column) instanceof String)
            return checkStr((String) item.get(column), "" + rule.get("value"), getCriteriaData().get(rule.get("condition")));
        else
            return false;
    }

    /**
     * Contains and equality are case-sensitive, while ordering is case-insensitive: "apple"
     * against "Banana" gives a negative compareToIgnoreCase, so code 8 (lower) is true. Any
     * unknown code yields false.
     */
    private boolean checkStr(String text, String search, Integer criteria) {
        switch (criteria.intValue()) {
            case 1:
                return text.lastIndexOf(search) != -1;
            case 3:
                return text.equals(search);
            case 4:
                return !text.equals(search);
            case 7:
                return text.compareToIgnoreCase(search) > 0;
            case 8:
                return text.compareToIgnoreCase(search) < 0;
            case 9:
                return text.compareToIgnoreCase(search) >= 0;
            case 10:
                return text.compareToIgnoreCase(search) <= 0;
            case 11:
                return text.lastIndexOf(search) == -1;
        }

        return false;
    }

    /**
     * checkRule sends codes 1 and 11 to checkStr before reaching here, so the substring branches
     * below apply only to direct callers. They compare Double.toString forms: 120.0 against 2.0
     * tests "120.0" for "2.0", which is absent.
     */
    boolean checkNum(Double value, Double search, int criteria) {
        switch (criteria) {
            case 1:
                return value.toString().lastIndexOf(search.toString()) != -1;
            case 3:
                // Double.equals compares bit patterns, so 0.0 and -0.0 are unequal here although
                // 0.0 == -0.0 holds for the ordering codes.
                return value.equals(search);
            case 4:
                return !value.equals(search);
            case 7:
                return value > search;
            case 8:
                return value < search;
            case 9:
                return value >= search;
            case 10:
                return value <= search;
            case 11:
                return value.toString().lastIndexOf(search.toString()) == -1;
        }
        return false;
    }
    /**
     * Builds the form's component tree.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Button texts come from the Language bundle through $$$loadButtonText$$$. Filter and
        // Clear start disabled until a rule is added. panel1 places the rule area (panel3) in
        // column 0 and the button column (panel2) in column 1.
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());
        mainPanel.add(panel1, BorderLayout.CENTER);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridBagLayout());
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        panel1.add(panel2, gbc);
        // Filter sits at row 1 and Clear at row 3 of panel2, with spacer panels padding around
        // them.
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null));
        filterButton = new JButton();
        filterButton.setEnabled(false);
        this.$$$loadButtonText$$$(filterButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Filter"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel2.add(filterButton, gbc);
        final JPanel spacer1 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel2.add(spacer1, gbc);
        final JPanel spacer2 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel2.add(spacer2, gbc);
        final JPanel spacer3 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel2.add(spacer3, gbc);
        clearButton = new JButton();
        clearButton.setEnabled(false);
        this.$$$loadButtonText$$$(clearButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Clear"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel2.add(clearButton, gbc);
        final JPanel spacer4 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.VERTICAL;
        panel1.add(spacer4, gbc);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout(0, 0));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        panel1.add(panel3, gbc);
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridBagLayout());
        panel3.add(panel4, BorderLayout.CENTER);
        // panel5 holds the AND/OR combo, Add and Remove in one row below the rule table, with
        // spacers at the even grid columns.
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        panel4.add(panel5, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 0, 3, 0);
        panel5.add(andOrComboBox, gbc);
        addButton = new JButton();
        this.$$$loadButtonText$$$(addButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Add"));
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(3, 0, 4, 0);
        panel5.add(addButton, gbc);
        removeButton = new JButton();
        this.$$$loadButtonText$$$(removeButton, ResourceBundle.getBundle("biz/evtaro/utmtray/gui/localization/Language").getString("Remove"));
        gbc = new GridBagConstraints();
        gbc.gridx = 5;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 0, 3, 0);
        panel5.add(removeButton, gbc);
        final JPanel spacer5 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel5.add(spacer5, gbc);
        final JPanel spacer6 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel5.add(spacer6, gbc);
        final JPanel spacer7 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 6;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel5.add(spacer7, gbc);
        final JPanel spacer8 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel5.add(spacer8, gbc);
        // panel6 sits in row 0 and takes the extra space through its weights, so the rule table
        // grows with the form while the controls keep their size.
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        panel4.add(panel6, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        panel6.add(customSearchTablePanel, gbc);
        final JPanel spacer9 = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        panel6.add(spacer9, gbc);
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // An '&' marks the next character as the mnemonic: "&Filter" gives text "Filter" with 'F'
        // at index 0. "A&&B" gives "A&B" with no mnemonic, only the first marker counts, and a
        // trailing '&' is dropped.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Callers embed the form by adding this panel; the buttons and rule table are reached
        // through the getters above.
        return mainPanel;
    }
}
