/*
 * Shows the details of one plan workout and gates the start of it. onCreate picks the plan from
 * the workout_data_pos argument, builds the phase list and registers for six local broadcasts;
 * onCreateView starts the plan image download and wires the views. startWorkout runs a chain of
 * checks (subscription, location permission, GPS provider, music player) and, when one fails,
 * shows a dialog or requests permission and returns. The dialogs answer through local broadcasts
 * and the handler answers through messages 10, 11 and 32769, and each path re-enters startWorkout
 * or the download progress code. The fields rationaleShown, waitingGpsEnable,
 * permissionRequestState and WorkoutUtils.syncFlag carry state between these re-entries.
 */
package app.today;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adapters.TrainingInfoAdapter;

import app.core.FirebaseZipDownloader;
import app.model.TrainingRecord;
import app.model.WorkoutStats;
import app.ui.BasePermissionDialog;
import app.ui.DrivePermissionDialog;
import app.ui.PermissionRequiredTipDialog;
import app.analytics.TrackEvent;
import app.exercise2.ExerciseStateManager;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.util.ErrorLogger;
import app.util.LocationFilter;
import app.util.ShortcutHelper;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.activity.WorkoutActivity;

public class TrainingInfoFragment extends BaseTitleFragment implements View.OnClickListener, SafeHandler.MessageListener, ActionReceiver.ActionListener {

    // ------------------------------------------------------------------
    // VIEW REFERENCES
    // ------------------------------------------------------------------
    TextView descriptionView;
    RadioGroup trainingTypeGroup;
    RecyclerView trainingList;
    ImageView startButton;
    FloatingActionButton settingsFab;
    ImageView settingsIcon;
    FloatingActionButton musicFab;
    TextView warmUpLabel;

    Group downloadDoneGroup;
    TextView downloadButton;
    ConstraintLayout rootLayout;
    Group downloadingGroup;
    ProgressBar progressBar;
    TextView progressText;

    // ------------------------------------------------------------------
    // STATE
    // ------------------------------------------------------------------
    TrainingRecord selectedWorkout;
    /**
     * Filled by buildWorkoutItems and handed to the list adapter in setupListeners; the adapter
     * shows whatever this list holds.
     */
    ArrayList<WorkoutStats> workoutItems = new ArrayList<>();
    /**
     * Stays -1 when the argument is missing or out of range, and is then passed as-is to
     * WorkoutActivity.startWorkout.
     */
    int selectedIndex = -1;
    /**
     * Created in onCreate before onCreateView runs, because onCreateView passes it to the downloader; onDestroy clears its pending
     * messages.
     */
    private SafeHandler<TrainingInfoFragment> messageHandler = null;
    private ActionReceiver<TrainingInfoFragment> broadcastReceiver = null;
    /**
     * Checked in onMessage so that no handler message acts on a fragment that onDestroy has run
     * for.
     */
    private boolean destroyed = false;
    /**
     * True from the moment the system location request is made until the next onResume has retried
     * the start.
     */
    private boolean waitingGpsEnable = false;
    /**
     * True when the warm-up guide can be shown. It forces a warm-up phase into the list and turns
     * the settings button into a warm-up start button.
     */
    boolean warmUpEnabled = false;
    /**
     * Set by the warm-up button and cleared by the start button, and passed to WorkoutActivity to
     * tell the two starts apart.
     */
    boolean warmUpStarted = false;
    /**
     * Both come from getPageInfo in onCreate and are only used for the title; they stay 0 when no
     * plan was selected.
     */
    int weekIndex;
    int dayIndex;
    // 1: tip dialog shown, 2: tip agreed, 3: permission result tracked
    private static int permissionRequestState;
    /**
     * Time of the last permission request, used to spot a denial that came back with no prompt
     * shown.
     */
    long permissionDeniedTime = 0;
    /**
     * Cleared on each start or warm-up tap, so the first attempt shows the tip dialog and the next
     * one requests the permission.
     */
    boolean rationaleShown = false;
    /**
     * Null once the files are present; a non-null value means a download can still be started or
     * is running.
     */
    FirebaseZipDownloader planDownloader;

    @Override
    public String getPageName() {
        return "锻炼信息界面";
    }

    /**
     * Both buttons and cancelling do the same thing: syncFlag makes startWorkout skip the GPS
     * provider check, and message 10 runs startWorkout again, so the workout goes ahead without
     * GPS.
     */
    private void showRetryDialog() {
        WorkoutUtils.createGpsDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WorkoutUtils.syncFlag = (true);
                        messageHandler.sendEmptyMessage(10);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        WorkoutUtils.syncFlag = (true);
                        messageHandler.sendEmptyMessage(10);
                    }
                });
    }

    // ------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new SafeHandler<>(this);
        // Reset here because onDestroy sets it true; onMessage drops messages while it is set.
        destroyed = false;
        Context context = getContext();
        // Read before buildWorkoutItems below, which forces the warm-up duration when it is set.
        warmUpEnabled = WorkoutUtils.canShowGuide(context, false);
        Bundle args = getArguments();
        List<TrainingRecord> plans = WorkoutUtils.getWorkouts(context);
        workoutItems.clear();
        int position;
        // The position is assigned inside the condition and only used when it lies in [0,
        // plans.size()). For example, with 5 plans a position of 5 leaves nothing selected.
        if (plans.size() > 0 && args != null && (position = args.getInt("workout_data_pos", -1)) >= 0 &&
                position < plans.size()) {
            TrainingRecord plan = plans.get(position);
            selectedWorkout = plan;
            // The page info is asked for with a 1-based number (position 0 becomes 1); index 2
            // holds the week and index 4 the day.
            int[] pageInfo = WorkoutUtils.getPageInfo(context, position + 1, plans);
            weekIndex = pageInfo[2];
            dayIndex = pageInfo[4];
            buildWorkoutItems();
            // Assigned only after the list is built; buildWorkoutItems does not read it.
            selectedIndex = position;
        }
        // The warm-up flag is also passed on as the user-visible hint.
        setUserVisibleHint(warmUpEnabled);
        broadcastReceiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_AGREE_PERMISSION_REQUIRED_TIP");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CLOSE_PERMISSION_REQUIRED_TIP");
        // Registered here and unregistered in onDestroy; onReceive handles the six actions listed.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
        // Called here because it needs the host activity, which is attached by onCreate.
        showShortcutIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_training_info, container, false);
        bindViews(rootView);
        // Passing messageHandler means progress arrives as message 32769 with the value in arg1,
        // and onMessage forwards it to updateDownloadProgress.
        planDownloader = new FirebaseZipDownloader("assets/images_3.zip", "images.zip", 2);
        Context context = inflater.getContext();
        // A true result means the files are already present. The downloader is then dropped, so onSaveInstanceState
        // and the download button have nothing to act on.
        boolean downloaded = planDownloader.startDownload(context,
                messageHandler, savedInstanceState);
        if (downloaded) {
            planDownloader = null;
            setDownloadState(1);
        }
        // Done before setupListeners, which reads the views that bindViews found.
        prepareLayout(context);
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that any message handled during teardown is ignored.
        destroyed = true;
        super.onDestroy();
        Context context = getContext();
        // The null token removes every pending message and callback, including the retries queued
        // as message 10.
        messageHandler.removeCallbacksAndMessages(null);
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    // ------------------------------------------------------------------
    // EVENTS
    // ------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // An inflation failure is only printed, and the screen then shows no settings menu item.
        try {
            inflater.inflate(R.menu.menu_training_settings, menu);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Code 1 is the request made in startWorkout; other codes go to the superclass.
        if (item.getItemId() != R.id.menu_train_config) {
            return super.onOptionsItemSelected(item);
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Returns true even without an activity, so the tap is treated as handled.
            return true;
        }
        ContainerActivity.start(activity, 2, Boolean.FALSE);
        ErrorLogger.trackEventSample1(activity, "点击", "训练信息页", "锻炼设置-Menu", null);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission,
                   int[] grantResults) {
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permission, grantResults);
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Message 10 runs startWorkout again, which now passes the permission check.
            messageHandler.sendEmptyMessage(10);
            // State 2 means the user agreed in the tip dialog. Each result is tracked once, and
            // the state then moves to 3 so a later result is not counted again.
            if (permissionRequestState == 2) {
                ErrorLogger.trackEventWithLabel(activity, "定位索要授权弹窗",
                        "开启授权数", "");
                permissionRequestState = 3;
            }
        } else {
            if (permissionRequestState == 2) {
                ErrorLogger.trackEventWithLabel(activity, "定位索要授权弹窗",
                        "拒绝授权数", "");
                permissionRequestState = 3;
            }
            // After a denial, a false rationale means the system will no longer prompt for the
            // permission.
            boolean deniedPermanently = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            Dialog dialog;
            if (deniedPermanently) {
                // denied again right after the request: the system did not show a prompt
                if (SystemClock.elapsedRealtime() < permissionDeniedTime + 300) {
                    // Example: the request was made at 10,000 ms and the denial arrives at 10,150
                    // ms, which is inside the 300 ms window, so the app settings screen opens
                    // instead of a dialog.
                    StepUtils.openAppSettings(activity);
                    return;
                }
                // The two action strings given to both dialogs are among those registered in
                // onCreate, and onLocalBroadcast handles them. The dialogs differ only in the
                // first flag, which is true for a permanent denial.
                dialog = new BasePermissionDialog(activity, true,
                        "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO", true,
                        "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO");
            } else {
                dialog = new BasePermissionDialog(activity, false,
                        "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO", true,
                        "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO");
            }
            dialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only while a download is pending; after recreation, startDownload receives the
        // bundle as savedInstanceState.
        super.onSaveInstanceState(outState);
        if (planDownloader != null) {
            planDownloader.saveState(outState);
        }
    }

    // ------------------------------------------------------------------
    // اضافی
    // ------------------------------------------------------------------

    private void updateDownloadProgress(Context context, int code) {
        // Negative codes mean failure, codes above 100 mean finished, and 0 to 100 is the percent
        // done; exactly 100 still counts as progress.
        if (code < 0) {
            setDownloadState(-1);
            return;
        }
        if (code > 100) {
            FirebaseZipDownloader dl = this.planDownloader;
            if (dl == null) {
                return;
            }
            // The finish signal is checked against the files on disk. Only when they are present
            // is the downloader dropped; otherwise the download button returns.
            if (dl.isDownloaded(context)) {
                ErrorLogger.trackEventWithValue(context, "Plan下载完成率",
                        "start点击-下载成功", "", null);
                setDownloadState(1);
                planDownloader = null;
                return;
            }
            setDownloadState(-1);
            return;
        }
        setDownloadState(0);
        // Example: a code of 45 gives formatPercent(0.45, 0) for the text and 45 for the bar.
        progressText.setText(context.getString(R.string.download_percent,
                StepUtils.formatPercent(context, code / 100.0f, 0)));
        progressBar.setProgress(code);
    }

    private void prepareLayout(Context context) {
    }

    private void bindViews(View rootView) {
        descriptionView = rootView.findViewById(R.id.tv_description);
        trainingTypeGroup = rootView.findViewById(R.id.rg_training_type);
        trainingList = rootView.findViewById(R.id.rv_training_list);
        startButton = rootView.findViewById(R.id.fab_start);
        settingsFab = rootView.findViewById(R.id.fab_settings);
        settingsIcon = rootView.findViewById(R.id.iv_settings);
        musicFab = rootView.findViewById(R.id.fab_music);
        warmUpLabel = rootView.findViewById(R.id.tv_warm_up);
        downloadDoneGroup = rootView.findViewById(R.id.g_download_done);
        downloadButton = rootView.findViewById(R.id.tv_download);
        rootLayout = rootView.findViewById(R.id.root);
        downloadingGroup = rootView.findViewById(R.id.g_downloading);
        progressBar = rootView.findViewById(R.id.pb_progress);
        progressText = rootView.findViewById(R.id.tv_progress);
        RadioButton outdoor = rootView.findViewById(R.id.rb_training_outdoor);
        // A transparent button drawable hides the radio circle, so only the button text and
        // background remain.
        outdoor.setButtonDrawable(android.R.color.transparent);
        RadioButton treadmill = rootView.findViewById(R.id.rb_training_treadmill);
        treadmill.setButtonDrawable(android.R.color.transparent);
    }

    private void setupListeners() {
        Context context = getContext();
        TrainingInfoAdapter adapter = new TrainingInfoAdapter(context, workoutItems);
        trainingList.setAdapter(adapter);
        // An orientation of 1 is vertical.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
        trainingList.setLayoutManager(layoutManager);
        // Run before the listener is set, so this first check does not store the preference again
        // or send a switch event.
        updateTrainingTypeUi(context);
        trainingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isTreadmill = checkedId == R.id.rb_training_treadmill;
                WorkoutUtils.setTreadmill(group.getContext(), isTreadmill);
                int descRes = isTreadmill ?
                        R.string.training_type_treadmill_desc :
                        R.string.training_type_outdoor_desc;
                descriptionView.setText(getString(descRes));
                ErrorLogger.trackEventSample1(group.getContext(), "用户统计",
                        "切换到" + (isTreadmill ? "室内" : "室外"), "", null);
            }
        });
        startButton.setOnClickListener(this);
        settingsFab.setOnClickListener(this);
        musicFab.setOnClickListener(this);
        if (this.warmUpEnabled) {
            // The dot on the warm-up icon stays until the warm-up button has been tapped once.
            if (StepUtils.getBooleanSafe(context, "key_warm_up_clicked", false)) {
                settingsIcon.setImageResource(R.drawable.vector_ic_warm_no_dot);
            } else {
                settingsIcon.setImageResource(R.drawable.vector_ic_warm_with_dot);
            }
            warmUpLabel.setVisibility(View.VISIBLE);
        }
        downloadButton.setOnClickListener(this);
    }

    /**
     * Sets the radio group and the description from the stored preference. Once the listener is
     * set, a check that changes the selection also runs that listener.
     */
    private void updateTrainingTypeUi(Context context) {
        boolean treadmill = WorkoutUtils.isTreadmill(context);
        int buttonId = treadmill ? R.id.rb_training_treadmill : R.id.rb_training_outdoor;
        trainingTypeGroup.check(buttonId);
        int descriptionResId = treadmill ? R.string.training_type_treadmill_desc : R.string.training_type_outdoor_desc;
        descriptionView.setText(getString(descriptionResId));
    }

    private void showShortcutIfNeeded() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The casts assume the host is a ShadowActivity.
        ShortcutHelper.Companion helper = ShortcutHelper.companion;
        if (!helper.canPinShortcut((ShadowActivity) activity)) {
            return;
        }
        int startCount = StepUtils.getIntSafe(activity, "key_user_start_times", 0);
        int state = StepUtils.getIntSafe(activity, "key_traing_short_cut_show", 0);
        // Offered at most twice: state 0 shows after at least 1 start and becomes 1, and state 1
        // shows after at least 3 starts and becomes 2. From state 2 the offer never shows again.
        boolean shouldShow = (state == 0 && startCount >= 1) ||
                (state == 1 && startCount >= 3);
        if (shouldShow) {
            helper.createPinShortcut((ShadowActivity) activity);
            StepUtils.setIntPref(activity, "key_traing_short_cut_show", state + 1);
        }
    }

    // 0: downloading, 1: download done, other: download button
    private void setDownloadState(int state) {
        // -1 is the value used for failure; any value other than 0 or 1 shows only the download
        // button.
        int doneVisibility = View.VISIBLE;
        int progressVisibility = View.INVISIBLE;
        int buttonVisibility;
        if (state != 0) {
            if (state != 1) {
                buttonVisibility = View.VISIBLE;
                doneVisibility = View.INVISIBLE;
            } else {
                buttonVisibility = View.INVISIBLE;
            }
        } else {
            buttonVisibility = View.INVISIBLE;
            doneVisibility = View.INVISIBLE;
            progressVisibility = View.VISIBLE;
        }
        downloadDoneGroup.setVisibility(doneVisibility);
        // A Group's visibility reaches the views it references through updatePreLayout, which is
        // why it is called after each setVisibility.
        downloadDoneGroup.updatePreLayout(rootLayout);
        downloadingGroup.setVisibility(progressVisibility);
        downloadingGroup.updatePreLayout(rootLayout);
        downloadButton.setVisibility(buttonVisibility);
    }

    /**
     * Expects selectedWorkout to be set; onCreate calls this only after assigning it.
     */
    private void buildWorkoutItems() {
        ArrayList<WorkoutStats> workoutItems = this.workoutItems;
        workoutItems.clear();
        int[] counts = {
                selectedWorkout.getType0Count(), selectedWorkout.getType1Count(),
                selectedWorkout.getType2Count(), selectedWorkout.getType3Count()
        };
        if (warmUpEnabled) {
            // With warm-up on, the warm-up phase always has a count of 4, whatever the plan holds.
            counts[0] = 4;
        }
        // Indexes 0 to 3 are warm-up, normal walk, fast walk and cool down, and phases with a
        // count of 0 are left out. Example: counts {0,3,2,1} with warm-up off give three items,
        // normal, fast and cool down. Each item takes the drawable through setCalories and the
        // label string through setDuration.
        for (int i = 0; i < 4; i++) {
            int count = counts[i];
            if (count == 0) {
                continue;
            }
            WorkoutStats item = new WorkoutStats();
            item.setReps(count);
            item.setCompleted(true);
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        if (i == 3) {
                            item.setCalories(R.drawable.ic_wp_cool_down);
                            item.setDuration(R.string.cool_down);
                            // Cool down is the only phase whose completed flag is false.
                            item.setCompleted(false);
                        }
                    } else {
                        item.setCalories(R.drawable.ic_wp_walk_fast);
                        item.setDuration(R.string.walk_fast);
                    }
                } else {
                    item.setCalories(R.drawable.ic_wp_walk_normal);
                    item.setDuration(R.string.walk_normal);
                }
            } else {
                item.setCalories(R.drawable.ic_wp_warm_up);
                item.setDuration(R.string.warm_up);
            }
            workoutItems.add(item);
        }
    }

    private void startWorkout(FragmentActivity host) {
        ExerciseStateManager exerciseManager = ExerciseStateManager.getInstance(host);
        // Without a subscription the pay page opens instead, and none of the checks below run.
        if (!exerciseManager.isSubscribed()) {
            TitleLessContainerActivity.start(host, 7, TrackEvent.IAP_PlanEntryPay.ordinal());
            return;
        }

        boolean treadmill = WorkoutUtils.isTreadmill(host);
        // Location permission and GPS are only checked for the outdoor type; treadmill workouts
        // skip straight to the music check.
        if (!treadmill) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(host, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!rationaleShown) {
                    // State 1 records that the tip dialog was shown. Agreeing sends the AGREE
                    // broadcast, which calls this method again with rationaleShown already true,
                    // so the permission request is made.
                    new PermissionRequiredTipDialog(host).show();
                    permissionRequestState = 1;
                    rationaleShown = true;
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    // The request time is stored for the 300 ms no-prompt check in
                    // onRequestPermissionsResult.
                    permissionDeniedTime = SystemClock.elapsedRealtime();
                }
                return;
            }
            // syncFlag is set by the retry dialog and by the cancel-GPS broadcast, and once set
            // the provider check is skipped.
            if (!WorkoutUtils.syncFlag) {
                LocationManager lm = (LocationManager) ((ShadowActivity) host).getSystemService(Context.LOCATION_SERVICE);
                if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The first time, the system location request is made and the attempt is
                    // retried in onResume. If GPS is still off on that retry, the enable dialog is shown
                    // instead.
                    if (waitingGpsEnable) {
                        new DrivePermissionDialog(host, false,
                                "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE", true,
                                "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE").show();
                    } else {
                        // The handler and code 11 are passed to the location request; message 11
                        // in onMessage shows the retry dialog.
                        WorkoutUtils.requestLocation((ShadowActivity) host, messageHandler, 11);
                        waitingGpsEnable = true;
                    }
                    return;
                }
            }
        }

        String player = WorkoutUtils.getMusicPlayer(host);
        boolean hasPlayerSet = player.length() > 0;
        // A stored player that is no longer installed is cleared; an empty name is left as it is.
        if (hasPlayerSet && !WorkoutUtils.hasMusicPlayer(host, player)) {
            WorkoutUtils.setMusicPlayer(host, "");
        }
        LocationFilter.reset();
        // The host is closed once the workout activity has been started.
        WorkoutActivity.startWorkout(host, selectedIndex, treadmill, warmUpStarted);
        ((ShadowActivity) host).finish();
    }

    // ------------------------------------------------------------------
    // CALLBACKS
    // ------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a type change made on another screen, such as the settings opened from the
        // menu.
        updateTrainingTypeUi(getContext());
        // startWorkout runs while the flag is still true, so if GPS is still off it shows the
        // enable dialog rather than requesting location again. The flag is cleared after that
        // call.
        if (waitingGpsEnable) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                startWorkout(activity);
            }
            waitingGpsEnable = false;
        }
    }

    @Override
    public void onMessage(Message msg) {
        FragmentActivity host = getActivity();
        // Messages are dropped when the fragment is detached or destroyed.
        if (host == null || destroyed) {
            return;
        }
        int what = msg.what;
        // Message 10 is the shared retry signal sent by permission grants, the retry dialog and
        // the cancel-GPS broadcast.
        if (what == 10) {
            startWorkout(host);
            return;
        }
        if (what == 11) {
            showRetryDialog();
            return;
        }
        if (what == 32769) {
            updateDownloadProgress(host, msg.arg1);
        }
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // Cancelling the permission info switches the stored type to treadmill, so the next start
        // needs no location.
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO".equals(action)) {
            WorkoutUtils.setTreadmill(context, true);
            updateTrainingTypeUi(context);
        } else {
            boolean gpsStart = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO".equals(action);
            // START_GPS_PERMISSION_INFO and ALLOW_GPS_ENABLE both fall through to the startWorkout
            // call at the end.
            if (!gpsStart && !"com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE".equals(action)) {
                if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_AGREE_PERMISSION_REQUIRED_TIP".equals(action)) {
                    // Marks the tip as agreed, so the permission result is counted as allowed or
                    // denied.
                    permissionRequestState = 2;
                    startWorkout(getActivity());
                    return;
                }
                if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CLOSE_PERMISSION_REQUIRED_TIP".equals(action)) {
                    FragmentActivity activity = getActivity();
                    // Closing the tip dialog still leads to the permission info dialog.
                    Dialog dialog = new BasePermissionDialog(activity, false,
                            "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO", true,
                            "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO");
                    dialog.show();
                } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE".equals(action)) {
                    // Same effect as the retry dialog: the workout starts without GPS.
                    WorkoutUtils.syncFlag = (true);
                    messageHandler.sendEmptyMessage(10);
                }
                return;
            }
            startWorkout(getActivity());
        }
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        // Only the music, settings and start cases reach the shared click event at the end; the
        // download case and the default return before it.
        String trackLabel = null;
        switch (view.getId()) {
            case R.id.fab_music:
                WorkoutUtils.launchMusicPlayer(activity);
                trackLabel = "音乐播放器";
                break;
            case R.id.fab_settings:
                // With warm-up on, this button starts a warm-up workout through the same checks as
                // the start button; otherwise it opens the settings screen.
                if (warmUpEnabled) {
                    if (!StepUtils.getBooleanSafe(activity, "key_warm_up_clicked", false)) {
                        StepUtils.saveBoolean(activity, "key_warm_up_clicked", true);
                        settingsIcon.setImageResource(R.drawable.vector_ic_warm_no_dot);
                    }
                    warmUpStarted = true;
                    rationaleShown = false;
                    startWorkout(activity);
                    trackLabel = "开始锻炼热身";
                } else {
                    ContainerActivity.start(activity, 2, Boolean.FALSE);
                    trackLabel = "锻炼设置";
                }
                break;
            case R.id.fab_start:
                warmUpStarted = false;
                // The start count is used by showShortcutIfNeeded. On the second start, a shortcut
                // that is already pinned moves the state to 2, so it is not offered again.
                int times = StepUtils.getIntSafe(activity, "key_user_start_times", 0) + 1;
                StepUtils.setIntPref(activity, "key_user_start_times", times);
                if (times == 2 && activity != null &&
                        ShortcutHelper.companion.hasPinnedShortcut((ShadowActivity) activity)) {
                    StepUtils.setIntPref(activity, "key_traing_short_cut_show", 2);
                }
                rationaleShown = false;
                startWorkout(activity);
                trackLabel = "开始锻炼";
                break;
            case R.id.tv_download:
                // Does nothing once the files are present, because the downloader has been set to
                // null.
                if (planDownloader != null) {
                    ErrorLogger.trackEventWithValue(activity, "Plan下载完成率",
                            "start点击", "", null);
                    planDownloader.downloadAndInstall(view.getContext());
                }
                return;
            default:
                return;
        }
        ErrorLogger.trackEventSample1(activity, "点击", "训练信息页",
                trackLabel, null);
    }

    @Override
    public CharSequence getTitleText(Context context) {
        // Both values are 0 when no valid plan position was passed.
        String weekText = getString(R.string.week_index, String.valueOf(weekIndex));
        String dayText = getString(R.string.day_index, String.valueOf(dayIndex));
        return String.format(WorkoutUtils.getDefaultLocale(), "%s - %s", weekText, dayText);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
