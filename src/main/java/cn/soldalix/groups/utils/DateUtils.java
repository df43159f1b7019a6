/*
 * Extends DateTimeUtil with overloads that drop or add the Context argument, fix a pattern or take
 * epoch milliseconds, mostly by delegating to the inherited methods, which ignore the context
 * anyway. Its own patterns go through fmt, and two comparison helpers check a date against today
 * or two dates against each other.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: everything DateTimeUtil has (server times "yyyy-MM-dd HH:mm:ss", days, labels),
 * plus the few short forms the school-affairs screens show.
 */
public class DateUtils extends DateTimeUtil {

    /**
     * DateTimeUtil's format helper is private, so this subclass keeps its own copy with the same
     * rule: an empty text for null and a new default-locale formatter on each call.
     */
    private static String fmt(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A server time (or a date-only text); null if it can't be parsed. */
    public static Date parse(Context context, String text) {
        return parseGmtTime(context, text);
    }

    public static Date parseDate(String text) {
        // The inherited parseDate reads the day pattern first, so a full server time comes back as
        // midnight of its day.
        return parseDate(null, text);
    }

    public static Date parseServerDate(Context context, String text) {
        return parseGmtTime(context, text);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    public static String formatDateTime(Date date) {
        return formatDateTime(null, date);
    }

    /** A server time text shown as "yyyy-MM-dd HH:mm". */
    public static String formatTime(Context context, String serverTime) {
        // Text that can't be parsed makes parseGmtTime return null, which formats as an empty
        // text, so the caller never gets its input back.
        return formatDateTime(null, parseGmtTime(context, serverTime));
    }

    public static String formatTime(Context context, Long millis) {
        // A null box gives an empty text instead of failing on unboxing.
        return millis == null ? "" : formatTime(millis.longValue());
    }

    public static String format(Context context, Date date) {
        return formatDateTime(null, date);
    }

    public static String formatDisplayTime(long millis) {
        return formatDisplayTime(null, millis);
    }

    public static String formatDisplayDate(Date date) {
        return formatDate(date);
    }

    public static String formatDisplayDate(Context context, Date date) {
        return formatDate(date);
    }

    public static String formatFullDate(Context context, Date date) {
        return fmt(GMT_PATTERN, date);
    }

    /** Server forms of a date: the full server time. */
    public static String formatServerTime(Date date) {
        return fmt(GMT_PATTERN, date);
    }

    public static String formatServerDate(Date date) {
        return fmt(GMT_PATTERN, date);
    }

    public static String formatForServer(Date date) {
        return fmt(GMT_PATTERN, date);
    }

    /** The day a report is asked for: "yyyy-MM-dd". */
    public static String formatQueryDate(Date date) {
        return fmt(DAY_PATTERN, date);
    }

    /** Compact day keys ("yyyyMMdd"). */
    public static String formatDateKey(Date date) {
        return fmt(COMPACT_DAY_PATTERN, date);
    }

    public static String formatShortDate(Context context, Date date) {
        return fmt(COMPACT_DAY_PATTERN, date);
    }

    public static String formatShort(Context context, Date date) {
        return fmt("MM-dd", date);
    }

    public static String formatMonth(Context context, Date date) {
        return fmt("yyyy-MM", date);
    }

    public static String formatYear(Context context, Date date) {
        return fmt("yyyy", date);
    }

    /** Name of a Calendar.DAY_OF_WEEK value in the default locale. */
    public static String getWeekDayName(int dayOfWeek) {
        // Calendar.SUNDAY (1) through SATURDAY (7) index the array directly; values above 7 throw
        // ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols(Locale.getDefault()).getWeekdays()[dayOfWeek];
    }

    public static boolean isToday(Date date) {
        return isSameDay(date);
    }

    /**
     * Unlike the inherited one-argument isSameDay, which compares with today, this compares two
     * dates by year and day of year in the default time zone; null on either side gives false.
     */
    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
