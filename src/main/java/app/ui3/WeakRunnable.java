package app.ui3;

import java.lang.ref.WeakReference;

/**
 * A Runnable that holds its target weakly: once the target is gone, running it does nothing.
 */
public abstract class WeakRunnable<T> implements Runnable {
    private WeakReference<T> targetRef;

    public void setTarget(T target) {
        targetRef = new WeakReference<>(target);
    }

    @Override
    public void run() {
        T target = targetRef != null ? targetRef.get() : null;
        if (target != null) {
            update(target);
        }
    }

    public abstract void update(T target);
}
