package app.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the voice coach shared by the app: the text-to-speech engines being probed, the Pico
 * fallback found on the way, whether speech is ready, and the debug switches of the tips.
 */
public class ConfigFlags {

    private static ConfigFlags instance;

    /** Engines checked one after another for voice data. */
    public List<TextToSpeech.EngineInfo> engines = new ArrayList<>();
    public int engineIndex;
    /** The Pico engine has voices; it is used when no other engine has. */
    public boolean picoAvailable;
    public String picoLabel;
    public JSONArray picoVoices;
    /** Debug switches: log what the coach says, play tips in order, and the walk debug panel. */
    public boolean debugEnabled;
    public boolean sequentialTips;
    public boolean enabled;

    private boolean ttsReady;

    public static synchronized ConfigFlags getInstance() {
        if (instance == null) {
            instance = new ConfigFlags();
        }
        return instance;
    }

    public boolean isTtsReady(Context context) {
        return ttsReady;
    }

    public void setTtsReady(Context context, boolean ready) {
        ttsReady = ready;
    }
}
