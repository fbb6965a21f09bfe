/*
 * Converts between date strings, Date objects and epoch milliseconds, and turns them into day
 * counts, ages and display text. Formatting goes through formatTimestamp, which treats a zero or
 * negative time as now. Parsing goes through parseDate, which falls back to the current moment
 * when a string does not match. Stored dates use "yyyy-MM-dd" and date-times use "yyyy-MM-dd
 * HH:mm:ss". Day counts are truncated, so a partial day never counts.
 */
package app.util2;

import android.content.res.Resources;
import android.text.format.DateFormat;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    /**
     * Whole days from x to y, with the millisecond gap truncated: 47 hours gives 1, and a y
     * earlier than x gives a negative count.
     */
    public static int daysBetween(Date x, Date y) {
        long diff = y.getTime() - x.getTime();
        return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static String getCurrentDateTime() {
        return formatDateTime(0);
    }

    /**
     * A Calendar built with Locale.ENGLISH in the default time zone is formatted with Android's
     * DateFormat pattern. A millis of zero or below means now, so the epoch itself or any earlier
     * instant cannot be formatted.
     */
    public static String formatTimestamp(long millis, String format) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(millis <= 0 ? System.currentTimeMillis() : millis);
        return DateFormat.format(format, calendar).toString();
    }

    public static String formatDateDmy(Date date) {
        return StringUtils.digitsToWords(formatTimestamp(date.getTime(), "dd-MM-yyyy"));
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static Date parseDate(String dateString) {
        return parseDate(dateString, "yyyy-MM-dd");
    }

    /**
     * The formatter uses the default locale and time zone. On a mismatch the stack trace is
     * printed and the current date-time is returned, so callers never get null from a bad string;
     * daysSince on such a string, for example, gives 0.
     */
    public static Date parseDate(String dateString, String fromFormat) {
        SimpleDateFormat fromFormatter = new SimpleDateFormat(fromFormat);
        try {
            return fromFormatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    public static int daysBetween(String sinceDate, String untilDate) {
        return daysBetween(parseDate(sinceDate), parseDate(untilDate));
    }

    /**
     * Days elapsed since the given date, truncated. A future date gives zero or a negative count.
     */
    public static int daysSince(Date date) {
        Date today = new Date();
        long diff = today.getTime() - date.getTime();
        return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static String getTodayDate() {
        return formatDate(0);
    }

    public static String formatDateTime(long millis) {
        return formatTimestamp(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatNow(String format) {
        return formatTimestamp(0, format);
    }

    public static String getCurrentDate() {
        return getTodayDate();
    }

    public static String formatDate(long millis) {
        return formatTimestamp(millis, "yyyy-MM-dd");
    }

    public static String formatDateDmy(String dateString) {
        return formatDateDmy(parseDate(dateString));
    }

    public static String formatRelativeTime(String dateString, String fromFormat) {
        // A null format defaults to the 24-hour "HH" pattern used elsewhere.
        fromFormat = fromFormat == null ? "yyyy-MM-dd HH:mm:ss" : fromFormat;
        return formatRelativeTime(parseDate(dateString, fromFormat));
    }

    /**
     * Elapsed time is bucketed as follows: under 60 seconds is just now, under 60 minutes a minute
     * count, under 24 hours an hour count, under 48 hours yesterday, and anything older the
     * dd-MM-yyyy text. For example, 150 minutes ago gives hours = 2, and 30 hours ago gives
     * yesterday whatever the calendar day. A future date has negative seconds and so shows as just
     * now.
     */
    public static String formatRelativeTime(Date past) {
        Date now = new Date();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
        long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - past.getTime());
        long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
        long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());

        Resources res = MyApplication.getAppContext().getResources();
        if (seconds < 60)
            return res.getString(R.string.display_time_just_now);
        else if (minutes < 60)
            return res.getString(R.string.display_time_minutes, StringUtils.longToWords(minutes));
        else if (hours < 24)
            return res.getString(R.string.display_time_hours, StringUtils.longToWords(hours));
        else if (hours < 48)
            return res.getString(R.string.display_time_yesterday);
        else
            return formatDateDmy(past);
    }

    public static String getYesterdayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * The hh pattern gives a 12-hour clock with no AM/PM marker, so 14:05 and 02:05 both format as
     * 02:05.
     */
    public static String formatClockTime(long millis) {
        return formatTimestamp(millis, "hh:mm");
    }

    public static String weekdayName(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        return inputFormat.format(parseDate(dateString).getTime()).toLowerCase();
    }

    public static String getCurrentWeekday() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        return inputFormat.format(System.currentTimeMillis()).toLowerCase();
    }

    public static String formatTimeDisplay(long millis) {
        return StringUtils.digitsToWords(formatClockTime(millis));
    }

    /**
     * The argument is a yyyy-MM-dd date string; its lowercase English weekday name is passed to
     * StringUtils.getStringByName.
     */
    public static String weekdayDisplay(String name) {
        return StringUtils.getStringByName(weekdayName(name));
    }

    public static String getTodayFormatted() {
        return StringUtils.digitsToWords(formatNow("dd-MM-yyyy"));
    }

    public static int daysSince(String dateString) {
        long diff = System.currentTimeMillis() - parseDate(dateString).getTime();
        return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static String formatRelativeTime(long timestamp) {
        return formatRelativeTime(toDate(timestamp));
    }

    /**
     * For example, 1850 days is 5.07 years, and adding 0.4 rounds to 5; 1900 days is 5.21 years,
     * and adding 0.4 rounds to 6.
     */
    public static int ageInYears(String dateOfBirth) {
        // Adding 0.4 before rounding counts a year once about a tenth of it has passed
        return  (int) Math.round((daysSince(parseDate(dateOfBirth)) / 365f) + 0.4);
    }

    public static String getCurrentWeekdayDisplay() {
        return StringUtils.getStringByName(getCurrentWeekday());
    }

    /**
     * Midnight at the start of today in the default time zone, found by parsing today's yyyy-MM-dd
     * string.
     */
    public static long getTodayStartMillis() {
        return dateToMillis(null);
    }

    /**
     * Null means now. Because now is first formatted to whole seconds, the result drops its
     * milliseconds.
     */
    public static long parseDateTimeToMillis(String dateTime) {
        dateTime = dateTime == null ? getCurrentDateTime() : dateTime;
        return parseDate(dateTime, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    public static long getCurrentDateTimeMillis() {
        return parseDateTimeToMillis(null);
    }

    /**
     * Null means today, so the result is today's midnight; otherwise the string must be
     * yyyy-MM-dd.
     */
    public static long dateToMillis(String dateString) {
        dateString = dateString == null ? getTodayDate() : dateString;
        return parseDate(dateString).getTime();
    }


    /**
     * A non-null argument is a time of day in HH:mm:ss and is joined to today's date, so 09:30:00
     * becomes today at 09:30. Null gives now to the second.
     */
    public static long timeToMillis(String dateTime) {
        dateTime = dateTime == null ? getCurrentDateTime() : getTodayDate() + " " + dateTime;
        return parseDateTimeToMillis(dateTime);
    }

    public static String formatRelativeTimeDefault(String dateString) {
        return formatRelativeTime(dateString, null);
    }

    // Approximate split using 365-day years and 30.41-day months
    public static Map<String, Integer> ageBreakdown(String dateOfBirth) {
        Map<String, Integer> map = new HashMap<>();
        int days = daysSince(dateOfBirth);
        // Years use integer division by 365. Months are counted over the whole span at 30.41 days,
        // then 12 per year are taken off, and the days left are truncated. For example, 800 days
        // gives 2 years, (int)(26.31 - 24) = 2 months and (int)(800 - 730 - 60.82) = 9 days.
        int years = (int) (days / 365);
        int months = (int) ((days / 30.41) - (years * 12));
        int d = (int) (days - (years * 365) - (months * 30.41));
        map.put("years", years);
        map.put("months", months);
        map.put("days", d);
        return map;
    }

    /**
     * Joins at most two units: years with months, or years with days only when months are zero;
     * months with days; otherwise days alone, which may be zero. For example, 800 days gives text
     * for 2 years and 2 months and drops the 9 days.
     */
    public static String ageText(String fromDate) {
        Map<String, Integer> ageMap = ageBreakdown(fromDate);
        String result;
        if (ageMap.get("years") > 0) {
            result = MyApplication.getAppContext().getResources().getString(R.string.age_years, StringUtils.intToWords(ageMap.get("years"))) ;
            if (ageMap.get("months") > 0)
                result += ", " + MyApplication.getAppContext().getResources().getString(R.string.age_months, StringUtils.intToWords(ageMap.get("months")));
            else if (ageMap.get("days") > 0)
                result += ", " + MyApplication.getAppContext().getResources().getString(R.string.age_days, StringUtils.intToWords(ageMap.get("days")));

        } else if (ageMap.get("months") > 0) {
            result = MyApplication.getAppContext().getResources().getString(R.string.age_months, StringUtils.intToWords(ageMap.get("months")));
            if (ageMap.get("days") > 0)
                result += ", " + MyApplication.getAppContext().getResources().getString(R.string.age_days, StringUtils.intToWords(ageMap.get("days")));
        } else {
            result = MyApplication.getAppContext().getResources().getString(R.string.age_days, StringUtils.intToWords(ageMap.get("days")));
        }

        return result;
    }


}
