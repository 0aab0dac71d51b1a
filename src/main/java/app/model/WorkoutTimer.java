/*
 * Turns a training plan into timed segments: each item's minutes become a duration in seconds,
 * with its start offset and type kept in parallel lists. update and step move index through the
 * segments. They credit elapsed milliseconds, scaled by each segment's type, into distAccum and
 * timeAccum, and hold the unfinished part in distPending and segPending. The timer also owns three
 * sub-timers built by initSegments; the bits of stateFlags above 0xFFF pick the current one: 32768
 * the head countdown, 16384 the run counter, 8192 the interval counter, and anything else this
 * timer. createSession restores a timer from a base time, a state word, an offset and a scaled
 * distance, and getSnapshot reports the same kinds of values.
 */
package app.model;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of timed segments in order; index reaches lastIndex once every segment has ended.
 */
public class WorkoutTimer extends PaceTimer {

    //总时长
    public final int totalDuration;

    //每一段的时长、开始偏移和类型
    private final ArrayList<Integer> durations;
    private final ArrayList<Integer> offsets;
    private final ArrayList<Integer> types;

    private boolean paused = false;

    //开始计时的起始时间
    private long startTime = 0;
    //开始跑的第一段的开始时间
    private long firstTickTime = 0;

    /**
     * Committed scaled distance and time from finished stretches; the pending pair holds the part
     * of the current segment not yet committed.
     */
    private float distAccum = 0;
    private float distPending = 0;
    private float timeAccum = 0;
    private float segPending = 0;

    /**
     * Starts at 32768, which selects the head countdown; the low 12 bits carry a mark passed to
     * the sub-timer's start.
     */
    private int stateFlags = 32768;

    /**
     * Filled by initSegments in the order head, run, last. The getters cast by position and return
     * null unless all three exist.
     */
    private ArrayList<PaceTimer> segments = new ArrayList<>();

    private boolean autoResume = false;

    public WorkoutTimer(TrainingRecord trainingRecord) {
        super(trainingRecord.getItems().size());
        List<TrainingRecord.TipItem> cTipItems = trainingRecord.getItems();

        // Example: items of 5, 10 and 5 minutes give durations 300, 600 and 300 s, offsets 0, 300
        // and 900, and totalDuration 1200.
        durations = new ArrayList<>(lastIndex);
        offsets = new ArrayList<>(lastIndex);
        types = new ArrayList<>(lastIndex);
        int sumOf = 0;
        for (TrainingRecord.TipItem tipItem : cTipItems) {
            //tipItem.time is stored as minutes
            int dur = tipItem.time * 60;
            durations.add(dur);
            offsets.add(sumOf);
            types.add(tipItem.type);
            sumOf += dur;
        }
        totalDuration = sumOf;

    }

    private WorkoutTimer(WorkoutTimer timer) {
        super(timer.lastIndex);
        totalDuration = timer.totalDuration;

        // Segments are not copied, so the copy has an empty segment list and its segment getters
        // return null; stateFlags, firstTickTime and autoResume keep their defaults.
        durations = new ArrayList<>(timer.durations);
        offsets = new ArrayList<>(timer.offsets);
        types = new ArrayList<>(timer.types);
        copyFrom(timer);
        // Set after copyFrom, which clears advanced.
        this.advanced = true;
    }

    public static WorkoutTimer createSession(
            long baseTimeInMs,
            long state,
            long offset,
            long distScaled,
            TrainingRecord trainingRecord,
            SegmentCountdown headSegment) {

        WorkoutTimer timer = new WorkoutTimer(trainingRecord);
        timer.delay = baseTimeInMs;
        long now = SystemClock.elapsedRealtime();
        timer.stateFlags = (int) state;
        // Scaled distance is stored in tenths: 1230 becomes 123.0, and getDistanceScaled gives
        // back 1230.
        timer.distAccum = distScaled / 10f;
        timer.initSegments(headSegment);

        // Example: state 16389 splits into the run-counter bits 16384 and mark 5. Only an exact
        // high-bit value matches a case; any other combination starts this timer itself.
        int stateMark = timer.stateFlags & 0xFFF;
        PaceTimer target;
        switch (timer.stateFlags & 0xFFFFF000) {
            case 8192:
                target = timer.segments.get(2);
                break;
            case 16384:
                target = timer.segments.get(1);
                break;
            case 32768:
                target = timer.segments.get(0);
                break;
            default:
                // getScore is taken as seconds and startTime is set back by it; timeAccum takes
                // offset times 1000.
                timer.startTime = (long) (now - trainingRecord.getScore() * 1000f);
                timer.timeAccum = offset * 1000;
                target = timer;
                break;
        }
        target.start(stateMark, offset, now);

        return timer;
    }

    private long getTimeToNextBoundary() {
        // Milliseconds left in the current segment; zero once past the end.
        if (index == lastIndex)
            return 0;
        else
            return durations.get(index) * 1000 - getElapsed();
    }

    public int getDuration(int currentTipIdx) {
        if (currentTipIdx >= 0 && currentTipIdx < lastIndex) {
            return durations.get(currentTipIdx);
        }
        return 0;
    }

    public int getTypeAt(int index) {
        if (index >= 0 && index < lastIndex)
            return types.get(index);
        else
            return -1;
    }

    public int getTypeOrEnd(int index) {
        if (index >= 0 && index < lastIndex)
            return types.get(index);

        else if (index == lastIndex) {
            // Past the last segment, auto resume reports type 3 so update can scale the overrun
            // distance.
            if (isAutoResume())
                return 3;
        }

        return -1;
    }

    public int getElapsed2() {
        // Seconds since the first timed segment began, less pauses; 0 until update or a forward
        // step sets firstTickTime.
        if (firstTickTime != 0)
            return (int) (getNow() - firstTickTime - this.pausedTotal) / 1000;
        else
            return 0;
    }

    public int getState2() {
        return stateFlags;
    }

    public PaceTimer getCurrent() {
        PaceTimer res = this;
        // Delay 0 returns the sub-timer without resetting it.
        switch (getState2() & 0xFFFFF000) {
            case 8192:
                res = getLastSegment(0);
                break;
            case 16384:
                res = getRunSegment(0);
                break;
            case 32768:
                res = getHeadSegment(0);
                break;
            default:
                break;
        }
        return res;
    }

    public TimedCounter getRunSegment(long delay) {
        if (segments.size() == 3) {
            TimedCounter popw = (TimedCounter) segments.get(1);
            // A positive delay resets the run counter and makes its state the current stateFlags.
            if (delay > 0) {
                popw.reset(delay);
                stateFlags = popw.getState();
            }

            return popw;
        }
        return null;
    }

    public int getElapsedSinceStart() {
        return (int) (getNow() - startTime - this.pausedTotal) / 1000;
    }

    public ArrayList<Integer> getDurations() {
        return durations;
    }

    public long getBaseTime() {
        return delay;
    }

    public long getDistanceScaled() {
        return (long) ((distAccum + distPending) * 10);
    }

    public int getRemaining() {
        int elapsedSeconds = getElapsedSeconds();
        if (index == lastIndex) {
            return 0;
        }
        // Seconds left in the whole plan. With the example durations, if getElapsedSeconds gives
        // 100 at index 1, this is 1200 - 100 - 300 = 800.
        return totalDuration - elapsedSeconds - offsets.get(index);
    }

    public SegmentCountdown getHeadSegment(long delay) {
        if (segments.size() == 3) {
            SegmentCountdown popw = (SegmentCountdown) segments.get(0);
            if (delay > 0) {
                popw.reset(delay);
                stateFlags = popw.getState();
            }
            return popw;
        }
        return null;
    }

    public boolean canMove(boolean forward) {
        // Forward may reach lastIndex, the finished state; backward stops at 0.
        if (forward && index < lastIndex)
            return true;
        else if (!forward && index > 0)
            return true;

        return false;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public int step(boolean forward) {
        now = SystemClock.elapsedRealtime();
        // Milliseconds since the segment's offset, less pauses; they are credited to the segment
        // being left, in either direction.
        long elapsedSeconds = getNow() - this.offset - this.pausedTotal;
        if (forward) {
            if (index < lastIndex) {
                distAccum += TrainingRecord.TipItem.getScale(getTypeAt(index)) * (float) elapsedSeconds;
                distPending = 0;
                timeAccum += (float) elapsedSeconds;
                segPending = 0;

                index += 1;
                // Restarting the offset here makes later elapsed counts measure from this step.
                offset = now - this.pausedTotal;

                // Reaching the end without auto resume pins the finish time once.
                if (index == lastIndex && !autoResume)
                    markStarted();

                if (firstTickTime == 0)
                    firstTickTime = offset;
            }
        } else {
            if (index > 0) {
                distAccum += TrainingRecord.TipItem.getScale(getTypeAt(index)) * (float) elapsedSeconds;
                distPending = 0;
                timeAccum += (float) elapsedSeconds;
                segPending = 0;

                index -= 1;
                offset = now - this.pausedTotal;
            }
        }

        return index;
    }

    public void initSegments(SegmentCountdown headSegment) {
        segments.clear();

        // The order fixes the positions that the getters and createSession cast to; each sub-timer
        // gets the current delay.
        headSegment.setDelay(delay);
        segments.add(headSegment);

        PaceTimer popw = new TimedCounter();
        popw.setDelay(delay);
        segments.add(popw);

        popw = new IntervalCounter();
        popw.setDelay(delay);
        segments.add(popw);
    }

    public void setAutoResume(boolean auto) {
        this.autoResume = auto;
    }

    public void restart(long now, long baseTimeInMs) {
        delay = baseTimeInMs;
        reset(now);

        applyBaseTime();

        // now is passed as the delay, which resets the head countdown and takes its state.
        getHeadSegment(now);

    }

    public void markStarted() {
        if (pinnedTime == 0)
            pinnedTime = SystemClock.elapsedRealtime();
    }

    public void applyBaseTime() {
        if (segments.size() == 3) {
            for (PaceTimer timer : segments)
                timer.setDelay(delay);
        }
    }

    @Override
    protected int computeIndex() {
        return 0;
    }

    @Override
    public boolean isPaused() {
        // Judged from startTime, delay and offset, not from the paused field that pausedState
        // reads and writes.
        return startTime != 0 && delay > 0 && offset != 0;
    }

    @Override
    public int pauseClock() {
        int r = super.pauseClock();
        stateFlags = getState();
        return r;
    }

    @Override
    public void reset(long now) {
        super.reset(now);
        paused = false;
        startTime = now;
        stateFlags = getState();
    }

    @Override
    public int update(long timeStamp) {
        now = timeStamp;
        long start = offset;
        // Milliseconds since offset, less pauses.
        long elapsedSeconds = getNow() - start - pausedTotal;

        int newIndex = index;
        long remain = elapsedSeconds;
        float skippedDist = 0;
        // Walks forward over every segment whose full duration fits in the time since
        // offset, so a long gap can skip several.
        for (int i = index; i < lastIndex; i++) {
            // Example: durations 300, 600 and 300 s at index 0 with 950,000 ms elapsed. The
            // 300,000 and 600,000 ms segments fit, 50,000 ms stays pending in segment 2, and
            // offset moves forward 900,000 ms.
            long dur = durations.get(i) * 1000;
            if (remain < dur) {
                break;
            }
            skippedDist += TrainingRecord.TipItem.getScale(getTypeAt(i)) * (float) dur;
            newIndex++;
            start += dur;
            remain -= dur;
        }

        float pending;
        if (newIndex < lastIndex) {
            pending = remain;
            distPending = TrainingRecord.TipItem.getScale(getTypeAt(newIndex)) * pending;
        } else {
            // Without auto resume nothing accrues past the end.
            if (!autoResume) {
                pending = 0;
                distPending = 0;
            } else {
                pending = remain;
                // With auto resume, time past the end is scaled by the type reported past the end.
                distPending = TrainingRecord.TipItem.getScale(getTypeOrEnd(newIndex)) * pending;
            }
        }
        segPending = pending;

        // Skipped time is committed only when the index moved on from a real segment; overrun past
        // the end stays pending.
        if (index != newIndex && index < lastIndex) {
            float skippedTime = elapsedSeconds - remain;
            distAccum += skippedDist;
            timeAccum += skippedTime;
        }

        offset = start;
        index = newIndex;

        // Set at the first segment whose type is not 0; the end index reports -1, so reaching it
        // counts too.
        if (firstTickTime == 0 && getTypeAt(newIndex) != 0)
            firstTickTime = start;

        if (index == lastIndex && !autoResume)
            markStarted();

        return index;
    }

    public boolean pausedState(Boolean value) {
        // null reads the flag; any other value stores it and is returned.
        if (value == null)
            return paused;
        else
            paused = value;
        return value;
    }

    public void copyFrom(WorkoutTimer other) {
        super.copyFrom(other);
        startTime = other.startTime;
        distAccum = other.distAccum;
        distPending = other.distPending;
        timeAccum = other.timeAccum;
        segPending = other.segPending;
        // stateFlags, firstTickTime, segments and autoResume are not copied by this method.
        advanced = false;
    }

    public void refreshState() {
        if (segments.size() == 3) {
            IntervalCounter pop = (IntervalCounter) segments.get(2);
            stateFlags = pop.getState();
        }
    }

    public WorkoutTimer copy() {
        return new WorkoutTimer(this);
    }

    public IntervalCounter getLastSegment(long delay) {
        if (segments.size() == 3) {
            IntervalCounter last = (IntervalCounter) segments.get(2);
            if (delay > 0) {
                last.reset(delay);
                stateFlags = last.getState();
            }
            return last;
        }
        return null;
    }

    public long[] getSnapshot() {
        // Gives {0, -1, -1, -1} when the three sub-timers are missing. Otherwise it holds the base
        // time, the current timer's state and elapsed seconds, and the scaled distance only while
        // isPaused is true.
        long[] arr = new long[]{0, -1, -1, -1};
        if (segments == null || segments.size() != 3)
            return arr;

        arr[0] = this.getBaseTime();
        PaceTimer T = this;
        switch (stateFlags & 0xFFFFF000) {
            case 8192:
                T = segments.get(2);
                break;
            case 16384:
                T = segments.get(1);
                break;
            case 32768:
                T = segments.get(0);
                break;
            default:
                break;
        }
        arr[1] = T.getState();
        arr[2] = T.getElapsedSeconds();
        if (this.isPaused())
            arr[3] = getDistanceScaled();
        else
            arr[3] = 0;

        return arr;

    }

    public float[] diff(WorkoutTimer other) {
        // With the same segment and committed totals, returns two values: the change in pending
        // time in seconds and in pending distance times 10 (pending 40,000 against 45,000 ms gives
        // 5.0). Otherwise returns four: this pending time, committed time gained beyond the
        // other's total, this pending distance, and distance gained, in the same units. Callers
        // tell the cases apart by length.
        if (index == other.index && timeAccum == other.timeAccum && distAccum == other.distAccum) {
            return new float[]{
                    (segPending - other.segPending) / 1000f,
                    (distPending - other.distPending) * 10};
        } else {
            return new float[]{
                    (segPending) / 1000f,
                    (timeAccum - other.timeAccum - other.segPending) / 1000f,
                    (distPending) * 10,
                    (distAccum - other.distAccum - other.distPending) * 10};
        }
    }

    public int getElapsedSeconds2() {
        // Truncates toward zero: 12,900 ms gives 12.
        return (int) (getTimeToNextBoundary() * 0.001f);
    }

    /** Whether recording goes on after the last segment (WorkoutUtils.getSettings). */
    public void setSettings(boolean keepTrack) {
        setAutoResume(keepTrack);
    }

    /** The wall-clock start of the walk, handed to the sub-timers. */
    public void setStartTime(long wallMillis) {
        // Sub-timers receive it only when all three exist.
        delay = wallMillis;
        applyBaseTime();
    }

    /** Leaves out the warm-up: the get-ready countdown starts at once. */
    public void skipWarmUp() {
        // The current clock is passed as the delay, which resets the interval counter and switches
        // stateFlags to its state.
        getLastSegment(SystemClock.elapsedRealtime());
    }
}
