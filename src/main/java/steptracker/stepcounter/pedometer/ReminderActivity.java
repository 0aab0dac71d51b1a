/*
 * Shows and saves one reminder's settings, where the reminder kind comes from the launch intent:
 * the daily step report, water, daily exercise or workout. readIntent picks the preference keys,
 * defaults and title for that kind, then setupView loads the saved values, applies permission
 * checks and fills the views. Edits go into selected fields, and water time edits first go into
 * the scratch value tempTime. Leaving compares the selected values with the baseline in savedTime,
 * savedRepeat and enabled, and asks whether to save. Saving writes the preferences, broadcasts the
 * change and reschedules all reminders.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adapters.AppBinder;
import adapters.DayAdapter;
import adapters.WaterTimeAdapter;

import app.model.DualValue;

import app.ui.ExactAlarmDialog;
import app.ui.OpenNotificationDialog;
import app.ui.TimePickerDialog;

import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.DebugDialogs;
import app.util.ReminderUtils;
import app.util.StepUtils;
import app.util.ViewHelper;

import app.util2.Logger;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderActivity extends BaseActivity implements View.OnClickListener, AppBinder {

    /**
     * The day picker, water time dialog and save prompt all share the single dialog field below,
     * so opening one replaces the reference to another.
     */
    private androidx.appcompat.widget.Toolbar toolbar;
    private RelativeLayout timeArea;
    private RelativeLayout dayListArea;
    private ImageView dropDownIcon;
    private TextView timeTitle;
    private TextView timeContent;
    private TextView repeatText;
    private TextView dayListText;
    private TextView saveButton;
    private SwitchCompat reminderSwitch;
    private ActionBar actionBar;
    private MaterialDialog dialog = null;

    /**
     * Step reminder preference keys, which readIntent swaps for the water, daily exercise or
     * workout keys.
     */
    private String switchKey = "key_reminder_switch", dayKey = "key_reminder_day", timeKey = "key_reminder_time";
    /**
     * The time is in the hour*100+minute form that readIntent also builds from a date. The repeat
     * value is a day bitmask where 127 sets all seven bits used by fillDayList and
     * collectSelectedDays. For water, both fields hold other units.
     */
    private int defaultTime = 830, defaultRepeat = 127;
    private boolean defaultSwitch = true;
    /**
     * Water time range while its dialog is open. It is copied from selectedTime on open and copied
     * back only on confirm.
     */
    private long tempTime;
    private long selectedTime, selectedRepeat;
    /**
     * enabled is the baseline switch state used to detect changes, and switchOn is the state
     * currently shown and saved.
     */
    private boolean switchOn, enabled;
    /**
     * After setupView these hold the effective loaded values, not the raw preferences, which may
     * be -1 when unset.
     */
    private long savedTime, savedRepeat;
    private String[] weekShortNames, weekFullNames;
    private ArrayList<DualValue> dayItems;
    private DayAdapter dayAdapter;
    private WaterTimeAdapter intervalAdapter;
    /**
     * 0 while the start time is being picked and 1 for the end time. It tells onTimeSelected which
     * 16-bit half of tempTime to replace.
     */
    private int timePartIndex;
    private int[] tempTimeParts;
    private int reminderType;
    private int fromSource;
    private String[] intervalLabels;
    private String titleText = "";
    private String pageName = "设置提醒页";
    private String pageSource;
    /**
     * True when the switch was turned on as a default rather than loaded. It forces the save
     * prompt even if nothing was edited.
     */
    private boolean fromDefault = false;

    public static void launch(Context cxt, int reminderType) {
        launchWithFrom(cxt, reminderType, 0);
    }

    public static void launchWithFrom(Context cxt, int reminderType, int from) {
        launchWithDate(cxt, reminderType, 0, from);
    }

    /**
     * Only a ShadowActivity context gets no FLAG_ACTIVITY_NEW_TASK. Any other context, such as a
     * service or application, needs the flag to start an activity. A date of 0 means no preset
     * time.
     */
    public static void launchWithDate(Context cxt, int reminderType, long date, int from) {
        Intent i = new Intent(cxt, ReminderActivity.class);
        if (!(cxt instanceof ShadowActivity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("key_type", reminderType);
        i.putExtra("key_date", date);
        i.putExtra("key_from", from);
        StepUtils.startActivitySafe(cxt, i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the workout kind calls setTheme, which only
        // affects views inflated afterwards. It also sets the keys and defaults that setupView
        // reads.
        readIntent();
        setContentView(R.layout.activity_reminder);

        bindViews();
        setupView();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        timeTitle = findViewById(R.id.iv_reminder_time_title);
        repeatText = findViewById(R.id.tv_repeat);
        reminderSwitch = findViewById(R.id.sc_button);
        timeArea = findViewById(R.id.rl_reminder_time_area);
        dayListArea = findViewById(R.id.rl_day_list);
        dropDownIcon = findViewById(R.id.iv_drop_down_2);
        timeContent = findViewById(R.id.iv_reminder_time_content);
        saveButton = findViewById(R.id.tv_save_button);
        dayListText = findViewById(R.id.tv_day_list);
    }

    private void readIntent() {
        Intent i = getIntent();
        if (i == null) {
            return;
        }
        reminderType = i.getIntExtra("key_type", 0);
        fromSource = i.getIntExtra("key_from", 0);
        long dateVal = i.getLongExtra("key_date", 0);
        int colorId = getThemeColor();
        // Type 0 and any unknown type fall to the default case and use the step report keys set at
        // field initialization.
        switch (reminderType) {
            default:
                titleText = getString(R.string.daily_report_reminder);
                pageSource = "Step";
                break;
            case 1:
                switchKey = "key_reminder_water_switch";
                dayKey = "key_reminder_water_interval";
                timeKey = "key_reminder_water_time";
                defaultSwitch = false;
                titleText = getString(R.string.notification_start_end);
                defaultTime = 58984500;
                defaultRepeat = 60;
                pageName = "设置喝水提醒页";
                pageSource = "drinkWater";
                // Ten interval choices in 30-minute steps: index 0 gives 30/60 = 0.5 hours and
                // index 9 gives 300/60 = 5.0 hours. This matches the 300-minute clamp in setupView
                // and the index math in showIntervalPicker.
                int length = 10;
                intervalLabels = new String[length];
                for (int index = 0; index < length; index++) {
                    intervalLabels[index] = StepUtils.formatOneDecimal((index + 1) * 30 / 60.0f);
                }
                break;
            case 3:
                switchKey = "key_reminder_daily_switch";
                dayKey = "key_reminder_daily_interval";
                timeKey = "key_reminder_daily_time";
                defaultSwitch = false;
                titleText = getString(R.string.exercise_reminder);
                defaultTime = 1830;
                defaultRepeat = 127;
                pageName = "设置daily锻炼提醒页";
                pageSource = "Daily锻炼";
                break;
            case 2:
                switchKey = "key_reminder_workout_switch";
                dayKey = "key_reminder_workout_day";
                timeKey = "key_reminder_workout_time";
                defaultSwitch = false;
                titleText = getString(R.string.walking_reminder_time);
                defaultTime = 1830;
                defaultRepeat = 127;
                pageName = "设置Workout提醒页";
                pageSource = "workout";
                setTheme(R.style.PlanStyle);
                colorId = R.color.dark_16131c;
                break;
        }
        ViewHelper.applyNavigationBarColorIfSupported(this, colorId);
        // Rounds the minute down to a half hour, so 14:47 gives 14*100 + (47/30)*30 = 1430.
        if (dateVal > 0) {
            Calendar all = Calendar.getInstance();
            all.setTimeInMillis(dateVal);
            int hour = all.get(Calendar.HOUR_OF_DAY);
            int minute = all.get(Calendar.MINUTE);
            defaultTime = hour * 100 + ((minute / 30) * 30);
        }
        ErrorLogger.trackEventWithLabel(this, "profile-提醒页" + pageSource,
                "profile_reminder_show", "");
    }

    private void setupView() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = getString(R.string.reminder);
            String font = getString(R.string.roboto_regular);
            actionBar.setTitle(StepUtils.applyTypefaceSpan(title, font));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        timeTitle.setText(titleText);
        timeArea.setOnClickListener(this);
        dayListArea.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        weekShortNames = getResources().getStringArray(R.array.week_name);
        weekFullNames = getResources().getStringArray(R.array.week_name_full);
        // -1 marks a preference that was never written, so a stored value of 0 still counts as
        // saved.
        enabled = StepUtils.getBooleanSafe(this, switchKey, defaultSwitch);
        savedTime = StepUtils.getLongPrefSafe(this, timeKey, -1);
        savedRepeat = StepUtils.getLongPrefSafe(this, dayKey, -1);
        selectedTime = (savedTime >= 0) ? savedTime : defaultTime;
        selectedRepeat = (savedRepeat >= 0) ? savedRepeat : defaultRepeat;
        // No saved repeat and switch off means the reminder was never configured. Water turns on
        // by default only in water-first guide mode, and the other kinds turn on when the launch
        // source is 2. Either case sets fromDefault.
        if (savedRepeat < 0 && !enabled) {
            if (switchKey.equals("key_reminder_water_switch")) {
                if (!isWaterFirstMode()) {
                    enabled = false;
                    fromDefault = false;
                } else {
                    enabled = true;
                    fromDefault = true;
                }
            } else if (fromSource == 2) {
                enabled = true;
                fromDefault = true;
            }
        }
        if (switchKey.equals("key_reminder_water_switch") && !isWaterFirstMode()) {
            saveButton.setVisibility(View.GONE);
        }
        // Missing notification or, on Android 12 and above, exact alarm permission forces the
        // switch off even if the saved state was on.
        if (!Logger.canShowNotifications(this)) {
            CrashLogger.getInstance().logError("ReminderActivity-", "没有通知权限");
            enabled = false;
        }
        if (Logger.isAndroid12OrAbove() && !Logger.canScheduleExactAlarms(this)) {
            CrashLogger.getInstance().logError("ReminderActivity-", "没有精确闹钟权限");
            enabled = false;
        }
        switchOn = enabled;
        // Resets the baseline to the effective values, so an unsaved default does not count as a
        // change on its own. fromDefault covers that case.
        savedTime = selectedTime;
        savedRepeat = selectedRepeat;
        reminderSwitch.setChecked(switchOn);
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ErrorLogger.trackEventWithLabel(compoundButton.getContext(), "profile-提醒页" + pageSource,
                        "reminder_turn_" + (isChecked ? "on" : "off"), "");
                // Only an off-to-on change is gated. If permission is missing, a dialog is shown
                // and the switch is set back to unchecked. That re-enters this listener with
                // false, which leaves switchOn false.
                if (isChecked && !switchOn && !checkExactAlarmPermission()) {
                    reminderSwitch.setChecked(false);
                    return;
                }
                switchOn = isChecked;
                updateSaveButtonVisibility();
            }
        });
        // Non-water kinds show one time and a weekday list, then return early. The water setup
        // below does not apply to them.
        if (reminderType != 1) {
            timeContent.setText(StepUtils.formatTime(this, (int) selectedTime));
            repeatText.setText(R.string.repeat);
            dayItems = new ArrayList<>();
            fillDayList(dayItems, selectedRepeat);
            dayListText.setText(StepUtils.daysToString(selectedRepeat, weekShortNames));
            dayAdapter = new DayAdapter(this, dayItems);
            dayAdapter.setItemClickListener(this);
            return;
        }
        tempTimeParts = new int[2];
        // tempTimeParts is a reusable buffer that receives the decoded start and end of the packed
        // water range.
        int[] times = StepUtils.decodeTimeRange(selectedTime, tempTimeParts);
        String timeRange = StepUtils.formatTimeRange(this, times[0], times[1]);
        timeContent.setText(timeRange);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        TextView textView = timeContent;
        double maxWidth = displayMetrics.widthPixels;
        // Shrinks the range text so it fits within 60% of the screen width.
        ViewHelper.fitTextToWidthWithUnit(textView, timeRange, 2, (int) (maxWidth * 0.6d), 0);
        repeatText.setText(R.string.interval);
        // Caps the interval at 300 minutes, the largest of the ten picker choices.
        if (selectedRepeat > 300L) {
            selectedRepeat = 300L;
        }
        float hours = selectedRepeat / 60.0f;
        // Exactly one hour uses the singular string. For example, 90 minutes gives 1.5, which goes
        // into the plural format.
        if (hours != 1.0f) {
            dayListText.setText(getString(R.string.every_x_hours, new Object[]{StepUtils.formatOneDecimal(hours)}));
        } else {
            dayListText.setText(getString(R.string.every_x_hour));
        }
        intervalAdapter = new WaterTimeAdapter(this, selectedTime);
        intervalAdapter.setListener(this);
    }

    private boolean confirmExitIfChanged()  {
        // Returns true when the save prompt is shown, so the caller must not close the page.
        // Returns false when nothing changed, so the caller leaves. Either way, discarding clears
        // the water guide mode.
        if (selectedTime == savedTime && selectedRepeat == savedRepeat && enabled == switchOn) {
            if (fromDefault) {
                showSaveDialog();
                return true;
            }
            ErrorLogger.trackEventWithLabel(this, pageName, "未修改返回", null);
            MainActivity.drinkWaterSwitchState = 0;
            return false;
        }
        showSaveDialog();
        return true;
    }

    private void saveSettings() {
        StepUtils.saveBoolean(this, switchKey, switchOn);
        StepUtils.setLongPref(this, dayKey, selectedRepeat);
        StepUtils.setLongPref(this, timeKey, selectedTime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REMINDER_SAVED"));
        ReminderUtils.rescheduleAll(this);
        // Runs before finish and still sees drinkWaterSwitchState, which it clears afterwards.
        handleWaterFirstSwitch();
        finish();
        // Left-pads the binary mask to seven digits for the analytics label. For example, mask 5
        // gives "101", then "    101", then "0000101".
        String reminderString = String.format("%7s", Long.toBinaryString(selectedRepeat)).replace(" ", "0");
        ErrorLogger.trackEventWithLabel(this, pageName, "设置提醒" +
                reminderString + "," + switchOn, String.valueOf(selectedTime));
    }

    private void handleWaterFirstSwitch() {
        // Only in water-first guide mode does the water switch state also get stored under the
        // first-switch key.
        if (switchKey.equals("key_reminder_water_switch") && MainActivity.drinkWaterSwitchState == 2) {
            StepUtils.saveBoolean(this, "key_drink_water_first_switch_status", switchOn);
            MainActivity.drinkWaterSwitchState = 0;
        }
    }

    private boolean showSaveDialog() {
        // Builds no second prompt while one is already showing. It always returns true, so callers
        // treat the exit as handled.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DebugDialogs.createBaseDialog(this)
                    .content(R.string.save_changes)
                    .positiveText(R.string.btn_confirm_save)
                    .negativeText(R.string.btn_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Confirming saves and finishes, while cancelling finishes without
                            // writing any preferences.
                            saveSettings();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            ErrorLogger.trackEventWithLabel(ReminderActivity.this, pageName, "放弃修改", null);
                            MainActivity.drinkWaterSwitchState = 0;
                            finish();
                        }
                    })
                    .build();
            dialog.show();
        }
        return true;
    }

    private boolean isWaterFirstMode() {
        return MainActivity.drinkWaterSwitchState == 2;
    }

    private void updateSaveButtonVisibility() {
        // Only water outside guide mode hides the save button while nothing has changed. Every
        // other case keeps the button shown from setupView.
        if (switchKey.equals("key_reminder_water_switch") && !isWaterFirstMode()) {
            if (selectedTime == savedTime && selectedRepeat == savedRepeat && enabled == switchOn) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean checkExactAlarmPermission() {
        // Checks notifications first. When they are off, it shows that dialog and returns false
        // without checking exact alarms.
        if (!Logger.canShowNotifications(this)) {
            new OpenNotificationDialog(this).show();
            return false;
        }
        boolean allowed = Logger.canScheduleExactAlarms(this);
        if (!allowed) {
            CrashLogger.getInstance().logDebug("ReminderActivity-", "展示精确闹钟权限引导弹窗");
            new ExactAlarmDialog(this).show();
        }
        return allowed;
    }

    private void showTimeDialog() {
        // Edits made through the time picker go into tempTime. Cancelling this dialog simply
        // leaves selectedTime unchanged.
        tempTime = selectedTime;
        intervalAdapter.setBaseTime(tempTime);
        intervalAdapter.notifyDataSetChanged();
        MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.notification_start_end)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        selectedTime = tempTime;
                        int[] times = StepUtils.decodeTimeRange(selectedTime, tempTimeParts);
                        timeContent.setText(StepUtils.formatTimeRange(dialog.getContext(), times[0], times[1]));
                        updateSaveButtonVisibility();
                    }
                })
                .cancelable(false)
                .adapter(intervalAdapter, null);
        // Dismisses any open dialog before the new one takes the shared field, so the old one is
        // not left open without a reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.show();
    }

    private int collectSelectedDays() {
        int result = 0;
        // Bit i is set for each checked entry i, so checking entries 0 and 2 gives 1 | 4 = 5.
        for (int i = 0; i < 7; i++) {
            if (dayItems.get(i).primary) {
                result |= (1 << i);
            }
        }
        return result;
    }

    private void showIntervalPicker() {
        // Turns minutes into a label index, so 60 minutes gives 60/30 - 1 = 1 ("1.0").
        int initialIndex = (int) (selectedRepeat / 30L - 1L);
        DebugDialogs.showDropDown(this, dropDownIcon, intervalLabels, initialIndex, new DebugDialogs.ItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Picking the current entry changes nothing. Picking index 3 sets (3+1)*30 = 120
                // minutes and shows 2.0 hours.
                if (index != initialIndex) {
                    selectedRepeat = (index + 1) * 30;
                    float hours = selectedRepeat / 60.0f;
                    if (hours != 1.0f) {
                        dayListText.setText(getString(R.string.every_x_hours, new Object[]{StepUtils.formatOneDecimal(hours)}));
                    } else {
                        dayListText.setText(getString(R.string.every_x_hour));
                    }
                    updateSaveButtonVisibility();
                }
            }
        });
    }

    private void showTimePicker(long currentTime, int part) {
        timePartIndex = part;
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, reminderType, (int) currentTime);
        timePickerDialog.show();
        timePickerDialog.setListener(new TimePickerDialog.OnTimeSelectedListener() {
                                         @Override
                                         public void onTimeSelected(int value) {
                                             // Water edits only change the scratch value and
                                             // refresh the dialog list. The change is committed
                                             // when showTimeDialog's positive button is pressed.
                                             if (reminderType == 1) {
                                                 // water range: start time in the upper 16 bits, end time in the lower 16 bits
                                                 if (timePartIndex == 0) {
                                                     tempTime = (tempTime & 0xFFFFL) | (value << 16);
                                                 } else {
                                                     // Clears the lower 16 bits and puts in the new end
                                                     // time, keeping the start time in the upper half.
                                                     tempTime = tempTime & ~0xFFFFL | value;
                                                 }
                                                 intervalAdapter.setBaseTime(tempTime);
                                                 intervalAdapter.notifyDataSetChanged();
                                             } else {
                                                 // For the other kinds the picked time is applied at
                                                 // once, with no separate confirm step.
                                                 selectedTime = value;
                                                 timeContent.setText(StepUtils.formatTime(ReminderActivity.this, (int) selectedTime));
                                             }
                                         }

                                         @Override
                                         public void cancel() {

                                         }
                                     }
        );
    }

    private void showDayPicker() {
        // Rebuilds the checkboxes from the committed mask, so toggles left by a cancelled earlier
        // opening are dropped.
        fillDayList(dayItems, selectedRepeat);
        MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.repeat)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // bind disables the positive button whenever no day is checked, so the
                        // mask committed here is never 0.
                        selectedRepeat = collectSelectedDays();
                        dayListText.setText(StepUtils.daysToString(selectedRepeat, weekShortNames));
                    }
                })
                .cancelable(false)
                .adapter(dayAdapter, null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.show();
    }

    private void fillDayList(ArrayList<DualValue> items, long days) {
        items.clear();
        for (int i = 0; i < 7; i++) {
            // Entry i is checked when bit i of the mask is set, so 127 checks all seven and 5
            // checks entries 0 and 2.
            DualValue dv = new DualValue(weekFullNames[i], 0L != (( 1 << i) & days));
            dv.setValues(R.drawable.vector_ic_checkbox_rect_checked, R.drawable.vector_ic_checkbox_rect_uncheck);
            items.add(dv);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Closes the page only when no save prompt was shown.
            if (!confirmExitIfChanged()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!confirmExitIfChanged()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These flags are set when the user went to system settings from a permission dialog. The
        // check is re-run on return, and the result becomes the switch state.
        if (OpenNotificationDialog.opened) {
            OpenNotificationDialog.opened = false;
            switchOn = checkExactAlarmPermission();
        } else if (Logger.isAndroid12OrAbove() && ExactAlarmDialog.fromReminderActivity) {
            ExactAlarmDialog.fromReminderActivity = false;
            switchOn = checkExactAlarmPermission();
        }
        // switchOn is already updated before setChecked, so the listener does not ask for
        // permission again.
        if (reminderSwitch != null) {
            reminderSwitch.setChecked(switchOn);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 彻底解除监听
        if (reminderSwitch != null) {
            reminderSwitch.setOnCheckedChangeListener(null);
        }
        // 关闭对话框
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, int position, Object data) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        if (adapter instanceof DayAdapter) {
            // Toggles the tapped day inside the open day picker. The positive button is disabled
            // while no day is checked.
            DualValue dv = dayItems.get(position);
            dv.primary = !dv.primary;
            adapter.notifyItemChanged(position);
            long selectedMask = collectSelectedDays();
            TextView pb = dialog.getActionButton(DialogAction.POSITIVE);
            if (selectedMask == 0L) {
                pb.setEnabled(false);
            } else {
                pb.setEnabled(true);
            }
        } else if (adapter instanceof WaterTimeAdapter) {
            // Decodes from tempTime rather than selectedTime, so the picker starts from edits not
            // yet confirmed. Row 0 edits the start and any other row the end.
            int[] times = StepUtils.decodeTimeRange(tempTime, tempTimeParts);
            if (position == 0) {
                showTimePicker(times[0], 0);
            } else {
                showTimePicker(times[1], 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The day row opens the interval picker for water and the weekday picker otherwise. The
        // time row likewise opens the water range dialog or a single time picker.
        switch (v.getId()) {
            case R.id.rl_day_list:
                if (reminderType == 1) {
                    showIntervalPicker();
                } else {
                    showDayPicker();
                }
                break;
            case R.id.rl_reminder_time_area:
                if (reminderType == 1) {
                    showTimeDialog();
                } else {
                    showTimePicker(selectedTime, 0);
                }
                break;
            case R.id.tv_save_button:
                saveSettings();
                break;
        }
    }
}
