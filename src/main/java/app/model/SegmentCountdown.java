/*
 * Counts down a list of cue segments on top of PaceTimer's clock. setSegments turns the segments
 * into a boundary table of millisecond offsets, with a 15-second lead-in before the first segment
 * and two slots per segment. update locates the slot holding the elapsed time and refreshes the
 * segment name, cue item, per-second tick and displayed countdown. advance and advanceBy skip
 * forward or back by shifting pausedTotal, so elapsed time moves without touching the clock, and
 * setSkipped jumps straight to the end.
 */
package app.model;

import android.os.SystemClock;

import app.chart.RandomHelper;

import java.util.ArrayList;
import java.util.List;

public class SegmentCountdown extends PaceTimer {
    /**
     * Slot i covers boundaries[i] up to boundaries[i + 1]; slot / 2 selects the segment.
     */
    protected int[] boundaries;
    protected List<CueSegment> segments;
    protected long totalDuration;
    protected float displayFraction;
    protected int remainingSeconds;
    protected int tickRemaining;
    protected long segmentElapsed;
    /**
     * Total shift applied by advanceBy, subtracted back out in getElapsedSincePause.
     */
    protected long baseOffset;
    protected String currentName;
    protected String currentItem;

    public SegmentCountdown(List<CueSegment> segments) {
        // Twice the segment count, matching the two slots per segment that setSegments lays out.
        this(segments, segments.size() * 2);
    }

    public SegmentCountdown(List<CueSegment> segments, int size) {
        super(size);
        boundaries = null;
        totalDuration = 0;
        displayFraction = 0f;
        remainingSeconds = 0;
        tickRemaining = 0;
        segmentElapsed = 0;
        baseOffset = 0;
        currentName = "";
        currentItem = "";

        setSegments(segments);
    }

    public void copyStateFrom(SegmentCountdown other) {
        this.copyFrom(other);
        this.displayFraction = other.displayFraction;
        this.remainingSeconds = other.remainingSeconds;
        this.tickRemaining = other.tickRemaining;
        this.currentName = other.currentName;
        this.currentItem = other.currentItem;
        this.segmentElapsed = other.segmentElapsed;
    }

    public SegmentCountdown copy() {
        // The copy rebuilds its own boundaries from the same segment list, which both instances
        // then share, before taking over the timing and display state.
        SegmentCountdown copy = new SegmentCountdown(this.segments);
        copy.copyStateFrom(this);
        copy.advanced = true;
        return copy;
    }

    @Override
    protected int computeIndex() {
        return 32768;
    }

    // Override in subclasses
    protected void onSegmentTick(long elapsedSec) {
    }

    public String getCurrentLabel() {
        // index / 2 past the end of the list (the finished slot) falls through to the empty
        // string.
        if (segments != null && segments.size() > index / 2) {
            CueSegment segment = segments.get(index / 2);
            if (segment.labels != null) {
                int count = segment.labels.size();
                if (count > 0) {
                    // A fresh random pick on each call, so repeated calls can return different
                    // labels.
                    int randomIndex = RandomHelper.getInstance().nextInt(count);
                    return segment.labels.get(randomIndex);
                }
            }
        }
        return "";
    }

    public void advance(boolean forward) {
        if (boundaries == null) {
            return;
        }
        // Brings index and elapsed up to date before the target is chosen.
        update(SystemClock.elapsedRealtime());
        long elapsed = getElapsed();
        int step;
        if (forward) {
            // From an even slot a forward step goes to the start of the next odd slot; from an odd
            // slot it goes two ahead, to the following segment's slot pair.
            int mod = index % 2;
            boolean skipAhead = mod == 0;
            int increment = skipAhead ? 1 : 2;
            step = increment;
        } else {
            step = -2;
        }

        // With boundaries 0, 15000, 45000, 45000, 65000: at 20000 ms (slot 1) forward targets slot
        // 2 and moves 25000 ms to 45000; back from slot 3 targets 0, clamped to 1, landing at
        // 15000.
        int targetIndex = (index / 2) * 2 + step;
        long remaining;

        if (targetIndex < boundaries.length) {
            // The target index is clamped to at least 1
            int safeIndex = Math.max(targetIndex, 1);
            remaining = boundaries[safeIndex] - elapsed;
        } else {
            // Time from elapsed to the last boundary, never negative
            long lastTime = boundaries[boundaries.length - 1] - elapsed;
            // Past the table the move goes to the final boundary; when already beyond it, the move
            // is 0.
            remaining = lastTime >= 0 ? lastTime : 0;
        }

        advanceBy(remaining);
    }

    public void advanceBy(long delta) {
        long elapsed = getElapsed();
        long remaining = getRemaining();
        // Never moves elapsed below zero.
        if (elapsed + delta < 0) {
            delta = -elapsed;
        }
        // When delta exceeds the time left, the shift is limited to the remaining time, so elapsed
        // stops at totalDuration.
        if (remaining - delta >= 0) {
            remaining = delta;
        }
        // Subclasses are passed the applied shift in the same unit as getElapsed.
        onSegmentTick(remaining);
        // getElapsed subtracts pausedTotal, so lowering it by the shift raises elapsed by the same
        // amount.
        pausedTotal -= remaining;
        baseOffset += remaining;
        update(SystemClock.elapsedRealtime());
    }

    public void setSegments(List<CueSegment> segments) {
        this.segments = segments;
        // Relies on lastIndex (the slot count from PaceTimer) matching twice the number of segments.
        boundaries = new int[lastIndex + 1];
        boundaries[0] = 0;
        int accumulated = 0;
        int i = 0;

        while (i < lastIndex) {
            int segmentValue = this.segments.get(i / 2).baseValue;
            // Only the first pass adds the 15000 ms lead-in; later passes set boundaries[i + 1]
            // equal to boundaries[i], leaving even slots after 0 empty. Base values 30 and 20 give
            // 0, 15000, 45000, 45000, 65000 and totalDuration 65000.
            if (i == 0) {
                accumulated += 15000;
            }
            boundaries[i + 1] = accumulated;
            accumulated += segmentValue * 1000;
            boundaries[i + 2] = accumulated;
            i += 2;
        }
        totalDuration = accumulated;
    }

    @Override
    public int getElapsedSeconds() {
        // Truncates, e.g. 2999 ms gives 2.
        return (int) (0.001f * getElapsed());
    }

    @Override
    public long getElapsed() {
        return getNow() - offset - pausedTotal;
    }

    @Override
    public boolean isPaused() {
        return delay > 0 && offset != 0;
    }

    @Override
    public void reset(long now) {
        super.reset(now);
        // Recomputes slot and display fields just after the parent's reset so they do not keep
        // values from before it.
        update(now + 1);
    }

    @Override
    public int update(long now) {
        this.now = now;
        long elapsed = getNow() - offset - pausedTotal;
        long remaining = totalDuration - elapsed;

        // If no slot contains the elapsed time, seg stays at lastIndex, which means finished.
        int seg = lastIndex;
        // Scans every slot; elapsed outside all of them, negative or at or past the end, leaves
        // the finished value.
        for (int i = seg - 1; i >= 0; i--) {
            if (elapsed >= boundaries[i] && elapsed < boundaries[i + 1]) {
                seg = i;
            }
        }

        if (segments != null && segments.size() > seg / 2) {
            CueSegment cueSegment = segments.get(seg / 2);
            currentName = cueSegment.name;
            segmentElapsed = elapsed - boundaries[seg];
            int intElapsed = (int) segmentElapsed;
            // Ms until the segment's next whole second, e.g. 2300 ms in gives 700, lowered below
            // if the cue item changes sooner.
            tickRemaining = 1000 - intElapsed % 1000;
            int localElapsed = cueSegment.findOffset(intElapsed);
            int nameIndex = localElapsed & 0xff;
            int msRemaining = localElapsed >> 8;
            if (msRemaining < tickRemaining) {
                tickRemaining = msRemaining;
            }
            currentItem = cueSegment.getName(nameIndex);
        }

        index = seg;
        if (seg < lastIndex) {
            // Odd slots show whole seconds left, truncated; even slots show a rounded second count
            // plus that count over about 15, e.g. 9800 ms left gives 10 and about 10.667.
            if (seg % 2 != 0) {
                displayFraction = 0f;
                remainingSeconds = (int) (boundaries[seg + 1] - elapsed) / 1000;
            } else {
                int fraction = (int) (boundaries[seg + 1] - elapsed + 500) / 1000;
                displayFraction = fraction + fraction / 15.001f;
                remainingSeconds = 0;
            }
        } else {
            displayFraction = 0f;
            remainingSeconds = 0;
        }

        // Once time runs out, pinnedTime is set to the instant the total was reached: now minus
        // the overrun.
        if (remaining <= 0) {
            long finalTime = this.now + remaining;
            pinnedTime = finalTime;
        }
        return seg;
    }

    public long getRemaining() {
        return totalDuration - getElapsed();
    }

    public long getElapsedSincePause() {
        return getElapsed() - baseOffset;
    }

    public long getLastBoundary() {
        // Second-to-last boundary, the start of the last segment's run: 15000 for a single
        // segment, 0 when the table is missing or has two entries or fewer.
        if (boundaries != null && boundaries.length > 2) {
            return boundaries[boundaries.length - 2];
        }
        return 0;
    }

    public String getCurrentItem() {
        return currentItem;
    }

    public int getSegmentSeconds() {
        int segIndex = this.index / 2;
        // 0 once the index is past the last segment.
        return segments != null && segments.size() > segIndex
                ? segments.get(segIndex).baseValue
                : 0;
    }

    public List<CueSegment> getSegments() {
        return segments;
    }

    public float getDisplayFraction() {
        return displayFraction;
    }

    public long getSegmentElapsed() {
        return segmentElapsed;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public int getTickRemaining() {
        return tickRemaining;
    }

    public String getCurrentName() {
        return currentName;
    }

    /** Skipping ends the countdown now: its time is counted as used up. */
    public void setSkipped(boolean skipped) {
        if (skipped) {
            long now = SystemClock.elapsedRealtime();
            this.now = now;
            // Solves getElapsed for offset so elapsed equals totalDuration exactly; update then
            // sees zero remaining and pins the time at now. Passing false changes nothing.
            offset = getNow() - pausedTotal - totalDuration;
            update(now);
        }
    }
}
