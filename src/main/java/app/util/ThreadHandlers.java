package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class ThreadHandlers {

    /**
     * One shared background thread started when the class loads; every postToWorker task runs on
     * it one at a time in order.
     */
    private static final HandlerThread thread = new HandlerThread("HandlerThread");
    static
    {
        thread.start();
    }
    private static final Handler workerHandler = new Handler(thread.getLooper());
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Posts the Runnable to the background handler thread. */
    public static void postToWorker(Runnable runnable)
    {
        workerHandler.post(runnable);
    }

    /** Executes the Runnable on a Handler with the main UI thread. */
    public static void postToMain(Runnable runnable)
    {
        mainHandler.post(runnable);
    }
}
