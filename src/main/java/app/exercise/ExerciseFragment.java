/*
 * Runs a timed challenge step: timer events first drive a spoken 3-2-1 countdown, then count
 * elapsed seconds up to getTotalSeconds, updating the progress layout, time labels and
 * ChallengePresenter on each tick. When time runs out, or the user swipes after ten seconds, it
 * posts a StepChangeEvent to target 1; exiting early goes through an exit dialog that picks target
 * 0 or 2. Voice and progress animation pause and resume together through the pauseVoice and
 * resumeVoice overrides. Subclasses can change the length, skip support, progress mode and
 * presenter.
 */
package app.exercise;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peppa.widget.ActionPlayView;
import com.tencent.shadow.core.runtime.ShadowActivity;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workoutprocesslib.view.ProgressLayout;
import com.cylalor.workoutprocesslib.view.SwipeView;

import app.ui.dialog.ExerciseExitDialog;
import app.ui.dialog.VoiceSettingsDialog;

import events.StepChangeEvent;
import events.TimerEvent;

import org.greenrobot.eventbus.EventBus;

import app.config.Flags;
import app.config.LayoutIds;
import app.config.ViewIds;

import music.MusicHelper;

import app.presenter.ActionPresenter;
import app.presenter.ChallengePresenter;
import helper.ProgressAnimator;
import app.presenter.TimeFormatter;

import workout.WorkoutData;

public class ExerciseFragment extends BaseExerciseFragment implements View.OnClickListener,
        SwipeView.SwipeListener {
    /**
     * Counts down from 3 once per tick; 0 means the next tick starts the challenge, and -1 means
     * elapsed time is being counted, so any value at or below 0 ends the countdown display.
     */
    protected int countdown = 3;
    /**
     * Seconds counted since the countdown ended, running up to getTotalSeconds.
     */
    protected int elapsedSeconds;
    protected ViewGroup progressContainer;
    protected TextView totalTimeLabel;
    protected SwipeView swipeView;
    protected TextView infoText;
    protected int unusedCounter = 0;
    protected ImageButton backButton;
    protected TextView titleText;
    protected ImageView helpButton;
    protected TextView countdownText;
    protected ProgressLayout progressLayout;
    protected TextView timeText;

    /**
     * Pauses, then on quit or snooze picks target 0 if no second has elapsed yet and 2 otherwise;
     * snooze also asks for an interstitial, and dismiss unpauses.
     */
    private void showExitDialogChallenge() {
        setPausedState(true);
        ExerciseExitDialog dialog = new ExerciseExitDialog();
        dialog.setListener(new ExerciseExitDialog.ExerciseExitListener() {
            @Override
            public void onResult(boolean earlyExit) {
            }

            @Override
            public void onQuit() {
                int train = elapsedSeconds < 1 ? 0 : 2;
                goToStep(train);
            }

            @Override
            public void onSnooze() {
                int train = elapsedSeconds < 1 ? 0 : 2;
                goToStepAnimated(train, true);
            }

            @Override
            public void dismiss() {
                setPausedState(false);
            }
        });
        dialog.show(getParentFragmentManager(), "DialogExit");
    }

    @Override
    public void onSwiped() {
        if (elapsedSeconds < 10) {
            // Under ten seconds a swipe opens the exit dialog instead; posting through a Handler
            // runs it after the swipe callback returns, and the swipe view is reset for another
            // try.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showExitDialogChallenge();
                    swipeView.reset();
                }
            }, 0L);
        } else {
            // After ten seconds a swipe finishes the step just as the timer running out does.
            goToStep(1);
        }
    }

    protected void startCountdown(final int seconds) {
        try {
            // Posted to the label so the UI update runs on the main thread.
            countdownText.post(new Runnable() {
                @Override
                public void run() {
                    countdownText.setText("" + seconds);
                    // The number grows from its current text size to a quarter of the screen
                    // height; the host must be a ShadowActivity for this cast.
                    int endSize = ((ShadowActivity) getActivity()).getResources().getDisplayMetrics().heightPixels / 4;
                    ProgressAnimator.createTextSizeAnimator(countdownText, countdownText.getTextSize(),
                            endSize).start();
                    // Speaks the count unless muted; when muted the onCountdownFinished hook is
                    // called with 0 instead.
                    if (!MusicHelper.instance.isMuted(getActivity())) {
                        MusicHelper.instance.speak(getActivity(), countdown + "",
                                false);
                    } else {
                        onCountdownFinished(0);
                    }
                    // Decremented inside the posted runnable, so the field changes only when the
                    // UI update runs: 3, 2, 1, then 0.
                    --countdown;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCountdownFinished(int totalSeconds) {
    }

    /**
     * Requires workoutPresenter to be a ChallengePresenter; joins its header, body and footer on
     * separate lines.
     */
    protected void showInfo() {
        ChallengePresenter challenge = (ChallengePresenter) this.workoutPresenter;
        String info = challenge.getInfoHeader(getActivity()) + "\n" + challenge.getInfoBody(getActivity()) + "\n" + challenge
                .getInfoFooter(getActivity());
        infoText.setText(info);
    }

    protected void goToStep(int target) {
        goToStepAnimated(target, false);
    }

    /**
     * Pausing voice also stops the progress layout before the step change is posted for whatever
     * handles StepChangeEvent.
     */
    protected void goToStepAnimated(int target, boolean showInterstitial) {
        pauseVoice();
        EventBus.getDefault().post(new StepChangeEvent(target, showInterstitial));
    }

    protected void showHelp() {
        VoiceSettingsDialog help = new VoiceSettingsDialog(getActivity());
        help.setCallback(new VoiceSettingsDialog.VoiceSettingsListener() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onDismiss() {
                setPausedState(false);
            }
        });
        // The dialog is shown before pausing; its onDismiss unpauses.
        help.show();
        setPausedState(true);
    }

    protected void setTimeLabels(String current, String total) {
        // During the countdown only the total shows in the main label; afterwards the main label
        // shows the current time and the other label shows "/" plus the total.
        if (countdown <= 0) {
            if (timeText != null) {
                timeText.setText(current);
            }
            if (totalTimeLabel != null) {
                totalTimeLabel.setText("/" + total);
            }
        } else {
            if (timeText != null) {
                timeText.setText(total);
            }
            if (totalTimeLabel != null) {
                totalTimeLabel.setText("");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the music helper together with the views.
        MusicHelper.instance.release(getActivity());
    }

    @Override
    protected boolean usesVoice() {
        return true;
    }

    @Override
    protected void pauseVoice() {
        super.pauseVoice();
        // Also halts the progress animation so it stays in step with the paused count.
        if (progressLayout != null && progressLayout.isRunning()) {
            progressLayout.stop();
        }
    }

    @Override
    protected void resumeVoice() {
        super.resumeVoice();
        // The progress layout only restarts once the countdown is over; it resumes one step behind
        // the elapsed seconds, e.g. 12 elapsed gives progress 11.
        if (progressLayout != null && countdown <= 0) {
            progressLayout.setCurrentProgress(elapsedSeconds - 1);
            progressLayout.start();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        progressContainer = (ViewGroup) findViewByIdSafe(ViewIds.progressContainer);
        backButton = (ImageButton) findViewByIdSafe(ViewIds.backButton);
        actionPlayView = (ActionPlayView) findViewByIdSafe(ViewIds.actionPlayView);
        helpButton = (ImageView) findViewByIdSafe(ViewIds.helpButton);
        timeText = (TextView) findViewByIdSafe(ViewIds.timeText);
        totalTimeLabel = (TextView) findViewByIdSafe(ViewIds.totalTimeText);
        titleText = (TextView) findViewByIdSafe(ViewIds.titleText);
        swipeView = (SwipeView) findViewByIdSafe(ViewIds.swipeView);
        progressLayout = (ProgressLayout) findViewByIdSafe(ViewIds.progressLayout);
        countdownText = (TextView) findViewByIdSafe(ViewIds.countdownText);
        infoText = (TextView) findViewByIdSafe(ViewIds.infoText);
    }

    @Override
    public String getTitle() {
        return "Challenge";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.challengeFragment;
    }

    @Override
    public void bindData() {
        super.bindData();
        // Starts in the normal counting state; the countdown field, not state, holds off elapsed
        // counting.
        state = stateStopped;
        applyStatusBarPadding(progressContainer);
        if (backButton != null) {
            if (supportsSkip()) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
        if (timeText != null) {
            // With countdown still positive this shows only the total time.
            setTimeLabels("00:00", TimeFormatter.format(getTotalSeconds() * 1000));
        }
        if (helpButton != null) {
            helpButton.setOnClickListener(this);
        }
        if (titleText != null) {
            titleText.setText(this.workoutData.getCurrentExercise().name);
        }
        WorkoutData data = this.workoutData;
        ActionFrames frames = data.getActionFrames(data.getCurrentAction().actionId);
        if (frames != null && actionPlayView != null) {
            actionPlayView.setPlayer(getPlayer());
            actionPlayView.play(frames);
        }
        if (swipeView != null) {
            swipeView.setSwipeListener(this);
        }
        if (progressLayout != null) {
            progressLayout.setAutoProgress(isAutoProgress());
            // In auto mode the maximum is one less than the total, so 60 seconds gives a maximum
            // of 59.
            progressLayout.setMaxProgress(getTotalSeconds() - (isAutoProgress() ? 1 : 0));
            progressLayout.setCurrentProgress(0);
        }
        if (infoText != null) {
            infoText.setVisibility(Flags.enabled ? View.VISIBLE : View.GONE);
            infoText.setOnClickListener(this);
        }
        workoutPresenter = createPresenter();
        // When the presenter's onActionEnd completes, the first countdown number is shown;
        // resumeVoice does not start the progress layout yet because countdown is still positive.
        workoutPresenter.onActionEnd(getActivity(), getTotalSeconds(), new ActionPresenter.PresenterCallback() {
            @Override
            public void onComplete() {
                resumeVoice();
                startCountdown(countdown);
            }
        });
    }

    @Override
    public void onBackRequested() {
        super.onBackRequested();
        showExitDialogChallenge();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.backButton) {
            onBackRequested();
        } else if (id == ViewIds.helpButton) {
            showHelp();
        } else if (id == ViewIds.infoText) {
            showInfo();
        }
    }

    @Override
    public void onTimerEvent(TimerEvent event) {
        super.onTimerEvent(event);
        // Ticks are ignored until the fragment is attached with a complete session.
        if (!isDataReady()) return;
        if (state == stateRunning) {
            // Paused while hidden or in the background
            return;
        }
        // Countdown phase: each tick shows and speaks the next number.
        if (countdown > 0) {
            startCountdown(countdown);
            return;
        }
        if (countdown == 0) {
            // -1 marks the countdown as finished so this start branch runs only once.
            countdown = -1;
            countdownText.setVisibility(View.GONE);
            workoutPresenter.start(getActivity());
            setTimeLabels("00:00", TimeFormatter.format(getTotalSeconds() * 1000));
            return;
        }
        // Counting phase: with a 60-second total, ticks 1 to 60 each add a second, and the tick
        // after that posts the step change.
        if (elapsedSeconds < getTotalSeconds()) {
            if (progressLayout != null && !progressLayout.isRunning()) {
                progressLayout.start();
            }
            ++tickCount;
            ++elapsedSeconds;
            // tickCount is copied into the shared session as its elapsed time.
            workoutData.elapsedTime = tickCount;
            workoutPresenter.onTick(getActivity(), elapsedSeconds, getTotalSeconds(), isSoundEnabled(),
                    infoText);
            // In auto mode the layout advances itself, so it is only set explicitly in manual
            // mode.
            if (progressLayout != null && !isAutoProgress()) {
                progressLayout.setCurrentProgress(elapsedSeconds);
            }
            String total = TimeFormatter.format(getTotalSeconds() * 1000);
            String elapsed = TimeFormatter.format(elapsedSeconds * 1000);
            setTimeLabels(elapsed, total);
        } else {
            goToStep(1);
        }
    }

    /**
     * false keeps the back button hidden in bindData.
     */
    protected boolean supportsSkip() {
        return false;
    }

    /**
     * True lets the progress layout animate on its own and lowers its maximum by one.
     */
    public boolean isAutoProgress() {
        return true;
    }

    /**
     * Challenge length in seconds.
     */
    protected int getTotalSeconds() {
        return 60;
    }

    /**
     * Called in bindData after workoutData is bound; showInfo relies on this returning a
     * ChallengePresenter.
     */
    protected ActionPresenter createPresenter() {
        return new ChallengePresenter(workoutData);
    }
}
