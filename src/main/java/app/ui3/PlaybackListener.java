package app.ui3;

import android.os.Bundle;

/**
 * Receives the chosen music player's state: the playback state, the end of its session, and its
 * metadata (title under "key_title", artwork under "key_bmp").
 */
public interface PlaybackListener {

    void onPlaybackStateChanged(int state);

    void onSessionDestroyed();

    void onMetadataChanged(Bundle metadata);
}
