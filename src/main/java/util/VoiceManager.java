package util;

import music.MusicHelper;

/**
 * The coach's voice as an exercise page pauses: what is being said stops (the page's timer stops
 * with it; the next page may speak at once, as the rest page does before it resumes).
 */
public class VoiceManager {
    private static final VoiceManager instance = new VoiceManager();

    public static VoiceManager getInstance() {
        return instance;
    }

    public void pause() {
        MusicHelper.instance.stopMusic(null);
    }

    /** Nothing to restart: the page's timer brings the voice back. */
    public void resume() {
    }
}
