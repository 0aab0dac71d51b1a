package com.cylalor.workouthelper.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One day of a workout: its name and the actions done that day.
 */
public class DayVo implements Serializable {
    public String name;
    public List<ActionListVo> dayList = new ArrayList<>();
}
