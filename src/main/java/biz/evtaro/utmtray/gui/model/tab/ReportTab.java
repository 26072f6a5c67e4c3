package biz.evtaro.utmtray.gui.model.tab;

import biz.evtaro.swing.datetime.CurrentMonth;
import biz.evtaro.swing.datetime.CurrentYear;
import biz.evtaro.swing.datetime.LastMonth;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.OneDay;
import biz.evtaro.swing.datetime.TimeSpanChooser;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.utmtray.gui.model.dialog.DialogModel;
import biz.evtaro.utmtray.gui.model.filter.FilterForm;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A read-only report: a report type and a period are chosen, and each type has its own columns.
 */
public abstract class ReportTab extends TabPanelWithTable {
    
    private JComboBox typeComboBox = new JComboBox();
    private TimeSpanChooser timeSpanChooser = new TimeSpanChooser();
    
    public ReportTab() {
        timeSpanChooser.addTimeSpan(new CurrentMonth());
        timeSpanChooser.addTimeSpan(new LastMonth());
        timeSpanChooser.addTimeSpan(new CurrentYear());
        timeSpanChooser.addTimeSpan(new OneDay());
        timeSpanChooser.addTimeSpan(new Manual());
        timeSpanChooser.addPropertyChangeListener("createReport", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                createReport();
            }
        });
        // The first type added becomes the selection, which creates the first report.
        typeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createReport();
            }
        });
        // The type above the period, so that the row fits the fixed dialog in every language.
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.add(typeComboBox, BorderLayout.NORTH);
        panel.add(timeSpanChooser, BorderLayout.CENTER);
        getAdditionalButtonsPanel().add(panel, BorderLayout.CENTER);
    }
    
    /**
     * The chosen report type; "" before any type is added, also while the superclass
     * constructor asks for the columns.
     */
    public String getType() {
        return typeComboBox == null || typeComboBox.getSelectedItem() == null ? "" : (String) typeComboBox.getSelectedItem();
    }
    
    public void addType(String label) {
        typeComboBox.addItem(label);
    }
    
    /**
     * @return start of the chosen period, seconds since 1970
     */
    public int getStartTime() {
        return (int) (timeSpanChooser.getFrom().getTime() / 1000);
    }
    
    /**
     * @return end of the chosen period, seconds since 1970
     */
    public int getEndTime() {
        return (int) (timeSpanChooser.getTo().getTime() / 1000);
    }
    
    public TimeSpanChooser getTimeSpanChooser() {
        return timeSpanChooser;
    }
    
    /**
     * Rebuilds the columns for the chosen type, with their titles translated, reloads the rows and
     * gives the filter the new columns.
     */
    protected void createReport() {
        MapTableModel model = mainTablePanel.getTableModel();
        model.removeAllColumns();
        Map<String, String> columns = getColumnNames();
        for (String key : columns.keySet()) {
            model.addColumn(key, resource.getString(columns.get(key)), true, false);
        }
        refresh();
        FilterForm filterForm = getFilterForm();
        if (filterForm != null) {
            filterForm.getCustomSearchTablePanel().getTableModel().removeAllRows();
            filterForm.fillCombo();
        }
    }
    
    @Override
    protected boolean useFilter() {
        return true;
    }
    
    @Override
    public int getMode() {
        return REFRESH_MODE;
    }
    
    @Override
    public void removeItem(Map<String, Object> row) {
    }
    
    @Override
    public DialogModel getItemDialog(Map<String, Object> row) {
        return null;
    }
}
