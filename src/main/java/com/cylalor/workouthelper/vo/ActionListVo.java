package com.cylalor.workouthelper.vo;

import java.io.Serializable;

/**
 * One action of a workout day: which exercise, how long or how many times, and the rest after it.
 */
public class ActionListVo implements Serializable {
    public int actionId;
    /** The id as read from the day list, before any rule may change actionId. */
    public int srcActionId;
    /** Seconds when unit is "s", otherwise the count of repetitions. */
    public int time;
    /** "s" for timed actions; null means the exercise's own setting decides. */
    public String unit;
    /** Rest seconds after this action. */
    public int rest;
}
