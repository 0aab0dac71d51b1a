/*
 * Builds a dialog with sound, voice and coach switches and keeps them consistent with each other
 * and with ConfigStore and VoiceSettings. The constructor reads the stored states into the
 * switches, then attaches listeners and creates the AlertDialog once; show reuses it. Turning
 * sound on saves and clears voice and coach, turning it off restores them, and turning voice or
 * coach on clears sound. Changes reach the optional listener through onChanged, closing through
 * onDismiss.
 */
package app.ui.dialog;

import com.kaixin.zouzou.R;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;


import app.tts.ConfigStore;

import analytics2.EventTracker;

import voice.VoiceSettings;

import config.AppConfig;

public class VoiceSettingsDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchCompat voiceSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat coachSwitch;
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * While true, a sound-switch change cascades to voice and coach; voice and coach set it false
     * while clearing sound so the saved states aren't restored.
     */
    private boolean ignoreChange = true;

    private final String voiceKey = "VOICE_STATUS_BEFORE_MUTE";
    private final String coachKey = "COACH_STATUS_BEFORE_MUTE";
    private VoiceSettingsListener callback;
    private Context context;

    public VoiceSettingsDialog(Context context) {
        this.context = context;
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertBuilder(context);

        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.voice_settings_dialog, null);
        soundSwitch = view.findViewById(R.id.switch_sound);
        voiceSwitch = view.findViewById(R.id.switch_voice);
        coachSwitch = view.findViewById(R.id.switch_coach);
        LinearLayout language = view.findViewById(R.id.voice_switch_language);
        // The language row is hidden when AppConfig has no coach tips.
        if (AppConfig.getInstance().getCoachTips(context).isEmpty()) {
            language.setVisibility(View.GONE);
        }

        // The sound switch shows isTtsDisabled and writes through setMuted, so checked means
        // muted; the voice switch is the inverse of isVoiceMuted.
        boolean soundStatus = ConfigStore.isTtsDisabled(context);
        boolean voiceStatus = !ConfigStore.getInstance().isVoiceMuted(context.getApplicationContext());
        boolean coachStatus = VoiceSettings.instance.isCoachEnabled();
        // States are set before listeners are attached, so the initial values trigger no handlers
        // or saves.
        soundSwitch.setChecked(soundStatus);
        voiceSwitch.setChecked(voiceStatus);
        coachSwitch.setChecked(coachStatus);
        soundSwitch.setOnClickListener(this);
        voiceSwitch.setOnClickListener(this);
        coachSwitch.setOnClickListener(this);

        soundSwitch.setOnCheckedChangeListener(this);
        voiceSwitch.setOnCheckedChangeListener(this);
        coachSwitch.setOnCheckedChangeListener(this);

        builder.setView(view);
        // OK only dismisses; the dismiss listener below then calls callback.onDismiss.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (VoiceSettingsDialog.this.dialog != null
                            && VoiceSettingsDialog.this.dialog.isShowing()) {
                        VoiceSettingsDialog.this.dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialog = builder.create();
    }

    public void setCallback(VoiceSettingsListener callback) {
        this.callback = callback;
    }

    public void show() {
        try {
            // The display event is logged on every call, even when the dialog was already showing.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            EventTracker.logEvent(context, "声音弹窗", "显示");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.switch_sound) {
            ConfigStore.setMuted(context, isChecked);
            // Example: turning sound on with voice and coach on stores true, true and turns both
            // off; turning sound off later sets both back to true.
            if (ignoreChange) {
                if (isChecked) {
                    VoiceSettings.instance.setVoiceBeforeMute(voiceSwitch.isChecked());
                    VoiceSettings.instance.setCoachBeforeMute(coachSwitch.isChecked());
                    //set voice and coach off
                    voiceSwitch.setChecked(false);
                    coachSwitch.setChecked(false);

                } else {
                    boolean wasVoice = VoiceSettings.instance.getVoiceBeforeMute();
                    boolean wasCoach = VoiceSettings.instance.getCoachBeforeMute();
                    voiceSwitch.setChecked(wasVoice);
                    coachSwitch.setChecked(wasCoach);
                }
            }
            // Restored after every sound change, so a cleared flag covers only the one change it
            // was set for.
            ignoreChange = true;

        } else if (id == R.id.switch_voice) {
            if (isChecked) {
                // Turning voice on clears sound without restoring the states saved at mute;
                // unchecking an already clear switch fires nothing.
                ignoreChange = false;
                soundSwitch.setChecked(false);
                ignoreChange = true;
            }
            // Only marks the voice setting as changed; the switch state isn't stored here.
            ConfigStore.getInstance().setVoiceChanged(context.getApplicationContext(), true);
        } else if (id == R.id.switch_coach) {
            if (isChecked) {
                ignoreChange = false;
                soundSwitch.setChecked(false);
                ignoreChange = true;
            }
            VoiceSettings.instance.setCoachEnabled(isChecked);
        }
        // Fires once per handler call, so one sound toggle can produce up to three calls as voice
        // and coach follow it.
        if (callback != null) {
            callback.onChanged();
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks only log analytics; state changes are handled in onCheckedChanged.
        SwitchCompat compoundButton = (SwitchCompat) v;
        int id = v.getId();
        boolean status = compoundButton.isChecked();
        if (id == R.id.switch_sound) {
            EventTracker.logClick(context, "声音弹窗-sound");

        } else if (id == R.id.switch_coach) {
            EventTracker.logClick(context, "声音弹窗-coach");

        } else if (id == R.id.switch_voice) {
            EventTracker.logClick(context, "声音弹窗-voice");

        }
    }

    public interface VoiceSettingsListener {
        void onChanged();

        void onDismiss();
    }

}
