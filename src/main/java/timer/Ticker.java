package timer;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * Base ticker abstraction. A ticker advances by elapsed time and
 * decides whether it is complete.
 */
public abstract class Ticker {

    /**
     * Stays null until setCallback is called; subclasses read it through getCallback and skip the
     * invoke when it is null.
     */
    private Function0<Unit> callback;

    /**
     * Advances the ticker by one time-slice.
     *
     * @param deltaMs elapsed time
     */
    public abstract void advance(float deltaMs);

    /**
     * Returns a callback invoked when the ticker fires.
     *
     * @return callback or {@code null}
     */
    public final Function0<Unit> getCallback() {
        return callback;
    }

    /**
     * Returns whether the ticker has completed.
     *
     * @return {@code true} if completed
     */
    public abstract boolean isDone();

    /**
     * Sets the callback invoked when the ticker produces an event.
     *
     * @param callback callback, may be {@code null}
     */
    public final void setCallback(final Function0<Unit> callback) {
        // A later call replaces the earlier callback, and passing null turns events off.
        this.callback = callback;
    }
}
