package app.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.config.StringIds;
import callbacks.StringCallback;
import music.MusicHelper;
import workout.WorkoutData;

/**
 * The voice coach of an exercise page: it announces the action, counts, speaks the last seconds
 * and plays the tick sounds, driven by the page's timer ticks (one a second).
 */
public class ActionPresenter {

    public interface PresenterCallback {
        void onComplete();
    }

    public interface CountListener {
        void onCount(int count);
    }

    protected WorkoutData workoutData;
    /** True while a line is spoken that counts must not talk over. */
    protected boolean isSpeaking;
    protected boolean released;
    protected int count;

    public ActionPresenter(WorkoutData workoutData) {
        this.workoutData = workoutData;
    }

    /** The page is shown: announces the current action. */
    public void onReady(Context context) {
        speakIntro(context, true, true);
    }

    public void start(Context context) {
        start(context, true);
    }

    /** The action starts now: the whistle; the start line follows at its first tick. */
    public void start(Context context, boolean ttsPrepared) {
        playTickSound(context, 2);
    }

    /** Announces the action about to start, then lets the page go on. */
    public void onActionEnd(Context context, int time, PresenterCallback callback) {
        speakIntro(context, true, true);
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** The 3-2-1 before an action is over: the whistle, then the page goes on. */
    public void finishCountdown(Context context, StringCallback callback) {
        playTickSound(context, 2);
        if (callback != null) callback.onResult("");
    }

    /**
     * A tick of a counted action: the start line at the first, the coach's tips at the seventh
     * when rewarded (tips on); with increase one count is made
     * every four ticks, up to the action's count, each reported to the listener, sounded and
     * spoken.
     */
    public void onCountTick(Context context, int time, boolean increase, boolean rewarded, boolean ttsPrepared, CountListener listener) {
        if (time == 1) speakIntro(context, ttsPrepared, false);
        if (time == 7 && rewarded && ttsPrepared) speakCoachTips(context, workoutData.coachTips, false, 0);
        if (!increase || time % 4 != 1) return;
        int total = workoutData.getCurrentAction().time;
        count++;
        if (listener != null) listener.onCount(count);
        if (count > total) return;
        playTickSound(context, count == total ? 2 : count >= total - 3 ? 1 : 0);
        if (ttsPrepared && !isSpeaking && !released && !MusicHelper.instance.isMuted(context)) {
            MusicHelper.instance.speak(context, String.valueOf(count), true);
        }
    }

    /** A tick of a timed action (time seconds done): the start line first, the last seconds. */
    public void onTimeTick(Context context, int time, boolean increase, boolean ttsPrepared) {
        if (time == 1) speakIntro(context, ttsPrepared, false);
        int total = workoutData.getCurrentAction().time;
        speakSecondsLeft(context, total - time, ttsPrepared);
    }

    /** A tick of a countdown page (ready, rest): remaining of total seconds are left. */
    public void tick(Context context, int remaining, int total, boolean flag, boolean pending, boolean ttsPrepared) {
        speakSecondsLeft(context, remaining, ttsPrepared);
    }

    /** A tick of a challenge: elapsed of total seconds are done; info shows debug text. */
    public void onTick(Context context, int elapsed, int total, boolean ttsPrepared, TextView info) {
        speakSecondsLeft(context, total - elapsed, ttsPrepared);
    }

    public void release() {
        released = true;
        isSpeaking = false;
    }

    /** 3, 2, 1 with countdown ticks, the whistle at 0, plain ticks before. */
    protected void speakSecondsLeft(Context context, int left, boolean ttsPrepared) {
        if (released || left < 0) return;
        if (left == 0) {
            playTickSound(context, 2);
            return;
        }
        if (left > 3) {
            playTickSound(context, 0);
            return;
        }
        playTickSound(context, 1);
        if (ttsPrepared && !MusicHelper.instance.isMuted(context)) {
            MusicHelper.instance.speak(context, String.valueOf(left), false);
        }
    }

    /**
     * With withAction the action is announced (name, amount and extra), else the start line is
     * spoken; nothing when the voice is off or muted.
     */
    protected void speakIntro(Context context, boolean ttsPrepared, boolean withAction) {
        if (released || !ttsPrepared || context == null || MusicHelper.instance.isMuted(context)) return;
        final String text = withAction ? getActionText(context) : getStartText(context);
        isSpeaking = true;
        MusicHelper.instance.speakWithCallback(context, text, false, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (text.equalsIgnoreCase(result)) {
                    isSpeaking = false;
                }
            }
        });
    }

    protected String getActionText(Context context) {
        int amount = workoutData.getCurrentAction().time;
        String text = workoutData.getCurrentExercise().name + " "
                + (workoutData.isTimeBased() ? amount + " " + getSecondsText(context) : "x " + amount);
        String extra = getExtraText(context);
        return TextUtils.isEmpty(extra) ? text : text + " " + extra;
    }

    protected String getExtraText(Context context) {
        return workoutData.getCurrentExercise().showHalf ? context.getString(StringIds.unit) : "";
    }

    protected String getStartText(Context context) {
        return context.getString(R.string.start);
    }

    protected String getSecondsText(Context context) {
        return context.getString(R.string.wp_seconds);
    }

    protected void playTickSound(Context context, int kind) {
        if (!released) MusicHelper.instance.playSound(context, kind);
    }

    /** Speaks the coach's tips after delayMillis; flush drops what is still queued. */
    protected void speakCoachTips(final Context context, final String tips, final boolean flush, int delayMillis) {
        if (released || TextUtils.isEmpty(tips) || MusicHelper.instance.isMuted(context)) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!released) MusicHelper.instance.speak(context, tips, flush);
            }
        }, delayMillis);
    }
}
