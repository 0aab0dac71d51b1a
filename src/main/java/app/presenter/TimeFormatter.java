package app.presenter;

import java.util.Locale;

/**
 * Formats a duration for the exercise screens as "mm:ss", or "h:mm:ss" from one hour on.
 */
public class TimeFormatter {

    public static String format(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
    }
}
