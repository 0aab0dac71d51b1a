/*
 * Shows a rest screen between segments: a segment progress bar, a countdown, and a card for the
 * current action that slides up from below the screen. The countdown is driven by SafeHandler
 * message 1001. Each tick, updateCountdown redraws the text and, while countingDown is set,
 * schedules the next tick after the timeline's getTickRemaining delay. setWorkout or loadWorkout
 * must run before onCreateView, and its errorMode flag both fires the first tick and allows
 * rescheduling. A local broadcast received while the view exists calls refreshState, which stops
 * that loop and redraws once.
 */
package app.today;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.model.CueSegment;
import app.model.SegmentCountdown;
import app.model.TextStepTimeline;
import app.model.WorkoutTimer;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.util.WorkoutUtils;
import app.view.DensityUtils;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.view.ProgressSegmentView;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class RestFragment extends BaseFragment implements View.OnClickListener, SafeHandler.MessageListener, ActionReceiver.ActionListener {
    TextView restLabel;
    TextView countdownText;
    TextView skipButton;
    WarmupActionImageView actionImage;
    TextView actionNameText;
    TextView actionCountText;
    private TextView nextText;
    ProgressSegmentView progressView;

    private FrameLayout cardBottom;
    private ViewGroup adContainer;

    SafeHandler<RestFragment> handler;
    private final int restDuration = 20;

    /**
     * Whether updateCountdown schedules another tick; only refreshState clears it once set.
     */
    private boolean countingDown;
    /**
     * Read only in onCreateView, to send the first 1001 tick.
     */
    private boolean wasPaused;

    TextStepTimeline workout;

    private ActionReceiver<RestFragment> broadcastReceiver;

    /**
     * Sends 4104 with null; reached only from back navigation.
     */
    private void endRest() {
        sendResult(4104, null);
    }

    private void bindViews(View root) {
        progressView = root.findViewById(R.id.psv_progress);
        restLabel = root.findViewById(R.id.tv_rest);
        countdownText = root.findViewById(R.id.tv_countdown);
        skipButton = root.findViewById(R.id.rest_btn_skip);

        actionImage = root.findViewById(R.id.rest_iv_action);
        actionNameText = root.findViewById(R.id.rest_tv_action_name);
        nextText = root.findViewById(R.id.rest_tv_next);
        actionCountText = root.findViewById(R.id.rest_tv_action_count);
        adContainer = root.findViewById(R.id.rest_native_ad_layout);
        cardBottom = root.findViewById(R.id.card_bottom);
    }

    private void prepareLayout(Context ctx) {
    }

    private void populateViews(Context ctx) {
        skipButton.setOnClickListener(this);
        actionNameText.setOnClickListener(this);
        restLabel.setText(R.string.rest);
        progressView.setHeightRate(1.0f);

        TextStepTimeline wk = this.workout;
        if (wk != null) {
            ArrayList<Integer> times = wk.getRecordedTimes();
            progressView.setSegments(times);
            int index = wk.getSegmentIndex();

            // Selects the previous segment with its recorded time, e.g. index 3 selects segment 2
            // with times.get(2); index 0 selects segment 0 with 0. This relies on times having at
            // least index entries.
            if (index > 0) {
                progressView.setSelection(index - 1, times.get(index - 1));
            } else {
                progressView.setSelection(0, 0);
            }

            // One-based position over the recorded segments, e.g. index 2 with 5 entries shows
            // "3/5".
            nextText.setText(String.format(WorkoutUtils.getLocaleFor(ctx), "%d/%d", index + 1, times.size()));
            countdownText.setText(WorkoutUtils.formatTimeOrReps((int) wk.getDisplayFraction(), false));

            CueSegment e = wk.getCurrentSegment();
            if (e != null) {
                actionImage.setWarmUpAction(e);
            }
            actionCountText.setText(WorkoutUtils.formatTimeOrReps(wk.getSegmentSeconds(), false));
            actionNameText.setText(wk.getCurrentName());
        }


        animateBottomCard();
    }

    private void animateBottomCard() {
        if (!isAdded()) {
            return;
        }
        // Posting defers the animation until after the view is attached. isAdded is checked again
        // inside because the fragment can be detached before the runnable runs.
        cardBottom.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                androidx.fragment.app.FragmentActivity act = getActivity();
                if (act == null) return;

                // slide the card up from below the screen
                int height = DensityUtils.getScreenHeight(act);
                // Placing the card at the screen height puts it below the visible area; animating
                // translationY to 0 brings it back to its layout position over 600 ms.
                cardBottom.setY(height);
                cardBottom.setVisibility(View.VISIBLE);
                cardBottom.animate().translationY(0).setDuration(600).start();
            }
        });
    }


    public void updateCountdown() {
        TextStepTimeline wk = this.workout;
        if (wk != null) {
            countdownText.setText(WorkoutUtils.formatTimeOrReps((int) wk.getDisplayFraction(), false));
            if (countingDown) {
                // The delay is taken in milliseconds, as sendEmptyMessageDelayed expects.
                handler.sendEmptyMessageDelayed(1001, wk.getTickRemaining());
            }
        }
    }

    @Override
    public void onLocalBroadcast(Context c, String action, Intent data) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            refreshState(c);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        handler = new SafeHandler<>(this);
        View root = inflater.inflate(R.layout.frag_stretch_rest, parent, false);
        bindViews(root);
        prepareLayout(ctx);
        populateViews(ctx);
        // Without errorMode no tick is sent here, so the countdown text stays as populateViews set
        // it until a broadcast calls refreshState.
        if (wasPaused) {
            handler.sendEmptyMessage(1001);
        }
        broadcastReceiver = new ActionReceiver<>(this);
        IntentFilter f = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        LocalBroadcastManager.getInstance(ctx).registerReceiver(broadcastReceiver, f);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver registered in onCreateView; getContext must still return the
        // attached context here.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onMessage(Message msg) {
        Context ctx = getContext();
        // Ticks that arrive after the fragment is detached are dropped here, so they stop rather
        // than reschedule.
        if (ctx == null) return;
        if (msg.what == 1001) {
            updateCountdown();
        }
    }

    @Override
    public String getPageName() {
        return "锻炼休息页";
    }

    @Override
    public boolean handleBackNav() {
        TextStepTimeline wk = this.workout;
        // Back is left unhandled when there is no workout or it is running; otherwise the rest
        // ends and the press is consumed.
        if (wk == null || wk.isRunning()) {
            return false;
        }
        endRest();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the skip button acts; actionNameText shares this listener, but its clicks fall
        // through and do nothing.
        if (v.getId() == R.id.rest_btn_skip) {
            sendResult(4103, true);
        }
    }

    /**
     * errorMode sets both the first-tick flag and the rescheduling flag.
     */
    public void setWorkout(TextStepTimeline workout, boolean errorMode) {
        this.workout = workout;
        this.wasPaused = errorMode;
        this.countingDown = errorMode;
    }

    public void loadWorkout(WorkoutTimer data, boolean errorMode) {
        SegmentCountdown sc = data.getHeadSegment(0L);
        if (sc instanceof TextStepTimeline) {
            setWorkout((TextStepTimeline) sc, errorMode);
        }
    }

    public void refreshState(Context ctx) {
        // Removing pending 1001 messages and clearing countingDown stops the loop, so the single
        // update below schedules nothing further.
        if (countingDown) {
            countingDown = false;
            handler.removeMessages(1001);
        }
        updateCountdown();
    }
}
