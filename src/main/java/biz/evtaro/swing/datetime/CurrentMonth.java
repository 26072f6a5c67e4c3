/*
 * A time span covering the whole current calendar month in the default time zone, from its first
 * millisecond to its last. The selection arguments are ignored, and neither end can be edited. The
 * name comes from a resource bundle named after this class.
 */
package biz.evtaro.swing.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class CurrentMonth extends AbstractTimeSpan
{
	public String name()
	{
		return resource_.getString("Name");
	}

	public Date from(Date selFrom, Date selTo)
	{
		Calendar calendarFrom = Calendar.getInstance();
		calendarFrom.set(Calendar.MILLISECOND, 0);
		calendarFrom.set(Calendar.SECOND, 0);
		calendarFrom.set(Calendar.MINUTE, 0);
		calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
		// Example: any moment on 15 March becomes 1 March 00:00:00.000.
		calendarFrom.set(Calendar.DATE, 1);
		return calendarFrom.getTime();
	}

	public boolean fromEnabled()
	{
		return false;
	}

	public Date to(Date selFrom, Date selTo)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.DATE, 1);
		// Adding a month carries over the year, so December leads to 1 January of the next year.
		// Subtracting one millisecond then gives the month's last instant, for example 31 March
		// 23:59:59.999.
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar.getTime();
	}

	public boolean toEnabled()
	{
		return false;
	}

	private static final ResourceBundle resource_ =
			ResourceBundle.getBundle(CurrentMonth.class.getName());
}
