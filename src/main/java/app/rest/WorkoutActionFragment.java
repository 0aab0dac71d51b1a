package app.rest;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.kaixin.zouzou.R;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import java.util.Map;

import app.workout4.AnalyticsHelper;
import app.course.Course;
import app.course.DailyData;
import app.exercise.ActionInfoFragment;
import features.FeatureFlags;
import app.actionplayer.ActionPlayer;
import app.actionplayer.LegacyActionPlayer;
import app.actionplayer.LottieActionPlayer;
import state.AppState;

public class WorkoutActionFragment extends ActionInfoFragment {
    private WorkoutVo workout;

    /**
     * Actions whose unit is "s" are timed; all others count repetitions.
     */
    private boolean isTimeUnit(ActionListVo actionVo) {
        return TextUtils.equals("s", actionVo.unit);
    }

    @Override
    protected void loadData() {
        Bundle arguments = L();
        if (arguments == null) {
            return;
        }
        // Flags are reset before the arguments are read, so a reload with a missing workout or
        // action does not keep old values.
        hasInfo = false;
        widgetStatus = 0;
        workout = (WorkoutVo) arguments.getSerializable("workout_data");
        ActionListVo action = (ActionListVo) arguments.getSerializable("action_data");
        if (workout != null && action != null) {
            actionInfo = action;
            Map<Integer, ActionFrames> framesMap = workout.getActionFramesMap();
            if (framesMap != null) {
                actionFrames = framesMap.get(action.actionId);
            }

            // Without an exercise map the frames set above are kept, but the summary and media
            // fields stay unset.
            Map<Integer, zc.c_2> voMap = workout.getExerciseVoMap();
            if (voMap == null) {
                return;
            }
            zc.c_2 vo = voMap.get(action.actionId);
            if (vo != null) {
                repsSummary = vo.b + " x " + action.time;
                isTimeBased = isTimeUnit(action);
                if (isTimeBased) {
                    repsSummary = vo.b + " " + action.time + "s";
                }
                // Side-split text is built only for repetition actions; with 12 reps it shows
                // "each side x 6", using integer division.
                restSummary = (vo.g && !isTimeBased) ? g0(R.string.wp_each_side) + " x " + (action.time / 2) : null;
                descriptionText = vo.c;
                videoPath = vo.f;
            }
        }
    }

    @Override
    protected void applyStatusBarPadding(ViewGroup rootLayout) {

    }

    @Override
    protected void onToggleClick() {
        if (widgetStatus == 0) {
            Context context = N();
            // The video click is logged only for workouts opened from the daily page, and only
            // when the widget status is 0.
            if (null != context && (AppState.current.getFromType()).equals("type_from_daily")) {
                Log.i("infoVideo", "onVideoBtnClick: ");
                if (workout != null) {
                    long courseId = workout.getWorkoutId();
                    Course course = DailyData.getCourseById(courseId);
                    if (course != null) {
                        AnalyticsHelper.logClickEvent(context, "action_clickVideo", DailyData.getCategoryName(context, course.getCategory()) + "_" + courseId + "_" + actionInfo.actionId);
                    }
                }
            }
        }
        super.onToggleClick();
    }

    @Override
    protected void onSkipClick() {
        // Skip closes the whole host activity, not only this fragment.
        try {
            if (G() != null) {
                G().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void L0() {
        super.L0();
        if (actionPlayView != null) {
            // The player is stopped and detached before its views are removed; any error here is
            // caught so the rest of teardown still runs.
            try {
                actionPlayView.c();
                actionPlayView.a();
                actionPlayView.setPlayer(null);
                actionPlayView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ActionPlayer getPlayer() {
        Context context = N();
        if (context == null) {
            return null;
        }
        // Returns null when detached; otherwise the feature flag picks the Lottie player or the
        // legacy one.
        return FeatureFlags.useNewPlayer() ? new LottieActionPlayer(context) : new LegacyActionPlayer(context);
    }

}
