package app.tts;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import analytics2.EventTracker;
import callbacks.ProblemCallback;
import callbacks.StringCallback;
import config.FeatureFlags;
import global.AppContext;

/**
 * Voice-coach settings and hooks shared by the TTS screens: the mute switches, the saved engine,
 * the event log and the "has problem" callback of the engine setup guide.
 */
public class ConfigStore {

    private static ConfigStore instance;

    /** Called when the user reports a problem on the setup guide; cleared when the guide closes. */
    public ProblemCallback problemCallback;

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /** All sound muted: voice and coach tips are off while it is set. */
    public static boolean isTtsDisabled(Context context) {
        return TtsPrefs.INSTANCE.isAllSoundMuted();
    }

    public static void setMuted(Context context, boolean muted) {
        TtsPrefs.INSTANCE.setAllSoundMute(muted);
    }

    public boolean isVoiceMuted(Context context) {
        return TtsPrefs.INSTANCE.isVoiceMute();
    }

    /** The voice switch reports each change of its state; a change flips the saved voice mute. */
    public void setVoiceChanged(Context context, boolean changed) {
        if (changed) {
            TtsPrefs.INSTANCE.setVoiceMute(!TtsPrefs.INSTANCE.isVoiceMute());
        }
    }

    /** Debug builds show the button that steps through the setup guide by hand. */
    public boolean isEnabled() {
        return FeatureFlags.debugMode;
    }

    public void logEvent(String category, String value) {
        Context context = AppContext.getContext();
        if (context != null) {
            EventTracker.logEvent(context, category, value);
        }
    }

    public void saveEngine(Context context, TextToSpeech.EngineInfo engineInfo) {
        if (engineInfo != null) {
            TtsPrefs.INSTANCE.setEngineName(engineInfo.name);
            TtsPrefs.INSTANCE.setEngineLabel(engineInfo.label);
        }
    }

    /** A failed speak opens the voice engine setup guide, until the user has chosen to ignore it. */
    public void onSpeakFailed(Context context) {
        if (TtsPrefs.INSTANCE.isIgnoreNoTtsGuide()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(context, "com.zj.lib.tts.ui.notts.WelvaBexActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A background tip waits for what is being spoken: it is added to the engine's queue. */
    public void speakQueued(Context context, String text, boolean flush, StringCallback callback) {
        TtsManager.getInstance(context).speakWithCallback(context, text, false, callback);
    }

    /** A tip of the open screen is spoken at once; with flush it drops what is being spoken. */
    public void speakNow(Context context, String text, boolean flush, StringCallback callback) {
        TtsManager.getInstance(context).speakWithCallback(context, text, flush, callback);
    }

    /**
     * After a change of the app language: the engine search accepted engines by the old display
     * language, so it starts over.
     */
    public void refresh(Context context) {
        TtsSessionManager.getInstance(context).reset();
    }
}
