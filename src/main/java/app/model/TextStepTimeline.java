/*
 * Turns a list of CueSegments into a millisecond timeline with three phases per segment: a
 * 13-second lead-in, a main phase of baseValue seconds, and a trailing phase of stepCount seconds
 * (10 when 0). The last segment has no trailing phase, so lastIndex is three times the segment
 * count minus one. setSegments builds the cumulative boundaries, and update maps elapsed time to a
 * phase index and fills the display fields and distance. advance and updateCurrentStep jump
 * between boundaries through advanceBy, and distance accrues only in main phases, at the segment
 * factor per second.
 */
package app.model;

import android.os.SystemClock;

import app.chart.RandomHelper;

import java.util.ArrayList;
import java.util.List;

public class TextStepTimeline extends SegmentCountdown {
    private float distanceDone = 0.0f;
    private float pendingDistance = 0.0f;
    private int totalSteps;
    protected int segmentSeconds;
    int segmentIndex = -1;
    private long phaseStart = 0;
    ArrayList<Integer> recordedTimes;
    CueSegment currentSegment;

    public TextStepTimeline(List<CueSegment> segments) {
        super(segments, segments.size() * 3 - 1);
    }

    @Override
    public String getCurrentLabel() {
        // (index + 1) / 3 maps a phase to its segment, so a trailing phase is reported with the
        // following segment; with no labels the result is an empty string, otherwise a random
        // label.
        if (segments != null
                && segments.size() > (this.index + 1) / 3
                && segments.get((this.index + 1) / 3).labels != null
                && segments.get((this.index + 1) / 3).labels.size() > 0) {
            CueSegment segment = segments.get((this.index + 1) / 3);
            int limit = segment.labels.size();
            return segment.labels.get(RandomHelper.getInstance().nextInt(limit));
        } else {
            return "";
        }
    }

    @Override
    public void advance(boolean forward) {
        if (this.boundaries == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        this.update(now);
        long anchor = this.getElapsed();
        boolean right = (this.index % 3 == 2);
        // Forward from any phase of a group targets the next group's lead-in start, and backward
        // targets the previous group's start; from the first group backward stays put because the
        // negative index gives 0. With boundaries 0, 13000, 43000, 53000, 66000 and elapsed 20000
        // in phase 1, forward gives advanceBy(33000).
        int delta = forward ? (right ? 0 : 3) : -3;
        int boundaryIndex = ((this.index + 1) / 3) * 3 + delta;
        // Past the end of the array the target is the last boundary, and a negative gap there
        // becomes 0.
        long remaining = boundaryIndex < 0 ? 0 : (boundaryIndex < this.boundaries.length ? (long)this.boundaries[boundaryIndex] - anchor : (this.boundaries[this.boundaries.length - 1] - anchor >= 0 ? (long)this.boundaries[this.boundaries.length - 1] - anchor : 0));
        this.advanceBy(remaining);
    }

    @Override
    public void setSegments(List<CueSegment> segments) {
        this.segments = segments;
        // recordedTimes holds each segment's baseValue in order.
        recordedTimes = new ArrayList<>(segments.size());
        this.boundaries = new int[this.lastIndex + 1];
        this.boundaries[0] = 0;
        int lngoffset = -1;
        int totalLen = 0;
        int sum = 0;
        // For two segments with baseValue 30 and stepCount 0, boundaries start 0, 13000, 43000,
        // 53000, 66000; the trailing phase is written only while room remains, so the last segment
        // has none.
        while (lngoffset < this.lastIndex) {
            int segmentIndex = (lngoffset + 1) / 3;
            CueSegment segment = this.segments.get(segmentIndex);
            int length = segment.baseValue;
            totalLen += segment.getValue();
            recordedTimes.add(length);
            sum = (int) ((long) sum + 1000L * 13L);
            this.getSpeedAt(0, segmentIndex);
            this.boundaries[lngoffset + 2] = sum;
            sum = (int) ((long) sum + 1000 * length);
            this.getSpeedAt(1, segmentIndex);
            this.boundaries[lngoffset + 3] = sum;
            if (lngoffset < this.boundaries.length - 4) {
                int stepSeconds = segment.stepCount;
                if (stepSeconds == 0) {
                    stepSeconds = 10;
                }
                sum = (int) ((long) sum + 1000 * stepSeconds);
                this.getSpeedAt(2, segmentIndex);
                this.boundaries[lngoffset + 4] = sum;
            }
            lngoffset += 3;
        }
        this.totalSteps = totalLen;
        // totalSteps sums getValue, and totalDuration ends at the last boundary.
        this.totalDuration = sum;
    }

    public int getSegmentIndex() {
        // Before the first update the stored -1 is reported as 0.
        return this.segmentIndex >= 0 ? this.segmentIndex : 0;
    }

    @Override
    public TextStepTimeline copy() {
        TextStepTimeline copy = new TextStepTimeline(this.segments);
        copy.copyStateFrom(this);
        copy.distanceDone = this.distanceDone;
        copy.pendingDistance = this.pendingDistance;
        // The copy is marked advanced, so its getCurrentIndex reports one phase behind.
        copy.advanced = true;
        return copy;
    }

    public float getSpeedAt(int phase, int segmentIndex) {
        // Only main phases move distance; lead-ins and trailing phases return 0.
        if (phase != 1 || segmentIndex < 0 || segmentIndex >= this.segments.size()) {
            return 0.0f;
        }
        return this.segments.get(segmentIndex).factor;
    }

    public ArrayList<Integer> getRecordedTimes() {
        return recordedTimes;
    }

    public float getDistance() {
        // Accumulated values are factor times milliseconds, so dividing by 1000 gives factor times
        // seconds: factor 2.5 over a 30000 ms main phase gives 75.0.
        return (this.distanceDone + this.pendingDistance) / 1000.0f;
    }

    public CueSegment getCurrentSegment() {
        return currentSegment;
    }

    @Override
    public int getSegmentSeconds() {
        return segmentSeconds;
    }

    public int getStepCount() {
        // Counts the seconds done in a main phase, so baseValue 30 with 23 seconds left gives 7;
        // other phases give 0.
        return this.index % 3 == 1 ? (this.segmentSeconds - this.remainingSeconds) : 0;
    }

    public void updateCurrentStep() {
        if (this.boundaries == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        this.update(now);
        long anchor = this.getElapsed();
        // Targets the start of the current (index + 1) / 3 group, so phases 0 and 1 jump back to
        // the lead-in start, while a trailing phase jumps forward to the next lead-in: at elapsed
        // 20000 in phase 1 this is advanceBy(-20000).
        int boundaryIndex = ((this.index + 1) / 3) * 3;
        long remaining = boundaryIndex < 0 ? 0 : (boundaryIndex < this.boundaries.length ? (long)this.boundaries[boundaryIndex] - anchor : (this.boundaries[this.boundaries.length - 1] - anchor >= 0 ? (long)this.boundaries[this.boundaries.length - 1] - anchor : 0));
        this.advanceBy(remaining);
    }

    @Override
    public int update(long time) {
        this.now = time;
        long currentTime = this.getNow();
        long totalElapsed = currentTime - this.offset - this.pausedTotal;
        long remainingTime = this.totalDuration - totalElapsed;
        // Elapsed time outside every interval, whether past the end or before 0, leaves the index
        // at lastIndex.
        int newIndex = this.lastIndex;
        for (int i = this.lastIndex - 1; i >= 0; i--) {
            if (totalElapsed >= this.boundaries[i] && totalElapsed < this.boundaries[i + 1]) {
                newIndex = i;
                break;
            }
        }
        int segmentNumber = newIndex + 1;
        int segmentIndex = segmentNumber / 3;
        long segmentElapsed = 0;
        if (this.segments != null && this.segments.size() > segmentIndex) {
            currentSegment = this.segments.get(segmentIndex);
            this.currentName = currentSegment.name;
            this.segmentSeconds = currentSegment.baseValue;
            segmentElapsed = totalElapsed - this.boundaries[newIndex];
            int milliseconds = (int) segmentElapsed;
            // Main-phase milliseconds are measured from the lead-in start recorded below, when a
            // lead-in was seen, rather than from the main phase boundary.
            if (this.phaseStart != 0 && newIndex % 3 == 1) {
                milliseconds = (int)(currentTime - this.phaseStart);
            }
            // Time to the next whole second, so 7250 ms gives 750.
            this.tickRemaining = 1000 - milliseconds % 1000;
            int secondsRemaining = 0;
            int phaseIndex = newIndex % 3;
            if (phaseIndex != 2) {
                if (phaseIndex == 0) {
                    this.phaseStart = currentTime - segmentElapsed;
                }
                // The low 8 bits carry the value passed to getName, and the higher bits carry a
                // tick time that replaces tickRemaining when smaller.
                int result = currentSegment.findOffset(milliseconds);
                secondsRemaining = result & 255;
                int newTickRemaining = result >> 8;
                if (newTickRemaining < this.tickRemaining) {
                    this.tickRemaining = newTickRemaining;
                }
            } else {
                this.phaseStart = 0;
            }
            this.segmentElapsed = segmentElapsed;
            this.currentItem = currentSegment.getName(secondsRemaining);
            this.segmentIndex = segmentIndex;
        }
        float distance = getSpeedAt(newIndex % 3, segmentIndex);
        // The partial distance of the current phase is kept apart from distanceDone.
        this.pendingDistance = distance * (float) segmentElapsed;
        int checkIndex = newIndex;
        if (checkIndex < this.lastIndex + 1) {
            // Add the distance of the phases passed since the previous index
            while (checkIndex > this.index && this.index >= 0) {
                int segmentTime = this.boundaries[checkIndex] - this.boundaries[checkIndex - 1];
                distance = getSpeedAt((checkIndex - 1) % 3, checkIndex / 3);
                this.distanceDone = this.distanceDone + (float) segmentTime * distance;
                checkIndex--;
            }
        }

        this.index = newIndex;
        if (this.index < this.lastIndex) {
            int phaseIndex = this.index % 3;
            if (phaseIndex != 0) {
                if (phaseIndex == 1) {
                    this.displayFraction = 0.0f;
                    // Whole seconds left in the main phase, truncated: 23000 ms left gives 23.
                    this.remainingSeconds = (int) ((long) this.boundaries[this.index + 1] - totalElapsed) / 1000;
                } else if (phaseIndex == 2) {
                    // The value is the whole seconds left, rounded, plus the same number divided
                    // by the phase length in seconds.
                    this.displayFraction = (int)((long) this.boundaries[this.index + 1] - totalElapsed + 500) / 1000 + ((int)((long) this.boundaries[this.index + 1] - totalElapsed + 500) / 1000) / ((float)(this.boundaries[this.index + 1] - this.boundaries[this.index]) / 1000.0f + 0.001f);
                    this.remainingSeconds = 0;
                }
            } else {
                // Lead-ins use the fixed 13-second length: 6400 ms left rounds to 6 and gives 6 +
                // 6 / 13.001, about 6.46.
                this.displayFraction = (int)((long) this.boundaries[this.index + 1] - totalElapsed + 500) / 1000 + ((int)((long) this.boundaries[this.index + 1] - totalElapsed + 500) / 1000) / 13.001f;
                this.remainingSeconds = 0;
            }
        } else {
            this.displayFraction = 0.0f;
            this.remainingSeconds = 0;
        }
        // Once the timeline is over, pinnedTime is set to the instant it ended, which getNow then
        // returns: totalDuration 100000 with elapsed 100500 pins now - 500.
        if (remainingTime <= 0) {
            this.pinnedTime = this.now + remainingTime;
        }
        return this.index;
    }

    @Override
    protected void onSegmentTick(long currentTime) {
        // Folds the pending distance into distanceDone, then removes the distance of the next
        // currentTime milliseconds phase by phase from the current position, taking a partial
        // phase at the end; zero or negative input removes nothing further.
        long elapsedTime = this.getElapsed();
        int idx = this.index;
        this.distanceDone = this.distanceDone + this.pendingDistance;
        this.pendingDistance = 0;
        while (currentTime != 0) {
            long remaining;
            if (currentTime <= 0) {
                remaining = 0;
            } else {
                remaining = this.boundaries[idx + 1] - elapsedTime;
            }
            if (remaining > 0) {
                if (remaining > currentTime) {
                    float pending = getSpeedAt(idx % 3, (idx + 1) / 3);
                    this.distanceDone = this.distanceDone - (float) currentTime * pending;
                    break;
                }
                float distance = getSpeedAt(idx % 3, (idx + 1) / 3);
                this.distanceDone = this.distanceDone - (float)(this.boundaries[idx + 1] - this.boundaries[idx]) * distance;
                currentTime -= remaining;
                elapsedTime += remaining;
                idx++;
            } else {
                break;
            }
        }
    }
}
