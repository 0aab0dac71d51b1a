package app.tts;

import android.content.Context;

/**
 * The engine search of one voice setup: which engines are being probed for voice data and the
 * Pico fallback found on the way (kept in ConfigFlags). A new engine or language starts it over.
 */
public class TtsSessionManager {
    private static TtsSessionManager instance;

    public static synchronized TtsSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new TtsSessionManager();
        }
        return instance;
    }

    public void reset() {
        ConfigFlags flags = ConfigFlags.getInstance();
        flags.engines.clear();
        flags.engineIndex = 0;
        flags.picoAvailable = false;
        flags.picoLabel = null;
        flags.picoVoices = null;
    }
}
