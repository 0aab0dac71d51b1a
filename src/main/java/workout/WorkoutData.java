package workout;

import android.content.Context;
import android.text.TextUtils;

import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import java.util.List;
import java.util.Map;

import app.util.StepUtils;
import app.util.UnitConverter;
import exercise.ExerciseVo;

/**
 * The state of one exercise session over a loaded workout: which action is current, the
 * per-step flags the pages set, and the exercise and rest seconds done so far.
 */
public class WorkoutData {
    /** MET of body-weight exercise, for the calories of the time exercised. */
    private static final double EXERCISE_MET = 3.8;

    public final WorkoutVo workoutVo;
    public final List<ActionListVo> actionList;
    private int currentIndex;
    private Context context;
    private int exerciseTime;
    private int restTime;

    /** Coach tips of the current exercise, spoken while the action runs. */
    public String coachTips;
    public String debugInfo;
    /** Seconds shown as done on the current action's progress. */
    public int currentProgress;
    public int elapsedTime;
    /** Ticks of the current action not yet recorded. */
    public int pendingTicks;
    /** True while the rest before the current action runs. */
    public boolean isWaiting;
    /** True while the ready countdown before the first action runs. */
    public boolean inReadyPhase = true;

    public WorkoutData(Context context, WorkoutVo workoutVo, int currentIndex) {
        this.context = context;
        this.workoutVo = workoutVo;
        this.actionList = workoutVo.getDataList();
        setCurrentIndex(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        ExerciseVo exercise = getCurrentExercise();
        coachTips = exercise != null ? exercise.coachTips : null;
    }

    /** The current action, or null when the index is outside the list. */
    public ActionListVo getCurrentAction() {
        if (actionList == null || currentIndex < 0 || currentIndex >= actionList.size()) {
            return null;
        }
        return actionList.get(currentIndex);
    }

    /** The exercise of the current action, or null when it has none. */
    public ExerciseVo getCurrentExercise() {
        ActionListVo action = getCurrentAction();
        Map<Integer, ExerciseVo> map = workoutVo.getExerciseVoMap();
        if (action == null || map == null) {
            return null;
        }
        return map.get(action.actionId);
    }

    public ActionFrames getActionFrames(int actionId) {
        Map<Integer, ActionFrames> map = workoutVo.getActionFramesMap();
        return map != null ? map.get(actionId) : null;
    }

    /** The action's own unit decides; without one the exercise's setting does. */
    public boolean isTimeBased() {
        ActionListVo action = getCurrentAction();
        if (action != null && action.unit != null) {
            return TextUtils.equals(action.unit, "s");
        }
        ExerciseVo exercise = getCurrentExercise();
        return exercise != null && exercise.isTimeBased();
    }

    public String getVideoPath(Context context) {
        ExerciseVo exercise = getCurrentExercise();
        return exercise != null ? exercise.videoUrl : null;
    }

    public void attach(Context context) {
        this.context = context;
    }

    /** Starts the per-step state over for the action now current. */
    public void notifyStepChanged() {
        currentProgress = 0;
        elapsedTime = 0;
        pendingTicks = 0;
        isWaiting = true;
        ActionListVo action = getCurrentAction();
        debugInfo = action != null ? "id=" + action.actionId + " time=" + action.time + " unit=" + action.unit : null;
    }

    /** Adds the seconds of an action just done. */
    public void recordTicks(int ticks) {
        exerciseTime += ticks;
    }

    /** Adds the seconds of an action just done, scaled by the bonus ratio. */
    public void recordBonus(int ticks, double ratio) {
        exerciseTime += (int) Math.round(ticks * ratio);
    }

    /** Adds the seconds of a rest just taken. */
    public void setRestTime(int seconds) {
        restTime += seconds;
    }

    /** The ready countdown counts as rest. */
    public void recordReadyTime(int seconds) {
        restTime += seconds;
    }

    public int getExerciseTime() {
        return exerciseTime;
    }

    public int getRestTime() {
        return restTime;
    }

    /** kcal of the exercise seconds for the user's weight. */
    public double getCalories() {
        float weight = StepUtils.getWeight(context);
        float kg = StepUtils.getUnitCode(context) == 0 ? weight : UnitConverter.lbToKg(weight);
        return EXERCISE_MET * kg * exerciseTime / 3600.0;
    }
}
