package biz.evtaro.swing.datetime;

import java.util.Date;

/**
 * A date range computed from the dates the user selected. An end that is not enabled is computed
 * by the span and not edited by the user.
 */
public interface TimeSpan {

    Date from(Date selFrom, Date selTo);

    Date to(Date selFrom, Date selTo);

    boolean fromEnabled();

    boolean toEnabled();
}
