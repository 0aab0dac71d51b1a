package state;

import android.content.Context;

import config.FeatureFlags;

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
}
