/*
 * Checks what StorageImpl keeps across commit, rollback, saveSettings and init. Before each test
 * the settings file is deleted and init runs again, so every test starts from an empty store.
 * Tests that check persistence save the settings, call init again and read the values back through
 * Utils. Listener results are read only after an empty Runnable has run on the Swing event queue,
 * and selects are checked both for entities with an id field and for entities without one.
 */
package biz.evtaro.control.storage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import biz.evtaro.control.storage.Settings;
import biz.evtaro.control.storage.Staff;
import biz.evtaro.control.storage.StorageEvent;
import biz.evtaro.control.storage.StorageListener;
import biz.evtaro.utmtray.utils.UtmSetting;
import biz.evtaro.utmtray.utils.Utils;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class StorageImplTest {

	@Before
	public void emptyStore() {
		// The result of delete is ignored, so a missing file is no problem; without the delete,
		// settings saved by an earlier test could be loaded by init.
		new File(StorageImpl.SETTINGS_FILENAME).delete();
		StorageImpl.init();
	}

	@Test
	public void settingsSurviveSaveAndInit() {
		Utils.writeValueToPerst("RefreshRate", "5");
		((StorageImpl) StorageImpl.getInstance()).saveSettings();
		// Calling init again reads the saved file back, so getting 5 shows the value was both
		// written and loaded.
		StorageImpl.init();
		assertEquals("5", Utils.getValueFromPerst("RefreshRate"));

		// Writing to an existing name must replace the stored setting and not add a second one;
		// the count below proves exactly one RefreshRate remains.
		Utils.writeValueToPerst("RefreshRate", "7");
		assertEquals("7", Utils.getValueFromPerst("RefreshRate"));
		assertEquals(1, count(StorageImpl.getInstance().select(UtmSetting.class, "name='RefreshRate'")));
		// A name that was never written reads back as an empty string, not null.
		assertEquals("", Utils.getValueFromPerst("Language"));
	}

	@Test
	public void saveSettingsKeepsOnlySettings() {
		StorageImpl.getInstance().add(staff(1, "admin"));
		Utils.writeValueToPerst("Language", "RU");
		((StorageImpl) StorageImpl.getInstance()).saveSettings();
		StorageImpl.init();
		// The Staff entity added before the save is gone after init, while Language survives, so
		// saveSettings writes only Settings entities.
		assertFalse(StorageImpl.getInstance().getEntities(Staff.class).hasNext());
		assertEquals("RU", Utils.getValueFromPerst("Language"));
	}

	@Test
	public void selectWithAndWithoutIdIndex() {
		StorageImpl storage = (StorageImpl) StorageImpl.getInstance();
		// Staff has an id field, so it gets an index; UtmSetting has none.
		storage.add(staff(3, "c"));
		storage.add(staff(1, "a"));
		storage.add(staff(2, "a"));
		Iterator<? extends Staff> it = storage.select(Staff.class, "login='a'");
		// Of the three Staff rows, only ids 1 and 2 have login a, and they come back in that
		// order; id 3 with login c is skipped.
		assertEquals(1, it.next().id);
		assertEquals(2, it.next().id);
		assertFalse(it.hasNext());
		assertEquals(1, count(storage.select(Staff.class, "id='3'")));

		// These selects run on a type with no id field and no index, and must still match by name.
		storage.add(new UtmSetting("a", "1"));
		storage.add(new UtmSetting("b", "2"));
		assertEquals("2", storage.select(UtmSetting.class, "name='b'").next().getValue());
		assertEquals(0, count(storage.select(UtmSetting.class, "name='c'")));
	}

	@Test
	public void listenersGetTheEventsOfTheirMask() throws Exception {
		StorageImpl storage = (StorageImpl) StorageImpl.getInstance();
		final Vector<Integer> addOrDelete = new Vector<Integer>();
		final Vector<Integer> changed = new Vector<Integer>();
		// Event masks are bit sets: this listener takes ADDED or DELETED and the next one only
		// CHANGED, so each of the three commits reaches exactly one of them.
		storage.addListener(UtmSetting.class, StorageEvent.ADDED | StorageEvent.DELETED, new StorageListener() {
			public void storageChanged(StorageEvent event) {
				addOrDelete.add(event.getEventType());
			}
		});
		storage.addListener(UtmSetting.class, StorageEvent.CHANGED, new StorageListener() {
			public void storageChanged(StorageEvent event) {
				changed.add(event.getEventType());
			}
		});
		UtmSetting setting = new UtmSetting("x", "1");
		storage.add(setting);
		storage.commit();
		setting.value = "2";
		setting.modify();
		storage.commit();
		storage.remove(setting);
		storage.commit();
		// The commits hand notifications to the Swing thread, so an empty invokeAndWait waits
		// until they have run before the vectors are read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// The add arrives as 1 and the remove as 4, and the modify reaches only the CHANGED
		// listener, as 2.
		assertEquals("[1, 4]", addOrDelete.toString());
		assertEquals("[2]", changed.toString());
	}

	@Test
	public void rollbackKeepsWhatWasCommitted() {
		StorageImpl storage = (StorageImpl) StorageImpl.getInstance();
		UtmSetting kept = new UtmSetting("kept", "1");
		storage.add(kept);
		storage.commit();
		kept.value = "2";
		kept.modify();
		storage.add(new UtmSetting("dropped", "3"));
		// Rollback drops the uncommitted add of dropped and returns kept to its committed value,
		// although kept.value was set to 2 on the same object.
		storage.rollback();
		Iterator<UtmSetting> it = storage.getEntities(UtmSetting.class);
		assertEquals(kept, it.next());
		assertFalse(it.hasNext());
		assertEquals("1", kept.value);
	}

	/** A setting that the export cannot write. */
	public static class Unwritable extends Settings {
		/**
		 * The Date field is what makes the export fail, so a saveSettings call with this entity in
		 * the store fails.
		 */
		public Date when = new Date();
	}

	@Test
	public void failedSaveKeepsTheSavedSettings() {
		Utils.writeValueToPerst("Language", "RU");
		((StorageImpl) StorageImpl.getInstance()).saveSettings();
		StorageImpl.getInstance().add(new Unwritable());
		((StorageImpl) StorageImpl.getInstance()).saveSettings();
		// The second save failed, so init must still find the file written by the first save, and
		// Language is still RU.
		StorageImpl.init();
		assertEquals("RU", Utils.getValueFromPerst("Language"));
	}

	/**
	 * Only id and login are set; every other Staff field keeps its default value.
	 */
	private static Staff staff(long id, String login) {
		Staff s = new Staff();
		s.id = id;
		s.login = login;
		return s;
	}

	/**
	 * Counts by stepping the iterator to its end, so the iterator is used up afterwards.
	 */
	private static int count(Iterator<?> it) {
		int n = 0;
		for (; it.hasNext(); it.next())
			n++;
		return n;
	}
}
