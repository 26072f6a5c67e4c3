package biz.evtaro.swing.filter;

import biz.evtaro.swing.datetime.TimeSpan;

import java.awt.event.ActionListener;
import java.util.Date;

/**
 * Chooses a date range through preset time spans; setDate switches to the manual span.
 */
public interface TimeFilter {

    void addTimeSpan(TimeSpan timeSpan);

    void setDate(Date begin, Date end);

    Date getBeginDate();

    Date getEndDate();

    void addActionListener(ActionListener l);

    void removeActionListener(ActionListener l);

    ActionListener[] getActionListeners();
}
