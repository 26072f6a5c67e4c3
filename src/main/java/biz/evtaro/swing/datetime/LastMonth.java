/*
 * Computes the whole previous calendar month from the current clock and ignores both arguments;
 * both enabled flags return false, and the name comes from this class's bundle.
 */
package biz.evtaro.swing.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class LastMonth
    extends AbstractTimeSpan {
    public String name() {
        return resource_.getString("Name");
    }

    public Date from(Date selFrom, Date selTo) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Day 1 is set before stepping back a month, so from is midnight on day 1 of the previous
        // month even when today's day number does not exist in that month.
        cal.add(Calendar.MONTH, -1);

        return cal.getTime();
    }

    public boolean fromEnabled() {
        return false;
    }

    public Date to(Date selFrom, Date selTo) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Stepping back one millisecond from midnight on day 1 of this month gives 23:59:59.999 on
        // the last day of the previous month.
        cal.add(Calendar.MILLISECOND, -1);

        return cal.getTime();

    }

    public boolean toEnabled() {
        return false;
    }
    private static final ResourceBundle resource_ = ResourceBundle
        .getBundle(LastMonth.class.getName());
}
