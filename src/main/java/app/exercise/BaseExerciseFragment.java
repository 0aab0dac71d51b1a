/*
 * Base for exercise screens inside a BaseExerciseActivity: it takes the workout session, player,
 * flags and transition animations from the host, and listens on the EventBus for timer ticks
 * between attach and view destruction. onActivityCreated calls initViews then bindData; onPause
 * and onHiddenChanged suspend voice and animation, and onResume restores them unless a dialog set
 * statePaused. The exit dialog reports its outcome by posting feedback or exit events rather than
 * calling the activity. Subclasses supply the layout and title and opt into voice handling through
 * usesVoice.
 */
package app.exercise;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.peppa.widget.ActionPlayView;

import config.AppConfig;

import app.ui.dialog.ExerciseExitDialog;

import events.ExitEvent;
import events.FeedbackEvent;
import events.TimerEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.actionplayer.ActionPlayer;

import app.config.ColorRes;
import app.config.LayoutIds;
import app.config.ViewIds;

import app.presenter.ActionPresenter;
import util.VoiceManager;
import app.util2.Logger;

import workout.WorkoutData;

public abstract class BaseExerciseFragment extends Fragment{
    /**
     * As used below, stateStopped is normal counting, stateRunning marks a suspension from onPause
     * or hiding that onResume undoes, and statePaused marks a dialog pause that only
     * setPausedState(false) clears.
     */
    protected final int stateStopped = 10;
    protected final int stateRunning = 11;
    protected final int statePaused = 12;
    protected int state = stateStopped;

    protected ActionPresenter workoutPresenter;
    protected WorkoutData workoutData;
    protected ActionPlayView actionPlayView;
    protected ViewGroup paddingContainer;
    protected ProgressBar loadingBar;

    /** Number of timer ticks counted so far */
    protected int tickCount;

    /**
     * A transit of -1 yields null, the default animation; otherwise the direction comes from the
     * "switch_direction" argument, 0 when absent, and the host activity builds the animation.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (transit == -1) {
            return null;
        }
        int direction = 0;
        if (getArguments() != null) {
            direction = getArguments().getInt("switch_direction");
        }
        return createSwitchAnimation(enter, direction);
    }

    public abstract String getTitle();

    public abstract int getLayoutId();

    public void initViews() {
    }

    /**
     * Returns null before the view is created or after it is destroyed, so callers must
     * null-check.
     */
    protected final View findViewByIdSafe(int viewId) {
        if (getView() != null) {
            return getView().findViewById(viewId);
        }
        return null;
    }

    /**
     * The session is taken from the host only if it is a BaseExerciseActivity; otherwise
     * workoutData keeps its old value, possibly null.
     */
    public void bindData() {
        if (getActivity() != null && getActivity() instanceof BaseExerciseActivity) {
            workoutData = ((BaseExerciseActivity) getActivity()).session;
        }
        if (loadingBar != null) {
            loadingBar.setVisibility(View.INVISIBLE);
        }
        if (paddingContainer != null) {
            paddingContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only on API 23 and up; sets the top padding to the status bar height and zeroes the other
     * three sides.
     */
    protected void applyStatusBarPadding(ViewGroup container) {
        if (container == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            container.setPadding(0, Logger.getStatusBarHeight(getActivity()), 0, 0);
        }
    }

    public void onBackRequested() {
    }

    /**
     * Delivered on the main thread; the base only logs, and subclasses override it and call super
     * to drive their timers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEvent(TimerEvent event) {
        Log.d(getClass().getSimpleName(), "onTimerEvent: " + event.tick);
    }

    protected void pauseAnimation() {
        if (this.actionPlayView != null) {
            this.actionPlayView.pause();
        }
    }

    /**
     * Skips resume when the view is already playing.
     */
    protected void resumeAnimation() {
        if (this.actionPlayView != null && !this.actionPlayView.isPlaying()) {
            this.actionPlayView.resume();
        }
    }

    /**
     * Pausing sets statePaused so onResume will not auto-resume behind an open dialog; unpausing
     * resumes first and then returns to stateStopped.
     */
    protected void setPausedState(boolean paused) {
        if (paused) {
            state = statePaused;
            pauseVoice();
            pauseAnimation();
        } else {
            resumeVoice();
            resumeAnimation();
            state = stateStopped;
        }
    }

    protected void buildProgressSegments(final ProgressBar progressBar, final ViewGroup segmentContainer) {
        if (progressBar == null || segmentContainer == null) return;
        // Posted so it runs after the bar is laid out, and it does nothing if the fragment has
        // lost its activity by then.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null || getContext() == null) return;
                    int segmentCount = workoutData.actionList.size();
                    // Each action gets 100 progress units: 5 actions at index 2 give max 500 and
                    // progress 200.
                    progressBar.setMax(segmentCount * 100);
                    progressBar.setProgress(workoutData.getCurrentIndex() * 100);
                    progressBar.setSecondaryProgress(0);
                    // With 20 or more actions no segment views are built; the container just gets
                    // a background color.
                    if (segmentCount >= 20) {
                        int bgcolor = ContextCompat.getColor(progressBar.getContext(), ColorRes.segmentBackground);
                        segmentContainer.setBackgroundColor(bgcolor);
                    } else {
                        // Segment width is screen width divided by the count, truncated; e.g. 1080
                        // px over 7 gives 154.
                        int width = (int) (((float) getResources().getDisplayMetrics().widthPixels) / segmentCount);
                        for (int i = 0; i < segmentCount; ++i) {
                            View segmentView = LayoutInflater.from(getActivity()).inflate(LayoutIds.progressSegment, null);
                            if (i == 0) {
                                segmentView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                                // Hide the divider line of the first segment
                                View divider = segmentView.findViewById(ViewIds.segmentDivider);
                                divider.setVisibility(View.GONE);
                            } else if (i == segmentCount - 1) {
                                // The last segment absorbs the rounding remainder: 1080 - 6 * 154
                                // = 156 px, so the segments fill the width exactly.
                                int remaining = getResources().getDisplayMetrics().widthPixels - (segmentCount - 1) * width;
                                segmentView.setLayoutParams(new ViewGroup.LayoutParams(remaining, ViewGroup.LayoutParams.MATCH_PARENT));
                            } else {
                                segmentView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                            segmentContainer.addView(segmentView);
                        }
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    segmentContainer.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void showExitDialog() {
        try {
            // Pauses voice and animation before showing; the listener's dismiss undoes this.
            setPausedState(true);
            ExerciseExitDialog dialog = new ExerciseExitDialog();
            // Results are forwarded as events: feedback with the early-exit flag, ExitEvent on
            // quit, ExitEvent(true) on snooze.
            dialog.setListener(new ExerciseExitDialog.ExerciseExitListener() {
                @Override
                public void onResult(boolean earlyExit) {
                    EventBus.getDefault().post(new FeedbackEvent(earlyExit));
                }

                @Override
                public void onQuit() {
                    EventBus.getDefault().post(new ExitEvent());
                }

                @Override
                public void onSnooze() {
                    EventBus.getDefault().post(new ExitEvent(true));
                }

                @Override
                public void dismiss() {
                    setPausedState(false);
                }
            });
            dialog.show(getParentFragmentManager(), "DialogExit");
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * Asks the host activity's createPresenter for the action player; null when the host is not a
     * BaseExerciseActivity.
     */
    protected ActionPlayer getPlayer() {
        if (getActivity() != null && getActivity() instanceof BaseExerciseActivity) {
            return ((BaseExerciseActivity) getActivity()).createPresenter();
        }
        return null;
    }

    /**
     * Guards timer work: false when detached or when the session lacks an action list, current
     * action or current exercise.
     */
    protected boolean isDataReady() {
        if (!isAdded()) {
            return false;
        }
        if (workoutData == null || workoutData.actionList == null) {
            return false;
        }
        if (workoutData.getCurrentAction() == null) {
            return false;
        }
        if (workoutData.getCurrentExercise() == null) {
            return false;
        }
        return true;
    }

    /**
     * Timer and sound flags come from the host; both default to false without a
     * BaseExerciseActivity.
     */
    protected boolean isTimerEnabled() {
        if (getActivity() != null && getActivity() instanceof BaseExerciseActivity) {
            return ((BaseExerciseActivity) getActivity()).isTimerEnabled();
        }
        return false;
    }

    protected boolean isSoundEnabled() {
        if (getActivity() != null && getActivity() instanceof BaseExerciseActivity) {
            return ((BaseExerciseActivity) getActivity()).isSoundEnabled();
        }
        return false;
    }

    protected Animation createSwitchAnimation(boolean isEntering, int direction) {
        if (getActivity() != null && getActivity() instanceof BaseExerciseActivity) {
            return ((BaseExerciseActivity) getActivity()).createTransitionAnimation(isEntering, direction);
        }
        return null;
    }

    /**
     * True when the app config holds at least one coach tip for this activity.
     */
    protected boolean hasPendingActions() {
        return AppConfig.getInstance().getCoachTips(getActivity()).size() != 0;
    }

    /**
     * Off by default, so pauseVoice and resumeVoice do nothing unless a subclass returns true.
     */
    protected boolean usesVoice() {
        return false;
    }

    protected void pauseVoice() {
        if (!usesVoice()) return;
        VoiceManager.getInstance().pause();
    }

    protected void resumeVoice() {
        if (!usesVoice()) return;
        VoiceManager.getInstance().resume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration starts here; onDestroyView and onDetach both unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on a second registration of the same subscriber, so this only registers
        // if onAttach did not.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the player view and presenter before the superclass teardown.
        if (this.actionPlayView != null) {
            this.actionPlayView.release();
        }
        if (this.workoutPresenter != null) {
            this.workoutPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops timer events once the views are gone, since the handlers touch them.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding suspends voice and marks stateRunning; showing resumes voice and returns to
        // stateStopped, leaving animation as it was.
        if (hidden) {
            pauseVoice();
            state = stateRunning;
        } else {
            resumeVoice();
            state = stateStopped;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen (also for the pause or exit page after a user pause) suspends the
        // count, which the timer skips in stateRunning, until onResume.
        if (isHidden()) return;
        // Hidden fragments returned above because onHiddenChanged already suspended them.
        state = stateRunning;
        pauseVoice();
        pauseAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) return;
        // A dialog pause stays until the dialog's dismiss calls setPausedState(false).
        if (state == statePaused) return;
        // Only a suspension from onPause is undone here.
        if (state == stateRunning) {
            resumeVoice();
            resumeAnimation();
            state = stateStopped;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before bindData, which wires and fills the views it finds.
        initViews();
        bindData();
    }
}
