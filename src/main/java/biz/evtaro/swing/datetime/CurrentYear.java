/*
 * A time span covering the whole current calendar year in the default time zone, from 1 January
 * 00:00:00.000 to 31 December 23:59:59.999. The selection arguments are ignored, and neither end
 * can be edited. The name comes from a resource bundle named after this class.
 */
package biz.evtaro.swing.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class CurrentYear extends AbstractTimeSpan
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
		calendarFrom.set(Calendar.DATE, 1);
		// The day is set to 1 before the month, so the result is always 1 January, whatever the
		// current day.
		calendarFrom.set(Calendar.MONTH, Calendar.JANUARY);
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
		// lenient calendar rolls this over to January of the next year
		calendar.set(Calendar.MONTH, Calendar.JANUARY+12);
		// Example: in 2020 the rolled value is 1 January 2021 00:00:00.000, and one millisecond
		// less gives 31 December 2020 23:59:59.999.
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar.getTime();
	}

	public boolean toEnabled()
	{
		return false;
	}

	private static final ResourceBundle resource_ =
			ResourceBundle.getBundle(CurrentYear.class.getName());
}
