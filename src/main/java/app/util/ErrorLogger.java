/*
 * Sends analytics events, page views and exception reports through static entry points that share
 * one lazily created instance. Each tracking call first checks readiness and consent. Sampled
 * calls then compare a cached random draw for their rate against that rate's threshold. Callers
 * report page and session starts and ends through updateCounters. When both counts reach zero a
 * pause time is stored, and the next call after more than five seconds discards the cached draws
 * so the next session samples afresh.
 */
package app.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import analytics2.Analytics;
import app.core.AppConfig;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ErrorLogger {

    private static ErrorLogger instance;

    /**
     * Open pages and open sessions as reported by updateCounters, clamped so they never go below
     * zero.
     */
    private static int pageCount;

    private static int sessionCount;

    /**
     * Elapsed-realtime moment when both counters last reached zero; zero means no pause is
     * pending.
     */
    private static long pausedTimestamp;

    /**
     * Holds one random draw per SampleRate, filled all at once and kept until a long pause clears
     * it, so sampling decisions stay fixed within a session.
     */
    private static Map<SampleRate, Float> sampleCache = new HashMap<>();

    ErrorLogger() {
        // private construnct
    }

    private static ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger();
        }

        // A pending pause is consumed on the first call after it, whether or not it lasted long
        // enough: a 3 s pause keeps the cached draws, a 6 s pause clears them.
        if (pausedTimestamp > 0) {
            if (SystemClock.elapsedRealtime() > pausedTimestamp + 5000) {
                sampleCache.clear();
            }
            pausedTimestamp = 0;
        }

        return instance;
    }

    private boolean shouldSample(SampleRate sampleRate) {
        Float rate = sampleCache.get(sampleRate);
        if (rate == null) {
            // On a cache miss every rate gets a fresh draw from one time-seeded generator, so all
            // entries are replaced together, not just the one requested.
            Random random = new Random(System.currentTimeMillis());
            for (SampleRate s : SampleRate.values()) {
                rate = random.nextFloat();
                sampleCache.put(s, rate);
            }
            rate = sampleCache.get(sampleRate);
        }

        // Draws are uniform in [0, 1), so each rate passes about as often as its name says.
        // SAMPLE_10 passes when its draw is above 0.9, roughly one session in ten. A draw of 0.93
        // would pass SAMPLE_10's threshold but not SAMPLE_5's.
        switch (sampleRate) {
            case SAMPLE_P1:
                return rate > 0.999f;
            case SAMPLE_1:
                return rate > 0.99f;
            case SAMPLE_5:
                return rate > 0.95f;
            case SAMPLE_10:
                return rate > 0.9f;
            case SAMPLE_20:
                return rate > 0.8f;
            default:
                return true;
        }
    }

    /**
     * Reading PreferenceStore is used only as a readiness probe: if it throws, tracking is off.
     * Tracking is also off when consent is non-personalized.
     */
    private boolean isEnabled(Context context) {
        try {
            prefs.PreferenceStore.getString(context, "", null);
        } catch (Exception e) {
            return false;
        }
        return !AppConfig.isConsentNonPersonalized(context);
    }

    public static void trackEvent(Context context, String category, String action) {
        trackEventSample1(context, category, action, null, null);
    }

    public static void trackEventSimple(Context context, String category, String action) {
        // With an empty label the sent message is the bare action.
        Long value = null;
        String label = "";
        ErrorLogger.trackInternal(context, category, action, label, value, SampleRate.SAMPLE_DEFAULT);
    }

    public static void trackEventWithLabel(Context context, String category, String action, String label) {
        Long value = null;
        ErrorLogger.trackInternal(context, category, action, label, value, SampleRate.SAMPLE_DEFAULT);
    }

    public static void trackEventWithValue(Context context, String category, String action, String label, Long value) {
        ErrorLogger.trackInternal(context, category, action, label, value, SampleRate.SAMPLE_DEFAULT);
    }

    /**
     * @param sampleRate 统计频率，默认SAMPLE_DEFAULT=100%
     */
    private static void trackInternal(Context context, String category, String action, String label, Long value, SampleRate sampleRate) {

        ErrorLogger logger = getInstance();
        if (logger == null || !logger.isEnabled(context)) {
            return;
        }

        try {
            if (logger.shouldSample(sampleRate)) {
                // Categories starting with daily_ go out as data events instead of select-content
                // events. Any percent sign from a sampling suffix becomes P, so trackEventSample1
                // with daily_open sends daily_open1P.
                if (category != null && category.startsWith("daily_")) {
                    category = category.replace("%", "P");
                    String msg = action;
                    if (!TextUtils.isEmpty(label)) {
                        msg += ", " + label;
                    }
                    // The raw action, label and value go in as values under the single data key;
                    // the comma-joined msg only reaches the breadcrumb below.
                    trackDataArray(context, category, new String[]{"data"}, new Object[]{action, label, value});
                    action = msg;
                } else {
                    // Other categories send action and label joined by a hyphen, as in
                    // login-google; a null or empty label leaves the action unchanged.
                    String msg = action;
                    if (label != null && label.length() > 0) {
                        msg += "-" + label;
                    }
                    Analytics.logSelectContent(context, category, msg);
                    action = msg;
                }
            }
            // This breadcrumb is written on every enabled call, sampled or not. When the sample
            // fails, action is still the raw action.
            CrashLogger.getInstance().logError("GA", String.format(Locale.ENGLISH, "%s, %s", category, action));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    public static void trackEventSample1(Context context, String category, String action, String label, Long value) {
        // The suffix gives sampled events their own category name, so signup is reported as
        // signup1%.
        trackInternal(context, category + "1%", action, label, value, SampleRate.SAMPLE_1);
    }

    public static void trackEventSample10(Context context, String category, String action, String label, Long value) {
        trackInternal(context, category + "10%", action, label, value, SampleRate.SAMPLE_10);
    }

    public static void reportException(Context context, String excecptionName, Throwable throwable, boolean isFatal) {
        // The stack trace is printed even when tracking is off; the report itself carries only the
        // name and the message.
        throwable.printStackTrace();
        ErrorLogger logger = getInstance();
        if (logger == null || !logger.isEnabled(context)) {
            return;
        }
        try {
            Analytics.logSelectContent(context, "Exception统计", excecptionName + ":" + throwable.getMessage());
        } catch (Exception fe) {
            fe.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void reportCrash(Throwable throwable) {
        throwable.printStackTrace();
        // Unlike the other senders, this one skips isEnabled, so Crashlytics gets the exception
        // whatever the consent setting.
        ErrorLogger logger = getInstance();
        if (logger == null) {
            return;
        }
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Exception fe) {
            fe.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据记录式统计
     */
    public static void trackData(Context context, String category) {
        String[] args = new String[]{"data"};
        // A fixed placeholder value records only that the category happened; a null or empty
        // category is dropped in trackDataArray.
        Object[] values = new String[]{"none"};
        trackDataArray(context, category, args, values);
    }

    public static void trackDataArray(Context context, String category, String[] args, Object[] values) {
        ErrorLogger logger = getInstance();
        if (logger == null || !logger.isEnabled(context)) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(category)) {
                Analytics.logEvent(context, category, args, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private static void trackPage(Context context, String pageName, SampleRate sampleRate) {
        ErrorLogger logger = getInstance();
        if (logger == null || !logger.isEnabled(context)) {
            return;
        }
        try {
            // Page views use the same cached draws as events, so a session sampled in for
            // SAMPLE_10 records both its 10% events and its 10% pages.
            if (logger.shouldSample(sampleRate)) {
                Analytics.logSelectContent(context, "页面统计", pageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void trackPageSample1(Context context, String pageName) {
        trackPage(context, pageName + "1%", SampleRate.SAMPLE_1);
    }

    public static void trackPageSample10(Context context, String pageName) {
        trackPage(context, pageName + "10%", SampleRate.SAMPLE_10);
    }

    /**
     * For example, a page count raised to 1 and then lowered to 0 while no session is open stores
     * the current elapsed time as the pause start. An extra decrement while already at zero stores
     * the time again, moving the pause start later.
     */
    public static void updateCounters(boolean isPage, boolean isIncrement) {
        if (isIncrement) {
            if (!isPage) {
                sessionCount++;
            } else {
                pageCount++;
            }
        } else {
            if (!isPage) {
                sessionCount--;
            } else {
                pageCount--;
            }
        }
        if (pageCount < 0) {
            pageCount = 0;
        }
        if (sessionCount < 0) {
            sessionCount = 0;
        }

        if (pageCount == 0 && sessionCount == 0) {
            pausedTimestamp = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The methods from here down are aliases of the senders above; logOpen passes an empty label.
     */
    public static void logEvent(Context context, String category, String action, String label, Long value) {
        trackEventWithValue(context, category, action, label, value);
    }

    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        trackEventWithValue(context, category, action, label, value);
    }

    public static void logEvent(Context context, String category, String action, String label) {
        trackEventWithLabel(context, category, action, label);
    }

    public static void sendPageEvent(Context context, String category, String action, String label) {
        trackEventWithLabel(context, category, action, label);
    }

    public static void logOpen(Context context, String category, String action) {
        trackEventWithLabel(context, category, action, "");
    }

    public static void markUser(Context context, String category) {
        trackData(context, category);
    }

    public static void error(Context context, String excecptionName, Throwable throwable, boolean isFatal) {
        reportException(context, excecptionName, throwable, isFatal);
    }

    public static void setSyncState(boolean isPage, boolean isIncrement) {
        updateCounters(isPage, isIncrement);
    }

    /**
     * Each constant is a key into sampleCache and picks a threshold in shouldSample;
     * SAMPLE_DEFAULT has no threshold and always passes.
     */
    enum SampleRate {
        SAMPLE_20,
        SAMPLE_10,
        SAMPLE_5,
        SAMPLE_1,
        SAMPLE_P1,
        SAMPLE_DEFAULT,
    }
}
