package app.tts;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns a saved voice language such as "en-US" or "pt_BR" into a Locale; an empty one means the
 * device locale.
 */
public class LocaleUtil {

    public static Locale toLocale(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(tag.replace('_', '-'));
    }
}
