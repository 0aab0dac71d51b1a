/*
 * Mutable record of one workout's recent state: day, last time, worked count, progress, remaining
 * days and a soft-delete flag. RecentWorkoutDao reads and writes it column by column.
 */
package com.zaldadex.workout.data.model;

public class RecentWorkout {

    /**
     * Null until RecentWorkoutDao inserts the row and stores the generated row id here.
     */
    private Long workoutId;
    /**
     * Not-null value.
     */
    private int day;
    /**
     * Nullable; a null is stored as SQL NULL in LAST_TIME.
     */
    private Long lastTime;
    /**
     * Not-null value.
     */
    private int workedCount;
    /**
     * Nullable.
     */
    private Float progress;
    /**
     * Not-null value.
     */
    private int leftDayCount;

    /**
     * Persisted as 1 or 0 in IS_DELETED.
     */
    private boolean isDeleted;

    public RecentWorkout() {
    }

    /**
     * Short form for a new entry: workedCount starts at 1 and isDeleted at false.
     */
    public RecentWorkout(Long workoutId, int day, Long lastTime, Float progress, int leftDayCount) {
        this(workoutId, day, lastTime, 1, progress, leftDayCount, false);
    }

    /**
     * Argument order follows the DAO's column order, which readEntity relies on when building
     * entities.
     */
    public RecentWorkout(Long workoutId, int day, Long lastTime, int workedCount, Float progress, int leftDayCount, boolean isDeleted) {
        this.workoutId = workoutId;
        this.day = day;
        this.lastTime = lastTime;
        this.workedCount = workedCount;
        this.progress = progress;
        this.leftDayCount = leftDayCount;
        this.isDeleted = isDeleted;
    }

    public int getDay() {
        return day;
    }

    public boolean getIsDeleted() {
        return this.isDeleted;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public int getLeftDayCount() {
        return leftDayCount;
    }

    public Float getProgress() {
        return progress;
    }

    public int getWorkedCount() {
        return workedCount;
    }

    public Long getWorkoutId() {
        return workoutId;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

    public void setLeftDayCount(int leftDayCount) {
        this.leftDayCount = leftDayCount;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public void setWorkedCount(int workedCount) {
        this.workedCount = workedCount;
    }

    public void setWorkoutId(Long workoutId) {
        this.workoutId = workoutId;
    }
}
