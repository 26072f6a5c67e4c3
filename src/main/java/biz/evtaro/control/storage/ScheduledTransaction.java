/*
 * Stores a transaction together with a schedule entry and works out when it should next run. Each
 * constructor keeps both the parsed Transaction and its XML text in transaction_s, then
 * parseCrontab turns the entry into sorted allowed-value arrays for seconds, minutes, hours, days
 * of month, months and weekdays, plus a minimum period from its 'every' part. getNextExecutionDate
 * walks those arrays from seconds up to months and caches its answer in next_execution_date. Only
 * crontab and transaction_s are non-transient, so after an instance is restored from its fields,
 * load must run to rebuild the rest.
 */
package biz.evtaro.control.storage;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.xml.parser.XMLParserException;
import biz.evtaro.control.xml.parser.XMLParserExceptionListener;
import biz.evtaro.control.xml.parser.impl.TransactionStreamParser;
import biz.evtaro.control.xml.serializer.impl.TransactionStreamSerializerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ScheduledTransaction extends Settings {

    /**
     * Milliseconds per second, minute, hour and day, which parseEvery uses to turn units into a
     * period.
     */
    static final long MSEC_IN_SEC = 1000;
    static final long MSEC_IN_MIN = 1000 * 60;
    static final long MSEC_IN_HOUR = 1000 * 60 * 60;
    static final long MSEC_IN_DAY = 1000 * 60 * 60 * 24;
    String id;
    boolean persistent;
    String crontab;  // fmt: (\s(at (\d+s\s)*(\d+m\s)*(\d+h\s)*(\d+d)*(\d+M)*(\d+w))?(\s+every ((\d+d)*(\d+h)*(\d+m)*(\d+s))?\s*
    /**
     * Serialized XML form of transaction; together with crontab it is the schedule state not
     * marked transient, from which load rebuilds the rest.
     */
    public String transaction_s;
    /**
     * Cached result of getNextExecutionDate, returned as long as it is not earlier than the time
     * asked about; load clears it.
     */
    transient Date next_execution_date;
    /**
     * Minimum gap in milliseconds between a cached run and the next one, taken from the 'every'
     * part; 0 when the entry has none.
     */
    protected transient long min_execution_period;
    /**
     * Ascending allowed values per field, filled by parseAt; an empty array allows any value. Days
     * of month count from 0 (0d is the first of the month), and months follow Calendar's 0-based
     * numbering (0M is January).
     */
    protected transient int[] seconds;
    protected transient int[] minutes;
    protected transient int[] hours;
    protected transient int[] days_of_month;
    protected transient int[] months;
    protected transient int[] days_of_week;   // NOTE: 0 = Sunday
    /**
     * Parsed transaction; it is transient, so an instance restored from its fields has it null
     * until load runs.
     */
    public transient Transaction transaction;

    public ScheduledTransaction() {
    }

    /**
     * Parses the XML text through listeners: the transaction listener captures the result, and the
     * exception listener turns a parse error into IllegalArgumentException. An IOException is only
     * logged, which leaves transaction null, so the check below throws.
     */
    public ScheduledTransaction(String transaction, String crontab) {
        this.crontab = crontab;
        this.transaction_s = transaction;
        TransactionStreamParser parser = new TransactionStreamParser();
        parser.setTransactionListener(new TransactionListener() {

            public void onTransaction(Transaction transaction) {
                ScheduledTransaction.this.transaction = transaction;
            }
        });
        parser.setExceptionListener(new XMLParserExceptionListener() {

            public void onException(XMLParserException e) {
                throw new IllegalArgumentException("Broken 'transaction'.", e);
            }
        });
        try {
            parser.parse(new ByteArrayInputStream(transaction.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException ex) {
            Logger.getLogger(ScheduledTransaction.class).error("", ex);
        }
        if (this.transaction == null)
            throw new IllegalArgumentException("Broken 'transaction'.");
        parseCrontab();
    }

    /**
     * Serializes the given transaction to UTF-8 XML so that transaction_s matches it; a serializer
     * failure is logged and rethrown as IllegalArgumentException before the entry is parsed.
     */
    public ScheduledTransaction(Transaction transaction, String crontab) {
        this.crontab = crontab;
        this.transaction = transaction;
        TransactionStreamSerializerImpl serializer = new TransactionStreamSerializerImpl();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        serializer.setOutputStream(os);
        try {
            serializer.onTransaction(transaction);
        } catch (TransactionListenerException e) {
            Logger.getLogger(ScheduledTransaction.class).error("Can't serialize transaction", e);
            throw new IllegalArgumentException("Broken 'transaction'.", e);
        }
        transaction_s = os.toString(StandardCharsets.UTF_8);
        parseCrontab();
    }

    /**
     * Wraps one event in a new transaction with no headers, then stores it as the Transaction
     * constructor does; addEvent rejects a null event.
     */
    public ScheduledTransaction(Event event, String crontab) {
        this.crontab = crontab;
        transaction = new Transaction();
        transaction.addEvent(event);
        TransactionStreamSerializerImpl serializer = new TransactionStreamSerializerImpl();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        serializer.setOutputStream(os);
        try {
            serializer.onTransaction(transaction);
        } catch (TransactionListenerException ex) {
            Logger.getLogger(ScheduledTransaction.class).error("", ex);
            throw new IllegalArgumentException("Broken 'transaction'.", ex);
        }
        transaction_s = os.toString(StandardCharsets.UTF_8);
        parseCrontab();
    }

    /**
     * Splits the entry at its first 'every': the text after it sets min_execution_period, and the
     * text before it must start with 'at ' or be blank. Any failure, even a substring out of
     * range, is rethrown as IllegalArgumentException naming the entry. Example: 'at 0s 30m every
     * 1h' gives a period of 3600000 and the at-part '0s 30m '.
     */
    private void parseCrontab() {
        try {
            String crontab = this.crontab.trim();
            if (crontab.indexOf("every") != -1) {
                min_execution_period = parseEvery(crontab.substring(crontab.indexOf("every") + "every".length()));
                crontab = crontab.substring(0, crontab.indexOf("every"));
            }
            if (crontab.trim().length() > 0) {
                // Example: 'daily' fails here because its first three characters are not 'at ',
                // while an at-part shorter than three characters fails inside substring.
                if (!crontab.substring(0, "at ".length()).equals("at "))
                    throw new IllegalArgumentException("");
                parseAt(crontab.substring("at ".length()));
            } else {
                // A blank at-part still goes through parseAt, so every field array is reset to
                // empty. Example: 'every 10m' then restricts no field, and runs are spaced only by
                // the ten-minute minimum.
                parseAt("");
            }

        } catch (Exception ex) {
            throw new IllegalArgumentException("Something wrong with crontab entry: " + crontab, ex);
        }
    }

    /**
     * Sums number-unit pairs (d, h, m, s) into milliseconds. Digits and blanks are skipped until a
     * unit letter is reached, and then the text since the previous unit is parsed as the count.
     * Example: '1d 2h 30s' gives 86400000 + 7200000 + 30000 = 93630000; a blank token gives 0.
     */
    long parseEvery(String token) {

        int begin = 0, end;
        long result = 0;
        for (end = 0; end < token.length(); end++) {
            final char c = token.charAt(end);
            if (c == ' ' || c == '\t' || (c >= '0' && c <= '9')) {
                continue;
            }
            // A unit letter with no digits before it leaves an empty string here, and parseLong
            // throws NumberFormatException.
            long val = Long.parseLong(token.substring(begin, end).trim());
            begin = end + 1;
            switch (c) {
                case 'd':
                    result += val * MSEC_IN_DAY;
                    break;
                case 'h':
                    result += val * MSEC_IN_HOUR;
                    break;
                case 'm':
                    result += val * MSEC_IN_MIN;
                    break;
                case 's':
                    result += val * MSEC_IN_SEC;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
        // Digits left after the last unit letter have no unit and are rejected, so '5' or '1h 5'
        // fails.
        if (token.substring(begin).trim().length() != 0) {
            throw new IllegalArgumentException();
        }
        return result;
    }

    /**
     * Each number-letter pair adds one allowed value to a field. "0s 15m 45m 9h" allows second 0,
     * minutes 15 and 45, and hour 9. Repeated values collapse in the maps, ranges are checked only
     * so far as some date must meet the entry, and the result is always 0.
     */
    long parseAt(String token) {
        int begin = 0, end;
        long result = 0;

        Map<Integer, Boolean> seconds = new TreeMap<Integer, Boolean>();
        Map<Integer, Boolean> minutes = new TreeMap<Integer, Boolean>();
        Map<Integer, Boolean> hours = new TreeMap<Integer, Boolean>();
        Map<Integer, Boolean> days_of_month = new TreeMap<Integer, Boolean>();
        Map<Integer, Boolean> months = new TreeMap<Integer, Boolean>();
        Map<Integer, Boolean> days_of_week = new TreeMap<Integer, Boolean>();

        for (end = 0; end < token.length(); end++) {
            final char c = token.charAt(end);
            if (c == ' ' || c == '\t' || (c >= '0' && c <= '9')) {
                continue;
            }

            int val = Integer.parseInt(token.substring(begin, end).trim());
            begin = end + 1;
            switch (c) {
                case 's':
                    seconds.put(val, true);
                    break;
                case 'm':
                    minutes.put(val, true);
                    break;
                case 'h':
                    hours.put(val, true);
                    break;
                case 'd':
                    days_of_month.put(val, true);
                    break;
                case 'M':
                    months.put(val, true);
                    break;
                case 'w':
                    days_of_week.put(val, true);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
        if (token.substring(begin).trim().length() != 0) {
            throw new IllegalArgumentException();
        }
        // TreeMap yields its keys in ascending order, so each array comes out sorted, which
        // getNext's scan and Arrays.binarySearch rely on.
        this.seconds = MapToArray(seconds);
        this.minutes = MapToArray(minutes);
        this.hours = MapToArray(hours);
        this.days_of_week = MapToArray(days_of_week);
        this.days_of_month = MapToArray(days_of_month);
        this.months = MapToArray(months);
        // An hour past 23 falls on the next day, which getNextExecutionDate takes for a day the
        // month lacks. No date meets an entry whose smallest weekday is past 6 or whose smallest
        // day none of its months has (day 32, or 31 February; 2000 is a leap year, so 29 February
        // counts): the search for its next run would never end.
        boolean dayExists = this.days_of_month.length == 0;
        // Example: '30d 1M' checks day 31 in February 2000, finds none and is rejected; '30d'
        // alone checks January, which has a 31st.
        for (int month : this.months.length > 0 ? this.months : new int[] { 0 })
            dayExists = dayExists || checkDayValidInMonth(this.days_of_month[0] + 1, month % 12, 2000);
        if (!dayExists || (this.hours.length > 0 && this.hours[this.hours.length - 1] > 23)
                || (this.days_of_week.length > 0 && this.days_of_week[0] > 6))
            throw new IllegalArgumentException();

        return result;
    }

    private int[] MapToArray(Map<Integer, Boolean> map) {
        int[] res = new int[map.size()];
        int idx = 0;
        for (Integer i : map.keySet()) {
            res[idx++] = i;
        }
        return res;
    }

    /**
     * Finds the next moment, at or after afterDate, to the second and with millisecond 999, whose
     * fields fit the allowed-value arrays, and caches it. Fields are resolved from seconds up to
     * months. When a field has no allowed value at or above its current one, it takes its smallest
     * value and one unit is carried into the next field; whenever a larger field moves forward,
     * the smaller ones restart from their smallest values.
     */
    public Date getNextExecutionDate(Date afterDate) {
        if (next_execution_date != null && next_execution_date.getTime() >= afterDate.getTime()) {
            return next_execution_date;
        }
        Calendar after = Calendar.getInstance();
        after.setTime(afterDate);
        after.set(Calendar.MILLISECOND, 999);

        // After a cached run, the search starts no sooner than min_execution_period after it.
        // Example: with a cached run at 10:00:00.999, a one-hour period and a request at 10:20,
        // the search starts at 11:00:00.999.
        if (next_execution_date != null) {
            afterDate = after.getTime();
            if (afterDate.getTime() - next_execution_date.getTime() < min_execution_period) {
                afterDate = new Date(next_execution_date.getTime() + min_execution_period);
            }
            after.setTime(afterDate);
            after.set(Calendar.MILLISECOND, 999);
        }
        // Example: with seconds {0, 30} at 10:15:45, no allowed second is at or above 45, so
        // second becomes 0 and the minute moves on to 16.
        int second = getNext(seconds, after.get(Calendar.SECOND));
        if (second == -1) {
            second = getNext(seconds, 0);
            // Calendar.add carries across hour, day, month and year boundaries, so each larger
            // field below is read from the advanced time.
            after.add(Calendar.MINUTE, 1);
        }
        int minute = getNext(minutes, after.get(Calendar.MINUTE));
        if (minute == -1) {
            second = getNext(seconds, 0);
            minute = getNext(minutes, 0);
            after.add(Calendar.HOUR_OF_DAY, 1);
        } else if (minute > after.get(Calendar.MINUTE)) {
            second = getNext(seconds, 0);
        }

        int hour = getNext(hours, after.get(Calendar.HOUR_OF_DAY));
        if (hour == -1) {
            second = getNext(seconds, 0);
            minute = getNext(minutes, 0);
            hour = getNext(hours, 0);
            after.add(Calendar.DAY_OF_MONTH, 1);
        } else if (hour > after.get(Calendar.HOUR_OF_DAY)) {
            second = getNext(seconds, 0);
            minute = getNext(minutes, 0);
        }

        // Days are stored 0-based, so the calendar day is lowered by one before comparing, and
        // raised again when the date is built.
        int dayOfMonth = getNext(days_of_month, after.get(Calendar.DAY_OF_MONTH) - 1);
        if (dayOfMonth == -1) {
            second = getNext(seconds, 0);
            minute = getNext(minutes, 0);
            hour = getNext(hours, 0);
            dayOfMonth = getNext(days_of_month, 0);
            after.add(Calendar.MONTH, 1);
        } else if (dayOfMonth > after.get(Calendar.DAY_OF_MONTH) - 1) {
            second = getNext(seconds, 0);
            minute = getNext(minutes, 0);
            hour = getNext(hours, 0);
        }

        boolean dayMatchRealDate = false;

        // Skips months that lack the chosen day, so day 31 in April moves on to May, where the
        // day restarts from the smallest allowed one.
        while (!dayMatchRealDate) {
            if (!checkDayValidInMonth(dayOfMonth + 1, after.get(Calendar.MONTH), after.get(Calendar.YEAR))) {
                after.add(Calendar.MONTH, 1);
                dayOfMonth = getNext(days_of_month, 0);
            } else {
                dayMatchRealDate = true;
            }
        }

        // The month is compared after the day loop, so a month reached by skipping already counts
        // as the current one.
        int month = getNext(months, after.get(Calendar.MONTH));
        if (month == -1) {
            second = getNext(seconds, 0);
            minute = getNext(minutes, 0);
            hour = getNext(hours, 0);
            dayOfMonth = getNext(days_of_month, 0);
            month = getNext(months, 0);
            after.add(Calendar.YEAR, 1);
        } else if (month > after.get(Calendar.MONTH)) {
            second = getNext(seconds, 0);
            minute = getNext(minutes, 0);
            hour = getNext(hours, 0);
            dayOfMonth = getNext(days_of_month, 0);
        }
        Date byMonthDays = getTime(second, minute, hour, dayOfMonth + 1, month, after.get(Calendar.YEAR));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(byMonthDays);
        // A chosen month that lacks the chosen day (day 29 of February 2025) rolls the date over
        // into the next month, where the search restarts from its first moment.
        if (calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth + 1) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            return getNextExecutionDate(calendar.getTime());
        }
        // Calendar.DAY_OF_WEEK is 1-based from Sunday, so subtracting 1 matches the stored 0 =
        // Sunday values. On a miss, the search restarts from the start of the next day.
        if (days_of_week.length != 0 && Arrays.binarySearch(days_of_week, calendar.get(Calendar.DAY_OF_WEEK) - 1) < 0) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            return getNextExecutionDate(calendar.getTime());
        }
        return next_execution_date = calendar.getTime();
    }

    /**
     * Returns the smallest allowed value not below current; current itself when the array is
     * empty; or -1 when every allowed value is smaller, which callers treat as a carry. The linear
     * scan finds the smallest value only because the array is ascending.
     */
    int getNext(int[] array, int current) {
        if (array.length == 0) {
            return current;
        }
        for (int i : array) {
            if (i >= current) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the candidate date in the default time zone with millisecond 999, the same
     * millisecond the search start is given. The calendar is lenient, so out-of-range values shift
     * the date instead of throwing.
     */
    private Date getTime(int seconds, int minutes, int hour,
            int dayOfMonth, int month, int year) {
        try {
            Calendar cl = Calendar.getInstance();
            cl.set(year, month, dayOfMonth, hour, minutes, seconds);
            cl.set(Calendar.MILLISECOND, 999);
            return cl.getTime();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A non-lenient calendar makes getTime throw for a day the month lacks; month is 0-based.
     * Example: (29, 1, 2000) passes because 2000 is a leap year, while (31, 3, 2000) fails because
     * April has 30 days.
     */
    private boolean checkDayValidInMonth(int day, int month, int year) {
        try {
            Calendar cl = Calendar.getInstance();
            cl.setLenient(false);
            cl.set(Calendar.DAY_OF_MONTH, day);
            cl.set(Calendar.MONTH, month);
            cl.set(Calendar.YEAR, year);

            cl.getTime();
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Rebuilds the transient schedule fields from crontab and the transaction from transaction_s,
     * as the String constructor does, and drops the cached next run. A bad entry is logged rather
     * than thrown.
     */
    public synchronized void load() {
        try {
            next_execution_date = null;
            parseCrontab();
            // A temporary instance parses transaction_s and crontab again, and only its
            // transaction is kept; broken text is logged and leaves the old transaction in place.
            transaction = new ScheduledTransaction(transaction_s, crontab).transaction;
        } catch (Exception ex) {
            Logger.getLogger(ScheduledTransaction.class).error("", ex);
        }
    }

    /**
     * Counts as equal whatever Settings.equals accepts, and otherwise requires equal XML text and
     * an equal entry string; the parsed fields are not compared.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ScheduledTransaction)) {
            return false;
        }
        if (super.equals(o)) {
            return true;
        }
        ScheduledTransaction st = (ScheduledTransaction) o;
        return st.transaction_s.equals(transaction_s)
                && st.crontab.equals(crontab);
    }
}
