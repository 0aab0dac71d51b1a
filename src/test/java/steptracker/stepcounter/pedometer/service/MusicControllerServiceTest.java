/*
 * Checks that MusicControllerService follows the media session of the player chosen in
 * WorkoutUtils and forwards media keys to it. The setup comes first, in order: the chosen package,
 * notification-listener access for the service, and a shadowed session controller registered with
 * MediaSessionManager under that package name. Only then is the service created and monitoring
 * started. A playback change pushed through the shadow must then reach the listener once the main
 * looper idles.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui3.PlaybackListener;
import app.util.WorkoutUtils;
import steptracker.stepcounter.pedometer.FreshState;

/** Music control: the chosen player's state comes in, and the play key goes out to it. */
@RunWith(RobolectricTestRunner.class)
public class MusicControllerServiceTest {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    @Test
    public void followsTheChosenPlayersSessionAndSendsItThePlayKey() {
        Application app = RuntimeEnvironment.getApplication();
        WorkoutUtils.setMusicPlayer(app, "com.example.player");
        // Grants the service notification-listener access through the secure setting that holds
        // the flattened component names of the enabled listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MusicControllerService.class).flattenToString());
        List<String> heard = new ArrayList<>();
        MediaSession session = new MediaSession(app, "player");
        MediaController player = new MediaController(app, session.getSessionToken());
        shadowOf(player).setPackageName("com.example.player");
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);

        MusicControllerService service = Robolectric.buildService(MusicControllerService.class).create().get();
        service.startMonitoring(new PlaybackListener() {
            public void onPlaybackStateChanged(int state) {
                heard.add("state " + state);
            }

            public void onSessionDestroyed() {
            }

            public void onMetadataChanged(Bundle metadata) {
            }
        });
        PlaybackState playing = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build();
        shadowOf(player).setPlaybackState(playing);
        // Setting the state alone fires no callback, so the shadow also invokes the registered
        // callbacks. The idle then runs anything they posted to the main looper.
        shadowOf(player).executeOnPlaybackStateChanged(playing);
        shadowOf(Looper.getMainLooper()).idle();
        // STATE_PLAYING has the value 3, so one playing change gives exactly one entry, "state 3".
        assertEquals("[state 3]", heard.toString());
        // the key goes to the player's session (the other paths answer false here)
        assertTrue(service.dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        session.release();
    }
}
