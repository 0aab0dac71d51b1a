package com.zaldadex.workout.data.model;

/**
 * How far one day of a workout got: percent done, actions done of the day's count, and when.
 */
public class DayProgress {
    private int progress;
    private int doneTimes;
    private int count;
    private long time;

    public DayProgress(int progress, int doneTimes, int count, long time) {
        this.progress = progress;
        this.doneTimes = doneTimes;
        this.count = count;
        this.time = time;
    }

    public int getProgress() {
        return progress;
    }
}
