/*
 * Converts between epoch milliseconds, Calendar objects and integer date keys of the form
 * year*10000 + month*100 + day, and formats durations and times as text. Week logic relies on
 * StepUtils.getFirstOfWeek, whose value plus one is treated as a Calendar DAY_OF_WEEK constant (0
 * means Sunday, 1 Monday, 6 Saturday). All calendar work uses the device's default time zone, so
 * day boundaries are local midnights. Several helpers mutate the Calendar they are given; only
 * plusDaysMillis works on a clone.
 */
package app.core;

import android.content.Context;
import android.text.format.DateFormat;

import com.kaixin.zouzou.R;

import app.util.CoordUtils;
import app.util.LanguageUtils;
import app.util.StepUtils;
import androidx.core.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Truncates to whole seconds, then picks the unit. 3725 seconds is 1 h 2 m 5 s, giving "01:02"
     * with R.string.hour; 125 seconds gives "02:05" with R.string.minute.
     */
    public static Pair<String, Integer> formatDurationWithUnit(float durationInSec) {
        int tmp = (int)durationInSec;
        int hours   = tmp / 3600; tmp -= 3600 * hours;
        int minutes = tmp /   60; tmp -=   60 * minutes;
        int seconds = tmp;
        if(hours > 0) {
            return new Pair<>(String.format(CoordUtils.getDefaultLocale(), "%02d:%02d",
                    hours, minutes), R.string.hour);
        } else {
            return new Pair<>(String.format(CoordUtils.getDefaultLocale(), "%02d:%02d",
                    minutes, seconds), R.string.minute);
        }
    }

    /**
     * Hours are not wrapped at 24: 90000 seconds gives "25:00:00", and 3725 gives "01:02:05".
     */
    public static String formatHms(float durationInSec) {
        int tmp = (int)durationInSec;
        int hours   = tmp / 3600; tmp -= 3600 * hours;
        int minutes = tmp /   60; tmp -=   60 * minutes;
        int seconds = tmp;
        return String.format(CoordUtils.getDefaultLocale(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static long todayMillis() {
        Calendar cal = Calendar.getInstance();
        truncateToDay(cal);
        return cal.getTimeInMillis();
    }

    /**
     * Returns how many days the date key lies after the start of its week, in 0..6. With
     * first-of-week 1 (Monday, constant 2), a Wednesday (4) gives 2, while a Sunday (1) gives -1
     * and wraps to 6.
     */
    public static int getWeekOffset(Context ctx, long dateKey) {
        Calendar cal = calendarFromDateKey(dateKey);
        int weekday = cal.get(Calendar.DAY_OF_WEEK) - (StepUtils.getFirstOfWeek(ctx) + 1);
        if(weekday < 0) weekday += 7;
        return weekday;
    }

    public static boolean isSameDayMillis(long time1, long time2) {
        return isSameDay(new Date(time1), new Date(time2));
    }

    public static boolean isSameDay(Date time1, Date time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(time1);
        int year1 = cal1.get(Calendar.YEAR);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);

        cal1.setTime(time2);
        int year2 = cal1.get(Calendar.YEAR);
        int day2 = cal1.get(Calendar.DAY_OF_YEAR);

        return (year1 == year2) && (day1 == day2);
    }

    /**
     * Both arguments are date keys, not milliseconds. Each is moved back to its week start by
     * weekStartOffset, and the two week-start keys are compared; identical keys return early.
     */
    public static boolean isSameWeek(Context ctx, long time1, long time2) {
        if(time1 == time2) return true;
        Calendar cal1 = calendarFromDateKey(time1);
        Calendar cal2 = calendarFromDateKey(time2);
        cal1.add(Calendar.DAY_OF_YEAR, weekStartOffset(ctx, cal1.getTimeInMillis()));
        long weekStart1 = dateKey(cal1);
        cal2.add(Calendar.DAY_OF_YEAR, weekStartOffset(ctx, cal2.getTimeInMillis()));
        return weekStart1 == dateKey(cal2);
    }

    /**
     * Cleared together by resetCache while holding cacheLock.
     */
    private static long cachedTimeA = 0, cachedTimeB = 0, cachedTimeC = 0;
    /**
     * A zero-length array serving only as the monitor for the cache fields.
     */
    private final static byte[] cacheLock = new byte[0];

    public static void resetCache() {
        synchronized (cacheLock) {
            cachedTimeA = cachedTimeB = cachedTimeC = 0;
        }
    }

    /**
     * Changes the given Calendar in place and returns that same object, so callers may chain it.
     */
    public static Calendar truncateToDay(Calendar cal) {
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Splits the key by repeated division by 100: a key ending in 0415 yields day 15 and
     * zero-based month 3. clear() first zeroes the time fields, so the result is local midnight;
     * the lenient Calendar rolls over out-of-range days.
     */
    public static Calendar calendarFromDateKey(long dayId) {
        int dayOfMonth = (int)(dayId % 100);
        dayId /= 100;
        int month = ((int) (dayId % 100)) - 1;
        dayId /= 100;
        int year = (int)(dayId % 10000);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, dayOfMonth);
        return cal;
    }

    /**
     * Inverse of calendarFromDateKey; MONTH is zero-based, hence the +1.
     */
    public static long dateKey(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000L + (cal.get(Calendar.MONTH) + 1) * 100L + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Starts from local midnight of 1 January 1970, not UTC zero. Unit 0 adds days, 1 adds weeks,
     * 2 adds months; any other unit returns the start value unchanged.
     */
    public static long addToEpoch(int unit, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.set(1970, 0, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        switch (unit) {
            case 0: // Day
                cal.add(Calendar.DAY_OF_YEAR, amount);
                break;
            case 1: // Week
                cal.add(Calendar.DAY_OF_YEAR, amount * 7);
                break;
            case 2: // Month
                // Months are split into whole years plus a remainder: 14 adds one year then two
                // months, and -14 subtracts one year then two months.
                cal.add(Calendar.YEAR, amount / 12);
                amount %= 12;
                cal.add(Calendar.MONTH, amount);
                break;
        }
        return cal.getTimeInMillis();
    }

    public static long dateKeyOf(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        return dateKey(cal);
    }

    public static long startOfDay(long time) {
        Calendar dayCal = Calendar.getInstance();
        dayCal.setTimeInMillis(time);
        dayCal.set(Calendar.HOUR_OF_DAY, 0);
        dayCal.set(Calendar.MINUTE, 0);
        dayCal.set(Calendar.SECOND, 0);
        dayCal.set(Calendar.MILLISECOND, 0);
        return dayCal.getTimeInMillis();
    }

    /**
     * 8.64E07 is milliseconds per day; rounding absorbs a daylight-saving shift, so a 23-hour gap
     * (0.958 days) counts as 1.
     */
    public static int daysBetween(long beginDate, long endDate) {
        return (int) Math.round((endDate - beginDate) * 1.0 / 8.64E07);
    }

    /**
     * Same rounding as daysBetween, applied to the local midnights of two date keys.
     */
    public static int daysBetweenKeys(long beginDateId, long endDateId) {
        Calendar cal1 = calendarFromDateKey(beginDateId);
        Calendar cal2 = calendarFromDateKey(endDateId);
        return (int) Math.round((cal2.getTimeInMillis() - cal1.getTimeInMillis()) * 1.0 / 8.64E07);
    }

    /**
     * Returns a zero or negative day count that, added to the date, reaches the start of its week.
     * Fixed cases cover Saturday, Monday and Sunday starts; the default computes firstOfWeek + 1 -
     * day and steps back a week if positive.
     */
    public static int weekStartOffset(Context ctx, long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        int firstOfWeek = StepUtils.getFirstOfWeek(ctx);
        switch (firstOfWeek) {
            case 6: {
                if (day == Calendar.SATURDAY) {
                    return 0;
                } else {
                    return -day;
                }
            }
            case 1: {
                if (day == Calendar.SUNDAY) {
                    return -6;
                } else {
                    return 2 - day;
                }
            }
            case 0: {
                return 1 - day;
            }
            default: {
                // Example: first-of-week 3 (Wednesday, constant 4) on a Monday (2) gives off 2, so
                // -5, landing on the previous Wednesday.
                int off = firstOfWeek + 1 - day;
                return off > 0 ? off - 7 : off;
            }
        }
    }

    /**
     * Twelve-hour output puts the AM/PM marker after the time, and the locale comes from
     * CoordUtils.getLocaleFor.
     */
    public static SimpleDateFormat getShortTimeFormat(Context ctx) {
        SimpleDateFormat format;
        if (DateFormat.is24HourFormat(ctx)) {
            format = new SimpleDateFormat("HH:mm", CoordUtils.getLocaleFor(ctx));
        } else {
            format = new SimpleDateFormat("hh:mm a", CoordUtils.getLocaleFor(ctx));
        }
        return format;
    }

    /**
     * Unlike getShortTimeFormat, the AM/PM marker comes first and the locale is the configuration
     * locale.
     */
    public static SimpleDateFormat getTimeFormatLocale(Context context) {
        SimpleDateFormat format;
        if (DateFormat.is24HourFormat(context)) {
            format = new SimpleDateFormat("HH:mm",
                    context.getResources().getConfiguration().locale);
        } else {
            format = new SimpleDateFormat("a hh:mm",
                    context.getResources().getConfiguration().locale);
        }
        return format;
    }

    /**
     * Chinese locales get the numeric month followed by the 月 suffix; all others get the
     * abbreviated month name.
     */
    public static SimpleDateFormat getMonthFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getLanguage().toLowerCase().equals("zh")) {
            return new SimpleDateFormat("M月", locale);
        } else {
            return new SimpleDateFormat("MMM", locale);
        }
    }

    /**
     * This and the next three methods only fetch the configuration locale and delegate to
     * LanguageUtils.
     */
    public static SimpleDateFormat getLongDateFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return LanguageUtils.getDayMonthFormat(context, locale);
    }

    public static SimpleDateFormat getMediumDateFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return LanguageUtils.getYearFormat(context, locale);
    }

    public static SimpleDateFormat getShortDateFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return LanguageUtils.getMonthYearFormat(context, locale);
    }

    public static SimpleDateFormat getYearMonthFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return LanguageUtils.getFullDateFormat(context, locale);
    }

    /**
     * Always English locale, with the zone as a numeric offset such as +0800.
     */
    public static String formatTimestamp(long milli) {
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(milli);
        return formatter.format(date);
    }

    /**
     * Both dates are cut to local midnight before subtracting, so times of day never affect the
     * count; rounding handles daylight-saving gaps.
     */
    public static int daysBetweenDates(Date start, Date end) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(start);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(end);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((cal2.getTimeInMillis() - cal1.getTimeInMillis()) * 1.0 / 8.64E07);
    }

    /**
     * 125.5 minutes gives 2 hours and 5 minutes. A nonzero value under one minute, negative ones
     * included, shows as less than 1 minute when showMinimum is set; otherwise it prints zero
     * hours and zero minutes.
     */
    public static String formatMinutesLocalized(Context ctx, float minuteCount, boolean showMinimum) {
        int hours = (int) (minuteCount / 60);
        int minutes = (int) (minuteCount - hours * 60);

        Locale locale = CoordUtils.getLocaleFor(ctx);

        if (hours == 0 && minutes == 0 && minuteCount != 0 && showMinimum) {
            return String.format(locale, "< 0%s 1%s",
                    ctx.getString(R.string.time_hour),
                    ctx.getString(R.string.time_minute));
        } else {
            return String.format(locale, "%d%s %d%s", hours,
                    ctx.getString(R.string.time_hour), minutes,
                    ctx.getString(R.string.time_minute));
        }
    }

    /**
     * No zero padding: 65 minutes gives "1:5".
     */
    public static String formatMinutesColon(float minuteCount, boolean showMinimum) {
        int hours = (int) (minuteCount / 60);
        int minutes = (int) (minuteCount - hours * 60);
        if (hours == 0 && minutes == 0 && minuteCount != 0 && showMinimum) {
            return "< 0:1";
        } else {
            return hours + ":" + minutes;
        }
    }

    public static int hourOfDay(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The value divided by 60 is labelled with time_minute and the remainder with time_second, so
     * 125 gives 2 then 5.
     */
    public static String formatMinutesSeconds(Context ctx, float minuteCount) {
        int hours = (int) (minuteCount / 60);
        int minutes = (int) (minuteCount - hours * 60);
        return hours + ctx.getString(R.string.time_minute)
                + minutes + ctx.getString(R.string.time_second);
    }

    /**
     * Midnight at the start of the next local day.
     */
    public static long tomorrowStartMillis() {
        return startOfDayPlusDays(Calendar.getInstance(), 1);
    }

    /**
     * Mutates cal: it is truncated to midnight, then moved by the given number of days.
     */
    public static long startOfDayPlusDays(Calendar cal, int days) {
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis();
    }

    public static long todayDateKey() {
        return dateKey(Calendar.getInstance());
    }

    /**
     * Works on a clone, so the caller's Calendar is left unchanged.
     */
    public static long plusDaysMillis(Calendar cal, int days) {
        Calendar date = (Calendar) cal.clone();
        date.add(Calendar.DATE, days);
        return date.getTimeInMillis();
    }

    /**
     * The first argument is a date key; the result is local midnight of that day plus the offset,
     * in milliseconds.
     */
    public static long plusDaysFromMillis(long day, int days) {
        Calendar date = calendarFromDateKey(day);
        date.add(Calendar.DATE, days);
        return date.getTimeInMillis();
    }
}
