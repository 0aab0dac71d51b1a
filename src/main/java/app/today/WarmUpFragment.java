/*
 * Runs the on-screen side of a timed warm-up sequence held in a TextStepTimeline. The host can
 * pass in a timeline through setWorkout or setWorkoutFromPlan before the view exists; otherwise
 * loadWorkout builds one from the stretch argument. SafeHandler messages with what 1 drive a
 * render loop: renderWorkout advances the timeline to the current elapsed time when ticking is on,
 * redraws progress, title, time and preview, and posts the next message after the timeline's tick
 * delay until no time remains. The navigation, pause and close buttons are not applied here but
 * sent to the host as result codes. A workout-info broadcast switches ticking off and redraws
 * once.
 */
package app.today;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import config.FeatureFlags;
import app.model.CueSegment;
import app.model.SegmentCountdown;
import app.model.TextStepTimeline;
import app.model.WorkoutTimer;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.util.AnimUtils;
import app.util.BitmapCache;
import app.util.WorkoutUtils;

import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

public class WarmUpFragment   extends BaseFragment implements SafeHandler.MessageListener, ActionReceiver.ActionListener, View.OnClickListener {
    ProgressSegmentView progressView;
    ImageView closeButton;
    ImageView soundButton;
    ImageView videoButton;
    ImageView pauseButton;
    ImageView prevButton;
    ImageView nextButton;
    TextView readyText;
    TextView countdownText;
    TextView titleText;
    TextView timeText;
    ImageView previewImage;
    ImageView testButton;
    ImageView test2Button;

    /**
     * The timeline being shown; firstWorkout holds a copy of its state from the previous render,
     * which updateCountdown compares against.
     */
    TextStepTimeline workout;
    TextStepTimeline firstWorkout;
    String readyMessage;
    private int stretchIndex;
    SafeHandler<WarmUpFragment> messageHandler;
    private ActionReceiver<WarmUpFragment> statusReceiver;
    /**
     * startPending asks onCreateView to post the first tick, and tickingEnabled decides whether
     * renders advance the timeline and schedule the next tick. setWorkout sets both flags, and
     * refreshWorkout clears tickingEnabled.
     */
    boolean startPending = false;
    boolean tickingEnabled = false;
    PorterDuffColorFilter grayFilter;
    AnimatorSet countdownAnimator;


    private void updateControls(boolean ready, int index) {
        // The ready text appears only in the ready phase of the first step. Ready phases hide
        // next, previous and pause, and active phases show them.
        boolean startMode = ready && index == 0;
        int startVisibility = startMode ? View.VISIBLE : View.INVISIBLE;
        int backupVisibility = ready ? View.INVISIBLE : View.VISIBLE;
        readyText.setVisibility(startVisibility);

        nextButton.setVisibility(backupVisibility);
        prevButton.setVisibility(backupVisibility);
        pauseButton.setVisibility(backupVisibility);
    }

    private void renderWorkout(Context context, TextStepTimeline timeline) {

        // When no time remains, the host is told the workout finished and no further tick is
        // posted, which ends the loop.
        if (timeline.getRemaining() <= 0) {
            finishWorkout();
            return;
        }

        // The first render seeds the comparison copy from the same timeline, so updateCountdown
        // sees no change on that render.
        if (firstWorkout == null)
            firstWorkout = timeline.copy();

        if (tickingEnabled)
            timeline.update(SystemClock.elapsedRealtime());

        int index = timeline.getCurrentIndex();
        onPauseChanged(timeline.isRunning());
        progressView.setSegments(timeline.getRecordedTimes());

        int idx = timeline.getSegmentIndex();
        // The phase comes from the index modulo 3: 0 is a ready phase, 1 is an active step, and 2
        // changes nothing here. For example, index 3 is a ready phase whose ready text stays
        // hidden, and index 4 is an active step.
        switch (index % 3) {
            case 0: {
                // The ready phase shows the segment length and may show the countdown digit.
                updateControls(true, index);
                progressView.setSelection(idx, 0);
                timeText.setText(WorkoutUtils.formatTimeOrReps(timeline.getSegmentSeconds(), false));
                updateCountdown(firstWorkout, timeline);
            }
            break;
            case 1: {
                // The active phase selects the segment with its step count and shows the time
                // still remaining.
                progressView.setSelection(idx, timeline.getStepCount());
                countdownText.setVisibility(View.INVISIBLE);
                updateControls(false, index);

                // the first step has no previous one, so its button is disabled and grayed out
                boolean atFirst = idx == 0;
                prevButton.setEnabled(!atFirst);
                if (grayFilter == null)
                    grayFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                prevButton.setColorFilter(atFirst ? grayFilter : null);

                timeText.setText(WorkoutUtils.formatTimeOrReps(timeline.getRemainingSeconds(), false));
            }
            break;
        }

        String title = timeline.getCurrentName();
        titleText.setText(title);
        Bitmap bitmap = BitmapCache.loadBitmapFromAssets(context, timeline.getCurrentItem());
        if (bitmap != null)
            previewImage.setImageBitmap(bitmap);

        // The next tick is delayed by the time the timeline reports as left until its next tick,
        // and is posted only while ticking is on.
        int delay = timeline.getTickRemaining();
        if (tickingEnabled)
            messageHandler.sendEmptyMessageDelayed(1, delay);


        // Saves this render's state so the next updateCountdown compares against it.
        firstWorkout.copyStateFrom(timeline);
    }


    private void requestClose() {
        // The close request uses code 8 with the 0x1000 bit set, the same bit used for the skip
        // and pause results.
        sendResult(0x1000 | 8, null);
    }


    private void bindViews(View root) {
        progressView = root.findViewById(R.id.psv_progress);


        closeButton = root.findViewById(R.id.iv_close);
        soundButton = root.findViewById(R.id.iv_sound);
        videoButton = root.findViewById(R.id.iv_video);
        pauseButton = root.findViewById(R.id.iv_pause);
        prevButton = root.findViewById(R.id.iv_prev);
        nextButton = root.findViewById(R.id.iv_next);
        previewImage = root.findViewById(R.id.iv_preview);
        testButton = root.findViewById(R.id.iv_test);
        test2Button = root.findViewById(R.id.iv_test2);


        countdownText = root.findViewById(R.id.tv_count_down);
        titleText = root.findViewById(R.id.tv_title);
        timeText = root.findViewById(R.id.tv_time);
        readyText = root.findViewById(R.id.tv_ready);
    }

    private void loadWorkout(Context context) {
        // The stretch argument defaults to 0 and is kept for the video and sound buttons.
        int workoutIndex = getIntArg("stretch", 0);
        stretchIndex = workoutIndex;
        // A timeline passed in by setWorkout is kept; the list is loaded from the stretch index
        // only when there is none.
        if (workout == null) {
            List<CueSegment> workoutList = WorkoutUtils.loadWorkouts(context, workoutIndex, null);
            workout = new TextStepTimeline(workoutList);
        }

        List<CueSegment> workoutList = workout.getSegments();
        if (workoutList != null) {
            // The names of every cue segment are gathered so their images can be preloaded; the
            // times-four size is only an initial capacity.
            ArrayList<String> nameList = new ArrayList<>(workoutList.size() * 4);
            for (CueSegment item: workoutList)
                nameList.addAll(item.getNames());

            BitmapCache.preloadImagesFromZip(context, nameList);
        }

        readyMessage = context.getString(R.string.td_ready_to_go);
    }

    private void setupClicks(Context context) {
        closeButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        if (FeatureFlags.debugMode) {
            testButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(this);
            test2Button.setVisibility(View.VISIBLE);
            test2Button.setOnClickListener(this);
        }

        // Starts in the ready state of the first step, with the countdown hidden until
        // updateCountdown shows it.
        updateControls(true, 0);
        progressView.setHeightRate(1.0f);
        countdownText.setVisibility(View.INVISIBLE);
        readyText.setText(readyMessage);
        countdownAnimator = AnimUtils.fadeBlink(countdownText);
        WorkoutUtils.applyTextViewStateX(titleText, true);
        WorkoutUtils.applyTextViewStateX(readyText, true);
        WorkoutUtils.applyTextViewStateX(timeText, false);
        WorkoutUtils.applyTextViewState(countdownText, false);
    }

    public void onPauseChanged(boolean isRunning) {
    }


    private void sendSkip(boolean moveForward) {
        sendResult(0x1000 | 7, moveForward);
    }

    public void togglePause(boolean intended) {
        // A timeline that is not running counts as paused; a mismatch with the caller's intent is
        // only logged.
        boolean isPausing = !workout.isRunning();
        if (intended != isPausing) {
            Log.e("WarmUpFragment", "want pause " + intended + " when should " + isPausing);
        }
        // Only a pause request is sent, and the pause button always passes true.
        if (intended)
            sendResult(0x1000 | 1, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new SafeHandler<>(this);
    }


    public void updateCountdown(TextStepTimeline last, TextStepTimeline current) {
        // Only the whole part of the display fraction counts, and nothing changes while it stays
        // the same, so the blink does not restart on every tick. Going from 3.4 to 2.9 gives 3 and
        // then 2, which shows 2 and restarts the blink.
        int next = (int)current.getDisplayFraction();
        int prev = (int)last.getDisplayFraction();
        if (next == prev)
            return;
        // A running blink is ended before the digit changes.
        if (countdownAnimator != null && countdownAnimator.isStarted())
            countdownAnimator.end();

        // A value of 0 hides the countdown and 1 to 3 show the digit; any other value leaves the
        // view as it was.
        switch (next) {
            case 0: {
                countdownText.setVisibility(View.INVISIBLE);
            }
            break;
            case 1:
            case 2:
            case 3: {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(String.valueOf(next));
                if (countdownAnimator != null)
                    countdownAnimator.start();
            }
            break;
        }
    }


    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            refreshWorkout(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.frag_stretch_content, container, false);

        bindViews(root);
        loadWorkout(context);
        setupClicks(context);
        // A timeline set with ticking on before the view existed starts its render loop here.
        if (startPending)
            messageHandler.sendEmptyMessage(1);

        statusReceiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver, filter);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so none reach the fragment after it is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusReceiver);
    }


    @Override
    public void onMessage(Message msg) {
        Context context = getContext();
        // With no context the render is skipped, and because no new tick is posted, the loop
        // stops.
        if (context == null)
            return;

        switch (msg.what) {
            case 1: {
                // Queued ticks are removed first, so only one tick stays scheduled after this
                // render even if several were posted.
                messageHandler.removeMessages(1);
                renderWorkout(context, workout);
            }
                break;
        }
    }


    @Override
    public String getPageName() {
        return "锻炼进行页";
    }

    @Override
    public boolean handleBackNav() {
        // Back closes the screen only when a timeline exists and is not running; otherwise the
        // press is left to default handling.
        if (workout != null && !workout.isRunning()) {
            requestClose();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity context = getActivity();
        if (context == null)
            return;

        int id = view.getId();
        if (id == R.id.iv_video) {
            // Opens the video page with the stretch index and the current segment index.
            TitleLessContainerActivity.startForResult((ShadowActivity) context, 10, new int[]{stretchIndex,  workout.getSegmentIndex(), 1}, 101);
        } else if (id == R.id.iv_pause) {
            togglePause(true);
        } else if (id == R.id.iv_sound) {
            // The sound options get 1 for stretch index 0 and 0 for any other index.
            WorkoutUtils.showSoundOptionsDialog(context, stretchIndex == 0 ? 1 : 0);
        } else if (id == R.id.iv_next || id == R.id.iv_test) {
            // The debug test button shares the next-step action; skips are sent with true for
            // forward and false for back.
            sendSkip(true);
        } else if (id == R.id.iv_prev) {
            sendSkip(false);
        } else if (id == R.id.iv_close) {
            requestClose();
        } else if (id == R.id.iv_test2) {
            if (workout != null) {
                // The second debug button moves the timeline 5000 ms forward directly, without
                // sending a result to the host.
                workout.advanceBy(5000L);
            }
        }
    }

    public void setWorkout(TextStepTimeline workout, boolean changeDefault) {
        this.workout = workout;
        // changeDefault both turns on ticking and asks onCreateView to start the loop.
        tickingEnabled = changeDefault;
        startPending = tickingEnabled;
    }

    public void setWorkoutFromPlan(WorkoutTimer actor, boolean changeDefault) {
        // The plan's head segment at time 0 is used only when it is a TextStepTimeline; any other
        // segment is ignored.
        SegmentCountdown segment = actor.getHeadSegment(0L);
        if (segment instanceof TextStepTimeline)
            setWorkout((TextStepTimeline)segment, changeDefault);
    }

    public void refreshWorkout(Context context) {
        // The loop stops before drawing, so after a refresh the timeline is shown as it stands and
        // no further tick is posted.
        if (tickingEnabled) {
            tickingEnabled = false;
            messageHandler.removeMessages(1);
        }
        renderWorkout(context, workout);
    }

    public void finishWorkout() {
        // Result code 3 carries no payload and has no 0x1000 bit.
        sendResult(3, null);
    }
}
