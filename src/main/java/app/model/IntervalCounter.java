/*
 * Tracks a single 4-second stage on top of PaceTimer: the index starts at 0 and update moves it to
 * 1 once 4000 ms have elapsed, then holds it there.
 */
package app.model;

public class IntervalCounter extends PaceTimer {
    public IntervalCounter() {
        super(1);
    }

    @Override
    protected int computeIndex() {
        return 8192;
    }

    @Override
    public int update(long now) {
        this.now = now;
        long dura = getElapsed();
        if (index == 0 && dura >= 4000) {
            this.index = 1;
            this.pinnedTime = offset + pausedTotal + 4000;
        } else if (index != 1) {
            this.index = 0;
        }
        return this.index;
    }

    public IntervalCounter copy() {
        IntervalCounter counter = new IntervalCounter();
        counter.copyFrom(this);
        counter.advanced = true;
        return counter;
    }

    public long remainingMillis() {
        return index != lastIndex ? 4000 - getElapsed() : 0;
    }

    public void snapToSecond() {
        if (isRunning()) {
            // time remainder
            int delta = (int)(1000 - getElapsed() % 1000);
            pausedTotal -= delta;
            pauseClock();
        }
    }
}
