package app.model;

import android.os.SystemClock;

/**
 * A counter that reaches its target once 60 s have elapsed. Before that it stays at 0, unless it
 * was already at the target.
 */
public class TimedCounter extends PaceTimer
{
    public TimedCounter() {
        super(1);
    }

    @Override
    protected int computeIndex() {
        return 16384;
    }

    /**
     * Takes the current time as input. After the target is reached, nextDue is set 60 s past the
     * point of completion.
     */
    @Override
    public int update(final long eapsed) {
        this.now = eapsed;
        final long elapsed = this.getElapsed();
        if (this.count < this.target && elapsed >= 60000L) {
            this.count = this.target;
            this.nextDue = this.elapsed + this.startTime + 60000L;
        }
        else if (this.count != this.target) {
            this.count = 0;
        }
        return this.count;
    }

    public TimedCounter copy() {
        final TimedCounter copied = new TimedCounter();
        copied.copyFrom(this);
        copied.frozen = true;
        return copied;
    }

    public int getPeriodSeconds() {
        return 60;
    }

    /**
     * Moves the count by one using the current elapsed realtime. The count stays between 0 and the
     * target.
     */
    public int adjust(final boolean adjustAdd)
    {
        final long now = SystemClock.elapsedRealtime();
        this.now = now;
        if (adjustAdd)
        {
            if (this.count < this.target)
            {
                ++this.count;
                this.elapsed = now - this.startTime;
                if (this.count == this.target)
                {
                    this.nextDue = this.elapsed + this.startTime + 60000L;
                }
            }
        }
        else if (this.count > 0)
        {
            --this.count;
            this.elapsed = now - this.startTime;
        }
        return this.count;
    }
}
