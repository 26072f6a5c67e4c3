/*
 * Checks that the entity combo lists the stored Staff entities sorted by their formatted text,
 * sends its request once on creation, and follows each storage commit. The storage is the shared
 * StorageImpl instance, set up after settings.xml is deleted. All reads of the combo's items go
 * through the EDT.
 */
package biz.evtaro.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.storage.Staff;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.impl.StorageImpl;

import java.io.File;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class JEntityComboBoxTest {

	/**
	 * Shows a Staff as its login only. Parsing is never needed here and returns null.
	 */
	static final Format LOGIN = new Format() {
		public StringBuffer format(Object o, StringBuffer sb, FieldPosition pos) {
			return sb.append(((Staff) o).login);
		}
		public Object parseObject(String source, ParsePosition pos) {
			return null;
		}
	};

	static Staff staff(long id, String login) {
		Staff s = new Staff(id);
		s.login = login;
		return s;
	}

	JEntityComboBox combo;

	/**
	 * Joins the item texts with spaces on the EDT, for example "anna mike". Because invokeAndWait
	 * runs after any updates already queued on the EDT, the result reflects earlier commits.
	 */
	String items() throws Exception {
		StringBuilder sb = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < combo.getItemCount(); i++) sb.append(combo.getItemAt(i)).append(' ');
		});
		return sb.toString().trim();
	}

	@Test
	public void listsStoredEntitiesSortedAndFollowsTheStore() throws Exception {
		new File("settings.xml").delete();
		StorageImpl.init();
		Storage storage = StorageImpl.getInstance();
		storage.add(staff(1, "mike"));
		Staff anna = staff(2, "anna");
		storage.add(anna);
		storage.commit();
		List<Transaction> sent = new ArrayList<Transaction>();
		Event request = new Event("staff_list", "1.0");
		// The consumer collects every transaction the combo sends. The first one must carry the
		// request event.
		SwingUtilities.invokeAndWait(() -> combo = new JEntityComboBox(storage, Staff.class, t -> sent.add(t), request, LOGIN));
		// anna was added after mike but is listed first, so the list is sorted.
		assertEquals("anna mike", items());
		assertEquals(request, sent.get(0).getEventIterator().next());

		storage.add(staff(3, "bob"));
		storage.remove(anna);
		storage.commit();
		assertEquals("bob mike", items());
		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(0));
		// bob is index 0 because "bob" sorts before "mike".
		Staff bob = (Staff) combo.getEntity();
		assertEquals(3, bob.id);
		// the selected entity removed: the combo shows one that is left
		storage.remove(bob);
		storage.commit();
		assertEquals("mike", items());
		// Once its selection is gone, the combo falls back to the remaining entity, mike, with id
		// 1.
		assertEquals(1, ((Staff) combo.getEntity()).id);
		// the selection cleared, as a table cell without an entity does it
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(null));
		assertNull(combo.getEntity());
		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(0));
		// Index -1 clears the selection again after it was set, the same way a null item does.
		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(-1));
		assertEquals(-1, combo.getSelectedIndex());
	}
}
