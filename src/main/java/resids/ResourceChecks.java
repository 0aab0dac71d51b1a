package resids;

import android.content.Context;
import android.media.AudioManager;

/**
 * Device checks made before loading an ad source that plays sound.
 */
public final class ResourceChecks {

    /** True when media sound is muted, which these ad sources do not support. */
    public static boolean isMuteUnsupported(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }
}
