/*
 * Handles uncaught exceptions: each throwable is logged through CrashLogger, then passed to the
 * default handler captured at construction, unless the filter in uncaughtException drops it.
 * Construction also saves a random long as text under "anr_uuid" in the "Global" preferences when
 * none is stored yet.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class AnrUuidHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context appContext;
    private long mainThreadId;

    public AnrUuidHandler(Context context) {
        this.appContext = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Whichever thread constructs the handler counts as the main thread for the filter in
        // uncaughtException.
        this.mainThreadId = Thread.currentThread().getId();
        // getAnrUuid falls back to "" when the key is absent, so a value is generated only until
        // one has been saved.
        if (getAnrUuid(context).equals("")) { //first time
            setAnrUuid(context, "" + new Random().nextLong());
        }
    }

    public static SharedPreferences getGlobalPrefs(Context context) {
        return StepUtils.migratePrefsContext(context, "Global")
                .getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    public static String getAnrUuid(Context context) {
        return getGlobalPrefs(context).getString("anr_uuid", "");
    }

    public static void setAnrUuid(Context context, String uuid) {
        getGlobalPrefs(context).edit().putString("anr_uuid", uuid).apply();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashLogger.getInstance().logException(this.appContext, throwable, true);
        // A throwable is dropped only when it comes from a thread other than the main one, its top
        // stack frame mentions com.google.android.gms, and its message contains "Results have
        // already been set".
        if (throwable != null && (thread.getId() != this.mainThreadId &&
                throwable.getStackTrace() != null && throwable.getStackTrace().length > 0
                && throwable.getStackTrace()[0].toString().contains("com.google.android.gms")
                && throwable.getMessage() != null
                && throwable.getMessage().contains("Results have already been set"))) {
            // not passed on to the default handler
        } else {
            this.defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
