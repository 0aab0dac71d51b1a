/*
 * Tracks and controls one music player app, the package named by WorkoutUtils.getMusicPlayer, and
 * feeds its playback state and metadata to a PlaybackListener. startMonitoring stores the listener
 * and tries two routes: registerMediaSession, which uses a media-session controller on API 21+ or
 * else MusicServiceConnector, and a RemoteController registered with the AudioManager.
 * stopMonitoring undoes all of these. Changes in the active sessions post message 16 to the
 * SafeHandler, whose onMessage reruns registerMediaSession. Media keys go through
 * dispatchMediaKey, which uses the session or the connector, or through sendMediaKey, which uses
 * the RemoteController.
 */
package steptracker.stepcounter.pedometer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.shadow.core.runtime.ShadowService;

import app.ui2.SafeHandler;
import app.ui3.MusicServiceConnector;
import app.ui3.PlaybackListener;
import app.util.ErrorLogger;
import app.util.ServiceBinder;
import app.util.WorkoutUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MusicControllerService extends NotificationListenerService implements RemoteController.OnClientUpdateListener, SafeHandler.MessageListener {
    /**
     * Handed to every client in onBind so that bound callers can reach this service.
     */
    private ServiceBinder<MusicControllerService> binder;
    /**
     * Set when registerMediaSession finds an active session whose package is the chosen player.
     */
    MediaController mediaController = null;
    private PlaybackListener listener;
    SessionCallback<PlaybackListener> sessionCallback = null;
    MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = null;
    MusicServiceConnector compatController = null;
    /**
     * Created in onCreate; it carries the debounced message 16 back into onMessage.
     */
    SafeHandler<MusicControllerService> handler = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Converts RemoteControlClient play states to the numbering of PlaybackState's STATE_
     * constants, so listeners see one scale from both routes; for example, PLAYSTATE_PLAYING gives
     * 3, and any unknown state gives 0.
     */
    private int mapPlaybackState(int state) {
        switch (state) {
            case RemoteControlClient.PLAYSTATE_STOPPED:
                return 1;
            case RemoteControlClient.PLAYSTATE_PAUSED:
                return 2;
            case RemoteControlClient.PLAYSTATE_PLAYING:
                return 3;
            case RemoteControlClient.PLAYSTATE_FAST_FORWARDING:
                return 4;
            case RemoteControlClient.PLAYSTATE_FAST_FORWARDING + 1:
                return 5;
            case RemoteControlClient.PLAYSTATE_BUFFERING:
                return 6;
            case RemoteControlClient.PLAYSTATE_ERROR:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Keeps the listener only through a weak reference so that the callback registered with the
     * system controller does not keep it alive; each event checks that the listener still exists.
     */
    static class SessionCallback<T extends PlaybackListener> extends MediaController.Callback {
        private WeakReference<T> listenerRef;

        public SessionCallback(T listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            PlaybackListener l = listenerRef.get();
            if (l != null)
                l.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            PlaybackListener l = listenerRef.get();
            // Null playback states are dropped instead of being passed on.
            if (l != null && state != null)
                l.onPlaybackStateChanged(state.getState());
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            PlaybackListener l = listenerRef.get();
            if (l == null) return;

            Bundle info = new Bundle();
            // The do-while(false) lets a null metadata object break straight to delivery, so the
            // listener still gets an empty bundle.
            do {
                if (metadata == null) break;
                // Prefers the track art and falls back to the album art; the bitmap is stored
                // under key_bmp.
                Bitmap bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                if (bmp == null) {
                    bmp = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                }
                if (bmp != null) {
                    info.putParcelable("key_bmp", bmp);
                }

                String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                if (title != null) {
                    info.putString("key_title", title);
                }
            } while (false);

            l.onMetadataChanged(info);
        }
    }

    /**
     * Drops the session references and resets the connector, but leaves the listener,
     * sessionsListener and RemoteController in place.
     */
    public void clearMediaSession() {
        mediaController = null;
        sessionCallback = null;
        if (null != compatController)
            compatController.reset();
    }

    /**
     * Returns true once a session callback is registered or the connector connects; it returns
     * false for an empty player name or when notification access is off.
     */
    public boolean registerMediaSession() {
        String musicPlayer = WorkoutUtils.getMusicPlayer(this);
        if (!TextUtils.isEmpty(musicPlayer)) {
            if (!WorkoutUtils.isNotificationListenerEnabled(this)) return false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // register in sdk21 and later
                MediaSessionManager sm = (MediaSessionManager)getSystemService(Context.MEDIA_SESSION_SERVICE);
                if (null != sm) {
                    // Unregisters any earlier controller before searching again, so a rerun
                    // triggered by message 16 does not register the callback twice.
                    if (mediaController != null && sessionCallback != null) {
                        mediaController.unregisterCallback(sessionCallback);
                        mediaController = null;
                        if (null != compatController) {
                            compatController.disconnect();
                            compatController = null;
                        }
                        sessionCallback = null;
                    }

                    // Registered only once; bursts of session changes collapse into a single
                    // rescan, because message 16 is posted with a 500 ms delay only when none is
                    // already pending.
                    if (null == sessionsListener) {
                        sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                            @Override
                            public void onActiveSessionsChanged(List<MediaController> controllers) {
                                if (!handler.hasMessages(16))
                                    handler.sendEmptyMessageDelayed(16, 500);
                            }
                        };
                        sm.addOnActiveSessionsChangedListener(sessionsListener,
                                new ComponentName(this, MusicControllerService.class));
                    }

                    List<MediaController> list = sm.getActiveSessions(
                            new ComponentName(this, MusicControllerService.class));
                    // Takes the first active controller whose package name exactly equals the
                    // chosen player.
                    for (MediaController controller : list) {
                        String packageName = controller.getPackageName();
                        Log.d("MusicInfo", "Controller: from " + packageName + ", want " + musicPlayer);
                        if (musicPlayer.equals(packageName)) {
                            mediaController = controller;
                            break;
                        }
                    }

                    if (mediaController != null) {
                        Log.d("MusicInfo", "registerMediaSession api21");
                        // The new callback wraps whatever listener is current at this moment, so
                        // startMonitoring must set the listener before calling this.
                        sessionCallback = new SessionCallback<>(listener);
                        mediaController.registerCallback(sessionCallback);
                        return true;
                    }
                }
            }

            // Fallback when there is no session controller: below API 21, without a session
            // manager, or with no matching session. An existing connector is reused.
            if (null == mediaController) {
                if (null == compatController)
                    compatController = new MusicServiceConnector();

                if (compatController.connect(this, musicPlayer, listener)) {
                    Log.d("MusicInfo", "registerMediaSession compat");
                    return true;
                }
            }
        }

        return false;
    }

    private RemoteController remoteController;

    /**
     * Stores the listener first because registerMediaSession hands it to the callback and the
     * connector.
     */
    public void startMonitoring(PlaybackListener l) {
        listener = l;
        boolean ret = registerMediaSession();

        remoteController = new RemoteController(this, this);
        // Requests artwork bitmaps of 400×400 from the RemoteController metadata.
        remoteController.setArtworkConfiguration(400, 400);

        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            try {
                // An exception counts as failure for this route, leaving ret unchanged; if neither
                // route succeeded, the RemoteController is discarded below.
                ret |= am.registerRemoteController(remoteController);
            } catch (Exception e) {
                ErrorLogger.reportException(this, "registerRemoteController", e, false);
            }
            //只有一个f其中一个成功就行
            if (!ret) {
                remoteController = null;
            }
        }
    }

    /**
     * Once a session controller exists, it returns true for any key code, including ones it
     * ignores; otherwise the result comes from the connector, or false when there is none.
     */
    public boolean dispatchMediaKey(int keyCode) {
        if (null != mediaController && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mediaController.getTransportControls().skipToPrevious();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Pauses only when the current state is playing; a null state or any other
                    // state sends play.
                    if (null != mediaController.getPlaybackState() &&
                            mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING)
                        mediaController.getTransportControls().pause();
                    else
                        mediaController.getTransportControls().play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mediaController.getTransportControls().skipToNext();
                    break;
            }
            return true;
        } else {
            return (null != compatController && compatController.handleMediaKey(keyCode));
        }
    }

    /**
     * Sends a key-down then a key-up event and returns true only when both were accepted; it
     * returns false when no RemoteController is registered.
     */
    public boolean sendMediaKey(int key) {
        if (remoteController != null) {
            KeyEvent ke1 = new KeyEvent(KeyEvent.ACTION_DOWN, key);
            boolean ret1 = remoteController.sendMediaKeyEvent(ke1);
            KeyEvent ke2 = new KeyEvent(KeyEvent.ACTION_UP, key);
            boolean ret2 = remoteController.sendMediaKeyEvent(ke2);
            return ret1 && ret2;
        }
        return false;
    }

    /**
     * Clears the listener first so that late callbacks through this service stop reaching it, then
     * releases the session callback, the connector and the RemoteController.
     */
    public void stopMonitoring() {
        listener = null;
        if (null != mediaController && null != sessionCallback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mediaController.unregisterCallback(sessionCallback);
            mediaController = null;
            sessionCallback = null;
        }

        if (null != compatController) {
            compatController.disconnect();
            compatController = null;
        }

        if (remoteController != null) {
            AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // The field is cleared only after a successful unregister, so it stays set when no
                // AudioManager is available.
                am.unregisterRemoteController(remoteController);
                remoteController = null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ServiceBinder<>(this);
        // Both objects must exist before any bind or session-change callback needs them.
        handler = new SafeHandler<>(this);

        onClientSessionEvent(null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending rescan first so that a delayed message 16 cannot re-register after
        // teardown.
        handler.removeMessages(16);
        stopMonitoring();
        // The session-change listener outlives stopMonitoring and is removed only here.
        if (null != sessionsListener && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaSessionManager sm = (MediaSessionManager)getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (null != sm) {
                sm.removeOnActiveSessionsChangedListener(sessionsListener);
            }
            sessionsListener = null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onClientChange(boolean clearing) {
        Log.d("MusicInfo", "onClientChange " + clearing);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        // Routes RemoteController states through mapPlaybackState so that they match the session
        // route's numbering.
        Log.d("MusicInfo", "onClientPlaybackStateUpdate " + state);

        if (null != listener) {
            listener.onPlaybackStateChanged(mapPlaybackState(state));
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        Log.d("MusicInfo", "onClientPlaybackStateUpdate " + state + ", " + stateChangeTimeMs + ", " + currentPosMs + ", " + speed);

        if (null != listener) {
            listener.onPlaybackStateChanged(mapPlaybackState(state));
        }
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        Log.d("MusicInfo", "onClientTransportControlUpdate " + transportControlFlags);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        Log.d("MusicInfo", "onClientMetadataUpdate " + metadataEditor.toString());
        if (null != listener) {
            Bundle info = new Bundle();
            do {
                Bitmap bmp = metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);
                if (bmp != null) {
                    info.putParcelable("key_bmp", bmp);
                }

                String title = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
                if (title != null) {
                    info.putString("key_title", title);
                }
            } while (false);

            listener.onMetadataChanged(info);
        }
    }

    public void onClientSessionEvent(String event, Bundle bundle) {

    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 16:
                registerMediaSession();
                break;
        }
    }
}
