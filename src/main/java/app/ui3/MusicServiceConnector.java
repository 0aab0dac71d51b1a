/*
 * Binds to a player app's media browser service, builds a MediaController from the session token
 * it hands over, and forwards that session's playback state and metadata to a PlaybackListener;
 * handleMediaKey sends key presses through the same controller. connect starts the link,
 * onConnected fills in the controller, reset drops only the controller, and disconnect ends both;
 * every connect begins with a disconnect, so only one browser is held at a time.
 */
package app.ui3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.service.media.MediaBrowserService;
import android.view.KeyEvent;

import java.util.List;

/**
 * Reaches a music player through its media browser service, for when no active media session of
 * the player can be read: reports the player's state and metadata to a PlaybackListener and sends
 * it media keys.
 */
public class MusicServiceConnector {

    private MediaBrowser browser;
    private MediaController controller;
    private MediaController.Callback callback;

    /** Connects to the player package's media browser service; false when it has none. */
    public boolean connect(Context context, String playerPackage, final PlaybackListener listener) {
        disconnect();
        // Asks the package manager for services of this package that implement the media browser
        // interface; the first match is the one bound.
        Intent intent = new Intent(MediaBrowserService.SERVICE_INTERFACE).setPackage(playerPackage);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            return false;
        }
        final Context appContext = context.getApplicationContext();
        ComponentName component = new ComponentName(playerPackage, services.get(0).serviceInfo.name);
        browser = new MediaBrowser(appContext, component, new MediaBrowser.ConnectionCallback() {
            @Override
            public void onConnected() {
                // The browser is null when disconnect ran before the connection finished, so no
                // controller is built for a dropped link.
                if (browser == null) {
                    return;
                }
                controller = new MediaController(appContext, browser.getSessionToken());
                callback = new MediaController.Callback() {
                    @Override
                    public void onSessionDestroyed() {
                        if (listener != null) listener.onSessionDestroyed();
                    }

                    @Override
                    public void onPlaybackStateChanged(PlaybackState state) {
                        if (listener != null && state != null) listener.onPlaybackStateChanged(state.getState());
                    }

                    @Override
                    public void onMetadataChanged(MediaMetadata metadata) {
                        if (listener != null) listener.onMetadataChanged(toBundle(metadata));
                    }
                };
                controller.registerCallback(callback);
                // The callback only fires on changes, so the current state and metadata are pushed
                // once by hand; a null state is skipped by the callback.
                callback.onPlaybackStateChanged(controller.getPlaybackState());
                callback.onMetadataChanged(controller.getMetadata());
            }

            @Override
            public void onConnectionSuspended() {
                // Until a new onConnected builds the controller again, handleMediaKey returns
                // false.
                reset();
            }
        }, null);
        // Connecting is asynchronous: true means the service was found and binding started, not
        // that the controller is ready.
        browser.connect();
        return true;
    }

    /**
     * Art falls back to album art; null metadata or a missing field leaves its key out, so the
     * listener may get an empty bundle.
     */
    private static Bundle toBundle(MediaMetadata metadata) {
        Bundle info = new Bundle();
        if (metadata != null) {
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
        }
        return info;
    }

    /** Sends a media key press to the connected player; false when not connected. */
    public boolean handleMediaKey(int keyCode) {
        // Read into a local so that both key events go through the same controller even if reset
        // runs meanwhile.
        MediaController c = controller;
        if (c == null) {
            return false;
        }
        boolean down = c.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = c.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // A press is a down event then an up event; the result is true only if the controller
        // accepted both.
        return down && up;
    }

    /** Drops the player's controller, keeping the browser connection. */
    public void reset() {
        if (controller != null && callback != null) {
            controller.unregisterCallback(callback);
        }
        controller = null;
        callback = null;
    }

    public void disconnect() {
        reset();
        if (browser != null) {
            browser.disconnect();
            browser = null;
        }
    }
}
