/*
 * Keeps the selected start and computes the end as selFrom plus one calendar day, with no
 * millisecond subtracted, so the end equals the start time on the next day; the start reports
 * enabled and the end does not.
 */
package biz.evtaro.swing.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

/** День: конец интервала ровно через сутки после начала */
public class OneDayNbs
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
        // Calendar.add on DAY_OF_MONTH keeps the wall-clock time across a daylight-saving change,
        // so the span can differ from 24 hours.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    public boolean toEnabled() {
        return false;
    }
    private static final ResourceBundle resource_ = ResourceBundle
        .getBundle(OneDayNbs.class.getName());
}
