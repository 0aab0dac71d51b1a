package state;

import android.content.Context;

import app.download.ConfigUpdater;
import app.download.ExplorePrefs;
import callback.DailyDownloadCallback;
import config.FeatureFlags;
import model.CourseConfig;

/**
 * Shared state of the workout and explore modules: the application context, the storage bucket
 * name and the host's callback, which decides whether a feature is allowed and receives log events.
 */
public class AppState {
    private static boolean loggingEnabled = false;
    private static Context context;
    private static String storageBucket;
    private static Callback callback;
    private static boolean encryptionEnabled = false;
    private static CourseConfig courseConfig;

    public interface Callback {
        boolean allow();

        void log(String what, String label);
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void init(Context appContext, String bucket, Callback hostCallback) {
        context = appContext;
        storageBucket = bucket;
        callback = hostCallback;
    }

    /**
     * Hands an event to the host's callback when logging is on.
     */
    public static void log(String what, String label) {
        if (loggingEnabled && callback != null) {
            callback.log(what, label);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getStorageBucket() {
        return storageBucket;
    }

    /** The host's callback, which receives tracked events; null before init. */
    public static Callback getTracker() {
        return callback;
    }

    public static boolean isDebug() {
        return FeatureFlags.debugMode;
    }

    /** The downloaded and bundled explore files are plain json here, not encrypted. */
    public static boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    /** The daily course package in use; null until ConfigUpdater.reload found one. */
    public static CourseConfig getCourseConfig() {
        return courseConfig;
    }

    public static void setCourseConfig(CourseConfig config) {
        courseConfig = config;
    }

    /**
     * Looks for a newer daily course package than the bundled one and downloads it; then the
     * callback hears whether the package now in place could be read.
     */
    public static void downloadDaily(final Context context, final DailyDownloadCallback callback) {
        int assetsVer = ConfigUpdater.getVersion(ExplorePrefs.getValue(context, "explore_defaultassets_config", ""));
        ConfigUpdater.checkUpdate(context, assetsVer, "daily", new ConfigUpdater.UpdateListener() {
            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }

            @Override
            public void onFinished(boolean hasNewVer) {
                ConfigUpdater.reload(context);
                callback.onSuccess(courseConfig != null && courseConfig.isValid());
            }
        });
    }
}
