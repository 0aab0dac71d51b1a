package timer;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.Unit;

/**
 * Timer that fires at a configured rate.
 *
 * <p>Supports limits by duration and/or count. Elapsed time is accumulated
 * between ticks.</p>
 */
public final class IntervalTimer extends Ticker {

    public static final Companion Companion = new Companion(null);

    /** Duration value that keeps the timer from ever completing. */
    public static final long NO_LIMIT = -2L;

    /** Companion object of {@link IntervalTimer}. */
    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Seconds between ticks.
     */
    private float interval;

    private int maxCount;

    /**
     * Time accumulated since last tick.
     */
    private float accumulator;

    /**
     * Maximum duration in milliseconds; {@code 0} can be used for count-only.
     */
    private long durationMillis;

    /**
     * Elapsed time in milliseconds since start.
     */
    private float elapsedMillis;

    /**
     * Number of ticks fired.
     */
    private int count;

    /**
     * Default constructor; configure via {@link #configure}.
     */
    public IntervalTimer() {
        super();
        // Starts as -1 so isCountReached treats the timer as uncapped until configure sets a
        // positive count.
        maxCount = -1;
    }

    /**
     * Calls {@link #configure}, substituting defaults for the parameters
     * flagged in {@code mask}.
     *
     * @return this timer for chaining
     */
    public static /* synthetic */ IntervalTimer configure$default(
        final IntervalTimer receiver,
        final int intervalPerSecond,
        final long durationMillis,
        final int maxCount,
        final int mask,
        final Object unused
    ) {
        // Bit 2 defaults the duration to 0 and bit 4 defaults the count to -1; the interval is
        // always taken as given.
        return receiver.configure(
            intervalPerSecond,
            (mask & 2) != 0 ? 0L : durationMillis,
            (mask & 4) != 0 ? -1 : maxCount
        );
    }

    private void fireTick() {
        // Once maxCount ticks have fired, further ticks are swallowed and the callback no longer
        // runs.
        if (isCountReached()) {
            return;
        }

        count += 1;
        final Function0<Unit> callback = getCallback();
        if (callback != null) {
            callback.invoke();
        }
    }

    private boolean isDurationElapsed() {
        // Both 0 and NO_LIMIT mean no duration cap, so only a positive limit can stop ticks.
        return durationMillis != 0L &&
            durationMillis != NO_LIMIT &&
            elapsedMillis >= durationMillis;
    }

    private boolean isCountReached() {
        // A maxCount below 1 disables the count cap.
        return 1 <= maxCount && count >= maxCount;
    }

    @Override
    public void advance(final float deltaMs) {
        accumulator += deltaMs;

        if (accumulator >= interval) {
            // After the duration has passed, the accumulator keeps growing but no ticks fire.
            if (!isDurationElapsed()) {
                // Several ticks can fire in one call, e.g. interval 0.1 and accumulator 0.35 gives
                // 3 ticks and leaves 0.05.
                final int pendingTicks = (int) (accumulator / interval);
                for (int i = 1; i <= pendingTicks; i += 1) {
                    fireTick();
                }
                accumulator %= interval;
            }
        }

        // The delta is added to the accumulator as is but multiplied by 1000 here, so the
        // accumulator is in the unit of deltaMs while this counter is that value times 1000.
        elapsedMillis += deltaMs * 1000f;
    }

    @Override
    public boolean isDone() {
        if (durationMillis > 0) {
            return elapsedMillis >= durationMillis;
        }

        // With a duration of 0 this depends on the count alone; a maxCount below 1 sets no cap,
        // so such a timer never completes.
        return durationMillis != NO_LIMIT && isCountReached();
    }

    /**
     * Configures ticks per second, duration limit and optional max count.
     *
     * <p>Use {@link #NO_LIMIT} as the duration to keep the timer from
     * ever completing.</p>
     *
     * @param durationMillis time limit
     * @param maxCount count limit
     * @param intervalPerSecond ticks per second
     * @return this timer
     */
    public IntervalTimer configure(
        final int intervalPerSecond,
        final long durationMillis,
        final int maxCount
    ) {
        this.maxCount = maxCount;
        this.durationMillis = durationMillis;
        // With 20 ticks per second the interval is 0.05; a value of 0 gives an infinite interval,
        // so the timer never ticks.
        this.interval = 1f / intervalPerSecond;
        return this;
    }
}
