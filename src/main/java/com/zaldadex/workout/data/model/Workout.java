/*
 * Serializable record of one workout session: timing, action progress, calories and a soft-delete
 * flag. WorkoutDao maps it to the WORKOUT table with endTime as the row key. The short constructor
 * derives the stored day bucket and the update time from endTime. The full constructor takes every
 * column as read back from the database.
 */
package com.zaldadex.workout.data.model;

import app.core.DateUtils;

import java.io.Serializable;

/**
 *  记录一次锻炼，结束时间作为数据库主键。
 */
public class Workout implements Serializable, IWorkoutModel {

    /**
     * Set explicitly, so serialized forms are not tied to a version id computed from the class
     * layout.
     */
    private static final long serialVersionUID = -828560997359093804L;

    /**
     * A plain column, not the table key; nothing in the mapping makes it unique.
     */
    private long workoutId;
    private int day;
    private long startTime;
    /**
     * Also the primary key: WorkoutDao maps it to _id and writes the row id back here after
     * insert.
     */
    private long endTime;
    private long date;
    private int exerciseTime;
    private int restTime;
    private int curActionIndex;
    private int totalActionCount;
    private double calories;
    private long updateTime;
    private boolean isDeleted;

    public Workout() {
    }

    public Workout(long workoutId, int day, long startTime, long endTime, int exerciseTime, int restTime, int curActionIndex, int totalActionCount, double calories) {
        // date is endTime passed through DateUtils.startOfDay; updateTime starts equal to endTime
        // and isDeleted starts false.
        this(workoutId, day, startTime, endTime, DateUtils.startOfDay(endTime), exerciseTime, restTime, curActionIndex, totalActionCount, calories, endTime, false);
    }

    public Workout(long workoutId, int day, long startTime, long endTime, long date, int exerciseTime, int restTime, int curActionIndex, int totalActionCount, double calories, long updateTime, boolean isDeleted) {
        this.workoutId = workoutId;
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
        this.date = date;
        this.exerciseTime = exerciseTime;
        this.restTime = restTime;
        this.curActionIndex = curActionIndex;
        this.totalActionCount = totalActionCount;
        this.calories = calories;
        this.updateTime = updateTime;
        this.isDeleted = isDeleted;
    }

    public double getCalories() {
        return calories;
    }

    public int getCurActionIndex() {
        return curActionIndex;
    }

    public long getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    /**
     * Sum of the two stored times, e.g. 600 exercise and 120 rest give 720; the addition is done
     * in int and then widened to long.
     */
    public long getDuration() {
        return exerciseTime + restTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getExerciseTime() {
        return exerciseTime;
    }

    public boolean getIsDeleted() {
        return this.isDeleted;
    }

    public int getRestTime() {
        return restTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTotalActionCount() {
        return totalActionCount;
    }

    @Override
    public int getType() {
        // Returns the fixed code 10 for every instance, whatever the field values.
        return 10;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setCurActionIndex(int curActionIndex) {
        this.curActionIndex = curActionIndex;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExerciseTime(int exerciseTime) {
        this.exerciseTime = exerciseTime;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalActionCount(int totalActionCount) {
        this.totalActionCount = totalActionCount;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The int overload widens to long, so both setters store into the same field.
     */
    public void setWorkoutId(int workoutId) {
        this.workoutId = workoutId;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

}
