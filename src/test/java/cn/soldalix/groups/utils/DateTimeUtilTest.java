/*
 * Exercises DateTimeUtil's conversions. Server times parse and format back in the "yyyy-MM-dd
 * HH:mm:ss" shape, and date-only input is also accepted. Day differences count calendar days, not
 * 24-hour spans. Smart labels show only the time for today and a dated form starting with the year
 * for older times. Day and week bounds stay on the given day's calendar.
 */
package cn.soldalix.groups.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Server times are read and written in one format; day counts and labels follow the calendar. */
public class DateTimeUtilTest {

    @Test
    public void serverTimeRoundTrips() {
        Date d = DateTimeUtil.parseGmtTime(null, "2019-03-05 10:20:00");
        assertEquals("2019-03-05 10:20:00", DateTimeUtil.formatGmtDate(null, d));
        assertEquals("20190305", DateTimeUtil.formatCompactDate(null, d));
        // A date-only server value is accepted; anything else gives null.
        assertEquals("2019-03-05", DateTimeUtil.formatDayDate(null, DateTimeUtil.parseGmtTime(null, "2019-03-05")));
        // Both text that isn't a time and empty text give null rather than throwing.
        assertNull(DateTimeUtil.parseGmtTime(null, "not a time"));
        assertNull(DateTimeUtil.parseGmtTime(null, ""));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        // 0401 to 0403 is two days apart whatever the hour.
        assertEquals(2, DateTimeUtil.daysBetween(null, "2020-04-01", "2020-04-03"));
        Date late = DateTimeUtil.parseGmtTime(null, "2020-04-01 23:59:00");
        Date early = DateTimeUtil.parseGmtTime(null, "2020-04-02 00:01:00");
        // 23:59 to 00:01 on the next day is two minutes apart yet counts as one day. Swapping the
        // arguments gives -1, so the result is signed by argument order.
        assertEquals(1, DateTimeUtil.daysBetweenDates(null, late, early));
        assertEquals(-1, DateTimeUtil.daysBetweenDates(null, early, late));
    }

    @Test
    public void smartDateTimeDependsOnHowRecent() {
        // c is today with its hour and minute set. The seconds keep the current value, which the
        // "HH:mm" label doesn't show.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        assertEquals("09:05", DateTimeUtil.formatSmartDateTime(null, c.getTimeInMillis()));
        c.add(Calendar.YEAR, -2);
        // Two years back, the label's first five characters are the four-digit year and a dash.
        assertEquals(c.get(Calendar.YEAR) + "-", DateTimeUtil.formatSmartDateTime(null, c.getTimeInMillis()).substring(0, 5));
    }

    @Test
    public void endOfDayKeepsTheDay() {
        Date d = DateTimeUtil.parseGmtTime(null, "2020-04-01 08:00:00");
        // endOfDay moves the time to 23:59:59 and keeps the date, as checked at second precision.
        assertEquals("2020-04-01 23:59:59", DateTimeUtil.formatGmtDate(null, DateTimeUtil.endOfDay(d)));
        // The expected week start is two days before the given day, which pins which weekday
        // begins a week.
        assertEquals("2020-03-30", DateTimeUtil.formatDate(DateTimeUtil.startOfWeek(d)));
    }
}
