/*
 * Checks the date-time field, its popup and the table cell editor that uses it. Most steps run
 * through edt, which executes them on the EDT and passes exceptions back to the test. show puts a
 * JDateTime into a frame and logs its "action" and "change" events. Components are found by
 * walking the component tree, and popup buttons are found by localized text or tooltip. The
 * keyboard is simulated by calling key listeners directly, except in one test that uses a Robot.
 */
package biz.evtaro.swing.datetime;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import biz.evtaro.swing.table.DateTimeCellEditor;

import org.junit.After;
import org.junit.Test;

public class JDateTimeTest {

    private JFrame frame;
    private final List<String> events = new ArrayList<String>();
    /**
     * Button texts come from JDateTime's resource bundle, so the lookups follow whatever locale it
     * resolves to.
     */
    private static final ResourceBundle RES = ResourceBundle.getBundle(JDateTime.class.getName());

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (frame != null) frame.dispose();
            }
        });
    }

    public interface Step {
        void run() throws Exception;
    }

    /**
     * Checked and runtime exceptions are caught and rethrown on the calling thread. An
     * AssertionError is not an Exception and is not caught here, but invokeAndWait wraps it in an
     * InvocationTargetException, so a failed assert still fails the test.
     */
    public static void edt(final Step s) throws Exception {
        final Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    s.run();
                } catch (Exception e) {
                    err[0] = e;
                }
            }
        });
        if (err[0] != null) throw err[0];
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> res = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) res.add((T) child);
            if (child instanceof Container) res.addAll(find((Container) child, type));
        }
        return res;
    }

    /**
     * Matches trimmed button text or the exact tooltip, and throws AssertionError when no button
     * matches.
     */
    public static AbstractButton button(Container c, String textOrTip) {
        for (AbstractButton b : find(c, AbstractButton.class))
            if (textOrTip.equals(b.getText().trim()) || textOrTip.equals(b.getToolTipText())) return b;
        throw new AssertionError("no button " + textOrTip);
    }

    /**
     * The month is 0-based as in Calendar, and the time is local.
     */
    public static Date at(int y, int m, int d, int h, int min, int s) {
        return new GregorianCalendar(y, m, d, h, min, s).getTime();
    }

    /**
     * The frame is kept in a field so that close() disposes it after each test.
     */
    private JDateTime show(boolean showTime) {
        final JDateTime dt = new JDateTime(showTime);
        dt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                events.add("action");
            }
        });
        dt.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                events.add("change");
            }
        });
        frame = new JFrame();
        frame.add(dt);
        frame.pack();
        frame.setVisible(true);
        return dt;
    }

    @Test
    public void spinnerShowsAndChangesTheDate() throws Exception {
        edt(new Step() {
            public void run() throws Exception {
                JDateTime dt = show(true);
                JSpinner sp = find(dt, JSpinner.class).get(0);
                dt.setDate(at(2021, Calendar.MAY, 6, 7, 8, 9));
                JSpinner.DefaultEditor ed = (JSpinner.DefaultEditor) sp.getEditor();
                // The editor shows the date as day.month.year followed by hours:minutes:seconds.
                assertEquals("06.05.2021 07:08:09", ed.getTextField().getText());
                assertTrue(events.contains("change"));

                // The spinner's next value is one day later; the time of day is kept.
                sp.setValue(sp.getNextValue());
                assertEquals(at(2021, Calendar.MAY, 7, 7, 8, 9), dt.getDate());

                ed.getTextField().setText("31.12.2020 23:00:01");
                // Enter is sent straight to the text field's key listeners, which commit the typed
                // text and fire an action event.
                for (KeyListener l : ed.getTextField().getKeyListeners())
                    l.keyPressed(new KeyEvent(ed.getTextField(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                assertEquals(at(2020, Calendar.DECEMBER, 31, 23, 0, 1), dt.getDate());
                assertTrue(events.contains("action"));

                // epoch 0 is shown as the "no date" text
                dt.setNullDateValue("never");
                // With a no-date text set, a date of 0 is shown as that text and not as a date.
                dt.setDate(new Date(0));
                assertEquals("never", ed.getTextField().getText());

                // While infinity is on, the date reads as the fixed value asserted here and the
                // button is disabled. Turning it off brings back the earlier date, 0.
                dt.setInfinity(true);
                assertEquals(new Date(2000000000000L), dt.getDate());
                assertFalse(dt.getButton().isEnabled());
                dt.setInfinity(false);
                assertEquals(new Date(0), dt.getDate());
                assertTrue(dt.getButton().isEnabled());
            }
        });
    }

    @Test
    public void cellEditorEditsADateCell() throws Exception {
        edt(new Step() {
            public void run() throws Exception {
                Date old = at(2021, Calendar.MAY, 6, 7, 8, 9);
                DefaultTableModel model = new DefaultTableModel(new Object[][] {{old}, {null}}, new Object[] {"when"});
                JTable table = new JTable(model);
                // With this editor, the time of the cell's date is dropped, as the next assert
                // shows.
                table.setDefaultEditor(Object.class, new DateTimeCellEditor("-", false));
                assertTrue(table.editCellAt(0, 0));
                JDateTime dt = (JDateTime) table.getEditorComponent();
                JFormattedTextField text = find(dt, JFormattedTextField.class).get(0);
                assertEquals(at(2021, Calendar.MAY, 6, 0, 0, 0), dt.getDate()); // the date only
                text.setText("01.02.2022");
                for (KeyListener l : text.getKeyListeners())
                    l.keyPressed(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                // Enter both commits the text and ends editing, writing a date-only value into the
                // model.
                assertFalse(table.isEditing());
                assertEquals(at(2022, Calendar.FEBRUARY, 1, 0, 0, 0), model.getValueAt(0, 0));

                // an empty cell opens at the current day
                assertTrue(table.editCellAt(1, 0));
                table.getCellEditor().stopCellEditing();
                // Dividing milliseconds by 86400000 gives day numbers. The tolerance of 1 allows
                // for a midnight crossing during the test.
                assertEquals(System.currentTimeMillis() / 86400000, ((Date) model.getValueAt(1, 0)).getTime() / 86400000, 1);
            }
        });
    }

    @Test
    public void popupPicksMonthDayAndTime() throws Exception {
        final JDateTime[] dt = new JDateTime[1];
        edt(new Step() {
            public void run() throws Exception {
                dt[0] = show(true);
                dt[0].setDate(at(2021, Calendar.MAY, 6, 7, 8, 9));
                dt[0].getButton().doClick();
                // popup is reached directly as a field, which is visible because the test shares
                // the package.
                JDatePopup popup = dt[0].popup;
                assertTrue(popup.isVisible());

                JComboBox month = find(popup, JComboBox.class).get(0);
                // The first combo in the popup is the month. Enter is sent to its listeners to
                // apply the choice.
                month.setSelectedIndex(Calendar.FEBRUARY);
                for (KeyListener l : month.getKeyListeners())
                    l.keyPressed(new KeyEvent(month, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                JSpinner day = null;
                for (JSpinner sp : find(popup, JSpinner.class))
                    if (sp.getValue() instanceof Integer) day = sp;
                day.setValue(20);
                // The button labelled by the "24" key sets the time, which the popup stores as
                // 23:59 with no seconds.
                button(popup, RES.getString("24")).doClick();
                button(popup, "OK").doClick();
                assertFalse(popup.isVisible());
                // seconds are dropped by the popup
                assertEquals(at(2021, Calendar.FEBRUARY, 20, 23, 59, 0), dt[0].getDate());
                assertTrue(events.contains("action"));

                dt[0].getButton().doClick();
                // The "00" button changes only the popup's date, to midnight. The field keeps its
                // value until OK.
                button(popup, RES.getString("00")).doClick();
                assertEquals(at(2021, Calendar.FEBRUARY, 20, 0, 0, 0), popup.getDate());
                button(popup, RES.getString("Today")).doClick();
                button(popup, RES.getString("Current")).doClick();
                // "Today" and then "Current" set the popup to now, compared in whole minutes
                // (60000 ms) with a tolerance of 1.
                assertEquals(System.currentTimeMillis() / 60000, popup.getDate().getTime() / 60000, 1);
                button(popup, RES.getString("Cancel")).doClick();
                // Cancel leaves the field with the date the OK button chose earlier.
                assertEquals(at(2021, Calendar.FEBRUARY, 20, 23, 59, 0), dt[0].getDate());

            }
        });
    }

    @Test
    public void arrowKeysCrossTheMonthOnlyAtTheFirstAndLastRow() throws Exception {
        edt(new Step() {
            public void run() throws Exception {
                JDateTime dt = show(false);
                // 2 March 2021 is a Tuesday: column 1 of the first day row
                dt.setDate(at(2021, Calendar.MARCH, 2, 0, 0, 0));
                dt.getButton().doClick();
                JDatePopup popup = dt.popup;
                JTable grid = find(popup, JTable.class).get(0);
                // The cell at row 1, column 1 holds 2 March in this grid.
                grid.changeSelection(1, 1, false, false); // the user clicks 2 March
                press(grid, KeyEvent.VK_UP);
                // Up from the first day row leaves March; the test expects 28 February.
                assertEquals(at(2021, Calendar.FEBRUARY, 28, 0, 0, 0), popup.getDate());

                // 16 March (row 3): Up is left to the table, the date stays in March
                popup.showPopup(dt.getButton(), at(2021, Calendar.MARCH, 16, 0, 0, 0));
                press(grid, KeyEvent.VK_UP);
                assertEquals(at(2021, Calendar.MARCH, 16, 0, 0, 0), popup.getDate());

                // 31 May 2021 is a Monday in row 6: Down goes to 1 June
                popup.showPopup(dt.getButton(), at(2021, Calendar.MAY, 31, 0, 0, 0));
                press(grid, KeyEvent.VK_DOWN);
                // Down from the last row crosses into June.
                assertEquals(at(2021, Calendar.JUNE, 1, 0, 0, 0), popup.getDate());
            }
        });
    }

    @Test
    public void aRealRightKeyOnSundayMovesOneDay() throws Exception {
        final JDatePopup[] popup = new JDatePopup[1];
        edt(new Step() {
            public void run() throws Exception {
                JDateTime dt = show(false);
                // A larger window lets the popup open inside it, so the grid can get keyboard
                // focus.
                frame.setSize(400, 400); // the popup opens inside the window, which has the focus
                dt.setDate(at(2021, Calendar.MAY, 9, 0, 0, 0)); // a Sunday: the last column
                dt.getButton().doClick();
                popup[0] = dt.popup;
                JTable grid = find(popup[0], JTable.class).get(0);
                // 9 May 2021 is placed at row 2, column 6 of the grid.
                grid.changeSelection(2, 6, false, false); // the user clicks the 9th
                grid.requestFocusInWindow();
            }
        });
        // a key from the keyboard, not a hand-made event: it also carries the extended key code
        Robot robot = new Robot();
        // The Robot runs off the EDT, because waitForIdle may not be called from it. The waits let
        // the focus request finish before the key is pressed and the key finish before the check.
        robot.waitForIdle();
        robot.keyPress(KeyEvent.VK_RIGHT);
        robot.keyRelease(KeyEvent.VK_RIGHT);
        robot.waitForIdle();
        edt(new Step() {
            public void run() throws Exception {
                assertEquals(at(2021, Calendar.MAY, 10, 0, 0, 0), popup[0].getDate());
            }
        });
    }

    /**
     * Calls the grid's key listeners directly with no key character, so only those listeners are
     * tested and the table's key bindings are not.
     */
    private static void press(JTable grid, int key) {
        KeyEvent e = new KeyEvent(grid, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : grid.getKeyListeners())
            l.keyPressed(e);
    }
}
