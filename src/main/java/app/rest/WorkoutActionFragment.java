/*
 * Shows the details of one exercise within a workout. loadData reads the serialized workout and
 * action from the arguments and fills the base class fields: actionInfo, actionFrames, the
 * summaries, the description and videoPath. Toggling the video from a daily flow logs an event
 * before the base handling. Skip closes the activity, teardown releases the player, and getPlayer
 * picks a Lottie or legacy player by a feature flag.
 */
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
import config.FeatureFlags;
import app.actionplayer.ActionPlayer;
import app.actionplayer.LegacyActionPlayer;
import app.actionplayer.LottieActionPlayer;
import app.exercise.BaseExerciseActivity;
import exercise.ExerciseVo;

public class WorkoutActionFragment extends ActionInfoFragment {
    private WorkoutVo workout;

    private boolean isTimeUnit(ActionListVo actionVo) {
        // Only the unit "s" makes an action time-based; any other unit, null included, counts
        // reps.
        return TextUtils.equals("s", actionVo.unit);
    }

    @Override
    protected void loadData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // Playback flags are reset before the arguments are read, so this happens even when the
        // data is missing.
        showInfo = false;
        watchStatus = 0;
        workout = (WorkoutVo) arguments.getSerializable("workout_data");
        ActionListVo action = (ActionListVo) arguments.getSerializable("action_data");
        if (workout != null && action != null) {
            actionInfo = action;
            // Both frames and exercise details are looked up by action.actionId; if the exercise
            // map is missing, the method returns after setting the frames.
            Map<Integer, ActionFrames> framesMap = workout.getActionFramesMap();
            if (framesMap != null) {
                actionFrames = framesMap.get(action.actionId);
            }

            Map<Integer, ExerciseVo> voMap = workout.getExerciseVoMap();
            if (voMap == null) {
                return;
            }
            ExerciseVo vo = voMap.get(action.actionId);
            if (vo != null) {
                // For a name "Squat" and time 20 this gives "Squat x 20", or "Squat 20s" for a
                // time unit. A rep exercise with hasRest adds a per-side line using time / 2, so
                // 20 gives 10, and integer division turns 15 into 7.
                repsSummary = vo.name + " x " + action.time;
                timeBased = isTimeUnit(action);
                if (timeBased) {
                    repsSummary = vo.name + " " + action.time + "s";
                }
                repsRestSummary = (vo.hasRest && !timeBased) ? getString(R.string.exercise_each_side) + " x " + (action.time / 2) : null;
                description = vo.description;
                videoPath = vo.videoUrl;
            }
        }
    }

    @Override
    protected void applyStatusBarPadding(ViewGroup rootLayout) {

    }

    @Override
    protected void onToggleClick() {
        // Logs the video click only in the initial watchStatus 0 and only for a daily flow; the
        // base toggle always runs afterwards.
        if (watchStatus == 0) {
            Context context = getContext();
            if (null != context && (BaseExerciseActivity.info.getFromType()).equals("type_from_daily")) {
                Log.i("infoVideo", "onVideoBtnClick: ");
                if (workout != null) {
                    long courseId = workout.getWorkoutId();
                    Course course = DailyData.getCourseById(courseId);
                    if (course != null) {
                        AnalyticsHelper.trackDailyWorkoutDetail(context, "action_clickVideo", DailyData.getCategoryName(context, course.getCategory()) + "_" + courseId + "_" + actionInfo.actionId);
                    }
                }
            }
        }
        super.onToggleClick();
    }

    @Override
    protected void onSkipClick() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionPlayView != null) {
            // Pauses, releases and detaches the player, then clears its views; an exception is
            // printed so teardown goes on.
            try {
                actionPlayView.pause();
                actionPlayView.release();
                actionPlayView.setPlayer(null);
                actionPlayView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the action player a square as wide as the screen; the host calls it once the page is
     * added.
     */
    public void adjustPlayerSize() {
        ViewGroup.LayoutParams params = actionPlayView.getLayoutParams();
        // The height is set to the screen width in pixels, which makes the view square if its
        // width fills the screen.
        params.height = getResources().getDisplayMetrics().widthPixels;
        actionPlayView.setLayoutParams(params);
    }

    @Override
    protected ActionPlayer getPlayer() {
        Context context = getContext();
        // Returns null without a context; otherwise the flag chooses a new LottieActionPlayer or
        // LegacyActionPlayer.
        if (context == null) {
            return null;
        }
        return FeatureFlags.isLottieMode() ? new LottieActionPlayer(context) : new LegacyActionPlayer(context);
    }

}
