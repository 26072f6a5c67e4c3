/*
 * Drives AutoCompletionExt on combo boxes, on the event dispatch thread. Typing completes the
 * editor to the first item that starts with the typed prefix, ignoring case, selects the completed
 * tail, and filters the list down to the matches. The combo helper builds a five-item combo,
 * enables completion and keeps its editor field fully selected, and type feeds characters through
 * replaceSelection. Other tests cover the non-appendable mode, Backspace over unmatched text, the
 * table cell editor with Enter, a selection set beforehand, a pick after Backspace, and items
 * removed or null.
 */
package biz.evtaro.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import biz.evtaro.swing.table.ComboBoxCellEditorExt;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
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
		// Selecting all makes the first typed key replace the editor's initial text.
		field.selectAll();
	}

	/** Types the keys over the selection, as the keyboard does. */
	void type(String keys) {
		for (char c : keys.toCharArray()) field.replaceSelection(String.valueOf(c));
	}

	@Test
	public void completesToTheFirstMatchAndFiltersTheList() throws Exception {
		// invokeAndWait runs the body on the event dispatch thread, where Swing components are
		// used; an assertion error inside comes back as an exception from invokeAndWait, so the
		// test still fails.
		SwingUtilities.invokeAndWait(() -> {
			combo(true);
			// "a" matches four of the five items; the first is asdf, which is shown with "sdf"
			// selected.
			type("a");
			assertEquals("asdf", field.getText());
			assertEquals("sdf", field.getSelectedText());
			assertEquals(4, combo.getItemCount());
			// "s" replaces the selected "sdf", giving "as", and "Z" gives "asZ". That matches
			// aszx1 and aszx2 ignoring case, so the first one's own text is shown and two items
			// remain.
			type("sZ");
			assertEquals("aszx1", field.getText());
			assertEquals("aszx1", combo.getSelectedItem());
			assertEquals(2, combo.getItemCount());
			assertEquals("aszx1", combo.getItemAt(0));
			// appendable: text matching nothing is kept, the list is empty
			type("q");
			// "q" replaced the selected "x1" of aszx1, leaving "aszq".
			assertEquals("aszq", field.getText());
			assertEquals(0, combo.getItemCount());
		});
	}

	@Test
	public void notAppendableRefusesTextMatchingNothing() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo(false);
			// "te" completes to test; "q" then matches nothing, so in this mode the completed text
			// and the selected item stay.
			type("te");
			type("q");
			assertEquals("test", field.getText());
			assertEquals("test", combo.getSelectedItem());
			// with nothing selected, such text leaves the field empty
			combo = new JComboBox();
			AutoCompletionExt.enable(combo, false);
			field = (JTextField) combo.getEditor().getEditorComponent();
			type("q");
			assertEquals("", field.getText());
		});
	}

	@Test
	public void backspaceRemovesTheSelectionFromUnmatchedText() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo(true);
			// Unmatched text with "yz" selected; the expected "x" shows that Backspace removes
			// only the selection and not the character before it.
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
			// The field comes from the editor component the table installed, so the keys reach the
			// combo that is editing the cell.
			field = (JTextField) ((JComboBox) table.getEditorComponent()).getEditor().getEditorComponent();
			field.selectAll();
			// "kilo" matches both kilogram and kilobyte; the "b" leaves kilobyte alone.
			type("kilob");
			assertEquals("kilobyte", field.getText());
			// Enter, as the key listeners of the shown field get it
			KeyEvent key = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : field.getKeyListeners()) l.keyPressed(key);
			// Enter must end the edit and write the completed text into the table model.
			assertFalse(table.isEditing());
			assertEquals("kilobyte", table.getValueAt(0, 0));
		});
	}

	@Test
	public void keepsTheSelectionTheComboHad() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo = new JComboBox(new String[] { "asdf", "test", "aszx1" });
			combo.setSelectedItem("test");
			// Completion is enabled after the selection was set, and must keep that selection and
			// show it in the editor.
			AutoCompletionExt.enable(combo);
			assertEquals("test", combo.getSelectedItem());
			assertEquals("test", ((JTextField) combo.getEditor().getEditorComponent()).getText());
		});
	}

	@Test
	public void anItemPickedAfterBackspaceReplacesTheText() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo(true);
			type("as");
			// Backspace: pressed, its text action, released
			KeyEvent key = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b');
			for (KeyListener l : field.getKeyListeners()) l.keyPressed(key);
			field.getActionMap().get(DefaultEditorKit.deletePrevCharAction).actionPerformed(new ActionEvent(field, 0, null));
			key = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b');
			for (KeyListener l : field.getKeyListeners()) l.keyReleased(key);
			// what a click on an item of the popup list does
			combo.setSelectedIndex(2);
			assertEquals("aszx1", combo.getSelectedItem());
			// The picked item must replace whatever text Backspace left in the editor.
			assertEquals("aszx1", field.getText());
		});
	}

	@Test
	public void listFollowsRemovedAndNullItems() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			combo(true);
			// An array, because the anonymous listener cannot assign to a local int but can change
			// an array element.
			int[] changes = new int[1];
			combo.getModel().addListDataListener(new ListDataListener() {
				public void intervalAdded(ListDataEvent e) { changes[0]++; }
				public void intervalRemoved(ListDataEvent e) { changes[0]++; }
				public void contentsChanged(ListDataEvent e) { changes[0]++; }
			});
			combo.removeItem("aszx2");
			// Removing one unselected item must fire exactly one model event.
			assertEquals(1, changes[0]);
			// the selected item removed: the first one left is selected
			combo.removeItem("asdf");
			assertEquals("asdf1", combo.getSelectedItem());
			assertEquals("asdf1", field.getText());
			// The items stay sorted: after the removals they are asdf1, aszx1, test, so removing
			// index 0 leaves aszx1 first.
			combo.removeItemAt(0);
			assertEquals("aszx1", combo.getItemAt(0));
			// a null item sorts first and shows while no prefix is typed
			combo.addItem(null);
			combo.addItem("asdf");
			assertNull(combo.getItemAt(0));
			// null, asdf, aszx1 and test make four items.
			assertEquals(4, combo.getItemCount());
			field.selectAll();
			// "t" matches only test, so the null item is filtered out with the rest and one item
			// remains.
			type("t");
			assertEquals("test", field.getText());
			assertEquals(1, combo.getItemCount());
		});
	}
}
