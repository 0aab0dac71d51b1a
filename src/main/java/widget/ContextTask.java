package widget;

import android.content.Context;

/**
 * A Runnable that keeps only the application context of the one it is given and hands it to
 * run(Context), so a delayed task does not hold an activity.
 */
public abstract class ContextTask implements Runnable {
    private final Context context;

    public ContextTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final void run() {
        run(context);
    }

    public abstract void run(Context context);
}
