package music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.speech.tts.TextToSpeech;

import com.kaixin.zouzou.R;

import app.tts.ConfigStore;
import app.tts.TtsManager;
import app.tts.TtsPrefs;
import callbacks.StringCallback;

/**
 * Speech and sounds of the exercise screens: speaks through the TTS engine unless the voice is
 * muted, and plays the tick, countdown, whistle and half-time sounds unless all sound is muted.
 */
public class MusicHelper {
    public static final MusicHelper instance = new MusicHelper();

    private ToneGenerator toneGenerator;
    private MediaPlayer whistle;
    private TtsManager engine;

    /** True when speech is off: all sound muted, or the voice guide muted. */
    public boolean isMuted(Context context) {
        return ConfigStore.isTtsDisabled(context) || TtsPrefs.INSTANCE.isVoiceMute();
    }

    public void speak(Context context, String text, boolean flush) {
        speakWithCallback(context, text, flush, null);
    }

    public void speakWithCallback(Context context, String text, boolean flush, StringCallback callback) {
        if (context == null) return;
        engine = TtsManager.getInstance(context);
        engine.speakWithCallback(context, text, flush, callback);
    }

    /**
     * Kind 0 is the plain tick, 1 a countdown tick, 2 the whistle at the end, 3 the half-time
     * sound.
     */
    public synchronized void playSound(Context context, int kind) {
        if (context == null || ConfigStore.isTtsDisabled(context)) return;
        try {
            if (kind == 2) {
                if (whistle == null) whistle = MediaPlayer.create(context.getApplicationContext(), R.raw.td_whistle);
                if (whistle != null) {
                    whistle.seekTo(0);
                    whistle.start();
                }
                return;
            }
            if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            int tone = kind == 1 ? ToneGenerator.TONE_PROP_BEEP2 : kind == 3 ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_BEEP;
            toneGenerator.startTone(tone, 150);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Stops the speech and the sound in progress when a screen goes away. */
    public synchronized void stopMusic(Context context) {
        update(context);
        if (context != null) engine = TtsManager.getInstance(context);
        TextToSpeech tts = engine != null ? engine.tts : null;
        if (tts != null) tts.stop();
    }

    /** An action page closed: its tick and whistle sounds stop, speech already queued goes on. */
    public synchronized void update(Context context) {
        if (toneGenerator != null) toneGenerator.stopTone();
        if (whistle != null && whistle.isPlaying()) whistle.pause();
    }

    /** Frees the sound players; they are made again when next needed. */
    public synchronized void release(Context context) {
        stopMusic(context);
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (whistle != null) {
            whistle.release();
            whistle = null;
        }
    }
}
