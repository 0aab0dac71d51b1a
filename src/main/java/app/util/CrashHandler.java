/*
 * Acts as an uncaught-exception handler: it swallows two known crash signatures raised off the
 * main thread and passes every other exception to the default handler that was registered when it
 * was built.
 */
package app.util;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;
    private long mainThreadId;

    public CrashHandler(Context context, long mainThreadId) {
        this.context = context;
        // Captured at construction, before this instance is installed, so forwarding reaches the
        // handler that was registered earlier.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.mainThreadId = mainThreadId;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        boolean handled = false;
        if (throwable != null) {
            // Only exceptions from non-main threads that carry a stack trace are examined, and
            // only the top frame is matched.
            if (thread.getId() != mainThreadId &&
                    throwable.getStackTrace() != null && throwable.getStackTrace().length > 0) {
                String stakTrace = throwable.getStackTrace()[0].toString();
                // if debug crash test, ignore;
                if (stakTrace.contains(DebugDialogs.class.getName()) && throwable instanceof RuntimeException
                        && "Test Crash不崩溃".equals(throwable.getMessage())) {
                    // Matches the debug dialog's own test crash: the top frame is in DebugDialogs,
                    // it is a RuntimeException, and its message equals the fixed test string
                    // exactly.
                    handled = true;
                }
                if (stakTrace.contains("com.google.android.gms") && throwable.getMessage() != null
                        && throwable.getMessage().contains("Results have already been set")) {
                    // A Play services exception reporting results already set is logged as handled
                    // instead of crashing.
                    handled = true;
                    CrashLogger.getInstance().logException(context, throwable, true);
                }
            }
        }

        if (handled) {
            return;
        }
        defaultHandler.uncaughtException(thread, throwable);
    }
}
