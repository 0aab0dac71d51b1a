package app.language;

import java.util.Locale;

/**
 * The locale the app currently runs in.
 */
public class LocaleHelper {
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
