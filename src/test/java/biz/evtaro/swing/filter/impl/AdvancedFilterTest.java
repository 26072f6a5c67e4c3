/*
 * Drives AdvancedFilterImpl and AdvancedTimeFilterImpl through their condition table, whose
 * columns are used here as 0 logic, 1 field, 2 operation and 3 value. Giving a row a field fills
 * it and leaves an empty row below for the next condition. buildConditions edits three rows
 * through the cell editors. performAndClear then presses Perform and Clear, answers each
 * confirmation with Yes, and checks the action listener and getSelectedFields. Further tests cover
 * empty column tooltips, fields that are replaced or removed, and the time filter's range.
 */
package biz.evtaro.swing.filter.impl;

import static biz.evtaro.swing.datetime.JDateTimeTest.*;
import biz.evtaro.swing.datetime.JDateTimeTest.Step;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import biz.evtaro.swing.datetime.CurrentYear;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.filter.AdvancedFilter;
import biz.evtaro.swing.filter.entities.Field;
import biz.evtaro.swing.filter.entities.Logic;
import biz.evtaro.swing.filter.entities.Operation;
import biz.evtaro.swing.filter.entities.Value;

import org.junit.Test;

public class AdvancedFilterTest {

    /**
     * Button labels come from the filter's bundle so the buttons are found under any locale.
     */
    private static final ResourceBundle RES = ResourceBundle.getBundle(AdvancedFilterImpl.class.getName());

    private final Field name = new Field("name", "Name");
    /**
     * Sum offers only three operations and carries a "[0-9]" value mask. The test expects that
     * mask to drop every non-digit.
     */
    private final Field sum = new Field("sum", "Sum", Logic.basicLogics,
            new Operation[] {Operation.more, Operation.less, Operation.contains}, new Value[0], "[0-9]");
    /**
     * State has two fixed values, with ids 1 and 0.
     */
    private final Field state = new Field("state", "State", Logic.basicLogics, Operation.basicOperations,
            new Value[] {new Value(1, "on"), new Value(0, "off")}, ".");
    {
        // Not editable, so its value cell offers only the fixed list (checked at the values
        // combo).
        state.isEditable = false;
    }

    /** Presses the button, then answers the confirmation dialog with Yes. */
    static void confirm(final String buttonKey, final JPanel filter) throws Exception {
        // The press is posted with invokeLater because the modal confirmation dialog would
        // otherwise block. The edt steps below still run inside the dialog's own event loop.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button(filter, RES.getString(buttonKey)).doClick();
            }
        });
        // Polls for up to 200 × 50 ms, about 10 s, for a showing dialog. Setting YES on its
        // JOptionPane closes it.
        for (int i = 0; i < 200; i++) {
            final boolean[] done = new boolean[1];
            edt(new Step() {
                public void run() {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing()) {
                            find((JDialog) w, JOptionPane.class).get(0).setValue(JOptionPane.YES_OPTION);
                            done[0] = true;
                        }
                }
            });
            if (done[0]) break;
            Thread.sleep(50);
        }
        // An empty step waits until the event queue has run the action that follows the Yes, so
        // callers can assert right after.
        edt(new Step() {
            public void run() {
            }
        });
    }

    /** A combo pick already ends the edit (DefaultCellEditor); text edits end here. */
    private static void stop(JTable t) {
        // The null check covers a cell whose edit has already ended.
        if (t.getCellEditor() != null) t.getCellEditor().stopCellEditing();
    }

    private void buildConditions(final JPanel filter) throws Exception {
        edt(new Step() {
            public void run() {
                AdvancedFilter af = (AdvancedFilter) filter;
                af.setAvailableFields(new Vector<Field>(java.util.Arrays.asList(name, sum)));
                af.addAvailableField(state);
                // State is added twice on purpose. The test then checks that the table still
                // starts with a single row.
                af.addAvailableField(state);
                JTable t = find(filter, JTable.class).get(0);
                // A new filter shows one empty row.
                assertEquals(1, t.getRowCount());
                // The value cell is not editable until the row has a field.
                assertFalse(t.isCellEditable(0, 3));

                // Giving row 0 a field is what creates row 1.
                t.setValueAt(name, 0, 1);
                assertTrue(t.editCellAt(0, 3));
                ((JTextField) t.getEditorComponent()).setText("abc");
                stop(t);

                t.setValueAt(sum, 1, 1);
                assertTrue(t.editCellAt(1, 2));
                JComboBox ops = (JComboBox) t.getEditorComponent();
                // The operation combo lists only Sum's three operations.
                assertEquals(3, ops.getItemCount());
                ops.setSelectedItem(Operation.less);
                stop(t);
                assertTrue(t.editCellAt(1, 0));
                ((JComboBox) t.getEditorComponent()).setSelectedItem(Logic.or);
                stop(t);
                // the value mask keeps only digits
                assertTrue(t.editCellAt(1, 3));
                ((JTextField) t.getEditorComponent()).setText("12a3");
                stop(t);
                // "12a3" passes the digit mask as "123".
                assertEquals("123", t.getValueAt(1, 3).toString());

                // a fixed-value field starts with its first value and offers its list only
                t.setValueAt(state, 2, 1);
                assertEquals("on", t.getValueAt(2, 3).toString());
                assertTrue(t.editCellAt(2, 3));
                JComboBox values = (JComboBox) t.getEditorComponent();
                assertFalse(values.isEditable());
                // Index 1 is "off", whose id 0 is checked after Perform.
                values.setSelectedIndex(1);
                stop(t);

                // switching row 0 to Sum: "abc" fails the digit mask and "=" is not offered there
                t.setValueAt(sum, 0, 1);
                // The value cell is cleared, the operation resets to Sum's first one (more) and
                // the logic becomes null.
                assertEquals("", t.getValueAt(0, 3).toString());
                assertSame(Operation.more, t.getValueAt(0, 2));
                assertNull(t.getValueAt(0, 0));
                // Three conditions plus the trailing empty row.
                assertEquals(4, t.getRowCount());
            }
        });
    }

    private void performAndClear(JPanel filter) throws Exception {
        // Each action stores a copy of the selected fields as they were at that moment.
        final List<Vector<Field>> performed = new ArrayList<Vector<Field>>();
        final AdvancedFilter af = (AdvancedFilter) filter;
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performed.add(new Vector<Field>(af.getSelectedFields()));
            }
        };
        af.addActionListener(l);
        // Exactly the one registered listener is reported.
        assertArrayEquals(new ActionListener[] {l}, af.getActionListeners());
        confirm("button_Perform", filter);
        assertEquals(1, performed.size());
        Vector<Field> rows = performed.get(0);
        // The empty trailing row is not among the selected fields.
        assertEquals(3, rows.size());
        assertEquals("sum", rows.get(1).name);
        assertSame(Logic.or, rows.get(1).logics[0]);
        assertSame(Operation.less, rows.get(1).operations[0]);
        assertEquals("123", rows.get(1).values[0].label);
        // A typed value carries id -1, while a fixed value keeps its own id (0 for "off").
        assertEquals(-1, rows.get(1).values[0].id);
        assertEquals(0, rows.get(2).values[0].id);

        confirm("button_Clear", filter);
        // Clear removes every condition.
        assertEquals(0, af.getSelectedFields().size());
        af.removeActionListener(l);
        assertEquals(0, af.getActionListeners().length);
    }

    @Test
    public void advancedFilterBuildsConditionsAndPerforms() throws Exception {
        // The array lets the event-thread step hand the new panel back to this thread.
        final JPanel[] f = new JPanel[1];
        edt(new Step() {
            public void run() {
                f[0] = new AdvancedFilterImpl();
            }
        });
        buildConditions(f[0]);
        performAndClear(f[0]);
    }

    @Test
    public void laterPanelsBuildWhenATooltipTextIsEmpty() throws Exception {
        for (final Class<?> c : new Class<?>[] {AdvancedFilterImpl.class, AdvancedTimeFilterImpl.class}) {
            // columnToolTips is a static array shared by every instance. Its entry 1 is blanked
            // and then restored in finally.
            java.lang.reflect.Field f = c.getDeclaredField("columnToolTips");
            f.setAccessible(true);
            String[] tips = (String[]) f.get(null);
            String kept = tips[1];
            tips[1] = ""; // as an empty field_ToolTip in the resources
            try {
                edt(() -> {
                    // Two instances per class, so the panel built after the first one is also
                    // checked.
                    c.getConstructor().newInstance();
                    c.getConstructor().newInstance();
                });
            } finally {
                tips[1] = kept;
            }
        }
    }

    @Test
    public void replacedFieldsDropTheirRows() throws Exception {
        edt(() -> {
            for (JPanel filter : new JPanel[] {new AdvancedFilterImpl(), new AdvancedTimeFilterImpl()}) {
                AdvancedFilter af = (AdvancedFilter) filter;
                af.setAvailableFields(new Vector<Field>(java.util.Arrays.asList(name, sum)));
                JTable t = find(filter, JTable.class).get(0);
                t.setValueAt(name, 0, 1);
                t.setValueAt(sum, 1, 1);
                // Sum is no longer offered: its row goes, and the Name row's editors still open
                af.setAvailableFields(new Vector<Field>(java.util.Arrays.asList(name)));
                // Only the Name condition remains.
                assertEquals(1, af.getSelectedFields().size());
                // One condition plus the empty row.
                assertEquals(2, t.getRowCount());
                assertTrue(t.editCellAt(0, 2));
            }
        });
    }

    @Test
    public void advancedTimeFilterBuildsConditionsAndGivesItsRange() throws Exception {
        final AdvancedTimeFilterImpl[] f = new AdvancedTimeFilterImpl[1];
        edt(new Step() {
            public void run() {
                f[0] = new AdvancedTimeFilterImpl();
                // CurrentYear is added first and becomes the selected span, which gives the begin
                // date checked below.
                f[0].addTimeSpan(new CurrentYear());
                f[0].addTimeSpan(new Manual());
                assertEquals(new CurrentYear().from(null, null), f[0].getBeginDate());
            }
        });
        buildConditions(f[0]);
        performAndClear(f[0]);
        edt(new Step() {
            public void run() {
                Date b = at(2020, Calendar.JANUARY, 2, 3, 4, 5), e = at(2020, Calendar.MARCH, 2, 3, 4, 5);
                // setDate is accepted here because a Manual span was added.
                f[0].setDate(b, e);
                assertEquals(b, f[0].getBeginDate());
                assertEquals(e, f[0].getEndDate());
                // a removed field takes its rows with it
                f[0].setSelectedFields(new Vector<Field>());
                JTable t = find(f[0], JTable.class).get(0);
                t.setValueAt(name, 0, 1);
                f[0].removeAvailableField(name);
                // Removing Name also removed its row.
                assertEquals(0, f[0].getSelectedFields().size());
            }
        });
    }
}
