package achievement;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Builds the achievement texts: numbers in the user's locale, and the values within a sentence
 * set in bold.
 */
public class AdListFactory {

    /** Sets each non-empty part, where it first occurs in text, in the given style. */
    private static CharSequence style(String text, int style, String... parts) {
        SpannableString s = new SpannableString(text);
        for (String part : parts) {
            int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
            if (start >= 0) {
                s.setSpan(new StyleSpan(style), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    public static CharSequence highlightParts(Context context, String text, String... parts) {
        return style(text, Typeface.BOLD, parts);
    }

    public static String formatNumber(int n) {
        return NumberFormat.getInstance().format(n);
    }

    /** One decimal, e.g. 3.25 gives "3.3" (or "3,3" where the locale writes it so). */
    public static String formatDecimal(float value) {
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /** Plural text of quantity with the number (first argument) in bold and extra as second argument. */
    public static CharSequence formatQuantity(Context context, int pluralRes, int quantity, String number, String extra) {
        String text = context.getResources().getQuantityString(pluralRes, quantity, number, extra);
        return highlightParts(context, text, number, extra);
    }

    /** As formatQuantity, in plain text: shown before any level is reached. */
    public static CharSequence formatInitialQuantity(Context context, int pluralRes, int quantity, String number, String extra) {
        return context.getResources().getQuantityString(pluralRes, quantity, number, extra);
    }

    public static CharSequence formatQuantityWithLabel(Context context, int pluralRes, String label, int quantity, String number) {
        return highlightParts(context, context.getResources().getQuantityString(pluralRes, quantity, label, number), number);
    }

    public static CharSequence formatLabelValue(Context context, int res, String label, String value) {
        return highlightParts(context, context.getString(res, label, value), value);
    }

    public static CharSequence formatValueWithLevel(Context context, int res, String value, String levelName) {
        return highlightParts(context, context.getString(res, value, levelName), value, levelName);
    }

    /** Value and unit, the value in the given Typeface style. */
    public static CharSequence formatValueUnit(Context context, int res, String value, String unit, int style) {
        return style(context.getString(res, value, unit), style, value);
    }

    public static CharSequence formatInitialValueUnit(Context context, int res, String value, String unit) {
        return context.getString(res, value, unit);
    }
}
