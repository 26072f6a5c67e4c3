package biz.evtaro.control.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Next run times of "at ..." and "every ..." schedules, from fixed dates in the default time zone. */
public class ScheduledTransactionTest {

	private static Date date(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTime();
	}

	private static ScheduledTransaction schedule(String crontab) {
		return new ScheduledTransaction(new Event("test:tick", "1.0"), crontab);
	}

	/** Checks the next run of a fresh schedule; run times fall on the last millisecond of their second. */
	private static void assertNext(Date expected, String crontab, Date after) {
		assertEquals(crontab + " after " + after, new Date(expected.getTime() + 999),
				schedule(crontab).getNextExecutionDate(after));
	}

	@Test
	public void secondsMinutesAndHoursAcrossTheirEnds() {
		assertNext(date(2024, 6, 5, 7, 20, 50), "at 30s 50s", date(2024, 6, 5, 7, 20, 40));
		// the current second itself is still due
		assertNext(date(2024, 6, 5, 8, 30, 0), "at 0s 30m 8h", new Date(date(2024, 6, 5, 8, 30, 0).getTime() + 500));
		assertNext(date(2024, 6, 6, 8, 30, 0), "at 0s 30m 8h", date(2024, 6, 5, 8, 30, 1));
		assertNext(date(2025, 1, 1, 0, 0, 10), "at 10s", date(2024, 12, 31, 23, 59, 30));
		// a larger field moving on restarts the smaller ones from their smallest allowed value
		assertNext(date(2024, 6, 5, 9, 0, 0), "at 0m 9h", date(2024, 6, 5, 7, 0, 15));
		assertNext(date(2024, 6, 5, 10, 45, 15), "at 15s 45m", date(2024, 6, 5, 10, 20, 30));
		assertNext(date(2024, 6, 5, 11, 0, 5), "at 5s 0m 11h 20h", date(2024, 6, 5, 10, 59, 59));
	}

	@Test
	public void daysOfMonthAndMonthsAcrossTheirEnds() {
		assertNext(date(2024, 1, 15, 0, 0, 0), "at 14d", date(2024, 1, 10, 10, 20, 30));
		assertNext(date(2024, 2, 15, 8, 0, 0), "at 0s 0m 8h 14d", date(2024, 1, 20, 10, 0, 0));
		assertNext(date(2024, 6, 1, 0, 0, 0), "at 5M", date(2024, 3, 5, 7, 20, 40));
		assertNext(date(2025, 1, 1, 0, 0, 30), "at 30s 50s 0M", date(2024, 3, 5, 7, 20, 40));
		// months that lack the day are skipped; the next month starts from the smallest day
		assertNext(date(2024, 5, 31, 0, 0, 0), "at 30d", date(2024, 4, 10, 12, 0, 0));
		assertNext(date(2024, 5, 1, 0, 0, 0), "at 0d 30d", date(2024, 4, 22, 12, 0, 0));
		assertNext(date(2028, 2, 29, 0, 0, 0), "at 28d 1M", date(2024, 3, 5, 12, 0, 0));
		assertNext(date(2024, 10, 31, 6, 0, 0), "at 0s 0m 6h 30d 3M 9M", date(2024, 5, 2, 12, 0, 0));
	}

	@Test
	public void daysOfWeek() {
		// 2024-06-02 is a Sunday: the next Monday starts from its first allowed hour
		assertNext(date(2024, 6, 3, 9, 0, 0), "at 0s 0m 9h 17h 1w", date(2024, 6, 2, 12, 0, 0));
		assertNext(date(2024, 6, 8, 9, 0, 0), "at 0s 0m 9h 6w", date(2024, 6, 1, 10, 0, 0));
		// the first Monday that is the 1st of its month
		assertNext(date(2024, 7, 1, 0, 0, 0), "at 0d 1w", date(2024, 6, 2, 12, 0, 0));
	}

	@Test
	public void everyKeepsItsPeriodBetweenRuns() {
		ScheduledTransaction s = schedule("every 1h 30m");
		Date first = s.getNextExecutionDate(date(2024, 6, 5, 10, 0, 0));
		assertEquals(date(2024, 6, 5, 10, 0, 0).getTime() + 999, first.getTime());
		// the executor asks again from one second after the run
		Date second = s.getNextExecutionDate(new Date(first.getTime() + 1000));
		assertEquals(date(2024, 6, 5, 11, 30, 0).getTime() + 999, second.getTime());

		s = schedule("at 0s 0m every 2h");
		first = s.getNextExecutionDate(date(2024, 6, 5, 10, 20, 0));
		assertEquals(date(2024, 6, 5, 11, 0, 0).getTime() + 999, first.getTime());
		assertEquals(date(2024, 6, 5, 13, 0, 0).getTime() + 999,
				s.getNextExecutionDate(new Date(first.getTime() + 1000)).getTime());
	}

	@Test
	public void builtFromItsXml() {
		Event event = new Event("test:greet", "1.0");
		event.setParameter("text", "Привет <всем>");
		Transaction t = new Transaction();
		t.setHeader("id", "7");
		t.addEvent(event);
		ScheduledTransaction stored = new ScheduledTransaction(t, "every 1h");
		assertEquals(t, new ScheduledTransaction(stored.transaction_s, "every 1h").transaction);
	}

	@Test
	public void scheduleThatNoDateMeetsIsRejected() {
		// day 32, 31 February, 31 April or June, hour 24, weekday 7
		for (String crontab : new String[] { "at 31d", "at 40d", "at 30d 1M", "at 30d 3M 5M", "at 0h 24h", "at 7w" }) {
			try {
				schedule(crontab);
				fail("accepted " + crontab);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void brokenXmlOrCrontabIsRejected() {
		for (String[] bad : new String[][] { { "<transaction", "every 1h" },
				{ "<transaction xmlns=\"http://www.evtaro.ru/transaction/1.0\"/>", "every 1h" },
				{ schedule("every 1h").transaction_s, "at 5x" }, { schedule("every 1h").transaction_s, "every 5" } }) {
			try {
				new ScheduledTransaction(bad[0], bad[1]);
				fail("accepted " + bad[0] + " / " + bad[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
