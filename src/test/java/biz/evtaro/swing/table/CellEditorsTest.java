/*
 * Puts each cell editor from this package on one column of a single-row TablePanelImpl. After text
 * is typed and editing stops, it checks the value written back into the same row map the model was
 * given. The default locale is forced to US before each test and restored after, so decimals are
 * written with a dot. Editing a cell also sets the row's "X-STATUS" to a RecordStatus of 1.
 */
package biz.evtaro.swing.table;

import static org.junit.Assert.assertEquals;

import biz.evtaro.swing.table.impl.TablePanelImpl;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each editor edits its cell of a TablePanelImpl row.
 */
public class CellEditorsTest {

	Locale locale = Locale.getDefault();
	TablePanelImpl panel;
	JTable table;
	/**
	 * A TreeMap, so the columns are added in sorted key order.
	 */
	Map<String,Object> row = new TreeMap<String,Object>();

	@Before
	public void table() throws Exception {
		Locale.setDefault(Locale.US);
		SwingUtilities.invokeAndWait(() -> {
			panel = new TablePanelImpl("CellEditorsTest", true);
			row.put("int", 5);
			row.put("long", 6L);
			row.put("double", 3.14159);
			row.put("check", 0);
			row.put("combo", "alpha");
			row.put("combo2", "alpha");
			for (String id : row.keySet()) panel.getTableModel().addColumn(id, id, true, true);
			panel.getTableModel().addRow(row);
			panel.setEditable(true);
		});
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Starts editing the cell, gives it the text (when not null), stops editing, returns the cell. */
	Object edit(String id, TableCellEditor editor, String text, String shown) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.setCellEditor(id, editor);
			table = panel.getTable();
			// table.getColumn finds the column by its identifier. The model index is then
			// converted to the view index that editCellAt expects.
			table.editCellAt(0, table.convertColumnIndexToView(table.getColumn(id).getModelIndex()));
			// A combo editor's text is typed into the combo's own editor field.
			JTextField field = (JTextField) (table.getEditorComponent() instanceof JComboBox
					? ((JComboBox) table.getEditorComponent()).getEditor().getEditorComponent()
					: table.getEditorComponent());
			// shown is the text the editor starts with, such as "3.14" for 3.14159.
			if (shown != null) assertEquals(shown, field.getText());
			field.selectAll();
			// Replaces the whole text with the new input.
			field.replaceSelection(text);
			table.getCellEditor().stopCellEditing();
		});
		return row.get(id);
	}

	@Test
	public void numberEditorsParseOrFallBack() throws Exception {
		assertEquals(42, edit("int", new IntegerCellEditor(2, -1), "42", "5"));
		// "4.5" is not an integer, so the fallback -1 is stored. The editor starts from the 42
		// committed by the previous line.
		assertEquals(-1, edit("int", new IntegerCellEditor(2, -1), "4.5", "42"));
		// Nine billion does not fit an int, and the long editor keeps it whole.
		assertEquals(9000000000L, edit("long", new LongCellEditor(2, 7L), "9000000000", "6"));
		assertEquals(7L, edit("long", new LongCellEditor(2, 7L), "x", null));
		// The leading number of "12.5abc" is kept, and empty text gives 0.0.
		assertEquals(12.5, edit("double", new DoubleCellEditor(), "12.5abc", "3.14"));
		assertEquals(0d, edit("double", new DoubleCellEditor(), "", null));
		// an edited row is marked as modified
		assertEquals(1, ((RecordStatus) row.get("X-STATUS")).getStatus());
	}

	@Test
	public void checkboxWritesOneOrZero() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.setCellEditor("check", new CheckboxCellEditor("on", "off"));
			table = panel.getTable();
			// Each click toggles the stored value, 0 to 1 and then back to 0, and the label
			// follows as on or off.
			for (int expected : new int[] { 1, 0 }) {
				table.editCellAt(0, table.getColumnModel().getColumnIndex("check"));
				JCheckBox box = (JCheckBox) table.getEditorComponent();
				box.doClick();
				assertEquals(expected, row.get("check"));
				assertEquals(expected == 1 ? "on" : "off", box.getText());
			}
		});
	}

	@Test
	public void comboEditorsCommitTheCompletedItem() throws Exception {
		String[] items = { "alpha", "beta", "gamma" };
		// "g" completes to "gamma".
		assertEquals("gamma", edit("combo", new ComboBoxCellEditor(new JComboBox(items), true, false), "g", "alpha"));
		// not appendable: text matching no item is refused and the item stays
		assertEquals("gamma", edit("combo", new ComboBoxCellEditor(new JComboBox(items), true, false), "x", "gamma"));
		// The Ext editor completes "b" to "beta".
		assertEquals("beta", edit("combo2", new ComboBoxCellEditorExt(new JComboBox(items), true, true), "b", "alpha"));
	}
}
