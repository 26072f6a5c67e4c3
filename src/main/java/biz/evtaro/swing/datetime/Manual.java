/*
 * Passes the user's chosen bounds through unchanged: from returns selFrom, to returns selTo, both
 * enabled flags return true, and the name comes from this class's bundle.
 */
package biz.evtaro.swing.datetime;

import java.util.Date;
import java.util.ResourceBundle;

public class Manual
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
        return selTo;
    }

    public boolean toEnabled() {
        return true;
    }

    private static final ResourceBundle resource_ = ResourceBundle
        .getBundle(Manual.class.getName());
}
