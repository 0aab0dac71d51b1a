/*
 * Shows a dialog with sound, voice and coach-tip switches, saves each change as it is made, and
 * reports changes and dismissal to an optional SoundDialogListener. The switches are linked
 * through onCheckedChanged. Checking sound saves the voice and coach states and turns both off,
 * while unchecking sound restores them. Checking voice or coach unchecks sound. ignoreCheckChange
 * lets the voice and coach handlers uncheck sound without the restore step, and onClick only logs
 * taps.
 */
package app.workout4;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.kaixin.zouzou.R;

import analytics2.EventTracker;
import app.tts.ConfigStore;
import app.ui.dialog.AlertBuilder;
import config.AppConfig;
import voice.VoiceSettings;

/**
 * Description:声音设置对话框
 */

public class SoundDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private AlertDialog dialog;
    private SwitchCompat soundSwitch;
    private SwitchCompat voiceSwitch;
    private SwitchCompat coachTipsSwitch;
    private Context context;
    private final String voiceStatusBeforeMuteKey = "VOICE_STATUS_BEFORE_MUTE";
    private final String coachStatusBeforeMuteKey = "COACH_STATUS_BEFORE_MUTE";
    private SoundDialogListener listener;

    // 为 false 时切换 sound 开关不联动 voice 和 coach 开关
    private boolean ignoreCheckChange = true;


    public SoundDialog(Context context) {
        this.context = context;
        AlertBuilder builder = new AlertBuilder(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_sound, null);
        soundSwitch = (SwitchCompat) dialogView.findViewById( R.id.switch_sound );
        voiceSwitch = (SwitchCompat) dialogView.findViewById( R.id.switch_voice );
        coachTipsSwitch = (SwitchCompat) dialogView.findViewById( R.id.switch_coach_tips );
        LinearLayout lyCoachC = (LinearLayout) dialogView.findViewById( R.id.ly_coach_tip );

        // 没有教练提示内容时隐藏
        if (AppConfig.getInstance().getCoachTips(context).isEmpty()) {
            lyCoachC.setVisibility(View.GONE);
        }

        boolean isSoundOn = ConfigStore.isTtsDisabled(context);
        // The voice switch shows the inverse of the muted flag: not muted means checked.
        boolean isVoiceOn = !ConfigStore.getInstance().isVoiceMuted( context.getApplicationContext() );
        boolean isCoachTips = VoiceSettings.instance.isCoachEnabled();


        // States are set before the listeners are attached, so loading the saved settings fires no
        // handlers and writes nothing back.
        soundSwitch.setChecked( isSoundOn );
        voiceSwitch.setChecked( isVoiceOn );
        coachTipsSwitch.setChecked( isCoachTips );

        soundSwitch.setOnClickListener( this );
        voiceSwitch.setOnClickListener( this );
        coachTipsSwitch.setOnClickListener( this );
        soundSwitch.setOnCheckedChangeListener( this );
        voiceSwitch.setOnCheckedChangeListener( this );
        coachTipsSwitch.setOnCheckedChangeListener( this );


        builder.setView( dialogView );
        // The button only dismisses, since the switch handlers have already saved every setting.
        builder.setPositiveButton(R.string.btn_confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The field is read at click time, after the constructor has assigned it from
                    // the builder.
                    if ( SoundDialog.this.dialog != null ) {
                        if ( SoundDialog.this.dialog.isShowing() ) {
                            SoundDialog.this.dialog.dismiss();
                        }
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( DialogInterface dialog ) {
                // Forwards every dismiss to the listener, but only if setListener was called
                // before the dismiss.
                if( SoundDialog.this.listener != null ) {
                    SoundDialog.this.listener.onDismiss();
                }
            }
        });

        this.dialog = builder.create();
    }

    public void setListener( SoundDialogListener listener ) {
        this.listener = listener;
    }

    /**
     * Shows only when not already showing, but logs the display event on every call, even when the
     * dialog is null or already visible.
     */
    public void show() {
        try {
            if ( dialog != null ) {
                if ( !dialog.isShowing() ) {
                    dialog.show();
                }
            }
            EventTracker.logEvent(context,"声音弹窗","显示");
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        int id = buttonView.getId();
        if ( id == R.id.switch_sound ) {
            // The sound setting is saved first, whether or not the linked switches are changed.
            ConfigStore.setMuted( context, isChecked );
            if ( ignoreCheckChange ) {
                if ( isChecked ) {
                    // States must be saved before unchecking, because the setChecked(false) calls
                    // below run the voice and coach handlers at once; those handlers call
                    // onVoiceEnabled and onCoachTipsEnabled, mark the voice as changed and save
                    // coach tips off.
                    VoiceSettings.instance.setVoiceBeforeMute( voiceSwitch.isChecked() );
                    VoiceSettings.instance.setCoachBeforeMute( coachTipsSwitch.isChecked() );

                        voiceSwitch.setChecked( false );
                        coachTipsSwitch.setChecked( false );
                    if ( listener != null ) {
                        listener.onSoundEnabled();
                    }
                } else {
                    boolean isTurnVoiceOn      = VoiceSettings.instance.getVoiceBeforeMute();
                    boolean isTurnCoachTipsOn   = VoiceSettings.instance.getCoachBeforeMute();

                    // Restoring a switch to checked runs its handler, which unchecks sound again;
                    // sound is already unchecked, so no further sound event fires.
                    voiceSwitch.setChecked( isTurnVoiceOn );
                    coachTipsSwitch.setChecked( isTurnCoachTipsOn );
                }
            }
            // Resets the flag after every sound change, so a suppression set by the voice or coach
            // handler covers just this one event.
            ignoreCheckChange = true;
        } else if ( id == R.id.switch_voice ) {
            if ( isChecked ) {
                // Clearing the flag around setChecked makes the sound handler save sound off
                // without restoring the saved voice and coach states, which would otherwise
                // overwrite this change.
                ignoreCheckChange = false;
                soundSwitch.setChecked( false );
                ignoreCheckChange = true;
            } else {
                if ( listener != null ) {
                    listener.onVoiceEnabled();
                }
            }
            // Runs for both checked and unchecked states, including the automatic changes made by
            // the sound handler.
            ConfigStore.getInstance().setVoiceChanged( context.getApplicationContext(), true );
        } else if ( id == R.id.switch_coach_tips ) {
            if ( isChecked ) {
                ignoreCheckChange = false;
                soundSwitch.setChecked( false );
                ignoreCheckChange = true;
            } else {
                if ( listener != null ) {
                    listener.onCoachTipsEnabled();
                }
            }
            // Saved after the sound switch has been updated, so the stored coach value ends as
            // this switch's new state.
            VoiceSettings.instance.setCoachEnabled( isChecked );
        }
    }

    @Override
    public void onClick( View v ) {
        // The cast relies on this listener being set only on the three switches. Unlike
        // onCheckedChanged, clicks come from taps, so changes made by setChecked are not logged.
        SwitchCompat switchView = (SwitchCompat)v;
        int id = v.getId();
        boolean isOn = switchView.isChecked();
        if ( id == R.id.switch_sound){
            EventTracker.logClick(context, "声音弹窗-sound");
        } else if ( id == R.id.switch_coach_tips){
            EventTracker.logClick(context, "声音弹窗-coach");
        } else if (id == R.id.switch_voice){
            EventTracker.logClick(context, "声音弹窗-voice");
        }
    }

    public interface SoundDialogListener{
        void onSoundEnabled();

        void onVoiceEnabled();

        void onCoachTipsEnabled();

        void onDismiss();
    }
}
