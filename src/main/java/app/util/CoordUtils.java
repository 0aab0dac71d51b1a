package app.util;

import android.content.Context;

import java.util.Locale;

/**
 * Locales for numbers and times, and the number formats of the record charts and location logs.
 */
public class CoordUtils {

    /** The default locale once worked out; cleared with StepUtils.clearCache. */
    public static Locale cache;

    public static Locale getDefaultLocale() {
        Locale locale = cache;
        if (locale == null) {
            locale = WorkoutUtils.getDefaultLocale();
            cache = locale;
        }
        return locale;
    }

    public static Locale getLocaleFor(Context context) {
        return WorkoutUtils.getLocaleFor(context);
    }

    public static Locale getLocale(Context context) {
        return StepUtils.getLocale(context);
    }

    /** The part of a coordinate after the decimal point, e.g. 48.1374 gives 0.1374. */
    public static double fractionPart(double value) {
        return value - (long) value;
    }

    /** Calories, with one decimal. */
    public static String formatKm(Context context, float value) {
        return String.format(StepUtils.getLocale(context), "%.1f", value);
    }

    /** Distances and speeds, with two decimals. */
    public static String formatMiles(Context context, float value) {
        return String.format(StepUtils.getLocale(context), "%.2f", value);
    }
}
