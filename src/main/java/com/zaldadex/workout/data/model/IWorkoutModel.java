package com.zaldadex.workout.data.model;

/**
 * A stored exercise record of one of the kinds the history lists show, told apart by getType.
 */
public interface IWorkoutModel {

    int getType();
}
