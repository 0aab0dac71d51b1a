/*
 * Shows a small control panel for the music player picked in settings and forwards play/pause,
 * next and previous taps to it. refreshState reads the configured player and notification-listener
 * access, then switches between the control views and a placeholder. It also sets up monitoring,
 * either by binding MusicControllerService or through a MusicServiceConnector; the MusicCallback
 * it installs stores playback state and metadata for updateUi to draw. sendMusicKey tries the
 * monitored session first and falls back to media-button broadcasts. onCreateView, a local
 * broadcast and onResume run refreshState, and onDestroyView tears down the receiver, monitoring
 * and binding.
 */
package app.today;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.kaixin.zouzou.R;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui3.MusicServiceConnector;
import app.ui3.PlaybackListener;
import app.ui2.ActionReceiver;
import steptracker.stepcounter.pedometer.service.MusicControllerService;
import app.ui.MusicPermissionDialog;
import app.util.ServiceBinder;
import app.util.WorkoutUtils;

public class MusicFragment extends BaseFragment implements View.OnClickListener, ActionReceiver.ActionListener {

    private String songTitle;
    private Bitmap albumArt;

    ViewGroup musicArea;
    ImageView playPauseButton;
    ImageView previousButton;
    ImageView nextButton;
    ImageView albumArtView;
    ImageView playListButton;
    ImageView musicButton;
    TextView titleView;
    TextView musicTextView;

    private MusicCallback callback;
    private MusicServiceConnector musicHelper = null;
    /**
     * Holds a PlaybackState constant; updateUi maps only STOPPED, PAUSED and PLAYING, so any other
     * state leaves the play/pause icon as it was.
     */
    private int playState;
    /**
     * Configured player as returned by WorkoutUtils.getMusicPlayer; an empty value means no player
     * is chosen, and onClick then asks the user to pick one.
     */
    private String currentPath = null;
    private String lastPath = null;
    /**
     * True when at least one media-button receiver matched currentPath; sendMusicKey then sends
     * its fallback broadcast to currentPath instead of an untargeted one.
     */
    private boolean hasPlayable = false;
    private ActionReceiver<MusicFragment> receiver = null;
    private MusicControllerService musicService;
    private ServiceConnection serviceConnection;

    /**
     * Receives events from whichever monitor refreshState set up, either the bound service or the
     * connector, and copies them into fields before redrawing.
     */
    private class MusicCallback implements PlaybackListener {

        @Override
        public void onPlaybackStateChanged(int state) {
            playState = state;
            updateUi();
        }

        @Override
        public void onSessionDestroyed() {
            if(musicService != null) {
                musicService.clearMediaSession();
            }
            if(musicHelper != null) {
                musicHelper.reset();
            }
        }

        @Override
        public void onMetadataChanged(Bundle metadata) {
            // A missing title becomes "<unknown>", which is non-empty, so updateUi still shows the
            // title view.
            songTitle = metadata.getString("key_title", "<unknown>");
            // A null bitmap makes updateUi fall back to the default_art drawable.
            albumArt = metadata.getParcelable("key_bmp");
            updateUi();
        }
    }

    /**
     * Unbinds any earlier connection before making a new one, so repeated refreshState calls keep
     * at most one binding alive.
     */
    private void bindMusicService(Context context) {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ServiceBinder binder = (ServiceBinder) service;
                // 获取 MusicControllerService 的实例
                musicService = (MusicControllerService) binder.getService();
                // Uses the callback that refreshState created just before binding; the connection
                // arrives asynchronously, so the callback must already be set when bindService is
                // called.
                musicService.startMonitoring(callback);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the callback makes onResume call refreshState again on the next resume.
                musicService = null;
                callback = null;
            }
        };
        // 绑定到 MusicControllerService
        Intent intent = new Intent(context, MusicControllerService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, so onServiceConnected can
        // still arrive.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    private void initViews(View rootView) {
        musicArea = rootView.findViewById(R.id.cl_music_area);
        titleView = (TextView) musicArea.findViewById(R.id.tv_music_title);
        playPauseButton = (ImageView) musicArea.findViewById(R.id.iv_music_play_pause);
        nextButton = (ImageView) musicArea.findViewById(R.id.iv_music_next);
        previousButton = (ImageView) musicArea.findViewById(R.id.iv_music_pre);
        albumArtView = (ImageView) musicArea.findViewById(R.id.iv_music_icon);
        playListButton = (ImageView) musicArea.findViewById(R.id.iv_music_play_list);
        musicButton = (ImageView) musicArea.findViewById(R.id.iv_music);
        musicTextView = (TextView) musicArea.findViewById(R.id.tv_music);

    }

    /**
     * The controls need both a configured player and notification-listener access. For example, a
     * player is set but access is missing: the placeholder views are shown and the method returns
     * before any monitoring starts.
     */
    private void refreshState(Context context) {
        currentPath = WorkoutUtils.getMusicPlayer(context);
        boolean hasNotifyPermission = WorkoutUtils.isNotificationListenerEnabled(context);

        boolean hasPlayer = !TextUtils.isEmpty(currentPath) && hasNotifyPermission;

        int controlVisibility = hasPlayer ? View.VISIBLE : View.INVISIBLE;
        int defVisibility = hasPlayer ? View.INVISIBLE : View.VISIBLE;

        this.titleView.setVisibility(controlVisibility);
        this.playPauseButton.setVisibility(controlVisibility);
        this.nextButton.setVisibility(controlVisibility);
        this.previousButton.setVisibility(controlVisibility);
        this.albumArtView.setVisibility(controlVisibility);
        this.playListButton.setVisibility(controlVisibility);

        this.musicTextView.setVisibility(defVisibility);
        this.musicButton.setVisibility(defVisibility);

        if(!hasNotifyPermission) {
            return;
        }

        if(!TextUtils.isEmpty(currentPath)) {
            // A new callback is made on every refresh; its being non-null is what onLocalBroadcast, onResume
            // and onClick read as "monitoring is set up".
            callback = new MusicCallback();
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = WorkoutUtils.queryMediaButtonReceivers(pm, currentPath, null);
            // An empty result leaves hasPlayable false, so key fallbacks go through the service or
            // an untargeted broadcast.
            hasPlayable = list.size() > 0;

            // Kept so onResume only re-queries receivers when the configured player changes.
            lastPath = currentPath;

            // On KitKat and later the bound service monitors playback. Otherwise a connector talks
            // to the player directly and is dropped when connect fails, which leaves sendMusicKey
            // with broadcasts only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && WorkoutUtils.isNotificationListenerEnabled(context)) {
                bindMusicService(context);
            } else {
                // Disconnects the previous connector before replacing it, so a refresh never
                // leaves two connections open.
                if (musicHelper != null) {
                    musicHelper.disconnect();
                }
                musicHelper = new MusicServiceConnector();
                if (!musicHelper.connect(context, currentPath, callback)) {
                    musicHelper.disconnect();
                    musicHelper = null;
                }
            }
        }
    }

    private void setClickListeners() {
        musicArea.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playListButton.setOnClickListener(this);

    }

    /**
     * Tries each route in turn. First the bound service's session dispatch, else the connector. If
     * neither handles the key, a broadcast follows. Example: no session takes the key, hasPlayable
     * is false and the service is bound, so the service's own sendMediaKey runs, and only if that
     * returns false does an untargeted broadcast with a null target go out.
     */
    private void sendMusicKey(Context context, int keyCode) {
        boolean handled = false;
        if(musicService != null) {
            handled = musicService.dispatchMediaKey(keyCode);
        } else if(musicHelper != null) {
            handled = musicHelper.handleMediaKey(keyCode);
        }

        if(handled) {
            return;
        }

        // not handled by a session: fall back to a media button broadcast
        if(hasPlayable) {
            WorkoutUtils.sendMediaKey(context, keyCode, currentPath);
        } else if(musicService != null) {
            if(!musicService.sendMediaKey(keyCode)) {
                WorkoutUtils.sendMediaKey(context, keyCode, null);
            }
        } else {
            WorkoutUtils.sendMediaKey(context, keyCode, null);
        }

    }

    /**
     * May be called before onCreateView, when musicArea is still null; the call is then ignored.
     */
    public void setMusicAreaVisibility(int visibility){
        if (musicArea != null) {
            musicArea.setVisibility(visibility);
        }
    }

    /**
     * Playback callbacks can arrive after the fragment has detached, and then getContext returns
     * null and nothing is redrawn.
     */
    private void updateUi() {
        if(getContext() == null) {
            return;
        }
        switch (this.playState){
            case PlaybackState.STATE_STOPPED:
            case PlaybackState.STATE_PAUSED:
                playPauseButton.setImageResource(R.drawable.ic_wp_music_play);
                break;
            case PlaybackState.STATE_PLAYING:
                playPauseButton.setImageResource(R.drawable.ic_wp_music_pause);
                break;
        }

        // An empty title hides the view with GONE rather than showing blank text.
        if (TextUtils.isEmpty(songTitle)){
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(songTitle);

        }

        if (albumArt != null){
            this.albumArtView.setImageBitmap(albumArt);
        } else {
            this.albumArtView.setImageResource(R.drawable.default_art);
        }
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }

        if("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action)) {
            // Refreshes when monitoring already exists or access has been granted; otherwise the
            // user is prompted to grant notification access.
            if(callback != null || WorkoutUtils.isNotificationListenerEnabled(activity)) {
                refreshState(activity);
            } else {
                MusicPermissionDialog dialog = new MusicPermissionDialog(activity);
                dialog.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_music_controller, container, false);
        initViews(rootView);
        setClickListeners();
        // Runs before the receiver is registered, so the first state comes from here and later
        // update broadcasts refresh it.
        refreshState(context);

        receiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        // Registered on the local broadcast manager, and onDestroyView unregisters it the same
        // way.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,filter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();

        playPauseButton.setOnClickListener(null);
        nextButton.setOnClickListener(null);
        previousButton.setOnClickListener(null);
        playListButton.setOnClickListener(null);

        if(receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
        // Stops the service's monitoring before the binding is released further down.
        if(musicService != null) {
            musicService.stopMonitoring();
            musicService = null;
        }
        // With no callback, onClick and onLocalBroadcast no longer treat monitoring as set up.
        callback = null;
        if(musicHelper != null) {
            musicHelper.disconnect();
            musicHelper = null;
        }
        if(serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        currentPath = WorkoutUtils.getMusicPlayer(context);
        // Re-queries media-button receivers only when the configured player differs from the one
        // last checked.
        if(!currentPath.equals(lastPath)) {
            List<ResolveInfo> list = WorkoutUtils.queryMediaButtonReceivers(context.getPackageManager(), currentPath, null);
            hasPlayable = list.size() > 0;
        }
        lastPath = currentPath;

        // Sets up monitoring only when none exists and access is now granted, for example after
        // the user returns from the permission settings.
        if(callback == null && WorkoutUtils.isNotificationListenerEnabled(context)) {
            refreshState(context);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onClick(View v) {

        Context context = v.getContext();
        // Reloads the player lazily; if none is configured, the tap opens the picker dialog and
        // sends no key.
        if(TextUtils.isEmpty(currentPath)) {
            currentPath = WorkoutUtils.getMusicPlayer(context);
            if(TextUtils.isEmpty(currentPath)) {
                WorkoutUtils.showMusicPlayerDialog(context);
                return;
            }
        }
        // The permission prompt applies only while monitoring is not set up; once a callback
        // exists, taps go through without rechecking access.
        if(callback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !WorkoutUtils.isNotificationListenerEnabled(context)) {
            MusicPermissionDialog dialog = new MusicPermissionDialog(context);
            dialog.show();
            return;
        }

        int viewId = v.getId();
        switch (viewId){
            case R.id.cl_music_area :
                if (TextUtils.isEmpty(currentPath)) {
                    WorkoutUtils.launchMusicPlayer(context);
                }
                break;
            case R.id.iv_music_next:
                sendMusicKey(context, KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case R.id.iv_music_play_pause:
                sendMusicKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case R.id.iv_music_pre:
                sendMusicKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case R.id.iv_music_play_list:
                WorkoutUtils.launchMusicPlayer(context);
                break;
        }
    }
}
