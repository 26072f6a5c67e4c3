/*
 * Checks that MostRecentlyUsed keeps its newest entry first, has no duplicates and stays within
 * its size, and that the list keeps its order through saving and reloading the storage.
 */
package biz.evtaro.control.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import biz.evtaro.control.storage.impl.StorageImpl;

import java.io.File;
import java.util.Iterator;

import org.junit.Test;

public class MostRecentlyUsedTest {

	@Test
	public void addKeepsTheNewestFirstWithinItsSize() {
		MostRecentlyUsed mru = new MostRecentlyUsed("hosts", 3);
		mru.add("a");
		mru.add("b");
		mru.add("c");
		assertArrayEquals(new String[] { "c", "b", "a" }, mru.list);
		// An entry that is already present moves to the front and is not added twice.
		mru.add("a");
		assertArrayEquals(new String[] { "a", "c", "b" }, mru.list);
		// A fourth distinct entry drops the oldest one, "b", to keep the size at 3.
		mru.add("d");
		assertArrayEquals(new String[] { "d", "a", "c" }, mru.list);
		// Adding the current newest entry changes nothing.
		mru.add("d");
		assertArrayEquals(new String[] { "d", "a", "c" }, mru.list);
	}

	@Test
	public void listSurvivesSaveAndInit() {
		// Deleting the file in the working directory makes the storage start empty, so only this
		// list is saved.
		new File("settings.xml").delete();
		StorageImpl.init();
		MostRecentlyUsed mru = new MostRecentlyUsed("hosts", 2);
		StorageImpl.getInstance().add(mru);
		mru.add("x");
		mru.add("y");
		((StorageImpl) StorageImpl.getInstance()).saveSettings();
		// A second init reloads the settings from the saved file.
		StorageImpl.init();
		Iterator<MostRecentlyUsed> it = StorageImpl.getInstance().getEntities(MostRecentlyUsed.class);
		MostRecentlyUsed back = it.next();
		assertFalse(it.hasNext());
		assertEquals("hosts", back.name);
		assertArrayEquals(new String[] { "y", "x" }, back.list);
		// The reloaded list keeps its size of 2, so "x" drops out.
		back.add("z");
		assertArrayEquals(new String[] { "z", "y" }, back.list);
	}
}
