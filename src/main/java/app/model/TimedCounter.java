/*
 * Counter over PaceTimer with a fixed 60-second period. update moves index straight to lastIndex
 * once 60000 ms have elapsed and otherwise resets it to 0 unless it is already at lastIndex, while
 * adjust steps it up or down by one within 0..lastIndex.
 */
package app.model;

import android.os.SystemClock;

public class TimedCounter extends PaceTimer
{
    public TimedCounter() {
        super(1);
    }

    @Override
    protected int computeIndex() {
        return 16384;
    }

    @Override
    public int update(final long eapsed) {
        this.now = eapsed;
        final long elapsed = this.getElapsed();
        if (this.index < this.lastIndex && elapsed >= 60000L) {
            this.index = this.lastIndex;
            // Same pinnedTime formula that adjust uses on reaching lastIndex: pausedTotal plus
            // offset plus one 60000 ms period.
            this.pinnedTime = this.pausedTotal + this.offset + 60000L;
        }
        else if (this.index != this.lastIndex) {
            this.index = 0;
        }
        return this.index;
    }

    public TimedCounter copy() {
        final TimedCounter copied = new TimedCounter();
        copied.copyFrom(this);
        copied.advanced = true;
        return copied;
    }

    public int getPeriodSeconds() {
        return 60;
    }

    public int adjust(final boolean adjustAdd)
    {
        final long now = SystemClock.elapsedRealtime();
        this.now = now;
        if (adjustAdd)
        {
            // With lastIndex 2 and index 0, two adding calls give 1 and then 2, the second also
            // setting pinnedTime; further calls leave it at 2.
            if (this.index < this.lastIndex)
            {
                ++this.index;
                this.pausedTotal = now - this.offset;
                if (this.index == this.lastIndex)
                {
                    this.pinnedTime = this.pausedTotal + this.offset + 60000L;
                }
            }
        }
        else if (this.index > 0)
        {
            --this.index;
            this.pausedTotal = now - this.offset;
        }
        return this.index;
    }
}
