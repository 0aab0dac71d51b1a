/*
 * Drives audio cues for a workout action. onCountTick handles counted actions, raising tickCount
 * once every four ticks and playing a tick sound and spoken number for each count; onTimeTick
 * handles timed actions, with a half-time cue, coach tips and a spoken countdown over the last
 * three seconds. Both speak the start cue at time 1, and the half-time speech holds the inherited
 * isSpeaking flag until its callback returns.
 */
package app.workout4;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kaixin.zouzou.R;

import callbacks.StringCallback;
import workout.WorkoutData;
import music.MusicHelper;
import app.presenter.ActionPresenter;

public class TrainingVoiceCoach extends ActionPresenter {
    /**
     * Number of counts spoken so far; it only grows here, so a new action needs a new instance or
     * an external reset.
     */
    public int tickCount;

    public TrainingVoiceCoach(WorkoutData stepData) {
        super(stepData);
    }

    /**
     * Speaks the current value of tickCount as plain digits.
     */
    protected void speakCount(Context context, int countIndex) {
        StringBuilder sb = new StringBuilder();
        sb.append(tickCount);
        MusicHelper.instance.speak(context, sb.toString(), true);
    }

    /**
     * Used for count ticks that do not increase: coach tips are spoken, marked as the paused
     * variant, only when time equals 7 and both the reward and TTS flags are set.
     */
    protected void speakWhenPaused(Context context, int totalTime, boolean rewarded, boolean ttsPrepared) {
        if (rewarded && ttsPrepared) {
            int tick = totalTime;
            if (tick == 7) {
                speakCoachTips(context, workoutData.coachTips, true, 0);
            }
        }
    }

    protected String getHalfTimeText(Context context) {
        return context.getString(R.string.wp_v_half_time);
    }

    @Override
    public void onActionEnd(Context context, int time, PresenterCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    protected String getExtraText(Context context) {
        return "";
    }

    @Override
    protected String getStartText(Context context) {
        return context.getString(R.string.start);
    }

    @Override
    protected String getSecondsText(Context context) {
        return context.getString(R.string.wp_seconds);
    }

    public void speakStart(Context context, boolean ttsPrepared) {
        speakIntro(context, ttsPrepared, false);
    }

    @Override
    public void onCountTick(Context context, int time, boolean increase, boolean rewarded, boolean ttsPrepared, CountListener feedback) {
        if (time == 1) {
            speakStart(context, ttsPrepared);
        }
        if (increase) {
            onTick(context, time, rewarded, ttsPrepared, feedback);
        } else {
            speakWhenPaused(context, time, rewarded, ttsPrepared);
        }
    }

    /**
     * Counts happen on ticks 1, 5, 9 and so on. With a target of 10, counts 1 to 6 play sound 0,
     * counts 7 to 9 play sound 1, count 10 plays sound 2, and counts above 10 stay silent while
     * still being reported to feedback.
     */
    protected void onTick(Context context, int time, boolean rewarded, boolean ttsPrepared, CountListener feedback) {
        int total = workoutData.getCurrentAction().time;
        // one count every four ticks
        if (time % 4 == 1) {
            tickCount++;
            if (feedback != null) {
                feedback.onCount(tickCount);
            }
            if (tickCount < total + 1) {
                // While other speech holds isSpeaking, both the tick sound and the spoken number
                // for this count are skipped, though the count itself still advances.
                if (!isSpeaking) {
                    if (tickCount == total) {
                        playTickSound(context, 2);
                    } else if (tickCount >= total - 3) {
                        playTickSound(context, 1);
                    } else {
                        playTickSound(context, 0);
                    }
                    if (!MusicHelper.instance.isMuted(context)) {
                        speakCount(context, tickCount);
                    }
                }
            }
        }
        // Coach tips are only spoken for counted actions with a target of at least 4, on tick 7.
        if (total >= 4) {
            if (time == 7 && rewarded && ttsPrepared) {
                speakCoachTips(context, workoutData.coachTips, false, 0);
            }
        }
    }

    @Override
    public void onTimeTick(Context context, int time, boolean increase, boolean ttsPrepared) {
        int total = workoutData.getCurrentAction().time;
        if (time == 1) {
            speakStart(context, ttsPrepared);
        }
        // For an action of 40 seconds the half-time cue plays at second 21; actions shorter than
        // 30 seconds get none.
        if (time == total / 2 + 1 && total >= 30) {
            if (!MusicHelper.instance.isMuted(context)) {
                isSpeaking = true;
                MusicHelper.instance.speakWithCallback(context, getHalfTimeText(context),
                        false, new StringCallback() {
                            @Override
                            public void onResult(String result) {
                                if (TextUtils.equals(result, getHalfTimeText(context))) {
                                    isSpeaking = false;
                                }
                            }
                        });
            }
            playTickSound(context, 3);
        }
        if (total >= 15) {
            if (time == 7 && ttsPrepared) {
                Log.i("doActionSpeak", "\u6559\u7ec3\u8bad\u8bdd\u5185\u5bb9: " + workoutData.coachTips);
                speakCoachTips(context, workoutData.coachTips, false, 0);
            }
        }
        // For a 30-second action, seconds 28, 29 and 30 speak 3, 2 and 1; second 30 plays sound 2
        // and the other two play sound 1. Ticks after the total play nothing.
        if (time > total - 3 && time <= total) {
            if (!MusicHelper.instance.isMuted(context)) {
                MusicHelper.instance.speak(context, (total - time + 1) + "", false);
            }
            if (time == total) {
                playTickSound(context, 2);
            } else {
                playTickSound(context, 1);
            }
        } else if (time <= total) {
            playTickSound(context, 0);
        }
    }
}
