/*
 * Drives TablePanelImpl on the event thread: sorting by header clicks, hiding columns from the
 * popup menu, restoring column order and widths through StorageImpl, keeping summaries and per-row
 * editors with moved columns, and enabling registered buttons as the selection changes. Before
 * each test the store is reinitialised after settings.xml is deleted. A panel is then built with
 * rows b, a and c. Listener callbacks are recorded as strings in heard, and most tests compare
 * against that list.
 */
package biz.evtaro.swing.table.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.swing.table.CheckboxCellEditor;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.TablePanelAdapter;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

import org.junit.Before;
import org.junit.Test;

public class TablePanelImplTest {

	interface Body { void run() throws Exception; }

	/**
	 * Runs the body with invokeAndWait and rethrows whatever it threw on the calling thread, so
	 * failed assertions fail the test.
	 */
	static void onEdt(Body body) throws Exception {
		Exception[] thrown = new Exception[1];
		Error[] failed = new Error[1];
		SwingUtilities.invokeAndWait(() -> {
			try { body.run(); } catch (Exception e) { thrown[0] = e; } catch (Error e) { failed[0] = e; }
		});
		if (thrown[0] != null) throw thrown[0];
		if (failed[0] != null) throw failed[0];
	}

	TablePanelImpl panel;
	JTable table;
	List<String> heard = new ArrayList<String>();

	@Before
	public void emptyStore() throws Exception {
		new File("settings.xml").delete();
		StorageImpl.init();
		onEdt(() -> {
			panel = newPanel("TablePanelImplTest");
			table = panel.getTable();
			panel.getTableModel().addRow(row("b", 2, 1.5));
			panel.getTableModel().addRow(row("a", 3, 2.5));
			panel.getTableModel().addRow(row("c", 1, 0.5));
			panel.setTablePanelListener(new TablePanelAdapter() {
				public void performTableRowDoubleClicked(Map<String,Object> row) { heard.add("double " + row.get("name")); }
				public void performSelectionChanged(Map<String,Object>[] rows) { heard.add("selected " + rows.length); }
				public void performColumnVisibilityChanged(String id, boolean visible) { heard.add(id + " " + visible); }
			});
		});
	}

	/**
	 * Columns are added before applyTableSettings, so a layout saved under settingsName is applied
	 * to them.
	 */
	static TablePanelImpl newPanel(String settingsName) {
		TablePanelImpl p = new TablePanelImpl(settingsName, true);
		MapTableModel m = p.getTableModel();
		m.addColumn("name", "Name", true, false);
		m.addColumn("qty", "Qty", true, true);
		m.addColumn("price", "Price", true, false);
		p.applyTableSettings();
		return p;
	}

	static Map<String,Object> row(String name, int qty, double price) {
		Map<String,Object> r = new TreeMap<String,Object>();
		r.put("name", name);
		r.put("qty", qty);
		r.put("price", price);
		return r;
	}

	/**
	 * Concatenates view column 0 of each view row.
	 */
	String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < table.getRowCount(); i++) sb.append(table.getValueAt(i, 0));
		return sb.toString();
	}

	static String[] headers(JTable t) {
		String[] h = new String[t.getColumnCount()];
		for (int i = 0; i < h.length; i++) h[i] = t.getColumnName(i);
		return h;
	}

	/**
	 * Clicks the middle of a header cell; the index is a view column.
	 */
	void clickHeader(int column) {
		JTableHeader h = table.getTableHeader();
		Rectangle r = h.getHeaderRect(column);
		h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + r.width / 2, 5, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void showsRowsAndSortsOnHeaderClicks() throws Exception {
		onEdt(() -> {
			assertEquals(3, table.getRowCount());
			assertEquals("bac", names());
			assertEquals(2.5, table.getValueAt(1, 2));
			// Sorting by Qty ascending gives quantities 1, 2, 3, which is c, b, a. The next click
			// descends to a, b, c, and a third click returns to insertion order with sort order 0.
			clickHeader(1);
			assertEquals("cba", names());
			assertEquals(1, panel.getTableModel().getColumnSortOrder(1));
			clickHeader(1);
			assertEquals("abc", names());
			clickHeader(1);
			assertEquals("bac", names());
			assertEquals(0, panel.getTableModel().getColumnSortOrder(1));
			// rows added while sorted take their sorted place
			clickHeader(0);
			panel.getTableModel().addRow(row("ab", 0, 0));
			assertEquals("aabbc", names());
		});
	}

	@Test
	public void columnMenuHidesAndShowsColumns() throws Exception {
		JFrame[] frame = new JFrame[1];
		try {
			onEdt(() -> {
				frame[0] = new JFrame();
				frame[0].add(panel);
				frame[0].pack();
				frame[0].setVisible(true);
				table.getColumnModel().getColumn(0).setPreferredWidth(140); // Name, as a drag leaves it
				table.moveColumn(1, 0); // Qty, Name, Price
			});
			for (boolean visible : new boolean[] { false, true }) {
				onEdt(() -> {
					// A right-button release flagged as a popup trigger opens the column menu.
					table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
					assertEquals(3, panel.menuColumns.getMenuComponentCount());
					// listed by title: Name, Price, Qty
					JMenuItem price = (JMenuItem) panel.menuColumns.getMenuComponent(1);
					assertEquals("Price", price.getText());
					// On the first pass Price is shown and checked, so the click hides it. The
					// second pass shows it again.
					assertEquals(!visible, price.isSelected());
					price.doClick();
					// Closes the menu before the next pass.
					MenuSelectionManager.defaultManager().clearSelectedPath();
				});
			}
		} finally {
			onEdt(() -> frame[0].dispose());
		}
		heard.removeIf(s -> s.startsWith("selected")); // focus may select a row
		assertEquals("[price false, price true]", heard.toString());
		// the other columns keep their order and widths
		assertArrayEquals(new String[] { "Qty", "Name", "Price" }, headers(table));
		// Name, now at view index 1, keeps its 140 width.
		assertEquals(140, table.getColumnModel().getColumn(1).getPreferredWidth());
	}

	@Test
	public void columnOrderAndWidthsComeBackAfterSaveAndInit() throws Exception {
		onEdt(() -> {
			// Price gets width 140 and moves to the front. The settings are then saved and the
			// store reloaded.
			table.getColumnModel().getColumn(2).setWidth(140);
			table.moveColumn(2, 0);
		});
		((StorageImpl) StorageImpl.getInstance()).saveSettings();
		StorageImpl.init();
		onEdt(() -> {
			JTable restored = newPanel("TablePanelImplTest").getTable();
			assertArrayEquals(new String[] { "Price", "Name", "Qty" }, headers(restored));
			assertEquals(140, restored.getColumnModel().getColumn(0).getPreferredWidth());
			// A panel under another settings name keeps the default order.
			assertArrayEquals(new String[] { "Name", "Qty", "Price" }, headers(newPanel("other").getTable()));
		});
	}

	@Test
	public void movedColumnKeepsItsSummaryAndRowEditor() throws Exception {
		onEdt(() -> {
			panel.putSummary("qty", 6);
			Map<String,TableCellEditor> editors = new TreeMap<String,TableCellEditor>();
			editors.put("qty", new CheckboxCellEditor());
			// X-EDITORS maps column ids to editors for this row only.
			panel.getTableModel().getRow(0).put("X-EDITORS", editors);
			panel.setEditable(true);
			table.moveColumn(1, 0); // Qty, Name, Price
			// Qty now sits at view column 0, so column 0 shows its summary 6 and Name's column 1
			// shows nothing.
			Component c = panel.tableSummary.getDefaultRenderer().getTableCellRendererComponent(null, null, false, false, -1, 0);
			assertEquals("6", ((JLabel) c).getText());
			c = panel.tableSummary.getDefaultRenderer().getTableCellRendererComponent(null, null, false, false, -1, 1);
			assertEquals("", ((JLabel) c).getText());
			// a checkbox editor starts on the first click, without the row being selected first
			assertTrue(table.editCellAt(0, 0, new EventObject(table)));
			assertTrue(table.getEditorComponent() instanceof JCheckBox);
		});
	}

	@Test
	public void selectionEnablesButtonsAndReachesTheListener() throws Exception {
		onEdt(() -> {
			JButton one = new JButton();
			JButton multi = new JButton();
			panel.registerOneRowButton(one);
			panel.registerMultiRowButton(multi);
			assertFalse(one.isEnabled() || multi.isEnabled());
			table.setRowSelectionInterval(1, 1);
			// One row enables both buttons. Two rows enable only the multi-row button, and no
			// selection disables both.
			assertTrue(one.isEnabled() && multi.isEnabled());
			table.setRowSelectionInterval(0, 1);
			assertFalse(one.isEnabled());
			assertTrue(multi.isEnabled());
			assertEquals(2, panel.getSelectedTableRows().length);
			table.clearSelection();
			assertFalse(one.isEnabled() || multi.isEnabled());

			table.setRowSelectionInterval(1, 1);
			Rectangle r = table.getCellRect(1, 0, true);
			// A two-click press on row 1, which holds "a", reaches the double-click callback.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
			assertSame(panel.getTableModel().getRow(1), panel.getSelectedTableRows()[0]);
		});
		// The press on the already selected row adds no further selection event.
		assertEquals("[selected 1, selected 2, selected 0, selected 1, double a]", heard.toString());
		// The model has three rows; the table's fourth row is the append row shown while editing
		// is on.
		assertNull(panel.getTableModel().getRow(3));
		// the append row alone: it has no data, so field buttons are off
		onEdt(() -> {
			JButton field = new JButton();
			panel.registerFieldButton(field, "name", "a");
			panel.registerFieldButtonBlock(new JButton(), "name", "a");
			panel.setEditable(true);
			// Row 3 is the append row.
			table.setRowSelectionInterval(3, 3);
			assertFalse(field.isEnabled());
		});
	}
}
