/*
 * Abstract base for a timer that steps through phase indexes from 0 to lastIndex. Elapsed time is
 * getNow minus offset minus pausedTotal, and subclasses map that time to an index in update.
 * getNow takes the first nonzero of pinnedTime, runStart and now, so a pinned time freezes the
 * clock. startClock and pauseClock read SystemClock.elapsedRealtime, and pauseClock ends by
 * calling update.
 */
package app.model;

import android.os.SystemClock;

public abstract class PaceTimer {
    public final int lastIndex;
    protected int index=0;
    protected long delay = 0;
    protected long runStart = 0;
    protected long now = 0;
    protected long pausedTotal = 0;
    protected long offset = 0;
    protected long pinnedTime = 0;
    protected boolean advanced = false;



    protected PaceTimer(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void copyFrom(PaceTimer other) {
        this.delay = other.delay;
        this.index = other.index;
        this.offset = other.offset;
        this.pausedTotal = other.pausedTotal;
        this.runStart = other.runStart;
        this.pinnedTime = other.pinnedTime;
        this.now = other.now;
        this.advanced = false;
    }

    public boolean isFinished() {
        return this.index == this.lastIndex;
    }

    /**
     * The index is clamped below lastIndex so a started timer is not finished, and offset is
     * back-dated: elapsedSeconds 90 at 100000 ms gives offset 10000.
     */
    public void start(int fromIndex, long elapsedSeconds, long currentTimeMillis) {
        this.index = fromIndex >= this.lastIndex ? this.lastIndex - 1 : fromIndex;
        this.offset = currentTimeMillis - elapsedSeconds * 1000;
        this.pausedTotal = 0;
        this.runStart = currentTimeMillis;
    }

    public abstract int update(long time);

    /**
     * Truncates toward zero, so 1999 ms gives 1.
     */
    public int getElapsedSeconds() {
        return (int)(0.001f * (float)this.getElapsed());
    }

    public long getElapsed() {
        return this.index == this.lastIndex ? 0L : this.getNow() - this.offset - this.pausedTotal;
    }

    public int getCurrentIndex() {
        // A copy marked advanced reports one index behind its stored index.
        return this.advanced ? this.index - 1 : this.index;
    }

    protected abstract int computeIndex();

    public int getState() {
        // The subclass value is merged into the current index with bitwise OR.
        return this.getCurrentIndex() | this.computeIndex();
    }

    protected long getNow() {
        long value = this.pinnedTime;
        if (value == 0) {
            value = this.runStart;
            if (value == 0) {
                value = this.now;
            }
        }
        return value;
    }

    public boolean isRunning() {
        return this.runStart != 0;
    }

    public boolean hasPending() {
        return this.pinnedTime != 0;
    }

    /**
     * Paused means a positive delay together with a nonzero offset.
     */
    public boolean isPaused() {
        return this.delay > 0 && this.offset != 0;
    }

    public int startClock() {
        if (this.runStart == 0) {
            this.runStart = SystemClock.elapsedRealtime();
        }
        return this.index;
    }

    /**
     * Adds the time since runStart to pausedTotal, zeroes runStart and lets the subclass recompute
     * the index at that instant; a timer that is not running is left as it is.
     */
    public int pauseClock() {
        if (this.runStart > 0) {
            long now = SystemClock.elapsedRealtime();
            long pauseDuration = now - this.runStart;
            this.pausedTotal += pauseDuration;
            this.runStart = 0;
            this.update(now);
        }
        return this.index;
    }

    public void setDelay(long milliseconds) {
        this.delay = milliseconds;
    }

    /**
     * delay, now and advanced are kept, while everything else returns to the start.
     */
    public void reset(long offset) {
        this.index = 0;
        this.offset = offset;
        this.pausedTotal = 0;
        this.runStart = 0;
        this.pinnedTime = 0;
        this.runStart = 0;
    }
}
