package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's sound state, read from the AudioManager.
 */
public class AudioUtils {
    /**
     * True when the ringer is set to silent or vibrate.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * True while some app plays music.
     */
    public static boolean isMusicPlaying(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.isMusicActive();
    }
}
