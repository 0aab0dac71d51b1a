package util;

import music.MusicHelper;

/**
 * Holds the coach's voice while an exercise page is paused: what is being said stops and nothing
 * new is spoken until resume.
 */
public class VoiceManager {
    private static final VoiceManager instance = new VoiceManager();
    private boolean paused;

    public static VoiceManager getInstance() {
        return instance;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        MusicHelper.instance.stopMusic(null);
    }

    public void resume() {
        paused = false;
    }
}
