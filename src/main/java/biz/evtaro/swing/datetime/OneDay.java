/*
 * Keeps the selected start and derives the end from it by adding one calendar day to selFrom and
 * stepping back one millisecond; only the start reports enabled.
 */
package biz.evtaro.swing.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class OneDay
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
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // Example: a selFrom at 00:00:00.000 gives a to of 23:59:59.999 on the same day.
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    public boolean toEnabled() {
        return false;
    }
    private static final ResourceBundle resource_ = ResourceBundle
        .getBundle(OneDay.class.getName());
}
