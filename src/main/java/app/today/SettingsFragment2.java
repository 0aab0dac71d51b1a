/*
 * Builds a settings screen as one RecyclerView of ListItem2 rows and handles taps on those rows.
 * setupList prepares shared string arrays and the sync spinner, then buildItems fills one list in
 * place. That same list object goes to both the adapter and the separator decoration, so every
 * rebuild through refreshList reaches both. The adapter calls back into bind with the row position
 * and a payload, and bind dispatches on the SettingType whose ordinal each row stores in its
 * maxWidth field. Two broadcast receivers, registered with the view and removed with it, trigger
 * rebuilds or a scroll-and-highlight jump that the static jumpToSetting requests.
 */
package app.today;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import achievement.AchievementData;
import adapters.AppBinder;
import adapters.PrefItemAdapter;
import ads2.AdForceShow;
import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import badge.BadgeSummary;
import billing.PurchaseHelper;
import config.FeatureFlags;
import config.SwitchConfig;
import app.core.AppConfig;
import app.core.DateUtils;
import app.ui2.SeparatorDecoration;
import app.ui.BackupSettingDialog;
import app.ui.OptionPickerView;
import app.ui.SeekBarDialog;
import app.ui.WeightPickerView;
import app.drive.GoogleDriveHelper;
import app.util2.BadgeUtils;
import app.util2.Logger;
import app.exercise2.ExerciseStateManager;
import app.model.ListItem2;
import app.model.SettingType;
import policy.PrivacyPolicyHelper;
import share.ShareHelper;
import app.tts.ConfigStore;
import app.tts.TtsManager;
import app.ui3.WeakRunnable;
import app.util.ErrorLogger;
import app.util.ConfigManager;
import app.util.DebugDialogs;
import app.util.EmailUtils;
import app.util.LanguageUtils;
import app.util.ReminderUtils;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.WorkoutUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.RecordsContainerActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.SettingListActivity;
import steptracker.stepcounter.pedometer.StepLengthActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementListActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.view.RippleView;

/**
 * Serves as the adapter's tap binder for its own list. Several places cast the host activity to
 * MainActivity and to ShadowActivity, so the host must be both.
 */
public class SettingsFragment2 extends FunnyAdFragment implements AppBinder {
    private View toolbar;
    RecyclerView recyclerView;
    /**
     * Rows shown by the list. setupList creates the list once, and buildItems then clears and
     * refills it without ever replacing it, so the adapter and decoration keep a valid reference.
     */
    List<ListItem2> items;
    PrefItemAdapter adapter;
    LocalActionReceiver localReceiver;
    ConfigReceiver configReceiver;
    /**
     * Set while a scheduled jump is posted, so a burst of jump broadcasts posts only one runnable.
     */
    private boolean jumpPending = false;
    /**
     * Keeps a second debug menu from opening while one is shown; the menu's dismiss listener
     * clears it.
     */
    private boolean debugDialogShowing = false;
    String[] weekNamesFull;
    String[] genderNames;
    /**
     * Goal choices "500" to "40000" in steps of 500. A goal's index here is goal / 500 - 1.
     */
    String[] goalValues;
    String[] weekNames;
    String[] driveMenuItems;
    /**
     * Setting to scroll to on the next jump, where MAX means none. It is static so jumpToSetting
     * can set it while no view of this fragment exists.
     */
    private static SettingType pendingJump = SettingType.MAX;
    /**
     * Time of the last quick tap on the version row, or 0 when no tap sequence is in progress.
     */
    long statsTapStartTime = 0;
    int statsTapCount = 0;
    /**
     * One rotating animation shared by the drive row across every rebuild.
     */
    private Animation syncAnimation = null;
    /**
     * Start time of the running spin, or -1 while the drive row is idle. Rebuilds reuse it, so the
     * spin continues instead of restarting.
     */
    private long syncAnimationStart = -1;
    /**
     * Scratch buffer that StepUtils.fillTimeParts fills for the countdown. It is static and shared
     * by every CountdownTextUpdater.
     */
    private static final int[] timeParts = new int[StepUtils.TIME_UNITS_MS.length];

    @Override
    public void onDataChanged() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    // Reads the drive loading state of the main activity when bool is null, otherwise stores it.
    private boolean driveLoading(Boolean bool) {
        // The flag lives on MainActivity, so it outlives this fragment's view. The cast requires a
        // MainActivity host, and getActivity must not be null here.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (bool == null) {
            return mainActivity.mainSyncing;
        }
        boolean booleanValue = bool.booleanValue();
        mainActivity.mainSyncing = booleanValue;
        return booleanValue;
    }

    /**
     * Returns 2 for a hardware step counter, 1 for a step detector, 0 when only an accelerometer
     * is present, -1 when none of these exist, and -2 without an activity. Before KitKat the two
     * step sensors are not checked, so a device with an accelerometer gets 0.
     */
    private int getStepSensorType() {
        Context context = getActivity();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            int sensorType = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (packageManager.hasSystemFeature("android.hardware.sensor.stepcounter")) {
                    sensorType = 2;
                } else if (packageManager.hasSystemFeature("android.hardware.sensor.stepdetector")) {
                    sensorType = 1;
                }
            }
            return (sensorType != 0 || packageManager.hasSystemFeature("android.hardware.sensor.accelerometer")) ? sensorType : -1;
        }
        return -2;
    }

    // Counts quick successive taps; true once ten taps came less than 700 ms apart.
    private boolean checkDebugTaps() {
        // The first tap only records the time, so the count reaches 10 on the eleventh tap that
        // comes within 700 ms of the one before. The count is not reset after returning true, so
        // further quick taps keep returning true until a slow one.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long lastTap = this.statsTapStartTime;
        if (lastTap == 0) {
            this.statsTapStartTime = elapsedRealtime;
        } else if (elapsedRealtime - lastTap < 700) {
            int count = ++this.statsTapCount;
            this.statsTapStartTime = elapsedRealtime;
            if (count >= 10) {
                return true;
            }
        } else {
            // A gap of 700 ms or more clears the sequence without recording this tap, so the next
            // tap starts over as a first tap.
            this.statsTapCount = 0;
            this.statsTapStartTime = 0;
        }
        return false;
    }

    /**
     * Requests by local broadcast that Google Fit be connected (true) or disconnected (false). The
     * receiver of that broadcast does the actual work.
     */
    private void requestGoogleFitAuth(Context context, boolean connect) {
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_TO_AUTH");
        intent.putExtra("key_google_fit_to_connect", connect);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Refreshes the badge records from today's steps and calories before reading the stored badge.
     * A missing or negative value yields level 0, which buildItems treats as having no badge row.
     */
    private int getBadgeLevel(Context context) {
        StepUtils.updateBadgeRecords(context, StepUtils.todaySteps, StepUtils.todayCalories);
        int intSafe = StepUtils.getIntSafe(context, "key_got_badge", -1);
        if (intSafe < 0) {
            return 0;
        }
        return AchievementFragment.toBadgeLevel(intSafe);
    }

    /**
     * Returns five strings for the step info row: total steps, calories, distance, the steps label
     * and the distance unit. Each total adds the stored last value to today's value. Distance is
     * converted to miles when the unit type is not 0.
     */
    private String[] buildStepInfo(Context context) {
        String[] strArr = new String[5];
        int steps = StepUtils.lastGoalCount + StepUtils.todaySteps;
        int lastDuration = StepUtils.lastSeconds;
        int todayDuration = StepUtils.todayDistance;
        double calories = StepUtils.lastCalories + StepUtils.todayCalories;
        double previous = StepUtils.lastDistance;
        double todayKm = UnitConverter.getInstance(context).stepsToKm(StepUtils.todaySteps);
        float distance = (float) (previous + todayKm);
        String string = context.getString(R.string.unit_km);
        if (StepUtils.getUnitType(getActivity()) != 0) {
            distance = UnitConverter.kmToMiles(distance);
            string = context.getString(R.string.unit_miles);
        }
        strArr[0] = StepUtils.formatCalories(context, steps);
        // setScale(0, 4) rounds half up to a whole number, e.g. 2.5 km shows as 3 and 2.49 shows
        // as 2. The same formatter handles all three numbers.
        strArr[1] = StepUtils.formatCalories(context, new BigDecimal(calories).setScale(0, 4).intValue());
        strArr[2] = StepUtils.formatCalories(context, new BigDecimal(distance).setScale(0, 4).intValue());
        strArr[3] = LanguageUtils.getStepsLabel(context, steps);
        strArr[4] = string;
        return strArr;
    }

    /**
     * Without an activity, nothing counts as pending.
     */
    private boolean isGoogleFitPending() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            return mainActivity.isGoogleFitPending();
        }
        return false;
    }

    /**
     * Stores the target statically and then broadcasts, so a live view's LocalActionReceiver calls
     * scheduleJump. With no view, the target waits for the next onCreateView.
     */
    public static void jumpToSetting(Context context, SettingType settingType) {
        pendingJump = settingType;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING"));
    }

    private void showDriveMenu(Context context, View view) {
        // Only the application context is held, and only weakly, so the menu listener keeps no
        // activity alive. The menu has a single item, so any selection sends the revoke-access
        // broadcast.
        final WeakReference<Context> weakReference = new WeakReference<>(context.getApplicationContext());
        DebugDialogs.showDropDown(context, view, this.driveMenuItems, -1, new DebugDialogs.ItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                Context context = weakReference.get();
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_GOOGLE_REVOKE_ACCESS"));
                }
            }
        });
    }

    /**
     * Looks up package info through the runtime's redirect, using this class's class loader.
     * buildItems uses it to read versionName.
     */
    public static PackageInfo getPackageInfo_shadow(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return PackageManagerInvokeRedirect.getPackageInfo(SettingsFragment2.class.getClassLoader(), packageName, flags);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Applies the saved language to the context before any view is inflated.
        if (getContext() != null) {
            LanguageUtils.wrap(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FragmentActivity activity = getActivity();
        View inflate = layoutInflater.inflate(R.layout.frag_list, viewGroup, false);
        // findViews must run first because setupList attaches the adapter to recyclerView.
        findViews(inflate);
        setupList(activity);
        // The ad flag passed to setUserVisibleHint follows the remove-ads state at view creation.
        if (StepUtils.isAdRemoved(activity)) {
            setUserVisibleHint(false);
        } else {
            setUserVisibleHint(true);
        }
        // Receivers are registered here and unregistered in onDestroyView. Each registration must be paired
        // with that call.
        registerReceivers();
        // Runs last, so a jump requested before the view existed lands on the freshly built list.
        scheduleJump();
        return inflate;
    }

    void findViews(View view) {
        this.toolbar = view.findViewById(R.id.v_toolbar);
        this.recyclerView = view.findViewById(R.id.rv_list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches registerReceivers in onCreateView.
        unregisterReceivers();
    }

    /**
     * Registered on the activity instead of through LocalBroadcastManager. Each of its three
     * actions rebuilds the list.
     */
    class ConfigReceiver extends BroadcastReceiver {
        ConfigReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG".equals(action) || "com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action) || "com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
                SettingsFragment2.this.refreshList();
            }
        }
    }

    /**
     * Returns the position of the first row whose maxWidth holds the given SettingType ordinal. It
     * returns -1 when the list is not built or has no such row.
     */
    int indexOfType(int typeOrdinal) {
        if (this.items == null) {
            return -1;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getMaxWidth() == typeOrdinal) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fixed summary that names the settings found under More settings. It does not depend on any
     * stored value.
     */
    String getMoreSettingsSummary(Context context) {
        return context.getString(R.string.gender) + ", " + context.getString(R.string.step_length_ins_title) + ", " + context.getString(R.string.unit_type);
    }

    /**
     * Rebuilds list in place from the current preferences, and does nothing without an activity.
     * For each row, state picks the view type and maxWidth holds the SettingType ordinal. minWidth
     * holds the icon, priority the background colour, spacing a trailing drawable or 0, and order
     * a group number that rises from section to section.
     */
    void buildItems(List<ListItem2> list) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Clearing instead of replacing keeps the adapter's and decoration's reference valid.
        list.clear();
        int priefcolorWhite = ContextCompat.getColor(context, R.color.white_3);
        ListItem2 listItem2;
        int order;
        int topCount;
        // The trial row needs no subscription, IAP enabled, onboarding not skipped, and a nonzero
        // low level from WorkoutUtils.
        if (!ExerciseStateManager.getInstance(context).isSubscribed() && AppConfig.isIapEnabled(context) && !AppConfig.isSkipOnboarding(context) && WorkoutUtils.getLowLevel(context, true) != 0) {
            long j2;
            // j2 is the reference price in micros that the discount is measured against. It is one
            // product's price, or product 0 times twelve in the non-weekly case without rating.
            if (AppConfig.isWeeklyPlanOnly(context)) {
                if (!AppConfig.allowsRating(context)) {
                    j2 = PurchaseHelper.getPriceMicros(context, 1);
                } else {
                    j2 = PurchaseHelper.getPriceMicros(context, 6);
                }
            } else if (!AppConfig.allowsRating(context)) {
                j2 = PurchaseHelper.getPriceMicros(context, 0) * 12;
            } else {
                j2 = PurchaseHelper.getPriceMicros(context, 6);
            }
            boolean isInTrial2Window = ContainerActivity.isInTrial2Window(context);
            // The discount is the fraction saved against j2. For example, j2 = 12,000,000 and an
            // offer price of 4,800,000 give 0.6, shown as a percent with no decimals. The offer
            // product is 7 inside the second trial window and 3 otherwise.
            float discount = (j2 - PurchaseHelper.getPriceMicros(context, isInTrial2Window ? 7 : 3)) * 1.0f / j2;
            listItem2 = new ListItem2();
            listItem2.setState(31);
            listItem2.setDescription(context.getString(R.string.premium_special_off, StepUtils.formatPercent(context, discount, 0)));
            int i3 = R.string.free_trial;
            if (AppConfig.isNoTrialLang(context)) {
                i3 = R.string.join_now;
            }
            // Inside the window the row carries a CountdownTextUpdater as its payload instead of a
            // fixed summary, and the countdown ends on the same label.
            if (isInTrial2Window) {
                long checkDate = StepUtils.longPref(context, "key_trial2_check_date", null, 0L);
                listItem2.setPayload(new CountdownTextUpdater(checkDate, context.getString(i3)));
            } else {
                listItem2.setSummary(context.getString(i3));
            }
            listItem2.setMaxWidth(SettingType.PLAN_TRIAL_2.ordinal());
            listItem2.setOrder(0);
            list.add(listItem2);
            // The trial row took group 0, so the rows after it start at group 1.
            order = 1;
            topCount = 1;
        } else {
            listItem2 = null;
            order = 0;
            topCount = 0;
        }
        // The step info row appears only when initVersionInfo returns a value below today's date
        // key.
        if (StepUtils.initVersionInfo(context) < DateUtils.todayDateKey()) {
            listItem2 = new ListItem2();
            listItem2.setState(17);
            listItem2.setPriority(Integer.valueOf(priefcolorWhite));
            listItem2.setChoices(buildStepInfo(context));
            listItem2.setMaxWidth(SettingType.STEP_INFO.ordinal());
            listItem2.setOrder(order);
            list.add(listItem2);
            topCount++;
        }
        // With fullscreen splash off, the badge row appears only for a nonzero badge level, and it
        // shows a red dot until the badge is checked. With fullscreen splash on, an achievement
        // row with a text summary always appears.
        if (!AppConfig.allowsFullscreenSplash(context)) {
            int badgeLevel = getBadgeLevel(context);
            if (badgeLevel != 0) {
                ListItem2 listItem23 = new ListItem2();
                listItem23.setState(16);
                listItem23.setPriority(Integer.valueOf(priefcolorWhite));
                listItem23.setDepth(badgeLevel);
                listItem23.setSpacing(StepUtils.isBadgeChecked(context) ? 0 : R.drawable.shape_red_dot);
                listItem23.setMaxWidth(SettingType.ACHIEVEMENT.ordinal());
                listItem23.setOrder(order);
                list.add(listItem23);
                topCount++;
            } else if (listItem2 != null && listItem2.getState() == 17) {
                order++;
            }
        } else {
            ListItem2 listItem23 = new ListItem2();
            listItem23.setState(32);
            listItem23.setPriority(Integer.valueOf(priefcolorWhite));
            listItem23.setSummary(BadgeSummary.getText(context, false));
            listItem23.setMaxWidth(SettingType.ACHIEVEMENT.ordinal());
            listItem23.setOrder(order);
            list.add(listItem23);
            topCount++;
        }
        // Any top row closes the top group.
        if (topCount > 0) {
            order++;
        }
        boolean driveAvailable = GoogleDriveHelper.isGoogleDriveAvailable(context);
        String versionText = "";
        // The drive row's state and trailing icon depend on allowsInterstitial. Without it, a
        // signed-in row gets a drop-down arrow; with it, a signed-in row gets a more icon once
        // idle. bind opens the account menu only when spacing is nonzero, so tapping a row with no
        // account name always starts a backup.
        if (driveAvailable) {
            ListItem2 listItem22 = new ListItem2();
            boolean allowsInterstitial = AppConfig.allowsInterstitial(context);
            listItem22.setState(!allowsInterstitial ? 14 : 33);
            listItem22.setMinWidth(R.drawable.ic_google_backup_restore);
            listItem22.setPriority(Integer.valueOf(priefcolorWhite));
            String stringPref = StepUtils.getStringPref(context, "key_google_drive_account_name");
            listItem22.setSpacing(0);
            if (stringPref.length() > 0) {
                if (!allowsInterstitial) {
                    listItem22.setSpacing(R.drawable.vector_ic_drop_down_arrow);
                }
                listItem22.setDescription(stringPref);
            } else {
                listItem22.setSubtitle("");
                listItem22.setAnimation(null);
                listItem22.setDescription(getString(R.string.backup_restore));
            }
            // While a sync or load runs, the subtitle shows the matching text with a syncing icon
            // and the shared spin. When idle, it shows the last sync time, and the spin start is
            // reset to -1.
            if (stringPref.length() > 0) {
                if (!StepUtils.driveSyncing && !driveLoading(null)) {
                    long longPrefSafe = StepUtils.getLongPrefSafe(context, "key_last_sync_time", 0L);
                    this.syncAnimationStart = -1;
                    listItem22.setSubtitle(StepUtils.formatLastSync(context, longPrefSafe));
                    listItem22.setAnimation(null);
                    if (allowsInterstitial) {
                        listItem22.setSpacing(R.drawable.vector_ic_more);
                    }
                } else {
                    String syncing = getString(R.string.drive_syncing_data);
                    listItem22.setSubtitle(BadgeUtils.createSpanned(context, driveLoading(null) ? getString(R.string.drive_loading) : syncing, R.drawable.vector_ic_drive_syncing, 0));
                    // Reusing the stored start time keeps the spin phase continuous across
                    // rebuilds; only the first syncing rebuild records a new start.
                    if (this.syncAnimationStart < 0) {
                        this.syncAnimationStart = AnimationUtils.currentAnimationTimeMillis();
                    }
                    this.syncAnimation.setStartTime(this.syncAnimationStart);
                    listItem22.setAnimation(this.syncAnimation);
                }
            } else if (driveLoading(null)) {
                if (this.syncAnimationStart < 0) {
                    this.syncAnimationStart = AnimationUtils.currentAnimationTimeMillis();
                }
                this.syncAnimation.setStartTime(this.syncAnimationStart);
                listItem22.setAnimation(this.syncAnimation);
            }
            listItem22.setMaxWidth(SettingType.BACKUP_GOOGLE_DRIVE.ordinal());
            listItem22.setOrder(order);
            list.add(listItem22);
            order++;
        }
        // Maps the stored goal to its index in goalValues. For example, a goal of 6000 gives 6000
        // / 500 - 1 = 11, whose choice is "6000". bind's GOAL case does the inverse.
        int goal = (StepUtils.getGoal(context) / 500) - 1;
        ListItem2 listItem22 = new ListItem2();
        listItem22.setState(10);
        listItem22.setMinWidth(R.drawable.ic_step_goals);
        listItem22.setAlpha(1.0f);
        listItem22.setDescription(getString(R.string.goal_ins_title));
        listItem22.setChoices(this.goalValues);
        listItem22.setSelectedIndex(goal);
        listItem22.setPriority(Integer.valueOf(priefcolorWhite));
        listItem22.setMaxWidth(SettingType.GOAL.ordinal());
        listItem22.setOrder(order);
        list.add(listItem22);
        // Rows with state 15 carry only a group order and sit between the setting rows of a group.
        listItem2 = new ListItem2();
        listItem2.setState(15);
        listItem2.setOrder(order);
        list.add(listItem2);
        // A sensitivity of 4 or more reads high, 2 or 3 reads medium, and anything lower reads
        // low; e.g. 3 shows medium.
        int sensitivity = StepUtils.getSensitivity(context);
        int sensitivityLabel = R.string.low;
        if (sensitivity >= 4) {
            sensitivityLabel = R.string.high;
        } else if (sensitivity >= 2) {
            sensitivityLabel = R.string.medium;
        }
        listItem22 = new ListItem2();
        listItem22.setState(6);
        listItem22.setMinWidth(R.drawable.ic_sensitivity);
        listItem22.setAlpha(1.0f);
        listItem22.setDescription(getString(R.string.sensitivity));
        listItem22.setSummary(getString(sensitivityLabel));
        listItem22.setPriority(Integer.valueOf(priefcolorWhite));
        listItem22.setMaxWidth(SettingType.SENSITIVITY.ordinal());
        listItem22.setSubtitle(getString(R.string.sensitivity_desc));
        listItem22.setOrder(order);
        list.add(listItem22);
        listItem2 = new ListItem2();
        listItem2.setState(15);
        listItem2.setOrder(order);
        list.add(listItem2);
        listItem22 = new ListItem2();
        listItem22.setState(6);
        listItem22.setMinWidth(R.drawable.ic_weight);
        listItem22.setAlpha(1.0f);
        listItem22.setDescription(getString(R.string.weight));
        listItem22.setSummary(StepUtils.formatWeightLabel(context));
        listItem22.setPriority(Integer.valueOf(priefcolorWhite));
        listItem22.setMaxWidth(SettingType.WEIGHT.ordinal());
        listItem22.setSubtitle(getString(R.string.weight_desc));
        listItem22.setOrder(order);
        list.add(listItem22);
        listItem2 = new ListItem2();
        listItem2.setState(15);
        listItem2.setOrder(order);
        list.add(listItem2);
        ListItem2 listItem24 = new ListItem2();
        listItem24.setState(6);
        listItem24.setMinWidth(R.drawable.ic_setting);
        listItem24.setAlpha(1.0f);
        listItem24.setDescription(getString(R.string.more_settings));
        listItem24.setSubtitle(getMoreSettingsSummary(context));
        listItem24.setPriority(Integer.valueOf(priefcolorWhite));
        listItem24.setMaxWidth(SettingType.MORE_SETTINGS.ordinal());
        listItem24.setOrder(order);
        list.add(listItem24);
        // A new group starts after More settings.
        int i5 = order + 1;
        // The fix-issue row keeps a highlight colour until it has been clicked once.
        if (ConfigManager.getInstance(context).shouldShowFixIssue(context, true)) {
            listItem24 = new ListItem2();
            listItem24.setState(0);
            listItem24.setMinWidth(R.drawable.ic_repair);
            listItem24.setAlpha(1.0f);
            listItem24.setMaxWidth(SettingType.FIX_ISSUE.ordinal());
            listItem24.setDescription(StepUtils.underlineSpanned(getString(R.string.how_to_fix_issue)));
            listItem24.setPriority(!StepUtils.isFixIssueClicked(context) ? Integer.valueOf(ContextCompat.getColor(context, R.color.setting_item_highlight)) : Integer.valueOf(priefcolorWhite));
            listItem24.setOrder(i5);
            list.add(listItem24);
            i5++;
        }
        // The Google Fit switch reflects the stored authorisation flag, and it appears under the
        // same drive availability check as the backup row.
        if (GoogleDriveHelper.isGoogleDriveAvailable(context)) {
            listItem24 = new ListItem2();
            listItem24.setState(2);
            listItem24.setMinWidth(R.drawable.ic_google_fit);
            listItem24.setAlpha(1.0f);
            listItem24.setDescription(getString(R.string.google_fit));
            listItem24.setPriority(Integer.valueOf(priefcolorWhite));
            listItem24.setChecked(StepUtils.getBooleanPref(context, "key_google_fit_authed"));
            listItem24.setMaxWidth(SettingType.GOOGLE_FIT.ordinal());
            listItem24.setOrder(i5);
            list.add(listItem24);
        }
        boolean isNotificationOn = StepUtils.isNotificationOn(context);
        // Below API 25 the notification switch is shown. From API 25 on there is no such row, and
        // the notification is switched on if it was off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            listItem2 = new ListItem2();
            listItem2.setState(15);
            listItem2.setOrder(i5);
            list.add(listItem2);
            ListItem2 listItem25 = new ListItem2();
            listItem25.setState(2);
            listItem25.setMinWidth(R.drawable.ic_notification_vector);
            listItem25.setAlpha(1.0f);
            listItem25.setDescription(getString(R.string.step_counter_notification));
            listItem25.setChecked(isNotificationOn);
            listItem25.setPriority(Integer.valueOf(priefcolorWhite));
            listItem25.setMaxWidth(SettingType.NOTIFICATION.ordinal());
            listItem25.setOrder(i5);
            list.add(listItem25);
        } else if (!isNotificationOn) {
            StepUtils.setNotification(context, true);
        }
        listItem2 = new ListItem2();
        listItem2.setState(15);
        listItem2.setOrder(i5);
        list.add(listItem2);
        listItem2 = new ListItem2();
        listItem2.setState(2);
        listItem2.setMinWidth(R.drawable.ic_drink_water);
        listItem2.setAlpha(1.0f);
        listItem2.setDescription(getString(R.string.water));
        listItem2.setChecked(StepUtils.isWaterTracker(context, null));
        listItem2.setPriority(Integer.valueOf(priefcolorWhite));
        listItem2.setMaxWidth(SettingType.WATER_TRACKER.ordinal());
        listItem2.setOrder(i5);
        list.add(listItem2);
        ListItem2 listItem26 = new ListItem2();
        listItem26.setState(15);
        listItem26.setOrder(i5);
        list.add(listItem26);
        if (AppConfig.isIapEnabled(context)) {
            ListItem2 listItem27 = new ListItem2();
            listItem27.setState(0);
            listItem27.setMinWidth(R.drawable.ic_voice_options);
            listItem27.setAlpha(1.0f);
            listItem27.setDescription(getString(R.string.tts_option));
            listItem27.setPriority(Integer.valueOf(priefcolorWhite));
            listItem27.setMaxWidth(SettingType.TTS_SETTINGS.ordinal());
            listItem27.setOrder(i5);
            list.add(listItem27);
        }
        ListItem2 listItem28 = new ListItem2();
        listItem28.setState(15);
        listItem28.setOrder(i5);
        list.add(listItem28);
        listItem28 = new ListItem2();
        listItem28.setState(6);
        listItem28.setMinWidth(R.drawable.ic_remind);
        listItem28.setAlpha(1.0f);
        listItem28.setDescription(getString(R.string.reminder));
        listItem28.setPriority(Integer.valueOf(priefcolorWhite));
        listItem28.setMaxWidth(SettingType.REMINDER.ordinal());
        listItem28.setSubtitle(StepUtils.getReminderDaysText(context, this.weekNames));
        // The reminder shows its stored time only when its switch is on and notifications and
        // alarms are ready; otherwise it reads off.
        boolean reminderOn = StepUtils.getBooleanSafe(context, "key_reminder_switch", true) && Logger.isNotificationAndAlarmReady(context);
        if (reminderOn) {
            listItem28.setSummary(StepUtils.formatTime(context, (int) StepUtils.getLongPrefSafe(context, "key_reminder_time", 830L)));
        } else {
            listItem28.setSummary(getString(R.string.off));
        }
        listItem28.setOrder(i5);
        list.add(listItem28);
        listItem28 = new ListItem2();
        listItem28.setState(15);
        listItem28.setOrder(i5);
        list.add(listItem28);
        listItem28 = new ListItem2();
        listItem28.setState(10);
        listItem28.setMinWidth(R.drawable.ic_language_options);
        listItem28.setAlpha(1.0f);
        listItem28.setDescription(getString(R.string.set_language));
        listItem28.setPriority(Integer.valueOf(priefcolorWhite));
        listItem28.setChoices(LanguageUtils.getLanguageNames());
        // With no saved language, the detected index is selected and the row is marked disabled.
        // That lets bind accept a tap on the same index as an explicit choice.
        int savedLanguageIndex = LanguageUtils.getSavedLanguageIndex(getActivity());
        if (savedLanguageIndex != -1) {
            listItem28.setSelectedIndex(savedLanguageIndex);
            listItem28.setEnabled(true);
        } else {
            listItem28.setSelectedIndex(LanguageUtils.detectLanguageIndex(getActivity()));
            listItem28.setEnabled(false);
        }
        listItem28.setMaxWidth(SettingType.LANGUAGE.ordinal());
        listItem28.setOrder(i5);
        list.add(listItem28);
        int i6 = i5 + 1;
        ListItem2 listItem29 = new ListItem2();
        listItem29.setState(0);
        listItem29.setMinWidth(R.drawable.ic_instructions);
        listItem29.setAlpha(1.0f);
        listItem29.setDescription(getString(R.string.instructions));
        listItem29.setPriority(Integer.valueOf(priefcolorWhite));
        // The instructions row keeps a red dot while the intro guide value is 1 or less. bind's
        // INSTRUCTIONS case raises that value to 2.
        if (StepUtils.getIntroGuideStepsValue(context) <= 1) {
            listItem29.setSpacing(R.drawable.shape_red_dot);
        } else {
            listItem29.setSpacing(0);
        }
        listItem29.setMaxWidth(SettingType.INSTRUCTIONS.ordinal());
        listItem29.setOrder(i6);
        list.add(listItem29);
        ListItem2 listItem210 = new ListItem2();
        listItem210.setState(15);
        listItem210.setOrder(i6);
        list.add(listItem210);
        listItem210 = new ListItem2();
        listItem210.setState(0);
        listItem210.setMinWidth(R.drawable.ic_feedback);
        listItem210.setAlpha(1.0f);
        listItem210.setDescription(getString(R.string.feedback));
        listItem210.setPriority(Integer.valueOf(priefcolorWhite));
        listItem210.setMaxWidth(SettingType.FEEDBACK.ordinal());
        listItem210.setOrder(i6);
        list.add(listItem210);
        ListItem2 listItem211 = new ListItem2();
        listItem211.setState(15);
        listItem211.setOrder(i6);
        list.add(listItem211);
        listItem211 = new ListItem2();
        listItem211.setState(0);
        listItem211.setMinWidth(R.drawable.ic_icon_share_with_friends);
        listItem211.setAlpha(1.0f);
        listItem211.setDescription(getString(R.string.share_with_friend));
        listItem211.setPriority(Integer.valueOf(priefcolorWhite));
        listItem211.setMaxWidth(SettingType.SHARE_WITH_FRIENDS.ordinal());
        listItem211.setOrder(i6);
        list.add(listItem211);
        ListItem2 listItem212 = new ListItem2();
        listItem212.setState(15);
        listItem212.setOrder(i6);
        list.add(listItem212);
        listItem212 = new ListItem2();
        listItem212.setState(0);
        listItem212.setMinWidth(R.drawable.ic_request);
        listItem212.setAlpha(1.0f);
        listItem212.setDescription(getString(R.string.request_new_feature));
        listItem212.setPriority(Integer.valueOf(priefcolorWhite));
        listItem212.setMaxWidth(SettingType.REQ_FEATURE.ordinal());
        listItem212.setOrder(i6);
        list.add(listItem212);
        // The remove-ads row appears only while ads are on and the offerwall is off.
        if (!StepUtils.isAdRemoved(getActivity()) && !AppConfig.allowsOfferwall(context)) {
            ListItem2 listItem213 = new ListItem2();
            listItem213.setState(15);
            listItem213.setOrder(i6);
            list.add(listItem213);
            listItem213 = new ListItem2();
            listItem213.setState(0);
            listItem213.setMinWidth(R.drawable.ic_remove_ads);
            listItem213.setAlpha(1.0f);
            listItem213.setDescription(getString(R.string.remove_ad));
            listItem213.setPriority(Integer.valueOf(priefcolorWhite));
            listItem213.setMaxWidth(SettingType.REMOVE_AD.ordinal());
            listItem213.setOrder(i6);
            list.add(listItem213);
        }
        ListItem2 listItem214 = new ListItem2();
        listItem214.setState(15);
        listItem214.setOrder(i6);
        list.add(listItem214);
        listItem214 = new ListItem2();
        listItem214.setState(0);
        listItem214.setMinWidth(R.drawable.ic_privacy_policy);
        listItem214.setAlpha(1.0f);
        listItem214.setDescription(getString(R.string.ad_privacy_policy));
        listItem214.setPriority(Integer.valueOf(priefcolorWhite));
        listItem214.setMaxWidth(SettingType.PRIVACY_POLICY.ordinal());
        listItem214.setOrder(i6);
        list.add(listItem214);
        // The version row comes last. Its text comes from assets and the package info, and any
        // exception or error there is only printed, so the list still builds.
        ListItem2 listItem215 = new ListItem2();
        listItem215.setState(12);
        try {
            Properties properties2 = new Properties();
            // A missing or unreadable config.properties only prints the error and leaves the
            // properties empty.
            try (InputStream assetStream = context.getAssets().open("config.properties")) {
                properties2.load(assetStream);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (properties2.containsKey("version")) {
                versionText = properties2.getProperty("version");
            }
            // The text is built as "Version ", then the package versionName, "84", and the
            // config.properties version. A failure here leaves versionText empty or holding only the
            // properties version.
            versionText = "Version " + getPackageInfo_shadow(context.getPackageManager(), context.getPackageName(), 0).versionName + "84" + versionText;
        } catch (Exception e3) {
            e3.printStackTrace();
        } catch (Error e4) {
            e4.printStackTrace();
        }
        listItem215.setMaxWidth(SettingType.VERSION.ordinal());
        listItem215.setDescription(versionText);
        listItem215.setPriority(Integer.valueOf(priefcolorWhite));
        listItem215.setOrder(i6);
        list.add(listItem215);
        ListHelper.deal(list);
    }

    /**
     * Prepares everything buildItems needs, then builds the first list and attaches it.
     * syncAnimation must exist before buildItems runs, because buildItems uses it whenever the
     * drive row is syncing or loading.
     */
    void setupList(Context context) {
        // The rotation pivots at the centre (relative 0.5, 0.5). It turns once every 2.5 s,
        // linearly, and repeats forever until the row drops the animation.
        this.syncAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.syncAnimation.setDuration(2500);
        this.syncAnimation.setInterpolator(new LinearInterpolator());
        this.syncAnimation.setRepeatCount(Animation.INFINITE);
        this.syncAnimation.setFillAfter(true);
        this.genderNames = new String[]{getString(R.string.male), getString(R.string.female)};
        // In test mode the gender choices gain a third entry.
        if (StepUtils.isTestMode(getContext())) {
            this.genderNames = new String[]{getString(R.string.male), getString(R.string.female), getString(R.string.other)};
        }
        this.driveMenuItems = new String[]{getString(R.string.drive_log_out)};
        this.weekNamesFull = getResources().getStringArray(R.array.week_name_full);
        this.weekNames = getResources().getStringArray(R.array.week_name);
        // Fills goalValues with (i + 1) * 500 for i = 0 to 79, so index 0 is "500" and index 79 is
        // "40000".
        this.goalValues = new String[80];
        int i = 0;
        while (true) {
            String[] strArr = this.goalValues;
            if (i < strArr.length) {
                int i2 = i + 1;
                strArr[i] = String.valueOf(i2 * 500);
                i = i2;
            } else {
                this.items = new ArrayList<>();
                buildItems(this.items);
                ListHelper.deal(this.items);
                // The adapter reports taps through bind because this fragment is its listener.
                this.adapter = new PrefItemAdapter(context, this.items);
                this.adapter.setListener(this);
                this.recyclerView.setAdapter(this.adapter);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The decoration gets the same list object, so it follows each in-place rebuild.
                this.recyclerView.addItemDecoration(new SeparatorDecoration(context, this.items, 0.0f, 6.0f, 16.0f));
                return;
            }
        }
    }

    /**
     * The local receiver handles jump, refresh, error, Fit-authorised, sync-result and
     * permission-guide broadcasts. The config receiver is registered through the activity instead
     * of LocalBroadcastManager.
     */
    void registerReceivers() {
        this.localReceiver = new LocalActionReceiver();
        IntentFilter intentFilter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING");
        intentFilter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED");
        intentFilter.addAction("com.kaixin.zouzou.action.SYNC_RESULT");
        intentFilter.addAction("ACTION_BROADCAST_PERM_GUIDE_START_EXCEPTION");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.localReceiver, intentFilter);
        this.configReceiver = new ConfigReceiver();
        IntentFilter intentFilter2 = new IntentFilter("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG");
        intentFilter2.addAction("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        intentFilter2.addAction("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
        ((ShadowActivity) getActivity()).registerReceiver(this.configReceiver, intentFilter2);
    }

    /**
     * Removes both receivers using the same instances that were registered, and nulls the fields
     * so a new view registers fresh ones.
     */
    void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.localReceiver);
        this.localReceiver = null;
        ((ShadowActivity) getActivity()).unregisterReceiver(this.configReceiver);
        this.configReceiver = null;
    }

    /**
     * Posts the jump so it runs after the list has been laid out. jumpPending stops further calls
     * from posting again until the jump has run. An activity and a list must both exist.
     */
    void scheduleJump() {
        if (!this.jumpPending && getActivity() != null && this.recyclerView != null) {
            this.jumpPending = true;
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    SettingsFragment2.this.handlePendingJump();
                    SettingsFragment2.this.jumpPending = false;
                }
            });
        }
    }

    void handlePendingJump() {
        // Only types strictly between DEFAULT and MAX are jump targets; anything else leaves
        // pendingJump unchanged.
        if (pendingJump.ordinal() > SettingType.DEFAULT.ordinal() && pendingJump.ordinal() < SettingType.MAX.ordinal()) {
            if (this.recyclerView == null) {
                return;
            }
            final int r = indexOfType(pendingJump.ordinal());
            this.recyclerView.scrollToPosition(r);
            // The highlight is posted again because the view holder for the scrolled-to position
            // exists only after the scroll has been laid out.
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    SettingsFragment2.this.highlightItem(r);
                }
            });
            // Reset so the same target is not jumped to twice.
            pendingJump = SettingType.MAX;
        }
    }

    /**
     * Adds a ripple to the row when its view holder is present. Nothing happens when the row is
     * off screen or not yet laid out.
     */
    void highlightItem(int position) {
        RecyclerView.ViewHolder viewHolder;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null && (viewHolder = recyclerView.findViewHolderForAdapterPosition(position)) != null) {
            RippleView.addRipple(viewHolder.itemView);
        }
    }

    /**
     * Rebuilds the rows in place and redraws all of them. It is skipped before setupList has run
     * and after the activity is gone.
     */
    public void refreshList() {
        if (getActivity() != null && this.items != null && this.adapter != null) {
            buildItems(this.items);
            ListHelper.deal(this.items);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the adapter for a tap. position indexes items. payload is the tapped view for
     * drop-down and drive rows, or the switch's Boolean for switch rows. Every tap except one on
     * the version row is tracked first, then the row's SettingType picks the action.
     */
    @Override
    public void bind(final RecyclerView.Adapter listAdapter, final int position, final Object payload) {
        if (position < 0) {
            return;
        }
        final ShadowActivity activity = (ShadowActivity) getActivity();
        if (activity == null) {
            return;
        }
        final ListItem2 listItem2 = this.items.get(position);
        final SettingType fromOrdinal = SettingType.fromOrdinal(listItem2.getMaxWidth());
        if (fromOrdinal != SettingType.VERSION) {
            ErrorLogger.trackEventSample1(activity, "点击", getPageName(), fromOrdinal.name(), null);
        }
        switch (fromOrdinal) {
            case GENDER:
                // The drop-down is anchored to the tapped view, and choosing the current entry
                // does nothing.
                DebugDialogs.showDropDown(activity, (View) payload, listItem2.getChoices(), listItem2.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index != listItem2.getSelectedIndex()) {
                            StepUtils.setGender(activity, index, true);
                            ErrorLogger.trackEventSample1(activity, "用户统计", "设置性别", index == 0 ? "男" : "女", null);
                            listItem2.setSelectedIndex(index);
                            listAdapter.notifyItemChanged(position);
                            // After a gender change, other screens are asked to refresh their plan
                            // list.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
                        }
                    }
                });
                return;
            case UNIT_TYPE:
                DebugDialogs.showDropDown(activity, (View) payload, listItem2.getChoices(), listItem2.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index != listItem2.getSelectedIndex()) {
                            StepUtils.setUnitTypeIfChanged(activity, index, true);
                            ErrorLogger.trackEventSample1(activity, "用户统计", "设置单位", index == 0 ? "公制" : "英制", null);
                            // A unit change alters values shown in several rows, so the whole list
                            // is rebuilt and redrawn instead of only this row.
                            SettingsFragment2.this.buildItems(SettingsFragment2.this.items);
                            listItem2.setSelectedIndex(index);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return;
            case GOAL:
                DebugDialogs.showDropDown(activity, (View) payload, listItem2.getChoices(), listItem2.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index != listItem2.getSelectedIndex()) {
                            // Inverse of the mapping in buildItems, e.g. index 11 saves a goal of
                            // 6000.
                            int goal = (index + 1) * 500;
                            StepUtils.setGoal(activity, goal);
                            ErrorLogger.trackEventSample1(activity, "用户统计", "设置目标", String.valueOf(goal), null);
                            listItem2.setSelectedIndex(index);
                            listAdapter.notifyItemChanged(position);
                        }
                    }
                });
                return;
            case SPEED:
                DebugDialogs.showDropDown(activity, (View) payload, listItem2.getChoices(), listItem2.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index != listItem2.getSelectedIndex()) {
                            StepUtils.setDurationFromIndex(activity, index);
                            listItem2.setSelectedIndex(index);
                            listAdapter.notifyItemChanged(position);
                        }
                    }
                });
                return;
            case WEEK_FIRST_DAY: {
                MaterialDialog.Builder createNumberPickerDialog = DebugDialogs.createNumberPickerDialog(activity).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                createNumberPickerDialog.title(R.string.first_day_of_week).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // The dialog is the picker itself, so its selected option is the day index
                        // into weekNamesFull.
                        int selectedOption = ((OptionPickerView) dialog).getSelectedOption();
                        StepUtils.setFirstOfWeek(activity, selectedOption);
                        // The stored state and the firstDayChanged flag are updated before the two
                        // package-scoped broadcasts that ask for fresh data and lists.
                        StepUtils.resetWeekRecordDate(activity);
                        StepUtils.firstDayChanged = true;
                        activity.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA").setPackage("com.kaixin.zouzou"));
                        activity.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REFRESH_LIST").setPackage("com.kaixin.zouzou"));
                        ErrorLogger.trackEventSample1(activity, "用户统计", "设置周第一天", String.valueOf(selectedOption), null);
                        listItem2.setSummary(SettingsFragment2.this.weekNamesFull[selectedOption]);
                        listAdapter.notifyItemChanged(position);
                    }
                });
                OptionPickerView optionPickerView = new OptionPickerView(activity, this.weekNamesFull, createNumberPickerDialog);
                optionPickerView.show();
                return;
            }
            case STEP_LENGTH:
                StepUtils.startActivitySafe(activity, new Intent(activity, StepLengthActivity.class));
                return;
            case WEIGHT: {
                MaterialDialog.Builder createNumberPickerDialog2 = DebugDialogs.createNumberPickerDialog(activity).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                createNumberPickerDialog2.title(R.string.weight).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        WeightPickerView weightPickerView = (WeightPickerView) dialog;
                        float weightValue = weightPickerView.getWeightValue();
                        int unitSelection = weightPickerView.getUnitSelection();
                        // n is the weight in kilograms, rounded, and is used for analytics only.
                        // The saved value keeps the picked number together with its unit.
                        float n = UnitConverter.roundWeight(unitSelection != 0 ? UnitConverter.lbToKg(weightValue) : weightValue);
                        StepUtils.saveWeight(activity, weightValue, unitSelection, true);
                        activity.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REFRESH_LIST").setPackage("com.kaixin.zouzou"));
                        ErrorLogger.trackEventSample1(activity, "用户统计", "设置体重", String.valueOf(n), null);
                        listItem2.setSummary(StepUtils.formatWeightLabel(activity));
                        listAdapter.notifyItemChanged(position);
                    }
                });
                WeightPickerView weightPickerView = new WeightPickerView(activity, createNumberPickerDialog2, true);
                weightPickerView.show();
                return;
            }
            case SENSITIVITY: {
                MaterialDialog.Builder createBaseDialog = DebugDialogs.createBaseDialog(activity).positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel);
                createBaseDialog.title(R.string.sensitivity).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        SeekBarDialog seekBarDialog = (SeekBarDialog) dialog;
                        int value = seekBarDialog.getValue();
                        String displayText = seekBarDialog.getDisplayText();
                        StepUtils.setSensitivity(activity, value);
                        ErrorLogger.trackEventSample1(activity, "用户统计", "设置敏感度", String.valueOf(value), null);
                        listItem2.setSummary(displayText);
                        listAdapter.notifyItemChanged(position);
                    }
                });
                SeekBarDialog create = SeekBarDialog.create(createBaseDialog);
                create.setUnitLabel(getString(R.string.sensitivity));
                // The boundaries 2 and 4 passed here are the same ones buildItems uses to label
                // the row.
                create.setRange(new String[]{getString(R.string.low), getString(R.string.medium), getString(R.string.high)}, new int[]{2, 4}, StepUtils.getSensitivity(activity), 5, 1);
                create.show();
                return;
            }
            case NOTIFICATION:
                if (payload instanceof Boolean) {
                    // payload is the switch's previous checked state, so the new state is its inverse.
                    // The same holds for WATER_TRACKER.
                    boolean notificationOn = !((Boolean) payload).booleanValue();
                    StepUtils.setNotification(activity, notificationOn);
                    ErrorLogger.trackEventSample1(activity, "用户统计", "设置通知栏", notificationOn ? "开" : "关", null);
                    listItem2.setChecked(notificationOn);
                    listAdapter.notifyItemChanged(position);
                    return;
                }
                // A tap that does not come from the switch carries no Boolean and is ignored.
                return;
            case WATER_TRACKER:
                if (payload instanceof Boolean) {
                    boolean waterTrackerOn = !((Boolean) payload).booleanValue();
                    // Passing the new state writes it, whereas buildItems passes null to read it.
                    // The water reminder is rescheduled only when turning the tracker on.
                    StepUtils.isWaterTracker(activity, waterTrackerOn);
                    if (waterTrackerOn) {
                        ReminderUtils.updateWaterReminder(activity);
                    }
                    ErrorLogger.trackEventSample1(activity, "用户统计", "设置喝水提醒", waterTrackerOn ? "开" : "关", null);
                    // Instead of redrawing one row, the whole list is rebuilt through
                    // LocalActionReceiver.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                    return;
                }
                return;
            case ACHIEVEMENT:
                // With fullscreen splash the achievement list opens. Otherwise the records screen
                // opens, and the row's red dot is cleared.
                if (AppConfig.allowsFullscreenSplash(activity)) {
                    AchievementListActivity.startWithAds(activity, 13, false);
                    listAdapter.notifyItemChanged(position);
                    return;
                }
                RecordsContainerActivity.launch(activity, true, false);
                if (listItem2.getSpacing() != 0) {
                    listItem2.setSpacing(0);
                    listAdapter.notifyItemChanged(position);
                    return;
                }
                listAdapter.notifyItemChanged(position);
                return;
            case INSTRUCTIONS:
                InstructionsActivity.start(activity, false);
                if (StepUtils.getIntroGuideStepsValue(activity) <= 1) {
                    StepUtils.setIntroGuideSteps(activity, 2);
                    listItem2.setSpacing(0);
                    listAdapter.notifyItemChanged(position);
                }
                return;
            case REMINDER:
                ReminderActivity.launch(activity, 0);
                return;
            case BACKUP_GOOGLE_DRIVE:
                // Taps are ignored while a sync or load is already running.
                if (StepUtils.driveSyncing || driveLoading(null)) {
                    return;
                }
                // On a row with a trailing icon, a tap whose payload is a LinearLayout opens the
                // account menu. A tap whose payload is an ImageView, or any tap on a row without a
                // trailing icon, starts a backup.
                if (listItem2.getSpacing() != 0 && !(payload instanceof ImageView)) {
                    if (payload instanceof LinearLayout) {
                        ErrorLogger.trackEventWithLabel(activity, "设置页备份恢复", "备份恢复 more 按钮点击数", "");
                        if (AppConfig.allowsInterstitial(activity)) {
                            new BackupSettingDialog(activity).show();
                        } else {
                            showDriveMenu(activity, (View) payload);
                        }
                    }
                } else {
                    // The shared loading flag is set and the spin started at once, so the row
                    // shows progress before the backup broadcast is handled. Later rebuilds keep
                    // the same start time.
                    driveLoading(Boolean.TRUE);
                    listItem2.setSubtitle(BadgeUtils.createSpanned(activity, getString(R.string.drive_loading), R.drawable.vector_ic_drive_syncing, 0));
                    this.syncAnimationStart = AnimationUtils.currentAnimationTimeMillis();
                    this.syncAnimation.setStartTime(this.syncAnimationStart);
                    listItem2.setAnimation(this.syncAnimation);
                    listAdapter.notifyItemChanged(position);
                    Intent intent = new Intent("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
                    intent.putExtra("from", "FROM_SETTING");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
                return;
            case BACKUP_RESTORE:
                Toast.makeText(activity, "backup restore", Toast.LENGTH_SHORT).show();
                return;
            case MORE_SETTINGS:
                SettingListActivity.launch(activity, 0);
                return;
            case FIX_ISSUE:
                // The guide opens on every tap. Only the first click stores the flag and drops the
                // highlight colour that buildItems set.
                ConfigManager.getInstance(activity).showFixGuide(activity, true);
                if (!StepUtils.isFixIssueClicked(activity)) {
                    StepUtils.setFixIssueClicked(activity, true);
                    listItem2.setPriority(Integer.valueOf(ContextCompat.getColor(activity, R.color.white_3)));
                    listAdapter.notifyItemChanged(position);
                    return;
                }
                return;
            case GOOGLE_FIT:
                if (payload instanceof Boolean) {
                    // While an earlier Fit request is pending, a tap only shows a loading toast.
                    if (isGoogleFitPending()) {
                        Toast.makeText(activity, R.string.drive_loading, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean booleanValue = ((Boolean) payload).booleanValue();
                    // payload false means not connected, so a connect is requested. When connected,
                    // the user must confirm logging out first.
                    if (!booleanValue) {
                        requestGoogleFitAuth(activity, true);
                        return;
                    }
                    MaterialDialog.Builder createBaseDialog3 = DebugDialogs.createBaseDialog(activity);
                    createBaseDialog3.content(R.string.logout_ask).negativeText(R.string.drive_log_out).negativeColorRes(R.color.quit_red).positiveText(R.string.btn_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            // The disconnect is requested only from the dialog's log-out button;
                            // the cancel button does nothing.
                            SettingsFragment2.this.requestGoogleFitAuth(dialog.getContext(), false);
                        }
                    });
                    createBaseDialog3.show();
                    return;
                }
                return;
            case PLAN_TRIAL_2:
                TitleLessContainerActivity.start(activity, 7, TrackEvent.IAP_SettingPay.ordinal());
                return;
            case TTS_SETTINGS:
                TTSConfigActivity.start(activity, false);
                return;
            case STEP_INFO:
                RecordsContainerActivity.launch(activity, false, false);
                return;
            case VERSION: {
                boolean tapped = checkDebugTaps();
                // The debug path runs only when AdForceShow disallows ads and no debug menu is
                // already open.
                if (!AdForceShow.isAdAllowed() && !this.debugDialogShowing) {
                    if (tapped && !FeatureFlags.debugMode) {
                        FeatureFlags.debugMode = true;
                        Toast.makeText(activity, "DEBUG ON", Toast.LENGTH_SHORT).show();
                    }
                    // Trace: the tap that switches debug mode on has tapped true and debugMode
                    // true, so no menu shows. A later slow tap has tapped false and debugMode
                    // true, so the menu opens. With debug mode off and tapped false, nothing
                    // happens.
                    if (FeatureFlags.debugMode == !tapped) {
                        MaterialDialog.Builder showDebugMenu = DebugDialogs.showDebugMenu(activity, getStepSensorType());
                        showDebugMenu.dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                SettingsFragment2.this.debugDialogShowing = false;
                            }
                        });
                        // Back presses and outside taps do not close the menu, so closing it
                        // always goes through the dismiss listener that clears debugDialogShowing.
                        showDebugMenu.cancelable(false);
                        showDebugMenu.show();
                        this.debugDialogShowing = true;
                        return;
                    }
                }
                return;
            }
            case FEEDBACK:
                MyFeedbackActivity.Companion.start(activity, "profile");
                return;
            case SHARE_WITH_FRIENDS:
                ShareHelper.shareText(getContext(), activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.step1_share_text));
                return;
            case REQ_FEATURE:
                EmailUtils.sendEmail(activity, "", "Request");
                return;
            case REMOVE_AD:
                // The cast requires a MainActivity host.
                UvTracker.trackOnceWithLabel(activity, TrackEvent.IAP_RemoveAdPay, AnalyticsEvent.IAP_RemoveAdPay_Click);
                ((MainActivity) getActivity()).startPurchase();
                return;
            case PRIVACY_POLICY:
                PrivacyPolicyHelper.open(activity, getString(R.string.ad_privacy_policy), ContextCompat.getColor(activity, R.color.colorPrimary), "privacy@app.example");
                AppConfig.resetAbCache();
                return;
            case SUBTITLE_HELP:
                if (FeatureFlags.debugMode) {
                    // Shown only in debug mode, with the label from getStepCounterLabel for the
                    // current sensor type.
                    Toast.makeText(activity, getString(R.string.build_info) + " " + getStepCounterLabel(getStepSensorType()), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case LANGUAGE:
                DebugDialogs.showDropDown(activity, (View) payload, listItem2.getChoices(), listItem2.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // A disabled row, meaning the language was only detected, also accepts its
                        // current index, so a first explicit choice is saved.
                        if (index != listItem2.getSelectedIndex() || !listItem2.isEnabled()) {
                            LanguageUtils.saveLanguage(activity, index);
                            ErrorLogger.trackEventSample1(activity, "用户统计", "设置语言", LanguageUtils.getLanguageName(activity), null);
                            StepUtils.setLanguageChanged(activity, true);
                            StepUtils.setLanguageChangedFit(activity, true);
                            // commit writes the preferences synchronously, so the language flags
                            // are stored before the process may be killed below.
                            StepUtils.getMainPrefs(activity).edit().commit();
                            listItem2.setSelectedIndex(index);
                            listItem2.setEnabled(true);
                            LanguageUtils.wrap(activity);
                            if (AppConfig.allowsFullscreenSplash(activity)) {
                                AchievementData.reload(activity);
                            }
                            activity.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_LANGUAGE_CHANGED").setPackage("com.kaixin.zouzou"));
                            listItem2.setSummary(null);
                            listAdapter.notifyItemChanged(position);
                            ConfigStore.getInstance().refresh(activity);
                            TtsManager.resetSettings(activity);
                            // The activity is finished and MainActivity restarted so the new
                            // language takes effect. Unless the LangChangeNoKill switch is on, the
                            // whole process then exits.
                            ShadowActivity current = (ShadowActivity) SettingsFragment2.this.getActivity();
                            if (current != null) {
                                current.finish();
                                StepUtils.startActivitySafe(current, new Intent(current, MainActivity.class));
                            }
                            if (!AppConfig.readAbBool(activity, SwitchConfig.LangChangeNoKill)) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }
                    }
                });
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        // Rebuilds on every resume, so changes made in screens opened from here appear.
        super.onResume();
        refreshList();
    }

    @Override
    public int getPageType() {
        return R.string.more;
    }

    /**
     * This name is the page reported with every tap tracked in bind.
     */
    @Override
    public String getPageName() {
        return "Setting界面";
    }

    @Override
    public int getPageType2() {
        return R.drawable.ic_settings;
    }

    /**
     * Registered through LocalBroadcastManager. A jump request schedules a jump, and each of the
     * five other actions rebuilds the list.
     */
    class LocalActionReceiver extends BroadcastReceiver {
        LocalActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING".equals(action)) {
                SettingsFragment2.this.scheduleJump();
            } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED".equals(action) || "ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action) || "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action) || "com.kaixin.zouzou.action.SYNC_RESULT".equals(action) || "ACTION_BROADCAST_PERM_GUIDE_START_EXCEPTION".equals(action)) {
                // The permission-guide failure also resets ConfigManager before the rebuild.
                if ("ACTION_BROADCAST_PERM_GUIDE_START_EXCEPTION".equals(action)) {
                    Log.d("test-", "START_EXCEPTION: 刷新列表");
                    ConfigManager.reset();
                }
                SettingsFragment2.this.refreshList();
            }
        }
    }

    // Shows a countdown on the bound TextView until the trial window ends, then the final text.
    public static class CountdownTextUpdater extends WeakRunnable<TextView> {
        /**
         * Passed with ContainerActivity.trialWindowMillis to fillTimeParts on every tick.
         */
        long checkDate;
        CharSequence finishText;

        public CountdownTextUpdater(long j, CharSequence charSequence) {
            this.checkDate = j;
            this.finishText = charSequence;
        }

        @Override
        public void update(TextView textView) {
            // Only the updater most recently bound to this TextView acts, so a recycled view never
            // runs a stale countdown.
            if (textView.getTag() == this) {
                // While fillTimeParts reports time left, the updater reschedules itself in 1000 ms
                // and shows parts 1 to 3 as two-digit fields; e.g. 1, 5 and 9 give "01:05:09".
                // Once it reports false, the final text is shown and a list update is broadcast,
                // so the settings list rebuilds.
                if (StepUtils.fillTimeParts(this.checkDate, ContainerActivity.trialWindowMillis, SettingsFragment2.timeParts)) {
                    textView.postDelayed(this, 1000);
                    textView.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", Integer.valueOf(SettingsFragment2.timeParts[1]), Integer.valueOf(SettingsFragment2.timeParts[2]), Integer.valueOf(SettingsFragment2.timeParts[3])));
                    return;
                }
                textView.setText(this.finishText);
                WorkoutUtils.applyTextViewStateX(textView, true);
                LocalBroadcastManager.getInstance(textView.getContext()).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
            }
        }

        /**
         * Claims the TextView. Any earlier updater stored in its tag has its pending callback
         * removed, and this updater becomes the tag that update checks.
         */
        public void bind(TextView textView) {
            setTarget(textView);
            Object tag = textView.getTag();
            if (tag instanceof CountdownTextUpdater) {
                textView.removeCallbacks((CountdownTextUpdater) tag);
            }
            textView.setTag(this);
        }
    }

    /**
     * Turns getStepSensorType codes into the debug build-info label. -1, 0, 1 and 2 each have
     * their own text, and 1 and 2 add a note when soft counting is forced. Any other code, such as
     * -2, gets a fallback text.
     */
    private String getStepCounterLabel(int sensorType) {
        String forcedNote;
        boolean isForceUseSoft = StepUtils.isForceUseSoft(getActivity());
        if (sensorType == -1) {
            return "无法计步";
        }
        if (sensorType == 0) {
            return "软件计步";
        }
        if (sensorType == 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("硬件计步DETECTOR");
            if (isForceUseSoft) {
                forcedNote = "强制软计步";
            } else {
                forcedNote = "";
            }
            sb.append(forcedNote);
            return sb.toString();
        } else if (sensorType != 2) {
            return "未获取到";
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("硬件计步COUNTER");
            if (isForceUseSoft) {
                forcedNote = "强制软计步";
            } else {
                forcedNote = "";
            }
            sb2.append(forcedNote);
            return sb2.toString();
        }
    }
}
