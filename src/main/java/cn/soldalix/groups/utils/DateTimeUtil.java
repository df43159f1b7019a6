/*
 * Converts between Date values, epoch milliseconds and text in a set of fixed SimpleDateFormat
 * patterns, all in the device's default time zone and locale. Every formatter goes through the
 * private format helper, which gives an empty text for a null date. Every parser goes through
 * parse, which is strict and gives null for empty or bad text. The fallback parsers try longer
 * patterns before shorter ones, the calendar helpers snap times to day, week, month or year
 * bounds, and the range builders at the end combine these into TitledDateRange objects whose
 * titles come from string resources.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time parsing and formatting for the server's text times ("yyyy-MM-dd HH:mm:ss",
 * called GMT time by the callers), the compact forms sent in requests ("yyyyMMdd") and the
 * labels shown on screen. The Context parameters are kept for the callers; formats do not
 * depend on it.
 */
public class DateTimeUtil {

    public static final String GMT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DAY_PATTERN = "yyyy-MM-dd";
    public static final String DATE_MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String COMPACT_DAY_PATTERN = "yyyyMMdd";

    /**
     * 86,400,000 ms. daysBetweenDates adds DST offsets before dividing by this, since a calendar
     * day around a clock change is not exactly this long.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static String format(String pattern, Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // can't be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parse(String pattern, String text) {
        // Null, empty and all-blank text give null without any parsing; other text is trimmed
        // first.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        // Strict parsing rejects impossible fields such as "2024-02-30" instead of rolling them
        // into March. parse(String) still ignores text after the pattern, so "2024-05-01 10:20:30"
        // read with DAY_PATTERN gives midnight of that day.
        f.setLenient(false);
        try {
            return f.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static String twoDigits(long v) {
        // Pads to two digits: 7 gives "07", 12 stays "12", and 100 or more prints every digit.
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    // ---- server (GMT) time ----

    /** Parses a server time; a date-only or minute-only text is accepted too. Null if it can't. */
    public static Date parseGmtTime(Context context, String text) {
        // The longest pattern goes first. Because trailing text is ignored, trying DAY_PATTERN
        // first would turn "2024-05-01 10:20:30" into midnight and lose the time. "2024-05-01
        // 10:20" fails the seconds pattern and is caught by the minute one.
        Date d = parse(GMT_PATTERN, text);
        if (d == null) {
            d = parse(DATE_MINUTE_PATTERN, text);
        }
        if (d == null) {
            d = parse(DAY_PATTERN, text);
        }
        return d;
    }

    public static String formatGmtDate(Context context, Date date) {
        return format(GMT_PATTERN, date);
    }

    public static String formatGmtMillis(Context context, long millis) {
        return format(GMT_PATTERN, new Date(millis));
    }

    public static String formatServerTime(Context context, Date date) {
        return format(GMT_PATTERN, date);
    }

    public static String formatDateString(Context context, Date date) {
        return format(GMT_PATTERN, date);
    }

    public static long toTimestamp(Date date) {
        return date == null ? 0L : date.getTime();
    }

    /** A server time shown without its seconds; text that isn't a server time comes back as is. */
    public static String normalizeDateString(String text) {
        Date d = parse(GMT_PATTERN, text);
        // For "2024-05-01 10:20:30" this gives "2024-05-01 10:20".
        return d == null ? StringUtils.nullToEmpty(text) : format(DATE_MINUTE_PATTERN, d);
    }

    /** True when the time lies before now. */
    public static boolean isExpired(Context context, String time) {
        Date d = parseGmtTime(context, time);
        // Text that can't be parsed counts as not expired.
        return d != null && d.getTime() < System.currentTimeMillis();
    }

    public static boolean isExpired(Context context, long time) {
        // time is in epoch milliseconds; a value equal to now is not expired.
        return time < System.currentTimeMillis();
    }

    // ---- days ----

    public static String formatDayDate(Context context, Date date) {
        return format(DAY_PATTERN, date);
    }

    public static String formatDate(Context context, Date date) {
        return format(DAY_PATTERN, date);
    }

    public static String formatDate(Date date) {
        return format(DAY_PATTERN, date);
    }

    public static String formatDateOnly(Date date) {
        return format(DAY_PATTERN, date);
    }

    public static String formatDateSmart(Context context, Date date) {
        return format(DAY_PATTERN, date);
    }

    public static Date parseDate(Context context, String text) {
        Date d = parse(DAY_PATTERN, text);
        // The day pattern goes first, so a full server time is read as midnight of its day.
        return d != null ? d : parseGmtTime(context, text);
    }

    public static String formatCompactDate(Context context, Date date) {
        return format(COMPACT_DAY_PATTERN, date);
    }

    public static String formatCompactDay(Date date) {
        return format(COMPACT_DAY_PATTERN, date);
    }

    public static Date parseCompactDate(String text) {
        return parse(COMPACT_DAY_PATTERN, text);
    }

    public static String formatCompactMinute(Date date) {
        return format("yyyyMMddHHmm", date);
    }

    public static String formatCompactYearMonth(Date date) {
        return format("yyyyMM", date);
    }

    public static Date parseYearMonth(Context context, String text) {
        // Only the first seven characters are parsed, so "2024-05-17" becomes 2024-05-01 00:00;
        // shorter text is parsed as given.
        return parse("yyyy-MM", text == null || text.length() < 7 ? text : text.substring(0, 7));
    }

    // ---- date and time ----

    public static String formatDateTime(Context context, Date date) {
        return format(DATE_MINUTE_PATTERN, date);
    }

    public static String formatDateTime(Context context, long millis) {
        return format(DATE_MINUTE_PATTERN, new Date(millis));
    }

    public static String formatDateHourMinute(long millis) {
        return format(DATE_MINUTE_PATTERN, new Date(millis));
    }

    public static String formatDisplayTime(Context context, long millis) {
        return format(DATE_MINUTE_PATTERN, new Date(millis));
    }

    public static String formatDateHour(Context context, Date date) {
        // The 00 is literal text, so 14:37 on 2024-05-01 shows as "2024-05-01 14:00".
        return format("yyyy-MM-dd HH:00", date);
    }

    public static Date parseDateTime(String text) {
        return parse(DATE_MINUTE_PATTERN, text);
    }

    public static Date parseDateTime(Context context, String text) {
        Date d = parse(DATE_MINUTE_PATTERN, text);
        // The minute pattern goes first, so "2024-05-01 10:20:30" parses to 10:20 without its
        // seconds. A date-only text fails it and falls through to parseGmtTime, whose day pattern
        // accepts it.
        return d != null ? d : parseGmtTime(context, text);
    }

    public static Date parseDateHourMinute(String text) {
        return parse(DATE_MINUTE_PATTERN, text);
    }

    public static String formatTime(long millis) {
        return format(DATE_MINUTE_PATTERN, new Date(millis));
    }

    public static String formatTime(Date date) {
        return format(DATE_MINUTE_PATTERN, date);
    }

    public static String formatTime(Context context, long millis) {
        return formatTime(millis);
    }

    public static String formatTime(Context context, Date date) {
        return formatTime(date);
    }

    public static String formatHourMinute(Context context, Date date) {
        return format("HH:mm", date);
    }

    public static Date parseHourMinute(String text) {
        return parse("HH:mm", text);
    }

    public static String getCurrentTime() {
        return format("HH:mm:ss", new Date());
    }

    public static String formatNowWithWeekday() {
        // EEEE writes the full weekday name in the default locale.
        return format("yyyy-MM-dd EEEE HH:mm:ss", new Date());
    }

    /** Today: "HH:mm"; this year: "MM-dd HH:mm"; else "yyyy-MM-dd HH:mm". */
    public static String formatSmartDateTime(Context context, long millis) {
        Date date = new Date(millis);
        // The today check must come before the year check, since today is also in the current
        // year. If now is 2024-05-01, a time that day shows "10:20", one on 2024-03-08 shows
        // "03-08 10:20", and one in 2023 shows "2023-12-31 10:20".
        if (isSameDay(date)) {
            return format("HH:mm", date);
        }
        if (isCurrentYear(date)) {
            return format("MM-dd HH:mm", date);
        }
        return format(DATE_MINUTE_PATTERN, date);
    }

    /** This year: "MM-dd HH:mm"; else "yyyy-MM-dd HH:mm". */
    public static String formatSmartDateTimeShort(Context context, long millis) {
        Date date = new Date(millis);
        return isCurrentYear(date) ? format("MM-dd HH:mm", date) : format(DATE_MINUTE_PATTERN, date);
    }

    /** Today: "HH:mm"; this year: "MM-dd"; else "yyyy-MM-dd". */
    public static String formatRelativeDay(Context context, long millis) {
        Date date = new Date(millis);
        if (isSameDay(date)) {
            return format("HH:mm", date);
        }
        return isCurrentYear(date) ? format("MM-dd", date) : format(DAY_PATTERN, date);
    }

    /** formatRelativeDay of a server time; text that can't be parsed comes back as is. */
    public static String formatRelativeDateString(Context context, String text) {
        Date d = parseGmtTime(context, text);
        return d == null ? StringUtils.nullToEmpty(text) : formatRelativeDay(context, d.getTime());
    }

    // ---- month and day ----

    public static String formatMonthDay(Date date) {
        return format("MM-dd", date);
    }

    public static String formatMonthDayShort(Context context, Date date) {
        return format("MM-dd", date);
    }

    public static String formatMonthDayNullable(Date date) {
        // Returns null, not the helper's empty text, when the date is null.
        return date == null ? null : format("MM-dd", date);
    }

    public static String formatMonthDayTime(Context context, long millis) {
        return format("MM-dd HH:mm", new Date(millis));
    }

    public static String formatChineseDate(Date date) {
        // M and d are not zero-padded, so May 7 2024 gives "2024年5月7日".
        return format("yyyy年M月d日", date);
    }

    public static String formatChineseDateHourMinute(Context context, Date date) {
        return format("yyyy年M月d日 HH:mm", date);
    }

    public static String formatChineseMonthDay(Context context, Date date) {
        return format("M月d日", date);
    }

    public static String formatChineseMonthDayTime(Context context, Date date) {
        return format("M月d日 HH:mm", date);
    }

    public static String formatChineseMonthDayWeekTime(Context context, Date date) {
        return format("M月d日 EEEE HH:mm", date);
    }

    public static String formatChineseMonthOnly(Context context, Date date) {
        return format("M月", date);
    }

    public static String formatChineseYearMonthOrEmpty(Context context, Date date) {
        return format("yyyy年M月", date);
    }

    public static String formatYearMonthChinese(Context context, Date date) {
        return format("yyyy年M月", date);
    }

    public static Date parseChineseYearMonth(String text) {
        return parse("yyyy年M月", text);
    }

    // ---- durations ----

    /** Seconds as "mm:ss", or "HH:mm:ss" from an hour on (always with hours when asked). */
    public static String formatDuration(long seconds, boolean withHours) {
        // Negative input is clamped to 0, which gives "00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        // 3725 s splits into 1 h, 2 min and 5 s, giving "01:02:05". 125 s without withHours gives
        // "02:05". Minutes stay below 60 in the short form because any full hour switches on the
        // long form.
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (withHours || h > 0) {
            return twoDigits(h) + ":" + twoDigits(m) + ":" + twoDigits(s);
        }
        return twoDigits(m) + ":" + twoDigits(s);
    }

    public static String formatElapsedHms(long seconds) {
        return formatDuration(seconds, true);
    }

    public static String formatElapsedSeconds(long seconds) {
        return formatDuration(seconds, false);
    }

    public static String formatSeconds(long seconds) {
        return formatDuration(seconds, false);
    }

    public static String formatMinuteSecond(long seconds) {
        return formatDuration(seconds, false);
    }

    /** Milliseconds as "mm:ss.SS" (hundredths). */
    public static String formatElapsedMillis(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        // 65,432 ms gives "01:05" plus 432 / 10 = 43 hundredths, so "01:05.43". The remainder is
        // cut off, not rounded.
        return formatDuration(millis / 1000, false) + "." + twoDigits((millis % 1000) / 10);
    }

    public static String formatSportDuration(Context context, long millis) {
        // Milliseconds are cut to whole seconds and always shown with hours, so 90,500 ms is
        // "00:01:30".
        return formatDuration(millis / 1000, true);
    }

    // ---- comparisons and ranges ----

    public static boolean isCurrentYear(Date date) {
        // Compares only the year field in the default time zone; a null date gives false.
        return date != null && calendar(date).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /** True when the date falls on today. */
    public static boolean isSameDay(Date date) {
        // Both sides snap to midnight before they are compared, so any two times on today's date
        // match.
        return date != null && startOfDay(date).getTime() == startOfDay(new Date()).getTime();
    }

    public static boolean isOverAWeekApart(Date start, Date end) {
        // Uses the absolute difference, so the order of the arguments doesn't matter. Exactly
        // seven days (604,800,000 ms) is not over a week.
        return start != null && end != null && Math.abs(end.getTime() - start.getTime()) > 7 * DAY_MILLIS;
    }

    public static Date startOfDay(Date date) {
        // date must be non-null, because Calendar.setTime rejects null.
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // Milliseconds are set to 0, so the result is 23:59:59.000.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Monday 00:00 of the date's week. */
    public static Date startOfWeek(Date date) {
        Calendar c = calendar(startOfDay(date));
        int dow = c.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7. Monday steps back 0, Wednesday (4) back 2
        // and Sunday back 6, so weeks run Monday to Sunday whatever the locale's first weekday is.
        int back = dow == Calendar.SUNDAY ? 6 : dow - Calendar.MONDAY;
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c.getTime();
    }

    /** Sunday 23:59:59 of the date's week. */
    public static Date endOfWeek(Date date) {
        Calendar c = calendar(startOfWeek(date));
        // Six days after Monday is Sunday; endOfDay then moves it to 23:59:59.
        c.add(Calendar.DAY_OF_MONTH, 6);
        return endOfDay(c.getTime());
    }

    /** First day 00:00 of the month of the given time. */
    public static Date startOfMonth(long millis) {
        Calendar c = calendar(startOfDay(new Date(millis)));
        // startOfDay clears the time first, then the day is set to 1: 2024-05-17 14:00 gives
        // 2024-05-01 00:00.
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date startOfMonth(Date date) {
        // date must be non-null.
        return startOfMonth(date.getTime());
    }

    public static Date currentYearStart() {
        Calendar c = calendar(startOfDay(new Date()));
        c.set(Calendar.DAY_OF_YEAR, 1);
        return c.getTime();
    }

    public static Date currentYearEnd() {
        Calendar c = Calendar.getInstance();
        // Month and day are set on the current moment, then endOfDay fixes the time, giving
        // December 31 23:59:59 of the current year.
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.DAY_OF_MONTH, 31);
        return endOfDay(c.getTime());
    }

    /** Whole calendar days from start to end (negative when end is earlier). */
    public static int daysBetweenDates(Context context, Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        Calendar a = calendar(startOfDay(start));
        Calendar b = calendar(startOfDay(end));
        // Adding each day's DST offset cancels a clock change between the two days, so the span
        // still rounds to whole days. 2024-03-01 to 2024-03-05 gives 4, and swapping them gives
        // -4; null on either side gives 0.
        long diff = b.getTimeInMillis() + b.get(Calendar.DST_OFFSET) - a.getTimeInMillis() - a.get(Calendar.DST_OFFSET);
        return (int) Math.round(diff / (double) DAY_MILLIS);
    }

    public static int daysBetweenDates(Context context, String start, String end) {
        // Each side is parsed as a server time with its fallbacks; text that fails on either side
        // gives 0.
        return daysBetweenDates(context, parseGmtTime(context, start), parseGmtTime(context, end));
    }

    /** Days between two "yyyy-MM-dd" days. */
    public static int daysBetween(Context context, String start, String end) {
        return daysBetweenDates(context, parseDate(context, start), parseDate(context, end));
    }

    /** Whole weeks between two "yyyy-MM-dd" days, counted from the start's week. */
    public static int weeksBetween(String start, String end) {
        Date s = parse(DAY_PATTERN, start);
        Date e = parse(DAY_PATTERN, end);
        if (s == null || e == null) {
            return 0;
        }
        // Both days snap to their Monday first, so the day count is a multiple of 7. 2024-05-01
        // (Wednesday) to 2024-05-13 (Monday) compares April 29 with May 13: 14 days, so 2 weeks.
        // daysBetweenDates doesn't use the context, so null is passed.
        return daysBetweenDates(null, startOfWeek(s), startOfWeek(e)) / 7;
    }

    /** Months from the start's month to the end's month ("yyyy-MM-dd" days). */
    public static int monthDiff(String start, String end) {
        Date s = parse(DAY_PATTERN, start);
        Date e = parse(DAY_PATTERN, end);
        if (s == null || e == null) {
            return 0;
        }
        Calendar a = calendar(s);
        Calendar b = calendar(e);
        // The day of month is ignored: 2023-11-15 to 2024-02-01 is 1×12 + 1 − 10 = 3, because
        // Calendar's zero-based months cancel out in the difference. 2024-01-31 to 2024-02-01 is
        // 1.
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }
    // ---- titled ranges (week, month and day pickers) ----

    /**
     * "start end" put into the format resource fmtRes (two %s arguments). With shortIfThisYear,
     * dates of the current year leave out the year.
     */
    public static String formatDateRange(Context context, Date start, Date end, boolean shortIfThisYear, int fmtRes) {
        int thisYear = calendar(new Date()).get(Calendar.YEAR);
        // Each end is checked against this year on its own. In 2025, the week 2024-12-30 to
        // 2025-01-05 reads "2024-12-30" and "01-05". Both dates must be non-null.
        String s = shortIfThisYear && calendar(start).get(Calendar.YEAR) == thisYear ? format("MM-dd", start) : format(DAY_PATTERN, start);
        String e = shortIfThisYear && calendar(end).get(Calendar.YEAR) == thisYear ? format("MM-dd", end) : format(DAY_PATTERN, end);
        return context.getString(fmtRes, s, e);
    }

    /**
     * The week (Monday to Sunday) offset weeks after the week of base, or before it when
     * backwards is true, titled with its first and last day.
     */
    public static cn.soldalix.groups.logic.transport.data.TitledDateRange weekRange(Context context, Date base, int offset,
                                                                                   boolean backwards) {
        Calendar c = calendar(startOfWeek(base));
        // backwards negates the offset, so a negative offset with backwards true moves forward;
        // offset 0 gives base's own week.
        c.add(Calendar.WEEK_OF_YEAR, backwards ? -offset : offset);
        Date start = c.getTime();
        Date end = endOfWeek(start);
        cn.soldalix.groups.logic.transport.data.TitledDateRange range = new cn.soldalix.groups.logic.transport.data.TitledDateRange();
        range.setStartDate(start);
        range.setEndDate(end);
        // Type 1 is set here, beside 2 in monthRange and 0 in dayRange.
        range.setType(1);
        range.setTitle(formatDateRange(context, start, end, true, cn.soldalix.groups.R.string.week_interval_fmt));
        return range;
    }

    /** weekRange from a start day given as "yyyy-MM-dd" (today when it does not parse). */
    public static cn.soldalix.groups.logic.transport.data.TitledDateRange weekRangeFromString(Context context, String startDate,
                                                                                             int offset, boolean backwards) {
        Date base = parseDate(context, startDate);
        // Start text that can't be parsed falls back to now, so the range is counted from the
        // current week.
        return weekRange(context, base != null ? base : new Date(), offset, backwards);
    }

    /**
     * The month offset months after the month of startDate ("yyyy-MM-dd", today when it does not
     * parse); titled "M月" within currentYear, else "yyyy年M月".
     */
    public static cn.soldalix.groups.logic.transport.data.TitledDateRange monthRange(Context context, String startDate,
                                                                                    int offset, int currentYear) {
        Date base = parseDate(context, startDate);
        // Snapping to the 1st before adding months means the start always lands on the first day
        // of a month.
        Calendar c = calendar(startOfMonth(base != null ? base : new Date()));
        c.add(Calendar.MONTH, offset);
        Date start = c.getTime();
        c.add(Calendar.MONTH, 1);
        // The end is one millisecond before the next month starts. startDate "2024-01-15" with
        // offset 1 gives 2024-02-01 00:00:00.000 to 2024-02-29 23:59:59.999.
        c.add(Calendar.MILLISECOND, -1);
        Date end = c.getTime();
        cn.soldalix.groups.logic.transport.data.TitledDateRange range = new cn.soldalix.groups.logic.transport.data.TitledDateRange();
        range.setStartDate(start);
        range.setEndDate(end);
        range.setType(2);
        // currentYear comes from the caller, not from the clock. With 2024, a February 2024 start
        // is titled "2月"; with 2023 it is titled "2024年2月".
        range.setTitle(calendar(start).get(Calendar.YEAR) == currentYear
                ? formatChineseMonthOnly(context, start) : formatYearMonthChinese(context, start));
        return range;
    }

    /**
     * The day offset days after startDate ("yyyy-MM-dd", today when it does not parse); titled
     * "M月d日" within currentYear, else "yyyy-MM-dd".
     */
    public static cn.soldalix.groups.logic.transport.data.TitledDateRange dayRange(Context context, String startDate,
                                                                                  int offset, int currentYear) {
        Date base = parseDate(context, startDate);
        Calendar c = calendar(startOfDay(base != null ? base : new Date()));
        c.add(Calendar.DAY_OF_MONTH, offset);
        Date start = c.getTime();
        cn.soldalix.groups.logic.transport.data.TitledDateRange range = new cn.soldalix.groups.logic.transport.data.TitledDateRange();
        range.setStartDate(start);
        // Ends at 23:59:59.000 through endOfDay, unlike monthRange, whose end carries .999.
        range.setEndDate(endOfDay(start));
        range.setType(0);
        // With currentYear 2024, a start of 2024-05-07 is titled "5月7日"; a day in 2023 shows
        // "2023-05-07".
        range.setTitle(calendar(start).get(Calendar.YEAR) == currentYear
                ? formatChineseMonthDay(context, start) : formatDayDate(context, start));
        return range;
    }
}
