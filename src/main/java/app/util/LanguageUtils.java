/*
 * Picks one of the 35 supported app languages, applies it to Android contexts, and builds
 * per-language date patterns and singular/plural unit labels. A language is identified by its
 * index. That index is the same position in languageCodes, resourceLanguageCodes,
 * getLanguageNames, the branches of detectLanguageIndex and the cases of getSelectedLocale, so a
 * new language has to sit at the same index in all five. The chosen index lives in the main
 * preferences under "language". saveLanguage writes it, and a missing or out-of-range value means
 * the device locale is followed. applyLocale, directly or through wrap, turns the saved choice
 * into a Locale, stores it in a weakly held cache and pushes it into the context's resources
 * configuration. The date format methods take a Locale directly and inspect only its language and,
 * for Portuguese, its country.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.kaixin.zouzou.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import steptracker.stepcounter.pedometer.MyApp;

/**
 * Narzędzia do obsługi języków w aplikacji.
 *
 * Obsługiwane wersje językowe:
 *
 * 0  - en - English
 * 1  - de - German
 * 2  - es - Spanish
 * 3  - ru - Russian
 * 4  - pt_BR - Portuguese (Brazil)
 * 5  - zh_TW - Chinese (Traditional)
 * 6  - zh_CN - Chinese (Simplified)
 * 7  - tr - Turkish
 * 8  - uk - Ukrainian
 * 9  - sv - Swedish
 * 10 - ar - Arabic
 * 11 - it - Italian
 * 12 - ja - Japanese
 * 13 - ko - Korean
 * 14 - fr - French
 * 15 - in_ID - Indonesian
 * 16 - cs - Czech
 * 17 - el - Greek
 * 18 - pl - Polish
 * 19 - vi - Vietnamese
 * 20 - hu - Hungarian
 * 21 - nb - Norwegian
 * 22 - nl - Dutch
 * 23 - th - Thai
 * 24 - bg - Bulgarian
 * 25 - fa - Persian
 * 26 - hi - Hindi
 * 27 - hr - Croatian
 * 28 - ro - Romanian
 * 29 - sr - Serbian
 * 30 - iw - Hebrew
 * 31 - da - Danish
 * 32 - fi - Finnish
 * 33 - lt - Lithuanian
 * 34 - sk - Slovak
 */
public class LanguageUtils {

    // Kody języków w formacie ISO
    public static final String[] languageCodes = new String[]{
            "en",
            "de",
            "es",
            "ru",
            "pt_BR",
            "zh_TW",
            "zh_CN",
            "tr",
            "uk",
            "sv",
            "ar",
            "it",
            "ja",
            "ko",
            "fr",
            "in_ID",
            "cs",
            "el",
            "pl",
            "vi",
            "hu",
            "nb",
            "nl",
            "th",
            "bg",
            "fa",
            "hi",
            "hr",
            "ro",
            "sr",
            "iw",
            "da",
            "fi",
            "lt",
            "sk"};

    // Kody języków dla zasobów, w tej samej kolejności co languageCodes
    // Języki bez własnych zasobów wskazują na angielski
    public static final String[] resourceLanguageCodes = new String[]{
            "en",
            "de",
            "es",
            "ru",
            "pt_BR",
            "zh_TW",
            "zh_CN",
            "tr",
            "uk",
            "en", // sv
            "ar",
            "it",
            "ja",
            "ko",
            "fr",
            "in_ID",
            "cs", // cs
            "en", // el
            "pl",
            "en", // vi
            "en", // hu
            "en", // nb
            "nl",
            "en", // th
            "en", // bg
            "en", // fa
            "hi",
            "en", // hr
            "en", // ro
            "en", // sr
            "en", // iw
            "en", // da
            "en", // fi
            "en", // lt
            "en", // sk
    };

    /**
     * One-element flag array shared across the class; resetCache, which saveLanguage calls, sets
     * every element back to false.
     */
    private static boolean resetFlags[] = new boolean[1];
    /**
     * Last locale passed through cacheLocale, held weakly so it can be collected; cacheLocale then
     * treats the cache as empty and falls back to the default locale.
     */
    private static WeakReference<Locale> cachedLocale;


    /**
     * Zwraca kontekst z zastosowanym wybranym językiem
     */
    public static Context wrap(Context context) {
        // With copyConfig false, on Android N and later the caller gets a new configuration
        // context rather than the one passed in.
        return applyLocale(context, false);
    }

    /**
     * Konstruuje kontekst dla danego języka
     *
     * @param copyConfig gdy true, zwraca podany kontekst bez tworzenia nowego kontekstu konfiguracji
     */
    @SuppressWarnings("deprecation")
    public static Context applyLocale(Context context, boolean copyConfig) {
        // konstruowanie kontekstu dla danego języka
        if (context == null) return null;
        // The saved choice comes first; with no valid saved index this lands in the auto-detect
        // default branch of getSelectedLocale.
        Locale language = getSelectedLocale(context);
        // Only the side effect of updating the cache is needed here; the locale it returns is
        // ignored.
        cacheLocale(language);
        final Configuration config = context.getResources().getConfiguration();
        config.setLocale(language);
        // The LocaleList is set explicitly on N and later because getSystemLocale and
        // resetIfLanguageChanged read getLocales().get(0) on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            config.setLocales(new LocaleList(language));

        // Updating the existing Resources lets lookups through this same context use the new
        // locale. This is all the caller gets when copyConfig is true, before N, or when creating
        // the configuration context fails.
        context.getResources().updateConfiguration(config, null);
        if (copyConfig) return context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // If this throws, the exception is printed and the original context, already
                // updated above, is returned instead.
                context = context.createConfigurationContext(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Before N this is always the context that was passed in.
        return context;
    }

    /**
     * Ponownie stosuje wybrany język, jeśli język konfiguracji różni się od podanego
     */
    @SuppressWarnings("deprecation")
    public static void resetIfLanguageChanged(Context context, String prevLanguage) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The first entry of the list is checked, which is the sole entry applyLocale sets on
            // N and later.
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        // Only the bare language is compared, so a country change alone does not reset:
        // prevLanguage "pt" against a pt_BR configuration does nothing. A null prevLanguage never
        // equals, so it always resets.
        if (!locale.getLanguage().equals(prevLanguage)) {
            Log.e("lang", "checkAndResetLng: reset");
            // The context returned by wrap is dropped; the reset takes effect only through the
            // updateConfiguration call on this context's resources.
            wrap(context);
        }
    }

    /**
     * Zwraca locale z konfiguracji kontekstu i zapamiętuje ją
     *
     * @return locale
     */
    public static Locale resolveLocale(Context context) {
        // A null context caches nothing new and returns the cached locale, or Locale.getDefault()
        // when the cache is empty or was collected.
        return cacheLocale(context != null ? getSystemLocale(context) : null);
    }

    public static String getLanguageCode(Context context) {
        // Gives the tag of the app's own language choice, not the tag of the resource set used for
        // it.
        return getLanguageTag(context, false);
    }

    public static String getLanguageTag(Context context, boolean resources) {
        // Zwraca kod języka; dla resources == true kod języka zasobów
        int index = getLanguageIndex(context);
        // Falls back to English, "en", for an index outside 0..34.
        if (index < 0 || index >= languageCodes.length) {
            return languageCodes[0];
        }
        // Example: Swedish, index 9, gives "sv" for the app tag but "en" for resources because it
        // has no own resources; index 4 gives "pt_BR" either way.
        return resources ? resourceLanguageCodes[index] : languageCodes[index];
    }

    public static int getLanguageIndex(Context context) {
        // A saved index outside 0..34, including the -1 returned when nothing is saved, is ignored
        // and the device locale is detected instead, so the result is always within 0..34.
        final int index = getSavedLanguageIndex(context);
        return index >= 0 && index < languageCodes.length ? index : detectLanguageIndex(context);
    }

    public static String getLanguageName(Context context) {
        final int index = getLanguageIndex(context);

        // Positions in the names array match languageCodes, so index 1 yields "Deutsch".
        final String[] languages = getLanguageNames();
        // Same English fallback as getLanguageTag for an index outside the names array.
        if (index < 0 || index >= languages.length) {
            return languages[0];
        }

        return languages[index];
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale(final Context context) {
        Locale locale;
        // On N and later the first entry of the configuration's locale list is used; earlier
        // versions only have the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public static int detectLanguageIndex(Context context) {
        final Locale locale = getSystemLocale(context);
        // Both parts are lowercased before comparison, so a country "BR" matches "br" below.
        final String userCountry = locale.getCountry().toLowerCase();
        final String userLanguage = locale.getLanguage().toLowerCase();
        // Any language without a branch, or a listed language whose country does not qualify,
        // stays at 0 (English).
        int lang = 0;
        if ("en".equals(userLanguage)) {
            lang = 0;
        } else if ("de".equals(userLanguage)) {
            lang = 1;
        } else if ("es".equals(userLanguage)) {
            lang = 2;
        } else if ("ru".equals(userLanguage)) {
            lang = 3;
        } else if ("pt".equals(userLanguage)) {
            // Portuguese counts only for Brazil, so pt_PT yields 0, whereas the auto branch of
            // getSelectedLocale maps every Portuguese locale to pt_BR.
            if (userCountry.equals("br")) {
                lang = 4;
            }
        } else if ("zh".equals(userLanguage)) {
            // Chinese is split here by country alone, so zh_HK yields 0, while
            // resolveChineseLocale in auto mode would pick Traditional for it.
            if (userCountry.equals("tw")) {
                lang = 5;
            } else if (userCountry.equals("cn")) {
                lang = 6;
            }
        } else if ("tr".equals(userLanguage)) {
            lang = 7;
        } else if ("uk".equals(userLanguage)) {
            lang = 8;
        } else if ("sv".equals(userLanguage)) {
            lang = 9;
        } else if ("ar".equals(userLanguage)) {
            lang = 10;
        } else if ("it".equals(userLanguage)) {
            lang = 11;
        } else if ("ja".equals(userLanguage)) {
            lang = 12;
        } else if ("ko".equals(userLanguage)) {
            lang = 13;
        } else if ("fr".equals(userLanguage)) {
            lang = 14;
        } else if ("in".equals(userLanguage)) {
            // Indonesian is recognised under the code "in" and only together with country ID.
            if (userCountry.equals("id")) {
                lang = 15;
            }
        } else if ("cs".equals(userLanguage)) {
            lang = 16;
        } else if ("el".equals(userLanguage)) {
            lang = 17;
        } else if ("pl".equals(userLanguage)) {
            lang = 18;
        } else if ("vi".equals(userLanguage)) {
            lang = 19;
        } else if ("hu".equals(userLanguage)) {
            lang = 20;
        } else if ("nb".equals(userLanguage)) {
            lang = 21;
        } else if ("nl".equals(userLanguage)) {
            lang = 22;
        } else if ("th".equals(userLanguage)) {
            lang = 23;
        } else if ("bg".equals(userLanguage)) {
            lang = 24;
        } else if ("fa".equals(userLanguage)) {
            lang = 25;
        } else if ("hi".equals(userLanguage)) {
            lang = 26;
        } else if ("hr".equals(userLanguage)) {
            lang = 27;
        } else if ("ro".equals(userLanguage)) {
            lang = 28;
        } else if ("sr".equals(userLanguage)) {
            lang = 29;
        } else if ("iw".equals(userLanguage)) {
            lang = 30;
        } else if ("da".equals(userLanguage)) {
            lang = 31;
        } else if ("fi".equals(userLanguage)) {
            lang = 32;
        } else if ("lt".equals(userLanguage)) {
            lang = 33;
        } else if ("sk".equals(userLanguage)) {
            lang = 34;
        }
        // Each value returned equals that language's position in languageCodes, so it can index
        // all the parallel arrays.
        return lang;
    }

    /**
     * Zwraca lokalizację wybraną w opcjach aplikacji lub, gdy jej brak, wynikającą z ustawień
     *
     * @return locale
     */
    public static Locale getSelectedLocale(Context context) {
        Locale loc;
        // Cases 0..34 map the saved index straight to a Locale. Most are language-only, but 1 adds
        // Germany, 4 Brazil, 5 Taiwan, 6 mainland China and 15 Indonesia. The -1 stored for
        // nothing saved, and any other value, fall to default.
        switch (getSavedLanguageIndex(context)) {
            case 0:
                return Locale.ENGLISH;
            case 1:
                return Locale.GERMANY;
            case 2:
                return new Locale("es");
            case 3:
                return new Locale("ru");
            case 4:
                return new Locale("pt", "BR");
            case 5:
                return Locale.TAIWAN;
            case 6:
                return Locale.SIMPLIFIED_CHINESE;
            case 7:
                return new Locale("tr");
            case 8:
                return new Locale("uk");
            case 9:
                return new Locale("sv");
            case 10:
                return new Locale("ar");
            case 11:
                return new Locale("it");
            case 12:
                return new Locale("ja");
            case 13:
                return new Locale("ko");
            case 14:
                return new Locale("fr");
            case 15:
                return new Locale("in", "ID");
            case 16:
                return new Locale("cs");
            case 17:
                return new Locale("el");
            case 18:
                return new Locale("pl");
            case 19:
                return new Locale("vi");
            case 20:
                return new Locale("hu");
            case 21:
                return new Locale("nb");
            case 22:
                return new Locale("nl");
            case 23:
                return new Locale("th");
            case 24:
                return new Locale("bg");
            case 25:
                return new Locale("fa");
            case 26:
                return new Locale("hi");
            case 27:
                return new Locale("hr");
            case 28:
                return new Locale("ro");
            case 29:
                return new Locale("sr");
            case 30:
                return new Locale("iw");
            case 31:
                return new Locale("da");
            case 32:
                return new Locale("fi");
            case 33:
                return new Locale("lt");
            case 34:
                return new Locale("sk");
            // Auto mode: Portuguese always becomes pt-BR, Chinese is split by script, Indonesian
            // is kept for Indonesia, and other languages are kept only when the bare language
            // equals an entry in languageCodes.
            default:
                // In auto mode the source is MyApp.currentLocale or the device locale list, never
                // the context passed in.
                loc = getAppLocale();
                String language = loc.getLanguage();
                // Records the detected language and country at debug level through CrashLogger.
                CrashLogger.getInstance().logDebug("LanguageUtils", language + "," + loc.getCountry());
                if (TextUtils.equals(loc.getLanguage(), "pt")) {
                    // Every Portuguese device locale, pt_PT included, becomes pt_BR, the only
                    // Portuguese variant offered.
                    return new Locale("pt", "BR");
                } else if (TextUtils.equals(loc.getLanguage(), "zh")) {
                    // resolveChineseLocale returns either zh_TW or zh_CN, the two Chinese entries
                    // the app offers.
                    return resolveChineseLocale(loc);
                } else if (TextUtils.equals(language, "in") && TextUtils.equals(loc.getCountry(), "ID")) {
                    // An "in" locale with a country other than ID skips this branch, fails the
                    // contains check below and ends as English.
                    return loc;
                } else if (Arrays.asList(languageCodes).contains(language)) {
                    // The device locale is returned unchanged, country included: fr_CA stays
                    // fr_CA.
                    return loc;
                }
                // Any language outside the list, for example "my", which only the date patterns
                // below know, falls back to Locale.ENGLISH.
                return Locale.ENGLISH;
        }
    }

    public static int getSavedLanguageIndex(Context context) {
        // Returns -1 when the "language" key has never been written; saveLanguage is the writer.
        return StepUtils.getMainPrefs(context).getInt("language", -1);
    }


    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat getDayMonthFormat(final Context context, Locale locale) {
        // Default pattern, kept for any language without its own branch, including languages
        // outside the app list.
        String pattern = "MMM d";
        final String lang = locale.getLanguage();
        if (lang.equals("en")) {
            pattern = "MMM d";
        } else if (lang.equals("fr")) {
            pattern = "d MMM";
        } else if (lang.equals("it")) {
            pattern = "d MMM";
        } else if (lang.equals("de")) {
            pattern = "d. MMM";
        } else if (lang.equals("es")) {
            pattern = "d MMM";
        } else if (lang.equals("ko")) {
            // Characters that are not ASCII letters are literals in SimpleDateFormat, so the month
            // and day numbers print followed by their Korean suffixes; the Japanese and Chinese
            // patterns work the same way.
            pattern = "M월 d일";
        } else if (lang.equals("ja")) {
            pattern = "M月d日";
        } else if (lang.equals("th")) {
            pattern = "d MMM";
        } else if (lang.equals("zh")) {
            pattern = "M月d日";
        } else if (lang.equals("ar")) {
            pattern = "d MMM";
        } else if (lang.equals("ru")) {
            pattern = "d MMM";
        } else if (lang.equals("in")) {
            pattern = "d MMM";
        } else if (lang.equals("tr")) {
            pattern = "d MMM";
        } else if (lang.equals("pt")) {
            // European Portuguese gets a numeric month; every other Portuguese country, Brazil
            // included, gets the quoted literal "de" between day and month.
            if ((locale.getCountry() + "").equals("PT")) {
                pattern = "d/MM";
            } else {
                pattern = "d 'de' MMM";
            }
        } else if (lang.equals("el")) {
            pattern = "d MMM";
        } else if (lang.equals("sr")) {
            pattern = "d. MMM";
        } else if (lang.equals("bg")) {
            pattern = "d.MM";
        } else if (lang.equals("uk")) {
            pattern = "d MMM";
        } else if (lang.equals("fa")) {
            pattern = "d MMM";
        } else if (lang.equals("nl")) {
            pattern = "d MMM";
        } else if (lang.equals("pl")) {
            pattern = "d.MM";
        } else if (lang.equals("sk")) {
            pattern = "d. M";
        } else if (lang.equals("da")) {
            pattern = "d. MMM";
        } else if (lang.equals("hu")) {
            pattern = "MMM d.";
        } else if (lang.equals("ro")) {
            pattern = "d MMM";
        } else if (lang.equals("my")) {
            pattern = "d MMM";
        } else if (lang.equals("sq")) {
            pattern = "d MMM";
        } else if (lang.equals("vi")) {
            pattern = "d MMM";
        } else if (lang.equals("mk")) {
            pattern = "d MMM";
        } else if (lang.equals("hr")) {
            pattern = "d. MMM";
        } else if (lang.equals("hi")) {
            pattern = "d MMM";
        } else if (lang.equals("iw")) {
            pattern = "d MMM";
        } else if (lang.equals("ur")) {
            pattern = "d MMM";
        } else if (lang.equals("sv")) {
            pattern = "d MMM";
        } else if (lang.equals("cs")) {
            pattern = "d. M.";
        } else if (lang.equals("nb")) {
            pattern = "d. MMM";
        } else if (lang.equals("fi")) {
            pattern = "d. MMM";
        }

        // A new formatter is built on every call; month names for MMM come from the locale passed
        // in.
        return new SimpleDateFormat(pattern, locale);
    }

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat getYearFormat(final Context context, Locale locale) {
        // Only Korean, Japanese and Chinese add a year suffix; every other language prints the
        // bare year.
        String pattern = "yyyy";
        final String lang = locale.getLanguage();
        if (lang.equals("ko")) {
            pattern = "yyyy년";
        } else if (lang.equals("ja")) {
            pattern = "yyyy年";
        } else if (lang.equals("zh")) {
            pattern = "yyyy年";
        }
        return new SimpleDateFormat(pattern, locale);
    }

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat getMonthYearFormat(final Context context, Locale locale) {
        String pattern = "MMM yyyy";
        final String lang = locale.getLanguage();
        if (lang.equals("en")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("fr")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("it")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("de")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("es")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("ko")) {
            pattern = "yyyy년 M월";
        } else if (lang.equals("ja")) {
            pattern = "yyyy年M月";
        } else if (lang.equals("th")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("zh")) {
            pattern = "yyyy年M月";
        } else if (lang.equals("ar")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("ru")) {
            // Russian uses a numeric two-digit month, so month 3 prints as 03; Polish does the
            // same.
            pattern = "MM.yyyy";
        } else if (lang.equals("in")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("tr")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("pt")) {
            // pt_PT gets a numeric month and slash; other Portuguese locales, including pt_BR from
            // getSelectedLocale, get the quoted "de" between month and year.
            if ((locale.getCountry() + "").equals("PT")) {
                pattern = "MM/yyyy";
            } else {
                pattern = "MMM 'de' yyyy";
            }
        } else if (lang.equals("el")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("sr")) {
            pattern = "MMM yyyy.";
        } else if (lang.equals("bg")) {
            pattern = "MM.yyyy 'г.'";
        } else if (lang.equals("uk")) {
            pattern = "MM yyyy";
        } else if (lang.equals("fa")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("nl")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("pl")) {
            pattern = "MM.yyyy";
        } else if (lang.equals("sk")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("da")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("hu")) {
            pattern = "yyyy. MMM";
        } else if (lang.equals("ro")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("my")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("sq")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("vi")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("mk")) {
            pattern = "MMM yyyy 'г.'";
        } else if (lang.equals("hr")) {
            pattern = "MMM yyyy.";
        } else if (lang.equals("hi")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("iw")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("ur")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("sv")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("cs")) {
            pattern = "M. yyyy";
        } else if (lang.equals("nb")) {
            pattern = "MMM yyyy";
        } else if (lang.equals("fi")) {
            pattern = "M. yyyy";
        }
        // As with the other factories, the Context argument is not read; only the locale decides
        // the pattern.
        return new SimpleDateFormat(pattern, locale);
    }

    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat getFullDateFormat(final Context context, Locale locale) {
        String pattern = "MMM d, yyyy";
        final String lang = locale.getLanguage();
        if (lang.equals("en")) {
            pattern = "MMM d, yyyy";
        } else if (lang.equals("fr")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("it")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("de")) {
            pattern = "d. MMM yyyy";
        } else if (lang.equals("es")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("ko")) {
            pattern = "yyyy년 M월 d일";
        } else if (lang.equals("ja")) {
            pattern = "yyyy年M月d日";
        } else if (lang.equals("th")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("zh")) {
            pattern = "yyyy年M月d日";
        } else if (lang.equals("ar")) {
            // The Arabic comma after the month is a literal character of the pattern; the ur
            // branch uses the same form.
            pattern = "d MMM، yyyy";
        } else if (lang.equals("ru")) {
            pattern = "d MMM yyyy 'г.'";
        } else if (lang.equals("in")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("tr")) {
            // Turkish pads the day to two digits, so day 5 prints as 05; vi does the same.
            pattern = "dd MMM yyyy";
        } else if (lang.equals("pt")) {
            if ((locale.getCountry() + "").equals("PT")) {
                pattern = "d/MM/yyyy";
            } else {
                pattern = "d 'de' MMM 'de' yyyy";
            }
        } else if (lang.equals("el")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("sr")) {
            pattern = "d. MMM yyyy.";
        } else if (lang.equals("bg")) {
            pattern = "d.MM.yyyy 'г.'";
        } else if (lang.equals("uk")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("fa")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("nl")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("pl")) {
            pattern = "d.MM.yyyy";
        } else if (lang.equals("sk")) {
            pattern = "d. M. yyyy";
        } else if (lang.equals("da")) {
            pattern = "d. MMM yyyy";
        } else if (lang.equals("hu")) {
            pattern = "yyyy. MMM d.";
        } else if (lang.equals("ro")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("my")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("sq")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("vi")) {
            pattern = "dd MMM, yyyy";
        } else if (lang.equals("mk")) {
            pattern = "d MMM yyyy 'г.'";
        } else if (lang.equals("hr")) {
            pattern = "d. MMM yyyy.";
        } else if (lang.equals("hi")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("iw")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("ur")) {
            pattern = "d MMM، yyyy";
        } else if (lang.equals("sv")) {
            pattern = "d MMM yyyy";
        } else if (lang.equals("cs")) {
            pattern = "d. M. yyyy";
        } else if (lang.equals("nb")) {
            pattern = "d. MMM yyyy";
        } else if (lang.equals("fi")) {
            pattern = "d. MMM yyyy";
        }

        // Falls back to the English "MMM d, yyyy" form for languages with no branch.
        return new SimpleDateFormat(pattern, locale);
    }
    /**
     * Zwraca etykietę mil w liczbie pojedynczej lub mnogiej
     *
     * @return etykieta
     */
    public static String getMilesLabel(Context context, float x) {
        String unit = context.getString(R.string.unit_miles);
        // Any value up to and including 1, such as 0, 0.5 or exactly 1, keeps the first resource;
        // 1.01 switches to the plural one.
        if (x > 1) {
            unit = context.getString(R.string.miles);
        }

        return unit;
    }

    /**
     * Zwraca etykietę kroków w liczbie pojedynczej lub mnogiej
     */
    public static String getStepsLabel(Context context, int x) {
        String label = context.getString(R.string.step);
        // Only counts above 1 are plural; 0 and negative counts get the singular label.
        if (x > 1) {
            label = context.getString(R.string.steps);
        }

        return label;
    }

    /**
     * Zwraca bieżącą locale aplikacji, a gdy jej brak, pierwszą locale systemu lub domyślną
     *
     * @return locale
     */
    private static Locale getAppLocale() {
        // A locale stored on MyApp takes priority over the device settings.
        Locale current = MyApp.currentLocale;
        if (current != null && current != null) {
            return current;
        }

        try {
            // Reads Resources.getSystem() rather than any context's resources, so the result does
            // not depend on which context reached getSelectedLocale.
            androidx.core.os.LocaleListCompat localeList = androidx.core.os.ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            // A null or empty list, or any exception, falls through to Locale.getDefault().
            if (localeList != null && localeList.size() > 0) {
                return localeList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Locale.getDefault();
    }

    /**
     * Zwraca etykietę treningów w liczbie pojedynczej lub mnogiej
     */
    public static String getWorkoutsLabel(Context context, int x) {
        String label = context.getString(R.string.workout);
        // Same rule as getStepsLabel: only counts above 1 use the plural resource.
        if (x > 1) {
            label = context.getString(R.string.workouts);
        }
        return label;
    }

    /**
     * Zwraca chiński locale - simplified lub traditional
     */
    private static Locale resolveChineseLocale(Locale locale) {
        String scriptCode = null;
        String displayCode = null;
        // Script data is read only from Lollipop on; before that both codes stay null and the
        // choice rests on the country alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scriptCode = locale.getScript();
            displayCode = locale.getDisplayScript(locale);
        }
        String country = locale.getCountry();
        // Because && binds tighter than ||, Traditional (Locale.TAIWAN) wins when the script is
        // Hant, or its display name is the traditional one, or when nothing marks Simplified and
        // the country is not CN. Examples: zh_HK and bare zh give TAIWAN; zh_CN and zh-Hans-HK
        // give SIMPLIFIED_CHINESE; zh-Hant-CN gives TAIWAN.
        return !TextUtils.isEmpty(scriptCode) && TextUtils.equals("Hant", scriptCode)
                || !TextUtils.isEmpty(displayCode) && TextUtils.equals("繁體中文", displayCode)
                || (TextUtils.isEmpty(scriptCode) || !TextUtils.equals("Hans", scriptCode))
                && (TextUtils.isEmpty(displayCode) || !TextUtils.equals("简体中文", displayCode))
                && !TextUtils.equals(country, "CN") ? Locale.TAIWAN : Locale.SIMPLIFIED_CHINESE;
    }

    /**
     * Resetuje flagi w pamięci podręcznej
     */
    public static void resetCache() {
        // Every element of resetFlags becomes false; saveLanguage calls this before storing a new
        // index.
        Arrays.fill(resetFlags, false);
    }


    /**
     * Zapisuje index języka
     */
    public static void saveLanguage(final Context context, final int index) {
        resetCache();
        // There is no range check: a value outside 0..34 is stored as is and later treated as
        // auto-detect by getLanguageIndex and getSelectedLocale. Storing does not touch any
        // context, so applyLocale or wrap must run afterwards for the choice to show.
        StepUtils.getMainPrefs(context).edit().putInt("language", index).apply();
    }

    /**
     * Zwraca nazwy języków zapisane w ich własnym języku
     */
    public static String[] getLanguageNames() {
        // A fresh array is built on each call, so a caller changing it does not affect later
        // callers; positions match languageCodes.
        return new String[]{
                "English",
                "Deutsch",
                "Español",
                "Русский",
                "Português (Brasil)",
                "繁體中文",
                "简体中文",
                "Türkçe",
                "Українська",
                "Svenska",
                "العربية",
                "Italiano",
                "日本語",
                "한국어",
                "Français",
                "Indonesia",
                "Čeština",
                "Eλληνικά",
                "Polski",
                "Việt",
                "Magyar",
                "Norsk",
                "Nederlands",
                "ภาษาไทย",
                "Български",
                "فارسی",
                "हिंदी",
                "Hrvatski",
                "Român",
                "Српски",
                "עברית",
                "Dansk",
                "Suomi",
                "Lietuvių kalba",
                "Slovenský",
        };
    }


    /**
     * Zapamiętuje podaną locale, jeśli różni się od zapamiętanej; w przeciwnym razie
     * zwraca zapamiętaną, a gdy żadnej nie ma - domyślną
     *
     * @param systemLocale locale do zapamiętania
     * @return locale
     */
    private static Locale cacheLocale(Locale systemLocale) {
        Locale locale = null;
        // The weak reference may already be cleared, giving null here even though a locale was
        // cached earlier.
        if (cachedLocale != null) {
            locale = cachedLocale.get();
        }
        // Comparison is by reference, not equals, so an equal but distinct Locale instance still
        // replaces the cached one; a null argument leaves the cache as it is.
        if (locale != systemLocale && systemLocale != null) {
            cachedLocale = new WeakReference<>(systemLocale);
            locale = systemLocale;
        }
        // Reached when the argument was null and nothing is cached or it was collected;
        // Locale.getDefault() is then cached and returned.
        if (locale == null) {
            locale = Locale.getDefault();
            cachedLocale = new WeakReference<>(locale);
        }
        return locale;
    }

    /** The distance unit of the user's unit system, km or mile(s). */
    public static String getDistanceUnit(Context context, float distance) {
        // Unit type 0 means kilometres, whose label does not vary with the amount. Any other value
        // gives the miles label, singular up to 1 and plural above it.
        return StepUtils.getUnitType(context) == 0 ? context.getString(R.string.unit_km) : getMilesLabel(context, distance);
    }
}
