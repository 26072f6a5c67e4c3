/*
 * Keeps the selected start and computes the end as one calendar month after selFrom minus one
 * millisecond; the start reports enabled and the end does not.
 */
package biz.evtaro.swing.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

/** Месяц с 00:00:00.000 по 23:59:59.999 */
public class OneMonth
    extends
    AbstractTimeSpan {

    public String name() {
        return resource_.getString("Name");
    }

    public Date from(Date selFrom, Date selTo) {
        return selFrom;
    }

    public boolean fromEnabled() {
        return true;
    }

    public Date to(Date selFrom, Date selTo) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selFrom);
        cal.add(Calendar.MONTH, 1);
        // Subtracting one millisecond makes the end fall just before the same time in the next
        // month; starting from 00:00:00.000 on day 1, this gives 23:59:59.999 on that month's last
        // day.
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    public boolean toEnabled() {
        return false;
    }
    private static final ResourceBundle resource_ = ResourceBundle
        .getBundle(OneMonth.class.getName());
}
