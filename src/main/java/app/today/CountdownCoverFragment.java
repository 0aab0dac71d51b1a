/*
 * Shows a seconds countdown over the workout, driven by SafeHandler message 1, which fires once a
 * second and lowers remainingSeconds. The countdown starts either at a fixed 4 (auto-start
 * argument) or aligned to the remaining time of the IntervalCounter given through setWorkoutTimer.
 * Each tick reports the count to the host with sendResult(256, ...). A local workout-info
 * broadcast restarts it when the timer is paused with over a second left, and stopCountdown aborts
 * it, which back navigation uses. onLocalBroadcast and the positive-count tick read workoutTimer,
 * so setWorkoutTimer must run before them.
 */
package app.today;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaixin.zouzou.R;

import app.model.IntervalCounter;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.util.AnimUtils;
import app.util.WorkoutUtils;

public class CountdownCoverFragment extends BaseFragment implements SafeHandler.MessageListener, ActionReceiver.ActionListener {

    boolean autoStart = false;
    IntervalCounter workoutTimer = null;

    FrameLayout countdownLayout = null;
    TextView countdownText = null;
    AnimatorSet countdownAnimator = null;
    int remainingSeconds = 0;
    SafeHandler<CountdownCoverFragment> countdownHandler = null;
    ActionReceiver<CountdownCoverFragment> workoutReceiver = null;


    private void bindViews(View parent) {
        countdownLayout = parent.findViewById(R.id.fl_count_down);
        countdownText = parent.findViewById(R.id.tv_count_down);
    }

    private void initCountdown(Context ctx) {
        if (autoStart) {
            // The first tick comes at once and lowers 4 to 3, so the text shows 3, 2, 1 and the
            // layout hides at 0.
            remainingSeconds = 4;
            countdownHandler.sendEmptyMessage(1);
            // Writes false into the arguments only, so an onCreate that reads them again will not
            // auto-start a second time.
            setAutoStart(false);
        } else {
            startCountdown();
        }
    }

    private void setupAnimation(Context ctx) {
        // The text slides in from half the screen height.
        int slideDistance = ctx.getResources().getDisplayMetrics().heightPixels / 2;
        countdownAnimator = AnimUtils.slideFadeIn(countdownText, countdownText.getTextSize(), slideDistance);
        WorkoutUtils.applyTextViewState(countdownText, false);
    }

    private void notifyRemaining(int remaining) {
        // Result code 256 carries the seconds left, including the final 0.
        sendResult(256, remaining);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle b = getArguments();
        if (b != null) {
            autoStart = b.getBoolean("key_auto_start", false);
        }
        countdownHandler = new SafeHandler<>(this);
    }
    @Override
    public String getPageName() {
        return null;
    }
    @Override
    public boolean handleBackNav() {
        // A back press during a countdown only stops the countdown and is reported as handled.
        if (isCountingDown()) {
            stopCountdown();
            return true;
        }
        return super.handleBackNav();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getContext();
        View root = inflater.inflate(R.layout.fragment_counting_down_cover, container, false);
        bindViews(root);
        setupAnimation(ctx);

        initCountdown(ctx);

        workoutReceiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        LocalBroadcastManager.getInstance(ctx).registerReceiver(workoutReceiver, filter);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView runs before onDestroy, so stopCountdown there still has a live handler
        // when this clears it.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context ctx = getContext();
        // Removes the receiver registered in onCreateView, keeping the two paired per view.
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(workoutReceiver);
        stopCountdown();
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            // Restarts only for a paused timer with more than 1000 ms left and no tick pending, so
            // a countdown already running is not reset.
            if (!workoutTimer.isRunning() && workoutTimer.isPaused() && workoutTimer.remainingMillis() > 1000 && !countdownHandler.hasMessages(1)) {
                startCountdown();
            }
        }
    }


    @Override
    public void onMessage(Message msg) {
        // Ticks that arrive after the fragment is detached are dropped.
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }

        switch (msg.what) {
            case 1:
                remainingSeconds--;
                // The previous number's animation is ended so each new number animates from its
                // start.
                if (countdownAnimator != null && countdownAnimator.isStarted()) {
                    countdownAnimator.end();
                }
                // No further tick is queued at 0, or when the timer is already running, so the
                // chain ends there.
                if (remainingSeconds == 0) {
                    countdownLayout.setVisibility(View.GONE);
                } else if (remainingSeconds > 0 && !workoutTimer.isRunning()) {
                    countdownLayout.setVisibility(View.VISIBLE);
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    if (countdownAnimator != null) {
                        countdownAnimator.start();
                    }
                }
                String text = String.valueOf(remainingSeconds);
                countdownText.setText(text);
                notifyRemaining(remainingSeconds);
                break;
        }

    }

    /**
     * Example: 3400 ms left gives sec = 3, a first tick after 400 ms and remainingSeconds 4; that
     * tick shows 3, and later ticks one second apart show 0 when the timer reaches 0.
     */
    public void startCountdown() {
        if (workoutTimer != null) {
            // 计时器对齐到整秒后，按剩余毫秒重新安排倒计时
            workoutTimer.snapToSecond();
            workoutTimer.update(SystemClock.elapsedRealtime());
            long remain = workoutTimer.remainingMillis();
            int sec = (int) (remain / 1000);
            // Clears any pending tick so only one one-second chain runs.
            countdownHandler.removeMessages(1);
            countdownHandler.sendEmptyMessageDelayed(1, remain - sec * 1000);
            remainingSeconds = sec + 1;
        }
    }

    public boolean isCountingDown() {
        // Both 0 (finished) and -1 (stopped) count as not counting down.
        return remainingSeconds > 0;
    }

    public void setWorkoutTimer(IntervalCounter wt) {
        workoutTimer = wt;
        // Clears only the field, not the argument bundle, so initCountdown takes the timer-aligned
        // path unless onCreate reads true from the arguments later.
        autoStart = false;
    }

    public void setAutoStart(boolean autoStart) {
        // The field is untouched here; onCreate reads the value back from the arguments.
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        b.putBoolean("key_auto_start", autoStart);
        setArguments(b);
    }
    public void stopCountdown() {
        // -1 marks a stopped countdown, as opposed to 0 for one that ran out.
        remainingSeconds = -1;
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            // With the animator dropped, later ticks skip the animation because of their null
            // checks.
            countdownAnimator.removeAllListeners();
            countdownAnimator = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);

    }
}
