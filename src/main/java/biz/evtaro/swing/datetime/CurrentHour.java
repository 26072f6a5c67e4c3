/*
 * A time span running from the start of the current hour to the present moment, using the default
 * time zone. The selection arguments are ignored, and neither end can be edited. The display name
 * comes from a resource bundle named after this class.
 */
package biz.evtaro.swing.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

public class CurrentHour extends AbstractTimeSpan
{
	public String name()
	{
		return resource_.getString("Name");
	}

	public Date from(Date selFrom, Date selTo)
	{
		Calendar calendar = Calendar.getInstance();
		// Example: 14:37:12.345 becomes 14:00:00.000 of the same day.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		return calendar.getTime();
	}

	public boolean fromEnabled()
	{
		return false;
	}

	public Date to(Date selFrom, Date selTo)
	{
		Calendar calendar = Calendar.getInstance();
		// The current instant, milliseconds included, so each call returns a later end.
		return calendar.getTime();
	}

	public boolean toEnabled()
	{
		return false;
	}

	private static final ResourceBundle resource_ =
			ResourceBundle.getBundle(CurrentHour.class.getName());
}
