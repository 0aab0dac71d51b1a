package com.zaldadex.workout.data.model;

import java.util.Map;

/**
 * The progress of each day of one workout, keyed by day index, and the day saved last.
 */
public class WorkoutProgress {
    private Map<Integer, DayProgress> dayProgress;
    private int lastDay;

    public WorkoutProgress(Map<Integer, DayProgress> dayProgress, int lastDay) {
        this.dayProgress = dayProgress;
        this.lastDay = lastDay;
    }

    public Map<Integer, DayProgress> getDayProgress() {
        return dayProgress;
    }
}
