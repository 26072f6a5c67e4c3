/*
 * Keeps the selected start and computes the end as selFrom plus one calendar month, with no
 * millisecond subtracted; the start reports enabled and the end does not.
 */
package biz.evtaro.swing.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

/** Месяц: конец интервала ровно через месяц после начала */
public class OneFullMonth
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
        // Calendar.add clamps the day when the next month is shorter; for example, a start on day
        // 31 before a 30-day month ends on day 30.
        cal.add(Calendar.MONTH, 1);
        return cal.getTime();
    }

    public boolean toEnabled() {
        return false;
    }
    private static final ResourceBundle resource_ = ResourceBundle
        .getBundle(OneFullMonth.class.getName());
}
