/*
 * Keeps the coach-tip switch and the two flags saved before a mute in a private preferences file
 * named "voice_settings". The voice switch is not stored here: it is read from the speech mute
 * setting.
 */
package voice;

import android.content.Context;
import android.content.SharedPreferences;

import app.tts.TtsPrefs;
import global.AppContext;

/**
 * The voice and coach-tip switches of the exercise screens, and their states saved while all
 * sound is muted so that unmuting restores them.
 */
public final class VoiceSettings {
    public static final VoiceSettings instance = new VoiceSettings();

    private VoiceSettings() {
    }

    private SharedPreferences prefs() {
        // Looked up on every call through the application context, so the singleton never holds a
        // context of its own.
        return AppContext.getContext().getSharedPreferences("voice_settings", Context.MODE_PRIVATE);
    }

    public boolean isVoiceEnabled() {
        // The voice counts as on exactly when the speech mute flag is off.
        return !TtsPrefs.INSTANCE.isVoiceMute();
    }

    public boolean isCoachEnabled() {
        return prefs().getBoolean("coach_tips", true);
    }

    public void setCoachEnabled(boolean enabled) {
        prefs().edit().putBoolean("coach_tips", enabled).apply();
    }

    public boolean getVoiceBeforeMute() {
        // Defaults to true, so with nothing saved both before-mute getters report on.
        return prefs().getBoolean("VOICE_STATUS_BEFORE_MUTE", true);
    }

    public void setVoiceBeforeMute(boolean on) {
        prefs().edit().putBoolean("VOICE_STATUS_BEFORE_MUTE", on).apply();
    }

    public boolean getCoachBeforeMute() {
        return prefs().getBoolean("COACH_STATUS_BEFORE_MUTE", true);
    }

    public void setCoachBeforeMute(boolean on) {
        prefs().edit().putBoolean("COACH_STATUS_BEFORE_MUTE", on).apply();
    }
}
