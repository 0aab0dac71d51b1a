/*
 * Shows a saved workout with its route map and a list of stat rows, and lets the user edit
 * distances and times, add a note and share. onCreate reads the intent extras, loads the record,
 * rebuilds a LocationFilter from its stored snapshot and fills the list through buildItems.
 * Adapter taps come back through bind. Each edit changes the LocationFilter, rebuilds the rows and
 * calls scheduleUpdate, whose delayed MSG_REFRESH writes the snapshot back, saves and broadcasts;
 * onPause flushes a pending save at once. onResume posts MSG_CHECK_REMINDER, which may show the
 * reminder dialog or request the fix dialog, at most one per activity instance.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.ShareAdapter;

import app.model.ListItem2;
import app.model.SettingType;
import app.model.TrainingRecord;

import app.util.ErrorLogger;
import app.util.ConfigManager;
import app.util.LocationFilter;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.WorkoutCache;
import app.util.WorkOutUtils;
import app.util.WorkoutUtils;

import app.ui.ReminderDialog;
import app.ui.WorkoutEditFragment;

import app.ui2.SafeHandler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.view.LocationTrackerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareActivity extends BaseActivity implements View.OnClickListener, SafeHandler.MessageListener, AppBinder {
    private ViewStub mapStub;
    private LocationTrackerView locationTracker;
    private View shareButton;
    private ImageView closeButton;
    private TextView shareTextView;
    private ImageView centerMapButton;
    private RecyclerView recyclerView;
    /**
     * Rows shown by ShareAdapter. The same list instance is handed to the adapter and refilled in
     * place by buildItems, so the adapter must be notified after each rebuild.
     */
    private ArrayList<ListItem2> items;
    private ShareAdapter listAdapter;
    private List<TrainingRecord> workouts;
    private TrainingRecord workoutRecord;
    private LocationFilter workout;
    /**
     * detailsExpanded switches between one summary row and per-segment rows. editMode only matters
     * while expanded and is reset whenever the expansion toggles.
     */
    private boolean detailsExpanded = false;
    private boolean editMode = false;
    /**
     * 0 means kilometres; any other value is treated as miles throughout this class.
     */
    private int unitSystem = 0;
    /**
     * Last shown values per segment at index (segment + 1) * 2: the distance, then the rounded
     * time value. Segment -1 uses 0 and 1, segment 1 uses 4 and 5, and segment 2 uses 6 and 7.
     * showEditDialog reads them back as the dialog's starting values.
     */
    private float[] levelValues = new float[10];
    String distanceUnit;
    String paceUnit;
    private String[] detailTitles = null;
    private SafeHandler<ShareActivity> messageHandler;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_CHECK_REMINDER = 2;
    /**
     * Null when the launch carried no key_show_result extra or the activity was restored;
     * tryShowFixDialog only acts when it is non-null.
     */
    private Boolean showResult;
    /**
     * Set when the result screen is opened and the reminder has never been shown; consumed by the
     * first tryShowReminderDialog attempt.
     */
    private boolean reminderPending;
    /**
     * Last seen LocationFilter state; refreshUnits compares against it to decide whether to
     * schedule a save.
     */
    private int dataCount;
    private boolean isFreshStart;
    /**
     * Flag of the dialog already shown; any value above zero stops later checks.
     */
    private int pendingDialogFlag;
    private int attemptCount;
    /**
     * Static, so the 1500 ms launch guard applies across all instances in the process.
     */
    private static long lastLaunchTime = 0L;

    // Tries each dialog flag up to the highest bit of flags; the first one that is shown is remembered.
    private void showPendingDialog(int flags) {
        // For flags = 1073741824 (1 << 30) the target is 0x7FFFFFFF, so all 31 single-bit flags
        // pass the check below. Flags of zero or less give -1, and the loop stops at once. Only 2
        // and 4 have handlers and are tried in that order, so the reminder takes precedence over
        // the fix request.
        int target = flags > 0 ? flags | (flags - 1) : -1;
        this.attemptCount = 0;

        // Once a dialog has been shown in this instance, no further attempt is made.
        if (this.pendingDialogFlag > 0) {
            return;
        }

        for (int i = 0; i < 31; i++) {
            int flag = 1 << i;
            if (flag > target) break;

            boolean shown = false;
            switch (flag) {
                case 2:
                    shown = tryShowReminderDialog();
                    break;
                case 4:
                    shown = tryShowFixDialog();
                    break;
            }

            if (shown) {
                this.pendingDialogFlag = flag;
                return;
            }
        }
    }

    private boolean tryShowFixDialog() {
        if (super.paused) {
            return false;
        }

        // Only a launch that passed key_show_result on a fresh start gets past this check.
        if (this.showResult == null) {
            return false;
        }

        // This method only sends a local broadcast and leaves the showing to its receiver.
        // Returning shouldShow marks flag 4 as handled.
        int killedStatus = StepUtils.getIntSafe(this, "key_killed_status", 0);
        boolean shouldShow = ConfigManager.shouldShowFix(this, false, killedStatus == 1);

        if (shouldShow) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX"));
        }
        return shouldShow;
    }

    private boolean tryShowReminderDialog() {
        if (super.paused) {
            return false;
        }

        if (!this.reminderPending) {
            return false;
        }

        // Cleared before the checks below, so the reminder gets a single attempt even when it ends
        // up skipped.
        this.reminderPending = false;

        if (StepUtils.getBooleanSafe(this, "workout_reminder_dialog_showed", false)) {
            return false;
        }

        // Marked as shown before the reminder-setting check, so a user whose workout reminder is
        // already on never gets this dialog later either.
        StepUtils.saveBoolean(this, "workout_reminder_dialog_showed", true);

        // Skipped when the workout reminder switch is on and its stored day value is non-zero.
        if (StepUtils.getBooleanSafe(this, "key_reminder_workout_switch", false)
                && 0L != StepUtils.getLongPrefSafe(this, "key_reminder_workout_day", 127L)) {
            return false;
        }

        // A missing record passes date 0 to the dialog.
        long recordDate = 0L;
        if (this.workoutRecord != null) {
            recordDate = this.workoutRecord.getDate();
        }

        new ReminderDialog(this, recordDate).show();
        return true;
    }

    public ShareActivity() {
        // Initial capacity only; buildItems adds five rows when collapsed and eight when expanded.
        this.items = new ArrayList<>(5);
        this.dataCount = 0;
        this.reminderPending = false;
        this.pendingDialogFlag = 0;
        this.attemptCount = 0;
        this.showResult = null;
        // Stays true unless onCreate sees saved state.
        this.isFreshStart = true;
    }

    private void bindViews() {
        // Must run before loadWorkoutData and setupList, which use these views. mapStub is only
        // inflated later in onCreate.
        this.shareTextView = findViewById(R.id.tv_share);
        this.closeButton = findViewById(R.id.iv_share_close);
        this.recyclerView = findViewById(R.id.rv_data);
        this.mapStub = findViewById(R.id.mapView);
        this.shareButton = findViewById(R.id.btn_share);
        this.centerMapButton = findViewById(R.id.iv_center_map);
    }

    private String[] buildItemTexts(int segmentIndex, int settingType) {
        // Six strings for one row: the distance and its unit, the distance divided by the
        // getAltitudeSegment value passed through computePace, the pace unit, that
        // getAltitudeSegment value formatted as time, and the getTimeSegment value to one decimal.
        // segmentIndex -1 is the whole workout; 1 and 2 feed the SHARE_DETAIL_SLOW and
        // SHARE_DETAIL_FAST rows.
        String[] result = new String[6];

        float distance = this.workout.getDistance(segmentIndex);
        float pace = this.workout.getTimeSegment(segmentIndex);
        float altitude = this.workout.getAltitudeSegment(segmentIndex);
        float speed = 0.0F;
        // A zero or negative divisor leaves the derived value at 0 and is itself shown as 0, so no
        // division by zero happens.
        if (altitude > 0.0F) {
            speed = distance / altitude;
        } else {
            altitude = 0.0F;
        }

        int unit = this.unitSystem;
        // Distance arrives in metres: 2500 becomes 2.5 km, or its mile equivalent when unitSystem
        // is non-zero.
        float distanceKm = distance / 1000.0F;
        if (unit != 0) {
            distanceKm = UnitConverter.kmToMiles(distanceKm);
        }

        float distanceValue = WorkoutUtils.roundTo2(distanceKm);
        float speedValue = WorkoutUtils.computePace(speed, this.unitSystem);
        float paceValue = new BigDecimal(pace).setScale(1, RoundingMode.HALF_UP).floatValue();

        // Storing here makes showEditDialog depend on this row having been built. Offsets 2 and 3
        // are never written because segment 0 is not shown.
        int offset = (segmentIndex + 1) * 2;
        this.levelValues[offset] = distanceValue;
        this.levelValues[offset + 1] = paceValue;

        String format2 = "%.2f";
        Locale locale = WorkoutUtils.getDefaultLocale();
        String formattedDistance = String.format(locale, format2, distanceValue);

        // Whole values drop to one decimal, so 3.0 shows as "3.0" rather than "3.00", while 2.5
        // stays "2.50".
        if ((float)(int)distanceValue == distanceValue) {
            formattedDistance = String.format(locale, "%.1f", distanceValue);
        }

        result[0] = formattedDistance;
        result[1] = this.distanceUnit;
        result[2] = WorkoutUtils.formatTimeOrReps((int) speedValue, false);
        result[3] = this.paceUnit;

        // Only the collapsed summary row uses formatDuration; the detail rows use
        // formatTimeOrReps.
        if (settingType == SettingType.SHARE_SUMMARY.ordinal()) {
            result[4] = WorkoutUtils.formatDuration((int) altitude);
        } else {
            result[4] = WorkoutUtils.formatTimeOrReps((int) altitude, false);
        }

        result[5] = String.format(locale, "%.1f", paceValue);

        return result;
    }

    private void loadWorkoutData() {
        this.workouts = WorkoutUtils.getWorkouts(this);

        int level = 1;
        int week = 1;
        int day = 1;
        long date = 0L;
        boolean showSubscribe = false;
        Intent intent = this.getIntent();

        // The record extras are read on every start; the result and subscribe extras are read
        // only on a fresh start, not after state restore.
        if (intent != null) {
            level = intent.getIntExtra("key_level", 1);
            week = intent.getIntExtra("key_week", 1);
            day = intent.getIntExtra("key_day", 1);
            date = intent.getLongExtra("key_date", 0L);
        }
        if (intent != null && this.isFreshStart) {
            if (intent.hasExtra("key_show_result")) {
                this.showResult = intent.getBooleanExtra("key_show_result", false);
            }
            showSubscribe = intent.getBooleanExtra("key_show_subscribe", false);
        }

        this.detailTitles = new String[]{this.getString(R.string.distance),
                this.getString(R.string.pace),
                this.getString(R.string.duration),
                this.getString(R.string.calories)};

        // The record's stored snapshot becomes the working LocationFilter. Edits go to this object
        // and reach the record only when saveAndBroadcastUpdate writes its snapshot back.
        this.workoutRecord = WorkoutUtils.getWorkoutRecord(this, level, week, day, date);
        this.workout = LocationFilter.fromSnapshot(this.workoutRecord.getInfo());
        // Baseline for the change check in refreshUnits.
        this.dataCount = this.workout.getState();
        this.onLevelSelected(week, day);

        // Opening the result screen also arms the reminder dialog, unless it was already shown
        // once.
        if (this.showResult != null && this.showResult) {
            ResultActivity.launch(this, week, day, showSubscribe);
            if (!StepUtils.getBooleanSafe(this, "workout_reminder_dialog_showed", false)) {
                this.reminderPending = true;
            }
        }
    }

    private void buildItems(ArrayList<ListItem2> items) {
        items.clear();

        // Turns the record's running target into week and day. With dayCount 3, target 7 gives
        // week (7 + 2) / 3 = 3 and day (6 % 3) + 1 = 1, while target 6 gives week 2, day 3.
        int dayCount = WorkoutUtils.getLevelFor(this, 2, false);
        int target = this.workoutRecord.getTarget();
        int week = (target + dayCount - 1) / dayCount;
        int day = (target - 1) % dayCount + 1;
        ListItem2 headerItem = new ListItem2();
        headerItem.setState(23);

        String headerText = String.format(WorkoutUtils.getDefaultLocale(), "%s - %s",
                this.getString(R.string.week_index, new Object[]{String.valueOf(week)}),
                this.getString(R.string.day_index, new Object[]{String.valueOf(day)}));
        headerItem.setDescription(headerText);

        // The header reads Done only while the expanded rows are in edit mode; otherwise it reads
        // Edit.
        if (this.detailsExpanded && this.editMode) {
            headerItem.setSummary(this.getString(R.string.done));
        } else {
            headerItem.setSummary(this.getString(R.string.edit));
        }
        // maxWidth carries the SettingType ordinal that bind uses to route taps, and minWidth
        // carries an icon resource id.
        headerItem.setMaxWidth(SettingType.SHARE_HEADER.ordinal());
        items.add(headerItem);

        // Detail rows need both the expanded flag and a ready workout. Otherwise the single
        // summary row is built, even when detailsExpanded is true.
        if (this.detailsExpanded && this.workout.isReady()) {
            ListItem2 detailTitleItem = new ListItem2();
            detailTitleItem.setState(28);
            detailTitleItem.setChoices(this.detailTitles);
            detailTitleItem.setSelected(false);
            detailTitleItem.setMaxWidth(SettingType.SHARE_DETAIL_TITLE.ordinal());
            items.add(detailTitleItem);

            ListItem2 allItem = new ListItem2();
            allItem.setState(25);
            allItem.setChoices(this.buildItemTexts(-1, 0));
            allItem.setSelected(false);
            allItem.setMinWidth(R.drawable.ic_wp_total_time);
            allItem.setMaxWidth(SettingType.SHARE_DETAIL_ALL.ordinal());
            items.add(allItem);

            ListItem2 slowItem = new ListItem2();
            slowItem.setState(25);
            slowItem.setChoices(this.buildItemTexts(1, 0));
            // Only the slow and fast rows reflect editMode through setSelected.
            slowItem.setSelected(this.editMode);
            slowItem.setMinWidth(R.drawable.ic_wp_walk_normal);
            slowItem.setMaxWidth(SettingType.SHARE_DETAIL_SLOW.ordinal());
            items.add(slowItem);

            ListItem2 fastItem = new ListItem2();
            fastItem.setState(25);
            fastItem.setChoices(this.buildItemTexts(2, 0));
            fastItem.setSelected(this.editMode);
            fastItem.setMinWidth(R.drawable.ic_wp_walk_fast);
            fastItem.setMaxWidth(SettingType.SHARE_DETAIL_FAST.ordinal());
            items.add(fastItem);
        } else {
            ListItem2 summaryItem = new ListItem2();
            summaryItem.setState(24);
            summaryItem.setChoices(this.buildItemTexts(-1, SettingType.SHARE_SUMMARY.ordinal()));
            summaryItem.setMaxWidth(SettingType.SHARE_SUMMARY.ordinal());
            items.add(summaryItem);
        }

        ListItem2 footerItem;
        // Without a ready workout, the expand toggle is replaced by a plain state-8 row, so the
        // row count stays the same.
        if (this.workout.isReady()) {
            footerItem = new ListItem2();
            footerItem.setState(27);

            int iconRes;
            String description;
            if (this.detailsExpanded) {
                iconRes = R.drawable.ic_wp_arrow_up;
                description = this.getString(R.string.hide_details);
            } else {
                iconRes = R.drawable.ic_wp_arrow_down;
                description = this.getString(R.string.show_details);
            }

            footerItem.setDescription(description);
            footerItem.setMinWidth(iconRes);
            footerItem.setMaxWidth(SettingType.SHARE_FOOTER.ordinal());
        } else {
            footerItem = new ListItem2();
            footerItem.setState(8);
        }

        items.add(footerItem);

        // A second state-8 row always follows, ahead of the note row.
        footerItem = new ListItem2();
        footerItem.setState(8);
        items.add(footerItem);

        ListItem2 noteItem;
        noteItem = new ListItem2();
        noteItem.setState(26);
        noteItem.setDescription(this.workout.getLabel());
        noteItem.setMaxWidth(SettingType.SHARE_ADD_NOTE.ordinal());
        items.add(noteItem);
    }

    private void setupList() {
        // The first build runs before refreshUnits, so the unit labels are still unset and
        // unitSystem is 0. onResume then calls refreshUnits, which rebuilds the rows with the
        // stored unit.
        WorkoutUtils.applyTextViewState(this.shareTextView, true);
        this.buildItems(this.items);
        this.listAdapter = new ShareAdapter(this, this.items);
        this.listAdapter.setListener(this);
        this.recyclerView.setAdapter(this.listAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.closeButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.centerMapButton.setOnClickListener(this);
    }

    private void scheduleUpdate() {
        // Debounce: each call pushes the save one second past the latest edit, so a burst of edits
        // produces a single save.
        this.messageHandler.removeMessages(MSG_REFRESH);
        this.messageHandler.sendEmptyMessageDelayed(MSG_REFRESH, 1000L);
    }

    private void broadcastMapShare() {
        // Sent on both the close button and the back press.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_FROM_MAP_SHARE"));
    }

    private void saveAndBroadcastUpdate(Context context) {
        // Write the edited data back to the record, persist it and notify listeners
        this.workoutRecord.setInfo(this.workout.toSnapshot());
        WorkOutUtils.saveWorkOut(context,
                this.workoutRecord.getLevel(),
                this.workoutRecord.getWeek(),
                this.workoutRecord.getDay(),
                this.workoutRecord.getDate(),
                this.workoutRecord.getInfoString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE"));
    }

    private void showEditDialog(int segmentIndex) {
        // Reads the values buildItemTexts stored for this segment, so that segment's row must have
        // been built.
        int base = (segmentIndex + 1) * 2;
        float value = this.levelValues[base];
        float duration = this.levelValues[base + 1];

        WorkoutEditFragment fragment = WorkoutEditFragment.newInstance(value, duration);
        fragment.setListener(new WorkoutEditFragment.OnWorkoutEditListener() {
            @Override
            public void onSave(float distanceVal, float timeVal, int units) {
                Context appContext = ShareActivity.this.getApplicationContext();

                // A non-zero units value means the dialog worked in miles. The value is converted
                // to kilometres and then metres, and the app's unit preference is switched to
                // match. With units 0, an entry of 2 is stored as 2000 m.
                if (units != 0) {
                    float meters = UnitConverter.milesToKm(distanceVal) * 1000.0F;
                    ShareActivity.this.workout.setTotalDistance(segmentIndex, meters);
                    StepUtils.setUnitTypeIfChanged(appContext, 1, true);
                } else {
                    float distanceMeters = distanceVal * 1000.0F;
                    ShareActivity.this.workout.setTotalDistance(segmentIndex, distanceMeters);
                    StepUtils.setUnitTypeIfChanged(appContext, 0, true);
                }

                // refreshUnits picks up the unit just saved and rebuilds the rows before the
                // delayed save runs.
                ShareActivity.this.workout.setTimeSegment(segmentIndex, timeVal);
                ShareActivity.this.refreshUnits();
                ShareActivity.this.scheduleUpdate();
            }

            @Override
            public void onCancel() {
            }
        });

        fragment.show(getSupportFragmentManager(), "EditWorkoutDialog");
        ErrorLogger.trackEventWithValue(this, "点击", this.getPageName(), "编辑", null);
    }

    public static void launch(Context context, int level, int week, int day, long date, Boolean showResult, boolean showSubscribe) {
        // Calls within 1500 ms of the last launch are dropped, so a second tap 1000 ms later does
        // nothing. The timestamp is set after the start call.
        if (System.currentTimeMillis() - lastLaunchTime < 1500L) {
            return;
        }

        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("key_level", level);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_date", date);

        // The extra is added only for a non-null value, so loadWorkoutData can tell "absent" from
        // "false" through hasExtra.
        if (showResult != null) {
            intent.putExtra("key_show_result", showResult.booleanValue());
        }

        intent.putExtra("key_show_subscribe", showSubscribe);
        StepUtils.startActivitySafe(context, intent);
        lastLaunchTime = System.currentTimeMillis();
    }

    private void refreshUnits() {
        int res;

        // Re-read on every resume and after each edit, since the edit dialog can change the stored
        // unit.
        this.unitSystem = StepUtils.getUnitType(this);
        if (this.unitSystem != 0) {
            this.distanceUnit = this.getString(R.string.unit_miles);
            res = R.string.unit_min_miles;
        } else {
            this.distanceUnit = this.getString(R.string.unit_km);
            res = R.string.unit_min_km;
        }

        this.paceUnit = this.getString(res);
        // A state change since the last check schedules a save even without a user edit.
        if (this.dataCount != this.workout.getState()) {
            this.dataCount = this.workout.getState();
            this.scheduleUpdate();
        }

        // Always rebuilds and notifies, since the unit labels and values may have changed.
        this.buildItems(this.items);
        this.listAdapter.notifyDataSetChanged();
    }

    private void onLevelSelected(int week, int day) {
    }

    @Override
    protected int getThemeColor() {
        return R.color.dark_16131c;
    }

    @Override
    public String getPageName() {
        return "地图分享界面";
    }

    @Override
    public void bind(RecyclerView.Adapter viewHolder, int index, Object value) {
        // A negative index is ignored.
        if (index < 0) {
            return;
        }

        ListItem2 item = this.items.get(index);
        SettingType type = SettingType.fromOrdinal(item.getMaxWidth());

        if (type != SettingType.VERSION) {
            ErrorLogger.trackEventWithValue(this, "点击", "Me界面", type.name(), null);
        }

        switch (type) {
            case SHARE_ADD_NOTE: {
                // value is cast to String. The note is saved only when it differs from the current
                // label, and it then updates both the LocationFilter and the record text.
                String text = (String) value;
                if (!text.equals(this.workout.getLabel())) {
                    this.workout.setLabel(text);
                    this.workoutRecord.setInfoText(text);
                    this.scheduleUpdate();
                }
                break;
            }
            case SHARE_HEADER:
                // When collapsed, the header edits the whole-workout totals (segment -1). When
                // expanded, it toggles edit mode for the slow and fast rows instead of opening a
                // dialog.
                if (!this.detailsExpanded) {
                    this.showEditDialog(-1);
                    this.editMode = false;
                } else {
                    this.editMode = !this.editMode;
                    this.buildItems(this.items);
                    viewHolder.notifyDataSetChanged();
                }
                break;
            case SHARE_DETAIL_SLOW:
                this.showEditDialog(1);
                break;
            case SHARE_DETAIL_FAST:
                this.showEditDialog(2);
                break;
            case SHARE_FOOTER:
                // Toggling the expansion always leaves edit mode.
                this.detailsExpanded = !this.detailsExpanded;
                this.editMode = false;
                this.buildItems(this.items);
                viewHolder.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH:
                this.saveAndBroadcastUpdate(this);
                break;
            case MSG_CHECK_REMINDER:
                // 1 << 30 makes every flag eligible, as traced in showPendingDialog.
                this.showPendingDialog(1073741824);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same broadcast as the close button, sent before the activity finishes.
        this.broadcastMapShare();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Context ctx = v.getContext();
        int id = v.getId();
        // The default label belongs to the close button; unknown ids return before any tracking.
        String action = "关闭";

        if (id == R.id.btn_share) {
            action = "分享";
            ShareReportActivity.launch(this, this.workoutRecord.getLevel(),
                    this.workoutRecord.getWeek(),
                    this.workoutRecord.getDay(),
                    this.workoutRecord.getDate());
        } else if (id == R.id.iv_center_map) {
            action = "地图居中";
            // The tracker exists only when the GPS layout was inflated.
            if (this.locationTracker != null) {
                this.locationTracker.enableFollow();
            }
        } else if (id == R.id.iv_share_close) {
            this.broadcastMapShare();
            this.finish();
        } else {
            return;
        }

        ErrorLogger.trackEventWithValue(ctx, "点击", this.getPageName(), action, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means a restore, so the result and subscribe extras are not
        // applied again in loadWorkoutData.
        this.isFreshStart = (savedInstanceState == null);
        // Created before any call that may post to it.
        this.messageHandler = new SafeHandler<>(this);
        this.setContentView(R.layout.activity_share);
        this.bindViews();
        this.loadWorkoutData();
        this.setupList();
        WorkoutCache.checkWorkoutDone(this, false, true);

        // A route selects the GPS layout, whose root is cast to LocationTrackerView. Without a
        // route the no-GPS layout is inflated and locationTracker stays null, so every lifecycle
        // forward below checks for null.
        if (this.workout.getPathBuilder() != null) {
            this.mapStub.setLayoutResource(R.layout.common_gps);
            this.locationTracker = (LocationTrackerView) this.mapStub.inflate();
        } else {
            this.mapStub.setLayoutResource(R.layout.common_no_gps);
            this.mapStub.inflate();
        }

        if (this.locationTracker != null) {
            this.locationTracker.setCenterBtn(this.centerMapButton);
            // The map view receives the saved state here, and each later lifecycle callback
            // through the overrides below.
            this.locationTracker.onCreate(savedInstanceState);
        }

        WorkoutUtils.cancelNotification(this, 25);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.locationTracker != null) {
            this.locationTracker.onDestroy();
            this.locationTracker.setCenterBtn(null);
        }

        // Listeners are cleared so that the adapter, and a dialog fragment still held by the
        // fragment manager, cannot call back into this destroyed activity.
        if (this.listAdapter != null) {
            this.listAdapter.setListener(null);
        }

        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("EditWorkoutDialog");
        if (fragment instanceof WorkoutEditFragment) {
            ((WorkoutEditFragment) fragment).setListener(null);
        }

        // Drops any queued refresh or reminder check; a pending save was already flushed in
        // onPause.
        this.messageHandler.removeCallbacksAndMessages(null);
        WorkoutCache.checkWorkoutDone(this, false, true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.locationTracker != null) {
            this.locationTracker.onLowMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.locationTracker != null) {
            this.locationTracker.onPause();
        }

        // Cancels the reminder check so it cannot fire while paused.
        this.messageHandler.removeMessages(MSG_CHECK_REMINDER);
        // A save still waiting on its one-second delay is written now instead of being dropped.
        if (this.messageHandler.hasMessages(MSG_REFRESH)) {
            this.saveAndBroadcastUpdate(this);
            this.messageHandler.removeMessages(MSG_REFRESH);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.locationTracker != null) {
            this.locationTracker.onResume();
        }

        // Dialogs are tried 500 ms after resuming; onPause cancels the attempt if the user leaves
        // first.
        this.messageHandler.sendEmptyMessageDelayed(MSG_CHECK_REMINDER, 500L);
        this.refreshUnits();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.locationTracker != null) {
            // Lets the map view store its own state in the same bundle it later receives in
            // onCreate.
            this.locationTracker.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.locationTracker != null) {
            this.locationTracker.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.locationTracker != null) {
            this.locationTracker.onStop();
        }
    }
}
