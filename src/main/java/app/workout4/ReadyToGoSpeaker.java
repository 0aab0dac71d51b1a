/*
 * Speaks a ready-to-go phrase when the step becomes ready, unless sound is muted. It sets the
 * inherited isSpeaking flag before speaking and clears it only in the speech callback, so the flag
 * stays true for as long as this phrase plays.
 */
package app.workout4;

import android.content.Context;
import android.text.TextUtils;

import com.kaixin.zouzou.R;

import callbacks.StringCallback;
import workout.WorkoutData;
import music.MusicHelper;
import app.presenter.ActionPresenter;

public class ReadyToGoSpeaker extends ActionPresenter {
    public ReadyToGoSpeaker(WorkoutData stepData) {
        super(stepData);
    }

    @Override
    public void onReady(Context context) {
        // Any failure while fetching the string or starting speech is printed and ignored, so a
        // speech problem never stops the step from starting.
        try {
            if (!MusicHelper.instance.isMuted(context)) {
                String text = context.getString(R.string.td_ready_to_go);
                isSpeaking = true;
                MusicHelper.instance.speakWithCallback(context, text, true, new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // The callback result is compared with the phrase that was sent, and only
                        // a match clears the flag; if no matching result ever arrives, isSpeaking
                        // stays true.
                        if (TextUtils.equals(text, result)) {
                            isSpeaking = false;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
