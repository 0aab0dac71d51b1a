package app.language;

import java.util.Locale;

/**
 * A language the app can offer: its name in that language, its code and its Locale.
 */
public class LanguageItem {
    public final String name;
    public final String code;
    public final Locale locale;

    public LanguageItem(String name, String code, Locale locale) {
        this.name = name;
        this.code = code;
        this.locale = locale;
    }
}
