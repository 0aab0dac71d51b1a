package com.zaldadex.step.dislib.syncdata;

import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;

import java.util.List;

/**
 * The daily-workout part of a backup: the recent workouts and the workout history, stored as JSON
 * with Gson.
 */
public class DailyBackupData {

    private List<RecentWorkout> recentWorkoutList;
    private List<Workout> workoutHistoryList;

    public DailyBackupData(List<RecentWorkout> recentWorkoutList, List<Workout> workoutHistoryList) {
        this.recentWorkoutList = recentWorkoutList;
        this.workoutHistoryList = workoutHistoryList;
    }

    public List<RecentWorkout> getRecentWorkoutList() {
        return recentWorkoutList;
    }

    public List<Workout> getWorkoutHistoryList() {
        return workoutHistoryList;
    }
}
