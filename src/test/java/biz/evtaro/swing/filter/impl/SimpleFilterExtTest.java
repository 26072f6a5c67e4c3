/*
 * Runs SimpleFilterExtImpl against a TablePanelImpl in a shown frame and reads which rows the
 * table model still yields. Typed words hide rows in the AND, OR or entire-phrase mode chosen from
 * the text field's right-click menu. The "loading" row, which carries a RecordStatus under
 * "X-STATUS", is never hidden in these tests. The filter applies on a timer once typing pauses.
 * With an action listener added, the timer only notifies it and updateFilter applies the words at
 * once. The second test shows the polling runs on the event thread only while the window is open.
 */
package biz.evtaro.swing.filter.impl;

import static biz.evtaro.swing.datetime.JDateTimeTest.*;
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.swing.datetime.JDateTimeTest.Step;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.RecordStatus;
import biz.evtaro.swing.table.impl.TablePanelImpl;

import org.junit.After;
import org.junit.Test;

public class SimpleFilterExtTest {

    private JFrame frame;
    private TablePanelImpl panel;
    private SimpleFilterExtImpl filter;

    @After
    public void close() throws Exception {
        edt(new Step() {
            public void run() {
                frame.dispose();
            }
        });
    }

    private static Map<String, Object> row(String name, String kind) {
        Map<String, Object> r = new HashMap<String, Object>();
        r.put("name", name);
        r.put("kind", kind);
        return r;
    }

    private String shown() {
        MapTableModel m = panel.getTableModel();
        StringBuilder sb = new StringBuilder();
        // Walks rows until getRow returns null, joining the visible names with commas.
        for (int i = 0; m.getRow(i) != null; i++)
            sb.append(sb.length() > 0 ? "," : "").append(m.getRow(i).get("name"));
        return sb.toString();
    }

    private void mode(String key) {
        JTextField text = find(filter, JTextField.class).get(0);
        // A right-button release flagged as a popup trigger, handed straight to the field's
        // listeners.
        MouseEvent e = new MouseEvent(text, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3);
        for (MouseListener l : text.getMouseListeners())
            l.mouseReleased(e);
        // The opened popup is the first element of the menu selection path.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        String label = ResourceBundle.getBundle(SimpleFilterExtImpl.class.getName()).getString(key);
        button(menu, label).doClick();
        // Hides the menu so the next call opens a fresh one.
        menu.setVisible(false);
    }

    @Test
    public void hidesRowsThatDoNotMatchTheTypedWords() throws Exception {
        StorageImpl.init();
        edt(new Step() {
            public void run() {
                panel = new TablePanelImpl("SimpleFilterExtTest", true);
                MapTableModel m = panel.getTableModel();
                m.addColumn("name", "Name", true, false);
                m.addColumn("kind", "Kind", true, false);
                m.addRow(row("Red apple", "fruit"));
                m.addRow(row("Green pear", "fruit"));
                m.addRow(row("Red car", "toy"));
                Map<String, Object> loading = row("loading", null);
                // A row with a RecordStatus. Every assertion below expects it to stay visible.
                loading.put("X-STATUS", new RecordStatus(5));
                m.addRow(loading);
                filter = new SimpleFilterExtImpl(panel);
                frame = new JFrame();
                frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
                frame.add(filter);
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);
                // In AND mode both words must occur in the row, in any column and ignoring case.
                // Only "Red apple / fruit" qualifies.
                filter.setText("RED fruit");
            }
        });
        // AND mode (the default), applied by the timer once typing pauses
        final String[] got = new String[1];
        // Waits up to 6 s, in 100 ms steps, for the timer to hide the pear row.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            edt(new Step() {
                public void run() {
                    got[0] = shown();
                }
            });
            if (!got[0].contains("pear")) break;
        }
        assertEquals("Red apple,loading", got[0]);

        final int[] heard = new int[1];
        edt(new Step() {
            public void run() {
                // with a listener the timer only notifies; updateFilter applies at once
                filter.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        heard[0]++;
                    }
                });
                // OR mode: "car pear" keeps Green pear and Red car.
                mode("or");
                filter.setText("car pear");
                filter.updateFilter();
                assertEquals("Green pear,Red car,loading", shown());

                mode("entire");
                // Entire mode matches "red apple" only as a phrase, so the reversed "apple red"
                // below leaves only the loading row.
                filter.setText("red apple");
                filter.updateFilter();
                assertEquals("Red apple,loading", shown());
                filter.setText("apple red");
                filter.updateFilter();
                assertEquals("loading", shown());

                mode("and");
                // AND mode ignores word order.
                filter.setText("apple red");
                filter.updateFilter();
                assertEquals("Red apple,loading", shown());
                // Empty text shows every row again.
                filter.setText("");
                filter.updateFilter();
                assertEquals("Red apple,Green pear,Red car,loading", shown());
            }
        });
        // Gives the timer up to 3 s to notify the listener.
        for (int i = 0; i < 30 && heard[0] == 0; i++)
            Thread.sleep(100);
        assertTrue(heard[0] > 0);
    }

    /** Waits up to 3 s for the listener to have heard n filter runs. */
    private static void await(Vector<Boolean> onEdt, int n) throws Exception {
        for (int i = 0; i < 30 && onEdt.size() < n; i++)
            Thread.sleep(100);
        assertEquals(n, onEdt.size());
    }

    @Test
    public void pollsOnTheEventThreadWhileItsWindowIsOpen() throws Exception {
        StorageImpl.init();
        final Vector<Boolean> onEdt = new Vector<Boolean>();
        edt(() -> {
            panel = new TablePanelImpl("SimpleFilterExtTest", true);
            filter = new SimpleFilterExtImpl(panel);
            // Records whether each notification came on the event thread.
            filter.addActionListener(e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
            frame = new JFrame();
            frame.add(filter);
            frame.pack();
            frame.setVisible(true);
            filter.setText("red");
        });
        await(onEdt, 1);
        assertTrue(onEdt.get(0));
        // a closed window's filter stops polling; shown again, it applies what was typed meanwhile
        edt(() -> {
            frame.dispose();
            filter.setText("car");
        });
        // After 2 s with the window closed there is still only one notification, even though the
        // text changed.
        Thread.sleep(2000);
        assertEquals(1, onEdt.size());
        edt(() -> frame.setVisible(true));
        // Showing the window again produces the second run, for the text typed while it was
        // closed.
        await(onEdt, 2);
    }
}
