package biz.evtaro.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import biz.evtaro.swing.table.ComboBoxCellEditorExt;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import org.junit.BeforeClass;
import org.junit.Test;

public class AutoCompletionExtTest {

	JComboBox combo;
	JTextField field;

	/** The programs' look and feel: its combo UI, not Metal's, is the one completion must work with. */
	@BeforeClass
	public static void lookAndFeel() throws Exception {
		SwingTestSupport.installLookAndFeel();
	}

	void combo(boolean isAppendable) {
		combo = new JComboBox(new String[] { "asdf", "test", "aszx1", "asdf1", "aszx2" });
		AutoCompletionExt.enable(combo, isAppendable);
		field = (JTextField) combo.getEditor().getEditorComponent();
		field.selectAll();
	}

	/** Types the keys over the selection, as the keyboard does. */
	void type(String keys) {
		for (char c : keys.toCharArray()) field.replaceSelection(String.valueOf(c));
	}

	@Test
	public void completesToTheFirstMatchAndFiltersTheList() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo(true);
			type("a");
			assertEquals("asdf", field.getText());
			assertEquals("sdf", field.getSelectedText());
			assertEquals(4, combo.getItemCount());
			type("sZ");
			assertEquals("aszx1", field.getText());
			assertEquals("aszx1", combo.getSelectedItem());
			assertEquals(2, combo.getItemCount());
			assertEquals("aszx1", combo.getItemAt(0));
			// appendable: text matching nothing is kept, the list is empty
			type("q");
			assertEquals("aszq", field.getText());
			assertEquals(0, combo.getItemCount());
		});
	}

	@Test
	public void notAppendableRefusesTextMatchingNothing() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo(false);
			type("te");
			type("q");
			assertEquals("test", field.getText());
			assertEquals("test", combo.getSelectedItem());
		});
	}

	@Test
	public void backspaceRemovesTheSelectionFromUnmatchedText() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo(true);
			field.setText("xyz");
			field.select(1, 3);
			// what Backspace does: the key listeners, then the text action
			KeyEvent key = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b');
			for (KeyListener l : field.getKeyListeners()) l.keyPressed(key);
			field.getActionMap().get(DefaultEditorKit.deletePrevCharAction).actionPerformed(new ActionEvent(field, 0, null));
			assertEquals("x", field.getText());
		});
	}

	@Test
	public void completesInATableCellAndEnterEndsTheEdit() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTable table = new JTable(new Object[][] { { "piece" } }, new Object[] { "unit" });
			table.getColumnModel().getColumn(0).setCellEditor(new ComboBoxCellEditorExt(
					new JComboBox(new String[] { "piece", "kilogram", "kilobyte", "metre" }), true, true));
			table.editCellAt(0, 0);
			field = (JTextField) ((JComboBox) table.getEditorComponent()).getEditor().getEditorComponent();
			field.selectAll();
			type("kilob");
			assertEquals("kilobyte", field.getText());
			// Enter, as the key listeners of the shown field get it
			KeyEvent key = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : field.getKeyListeners()) l.keyPressed(key);
			assertFalse(table.isEditing());
			assertEquals("kilobyte", table.getValueAt(0, 0));
		});
	}
}
