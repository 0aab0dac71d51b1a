package timeformat;

import android.text.format.DateFormat;

import java.util.Locale;

/**
 * Date patterns in the order and style of a locale.
 */
public class DatePatternProvider {
    /**
     * Month and day, e.g. "MMM d" in English and "d. MMM" in German.
     */
    public static String getPattern(Locale locale) {
        return DateFormat.getBestDateTimePattern(locale, "MMMd");
    }
}
