/*
 * Wraps Crashlytics behind a lazily created singleton and decides what gets reported using
 * settings read from AppConfig. installCrashHandler does its setup on a background thread: it
 * reads the rank, enables Crashlytics collection, logs a UUID from AnrUuidHandler, and then
 * installs a CrashHandler as the default uncaught-exception handler. logBreadcrumb and
 * recordException send data only when the content is non-empty, non-personalized consent is off,
 * the matching flag is on, and the cached rank is zero or more. Each flag is read once and then
 * kept in a field for the life of the instance.
 */
package app.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

import app.core.AppConfig;

public class CrashReporter {
    public static CrashReporter instance;
    //-2 表示尚未读取
    private int cachedRank = -2;

    /**
     * Tri-state cache filled by isOptedIn: -1 means unread, 1 enabled, 0 disabled.
     */
    private int optInCached = -1;

    /**
     * Same tri-state cache, filled by isDebugEnabled.
     */
    private int crashLogCached = -1;

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * The AppConfig value is read once and returned on later calls even if the setting changes.
     * The exception is a returned -2, which leaves the field marked as unread.
     */
    public int getCachedRank(Context context) {
        if (cachedRank == -2) {
            cachedRank = AppConfig.getUseC(context);
        }
        return cachedRank;
    }

    public void installCrashHandler(final Context context) {
        // Captured on the calling thread before the worker starts, because inside run()
        // currentThread would be the worker.
        final long mainThreadId = Thread.currentThread().getId();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Fills the rank cache off the calling thread, so later isRankReady checks
                        // can skip AppConfig.
                        getCachedRank(context);
                        Context storageContext = MyFileProvider.getStorageContext(context.getApplicationContext());
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                        FirebaseCrashlytics.getInstance().log(AnrUuidHandler.getAnrUuid(storageContext));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Placed in finally so the handler is installed even when the Crashlytics
                        // setup throws.
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, mainThreadId));
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public boolean isDebugEnabled(Context context) {
        if (crashLogCached == -1) {
            crashLogCached = AppConfig.isCrashLogEnabled(context) ? 1 : 0;
        }
        return crashLogCached == 1;
    }

    public boolean isOptedIn(Context context) {
        if (optInCached == -1) {
            optInCached = AppConfig.isNonCrashEnabled(context) ? 1 : 0;
        }
        return optInCached == 1;
    }

    public boolean isRankReady(Context context) {
        // Ready means zero or more; the unread marker -2 and any other negative value count as not
        // ready.
        return getCachedRank(context) >= 0;
    }

    public void logBreadcrumb(Context context, String crashTag) {
        try {
            // Null or empty tags are dropped before any setting is read.
            if (crashTag == null || crashTag.equals("")) {
                return;
            }
            if (AppConfig.isConsentNonPersonalized(context)) {
                return;
            }
            if (!isDebugEnabled(context)) {
                return;
            }
            if (!isRankReady(context)) {
                return;
            }
            FirebaseCrashlytics.getInstance().log(crashTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordException(Context context, Throwable e) {
        if(e!=null) {
            // Every non-null throwable is printed locally, even when the checks below keep it from
            // Crashlytics.
            e.printStackTrace();
        }
        if (e == null) {
            return;
        }
        if (AppConfig.isConsentNonPersonalized(context)) {
            return;
        }
        if (!isOptedIn(context)) {
            return;
        }
        if (!isRankReady(context)) {
            return;
        }
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
