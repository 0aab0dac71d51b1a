package app.tts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Locale;
import java.util.Set;

/**
 * Whether Google's text-to-speech engine can speak: installed and enabled, and holding voice data
 * (a voice without the "notInstalled" feature) for the language.
 */
public class GoogleTtsCheck {
    public static final String GOOGLE_TTS = "com.google.android.tts";

    public static boolean isEngineEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GOOGLE_TTS, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks the engine in use; before it is bound, the flag of its last start answers. */
    public static boolean isVoiceDataInstalled(Context context) {
        TextToSpeech tts = TtsManager.getInstance(context).tts;
        if (tts == null || !ConfigFlags.getInstance().isTtsReady(context)) {
            return !TtsPrefs.INSTANCE.isTtsDataNotInstalled();
        }
        return hasVoiceData(tts, LocaleUtil.toLocale(TtsPrefs.INSTANCE.getVoiceLanguage()));
    }

    public static boolean hasVoiceData(TextToSpeech tts, Locale locale) {
        if (tts.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE) {
            return false;
        }
        Set<Voice> voices = tts.getVoices();
        if (voices == null) {
            return false;
        }
        for (Voice voice : voices) {
            if (voice.getLocale().getLanguage().equals(locale.getLanguage())
                    && !voice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)) {
                return true;
            }
        }
        return false;
    }
}
