/*
 * Holds a workout's id, its ordered action list and two maps keyed by action id, all set once in
 * the constructor and read through getters by code such as CalorieCalc.
 */
package com.cylalor.workouthelper.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import exercise.ExerciseVo;

/**
 * A loaded workout: its actions in order, and per action id the animation frames and the exercise.
 */
public class WorkoutVo implements Serializable {
    private final long workoutId;
    private final List<ActionListVo> dataList;
    private final Map<Integer, ActionFrames> actionFramesMap;
    private final Map<Integer, ExerciseVo> exerciseVoMap;

    public WorkoutVo(long workoutId, List<ActionListVo> dataList, Map<Integer, ActionFrames> actionFramesMap,
                     Map<Integer, ExerciseVo> exerciseVoMap) {
        this.workoutId = workoutId;
        // The list and maps are stored as passed, not copied, and may be null; CalorieCalc checks
        // for null before it iterates.
        this.dataList = dataList;
        this.actionFramesMap = actionFramesMap;
        this.exerciseVoMap = exerciseVoMap;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public List<ActionListVo> getDataList() {
        return dataList;
    }

    public Map<Integer, ActionFrames> getActionFramesMap() {
        return actionFramesMap;
    }

    public Map<Integer, ExerciseVo> getExerciseVoMap() {
        return exerciseVoMap;
    }
}
