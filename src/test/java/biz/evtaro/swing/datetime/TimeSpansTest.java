/*
 * Checks the dates each TimeSpan subclass computes, with no Swing components involved. Start-based
 * spans derive their end from the given start and allow only the start to be edited. Clock-based
 * spans ignore their arguments, work from the current time and allow neither date to be edited.
 * Every span shows a distinct, non-empty name.
 */
package biz.evtaro.swing.datetime;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimeSpansTest {

    /**
     * Sets the milliseconds explicitly so that end instants such as 59.999 can be written.
     */
    private static Date at(int y, int m, int d, int h, int min, int s, int ms) {
        Calendar c = new GregorianCalendar(y, m, d, h, min, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTime();
    }

    @Test
    public void spansFromTheStartComputeTheirEnd() {
        Date from = at(2021, Calendar.MARCH, 1, 10, 0, 0, 0);
        // OneDay ends one millisecond before the same clock time on the next day.
        assertEquals(at(2021, Calendar.MARCH, 2, 9, 59, 59, 999), new OneDay().to(from, null));
        // OneDayNbs ends exactly at the same clock time on the next day.
        assertEquals(at(2021, Calendar.MARCH, 2, 10, 0, 0, 0), new OneDayNbs().to(from, null));
        // OneMonth ends one millisecond before the same time a month later: 1 March 10:00 gives 1
        // April 09:59:59.999.
        assertEquals(at(2021, Calendar.APRIL, 1, 9, 59, 59, 999), new OneMonth().to(from, null));
        // the day is clamped: 31 January plus one month ends on the last day of February
        assertEquals(at(2021, Calendar.FEBRUARY, 28, 10, 0, 0, 0),
                new OneFullMonth().to(at(2021, Calendar.JANUARY, 31, 10, 0, 0, 0), null));
        // Each of these spans returns the same start instance it was given, and only the From date
        // is editable.
        for (TimeSpan ts : new TimeSpan[] {new OneDay(), new OneDayNbs(), new OneMonth(), new OneFullMonth()}) {
            assertSame(from, ts.from(from, null));
            assertTrue(ts.fromEnabled());
            assertFalse(ts.toEnabled());
        }
        Date to = new Date();
        // Manual passes both given dates through as the same instances and lets both be edited.
        assertSame(from, new Manual().from(from, to));
        assertSame(to, new Manual().to(from, to));
        assertTrue(new Manual().toEnabled());
    }

    @Test
    public void clockSpansCoverTheWholePeriod() {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);
        // Expected values are built from midnight on the first day of the current month.
        Calendar prev = new GregorianCalendar(y, m, 1);
        prev.add(Calendar.MONTH, -1);
        LastMonth last = new LastMonth();
        assertEquals(prev.getTime(), last.from(null, null));
        // LastMonth ends one millisecond before the current month starts.
        assertEquals(new Date(new GregorianCalendar(y, m, 1).getTimeInMillis() - 1), last.to(null, null));

        CurrentMonth month = new CurrentMonth();
        assertEquals(new GregorianCalendar(y, m, 1).getTime(), month.from(null, null));
        Calendar next = new GregorianCalendar(y, m, 1);
        next.add(Calendar.MONTH, 1);
        // CurrentMonth ends one millisecond before the next month starts.
        assertEquals(new Date(next.getTimeInMillis() - 1), month.to(null, null));

        CurrentYear year = new CurrentYear();
        assertEquals(new GregorianCalendar(y, 0, 1).getTime(), year.from(null, null));
        // CurrentYear runs from 1 January 00:00 to 31 December 23:59:59.999.
        assertEquals(at(y, Calendar.DECEMBER, 31, 23, 59, 59, 999), year.to(null, null));

        CurrentHour hour = new CurrentHour();
        Date h = hour.from(null, null);
        // CurrentHour's start lies on a whole minute, and its end is less than an hour after that
        // start.
        assertEquals(0, h.getTime() % (60 * 1000));
        assertTrue(hour.to(null, null).getTime() - h.getTime() < 3600 * 1000);
        // Clock-based spans disable both pickers.
        for (TimeSpan ts : new TimeSpan[] {last, month, year, hour}) {
            assertFalse(ts.fromEnabled());
            assertFalse(ts.toEnabled());
        }
    }

    @Test
    public void spansAreShownByTheirOwnName() {
        AbstractTimeSpan[] all = {new CurrentHour(), new CurrentMonth(), new CurrentYear(), new LastMonth(),
            new Manual(), new OneDay(), new OneDayNbs(), new OneMonth(), new OneFullMonth()};
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (AbstractTimeSpan ts : all) {
            assertEquals(ts.name(), ts.toString());
            assertTrue(ts.name().length() > 0);
            names.add(ts.name());
        }
        // A set the same size as the array means no two spans share a name.
        assertEquals(all.length, names.size());
    }
}
