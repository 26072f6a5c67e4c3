package biz.evtaro.examples;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.swing.datetime.CurrentMonth;
import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.LastMonth;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.OneDay;
import biz.evtaro.swing.filter.entities.Field;
import biz.evtaro.swing.filter.entities.Logic;
import biz.evtaro.swing.filter.entities.Operation;
import biz.evtaro.swing.filter.entities.Value;
import biz.evtaro.swing.filter.impl.AdvancedFilterImpl;
import biz.evtaro.swing.filter.impl.AdvancedTimeFilterImpl;
import biz.evtaro.swing.filter.impl.SimpleFilterExtImpl;
import biz.evtaro.swing.filter.impl.TimeFilter2Impl;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.impl.TablePanelImpl;

/**
 * Shows the Swing controls that the tray program does not, one tab per group.
 */
public class SwingExample {

    public static void main(String[] args) {
        StorageImpl.init();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JTabbedPane tabs = new JTabbedPane();
                tabs.addTab("Dates", datesPage());
                tabs.addTab("Filters", filtersPage());
                JFrame frame = new JFrame("Swing example");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(tabs);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    /** A JDateTime and a TimeFilter2Impl, each with a label that follows its value. */
    private static JComponent datesPage() {
        JPanel page = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        final JDateTime date = new JDateTime();
        final JLabel dateText = new JLabel(String.valueOf(date.getDate()));
        date.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                dateText.setText(String.valueOf(date.getDate()));
            }
        });
        page.add(date);
        page.add(dateText);

        final TimeFilter2Impl period = new TimeFilter2Impl();
        period.addTimeSpan(new CurrentMonth());
        period.addTimeSpan(new LastMonth());
        period.addTimeSpan(new OneDay());
        period.addTimeSpan(new Manual());
        page.add(period);
        return page;
    }

    /** The condition filters over a few fields, and the quick text filter over a table. */
    private static JComponent filtersPage() {
        JPanel page = new JPanel();
        page.setLayout(new BoxLayout(page, BoxLayout.Y_AXIS));
        final JLabel performed = new JLabel(" ");

        Field name = new Field("name", "Name");
        Field sum = new Field("sum", "Sum", Logic.basicLogics,
                new Operation[] {Operation.equals, Operation.more, Operation.less}, new Value[0], "[0-9.]");
        Field kind = new Field("kind", "Kind", Logic.basicLogics, Operation.basicOperations,
                new Value[] {new Value(1, "fruit"), new Value(2, "toy")}, ".");

        final AdvancedTimeFilterImpl timeFilter = new AdvancedTimeFilterImpl();
        timeFilter.addTimeSpan(new CurrentMonth());
        timeFilter.addTimeSpan(new Manual());
        timeFilter.addAvailableField(name);
        timeFilter.addAvailableField(sum);
        timeFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performed.setText("Conditions: " + timeFilter.getSelectedFields().size() + ", from "
                        + timeFilter.getBeginDate() + " to " + timeFilter.getEndDate());
            }
        });
        timeFilter.setBorder(BorderFactory.createTitledBorder("AdvancedTimeFilterImpl"));
        page.add(timeFilter);

        final AdvancedFilterImpl filter = new AdvancedFilterImpl();
        filter.addAvailableField(name);
        filter.addAvailableField(sum);
        filter.addAvailableField(kind);
        filter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performed.setText("Conditions: " + filter.getSelectedFields().size());
            }
        });
        filter.setBorder(BorderFactory.createTitledBorder("AdvancedFilterImpl"));
        page.add(filter);
        page.add(performed);

        TablePanelImpl table = new TablePanelImpl("SwingExample", true);
        MapTableModel model = table.getTableModel();
        model.addColumn("name", "Name", true, false);
        model.addColumn("kind", "Kind", true, false);
        model.addColumn("sum", "Sum", true, false);
        String[][] rows = {{"Red apple", "fruit", "1.5"}, {"Green pear", "fruit", "2.0"},
            {"Red car", "toy", "12.0"}, {"Blue ball", "toy", "3.25"}};
        for (String[] r : rows) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("name", r[0]);
            row.put("kind", r[1]);
            row.put("sum", Double.valueOf(r[2]));
            model.addRow(row);
        }
        table.applyTableSettings();
        JPanel simple = new JPanel(new BorderLayout());
        simple.setBorder(BorderFactory.createTitledBorder("SimpleFilterExtImpl (right click: AND, entire, OR)"));
        simple.add(new SimpleFilterExtImpl(table), BorderLayout.NORTH);
        simple.add(table);
        simple.setPreferredSize(new Dimension(600, 170));
        page.add(simple);
        page.add(Box.createVerticalGlue());
        return page;
    }
}
