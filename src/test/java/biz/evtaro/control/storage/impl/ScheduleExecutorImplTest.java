package biz.evtaro.control.storage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.storage.ScheduledTransaction;
import biz.evtaro.control.storage.Storage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The executor on its own thread over the real store, with schedules one to three seconds ahead. */
public class ScheduleExecutorImplTest {

	/** Each transaction handed on, with the time it came. */
	private final BlockingQueue<Object[]> sent = new LinkedBlockingQueue<Object[]>();
	private Thread thread;
	/** The start of the current second when the test began. */
	private long base;

	@Before
	public void emptyStore() {
		new File(StorageImpl.SETTINGS_FILENAME).delete();
		StorageImpl.init();
		base = System.currentTimeMillis() / 1000 * 1000;
	}

	@After
	public void stopExecutor() throws InterruptedException {
		if (thread != null) {
			thread.interrupt();
			thread.join(2000);
		}
	}

	private void startExecutor() {
		thread = new Thread(new ScheduleExecutorImpl(new TransactionListener() {
			public void onTransaction(Transaction transaction) {
				sent.add(new Object[] { transaction, System.currentTimeMillis() });
			}
		}, StorageImpl.getInstance()));
		thread.start();
	}

	/** A transaction due daily at the second that starts at base + offset. */
	private ScheduledTransaction at(long offset, String name) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(base + offset);
		return new ScheduledTransaction(new Event("test:" + name, "1.0"), "at " + c.get(Calendar.SECOND) + "s "
				+ c.get(Calendar.MINUTE) + "m " + c.get(Calendar.HOUR_OF_DAY) + "h");
	}

	private static String name(Object[] sent) {
		return ((Transaction) sent[0]).getEventIterator().next().getName();
	}

	/** Commits and waits until the listeners have had the events on the Swing thread. */
	private static void commit(Storage storage) throws Exception {
		storage.commit();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** What is handed on until the transaction of that name, and what follows within a short time. */
	private List<Object[]> sentUntil(String last) throws InterruptedException {
		List<Object[]> list = new ArrayList<Object[]>();
		for (Object[] s; (s = sent.poll(6, TimeUnit.SECONDS)) != null;) {
			list.add(s);
			if (name(s).equals(last))
				break;
		}
		for (Object[] s; (s = sent.poll(300, TimeUnit.MILLISECONDS)) != null;)
			list.add(s);
		return list;
	}

	@Test
	public void sendsDueTransactionsInTimeOrder() throws Exception {
		Storage storage = StorageImpl.getInstance();
		storage.add(at(2000, "x"));
		storage.add(at(1000, "y"));
		commit(storage);
		startExecutor();
		List<Object[]> list = sentUntil("test:x");
		assertEquals(2, list.size());
		assertEquals("test:y", name(list.get(0)));
		assertEquals("test:x", name(list.get(1)));
		assertTrue((Long) list.get(0)[1] >= base + 1000);
		assertTrue((Long) list.get(1)[1] >= base + 2000);
	}

	@Test
	public void followsSchedulesAddedAndDeletedWhileRunning() throws Exception {
		Storage storage = StorageImpl.getInstance();
		ScheduledTransaction deleted = at(1000, "deleted");
		storage.add(at(1000, "a"));
		storage.add(deleted);
		commit(storage);
		startExecutor();
		Thread.sleep(base + 1100 - System.currentTimeMillis());
		storage.add(at(2000, "b"));
		// its time today has passed since the executor started: it is due tomorrow, not now
		storage.add(at(0, "passed"));
		storage.remove(deleted);
		commit(storage);
		List<Object[]> list = sentUntil("test:b");
		assertEquals(2, list.size());
		assertEquals("test:a", name(list.get(0)));
		assertEquals("test:b", name(list.get(1)));
		assertTrue((Long) list.get(1)[1] >= base + 2000);
	}

	@Test
	public void followsAScheduleWhoseTimingIsEdited() throws Exception {
		Storage storage = StorageImpl.getInstance();
		ScheduledTransaction edited = at(4000, "edited");
		storage.add(edited);
		storage.add(at(3000, "other"));
		commit(storage);
		startExecutor();
		// as code of the storage package edits it: the stored timing, then the fields built from it
		Field crontab = ScheduledTransaction.class.getDeclaredField("crontab");
		crontab.setAccessible(true);
		crontab.set(edited, crontab.get(at(2000, "edited")));
		edited.load();
		edited.modify();
		commit(storage);
		List<Object[]> list = sentUntil("test:other");
		assertEquals(2, list.size());
		assertEquals("test:edited", name(list.get(0)));
		assertEquals("test:other", name(list.get(1)));
	}

	@Test
	public void savedScheduleStillSendsAfterInit() throws Exception {
		Event event = new Event("test:greet", "1.0");
		event.setParameter("text", "Привет");
		event.setParameter("count", 3);
		Transaction t = new Transaction();
		t.setHeader("id", "7");
		t.addEvent(event);
		// with no "at" part the first run is at once
		StorageImpl.getInstance().add(new ScheduledTransaction(t, "every 1h"));
		((StorageImpl) StorageImpl.getInstance()).saveSettings();
		StorageImpl.init();
		startExecutor();
		Object[] s = sent.poll(3, TimeUnit.SECONDS);
		assertNotNull(s);
		assertEquals(t, s[0]);
	}
}
