package calorie;

import android.content.Context;
import android.text.TextUtils;

import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import java.util.Map;

import app.util.StepUtils;
import app.util.UnitConverter;
import exercise.ExerciseVo;
import global.AppContext;

/**
 * A workout's expected length and calories, from its actions: timed actions last their time,
 * counted ones SECONDS_PER_REP per rep, and each action's rest follows it.
 */
public class CalorieCalc {
    private static final int SECONDS_PER_REP = 2;
    /** MET of body-weight exercise, as the session counts it (workout.WorkoutData). */
    private static final double EXERCISE_MET = 3.8;

    private static int exerciseSeconds(WorkoutVo workoutVo) {
        int seconds = 0;
        if (workoutVo == null || workoutVo.getDataList() == null) {
            return 0;
        }
        Map<Integer, ExerciseVo> exercises = workoutVo.getExerciseVoMap();
        for (ActionListVo action : workoutVo.getDataList()) {
            ExerciseVo exercise = exercises == null ? null : exercises.get(action.actionId);
            boolean timed = action.unit != null ? TextUtils.equals(action.unit, "s") : exercise != null && exercise.isTimeBased();
            seconds += timed ? action.time : action.time * SECONDS_PER_REP;
        }
        return seconds;
    }

    public static int getDurationSeconds(WorkoutVo workoutVo) {
        int seconds = exerciseSeconds(workoutVo);
        if (workoutVo != null && workoutVo.getDataList() != null) {
            for (ActionListVo action : workoutVo.getDataList()) {
                seconds += action.rest;
            }
        }
        return seconds;
    }

    /**
     * Calories for the user's weight over the exercise time.
     */
    public static double getCalories(WorkoutVo workoutVo) {
        Context context = AppContext.getContext();
        float weight = StepUtils.getWeight(context);
        float kg = StepUtils.getUnitCode(context) == 0 ? weight : UnitConverter.lbToKg(weight);
        return EXERCISE_MET * kg * exerciseSeconds(workoutVo) / 3600.0;
    }
}
