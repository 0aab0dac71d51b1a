/*
 * Counts activities between their start and stop callbacks, so isForeground is true while at least
 * one is started. It also keeps a weak reference to the activity that was resumed last.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities: how many are started and which one is in front.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private int startedCount = 0;
    /**
     * Weak, so a destroyed activity can still be collected, and get() then returns null.
     */
    private WeakReference<Activity> resumed = new WeakReference<>(null);

    public boolean isForeground() {
        return startedCount > 0;
    }

    public Activity getResumedActivity() {
        return resumed.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the stored activity clears it, so a newer activity that has already resumed stays.
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
