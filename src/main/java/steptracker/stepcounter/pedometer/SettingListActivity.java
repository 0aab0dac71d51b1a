/*
 * Shows a settings list in one of two modes, chosen by the "key_type" extra: type 3 lists water
 * settings (goal, cup size, reminder, volume unit and tracker switch), and any other type lists
 * basic settings (gender, step length, unit type and first day of week). `loadOptions` builds the
 * label arrays once and fills the shared `items` list, which the adapter shows. The adapter
 * reports clicks to `bind`, which finds the setting from the ordinal kept in each row and opens a
 * dropdown, dialog or screen. Chosen values are saved through `StepUtils`; the row is then updated
 * in place, or a local broadcast makes `ConfigReceiver` rebuild the whole list. Launching with
 * ACTION_SHOW_NOTIFICATION sets the static `pendingAction`, and after layout the list scrolls to
 * that row and shows a ripple on it.
 */
package steptracker.stepcounter.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseLongArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.PrefItemAdapter;

import app.model.ListItem2;
import app.model.SettingType;

import app.util.ErrorLogger;
import app.util.DebugDialogs;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

import app.ui.OptionPickerView;
import app.ui.SeekBarDialog;
import app.ui.WeightPickerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import steptracker.stepcounter.pedometer.view.RippleView;

import logging.Logger;

public class SettingListActivity extends BaseActivity implements AppBinder {
  /**
   * Static, so it is shared by every instance. It holds the row to scroll to when the activity is
   * launched for the notification action. MAX means nothing is pending, and `applyPendingScroll`
   * resets it to MAX after use.
   */
  private static SettingType pendingAction = SettingType.MAX;

  private Toolbar toolbar;
  RecyclerView recyclerView;
  List<ListItem2> items;
  PrefItemAdapter adapter;

  /**
   * Read from the launch intent in `onCreate` before any list is built; 3 selects the water mode
   * and any other value the basic mode.
   */
  int settingType = 0;

  /**
   * Keyed by SettingType ordinal and holding the `elapsedRealtime` of the last accepted click, so
   * `bind` can drop repeated taps on the same setting.
   */
  private final SparseLongArray lastClickTimes = new SparseLongArray(14);
  /**
   * Stops `scheduleRefresh` from posting a second runnable while one is still queued.
   */
  private boolean refreshPending = false;
  /**
   * One receiver object is registered with both the local and the system broadcast bus in
   * `onCreate`; `onDestroy` unregisters it from both.
   */
  private ConfigReceiver configReceiver = null;

  String[] genderOptions;
  String[] unitOptions;
  String[] goalValues;
  String[] weekNamesFull;
  String[] weekNames;
  String[] logOutLabels;

  String[] waterGoalMlOptions;
  String[] cupSizeMlOptions;
  String[] volumeUnits;
  String[] waterGoalOzOptions;
  String[] cupSizeOzOptions;
  /**
   * Two-element scratch buffer passed to `decodeTimeRange` each time the water list is rebuilt.
   */
  int[] timeParts;

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    recyclerView = findViewById(R.id.rv_list);
  }

  /**
   * Must run after `settingType` is set and before `setupToolbarAndList`, because it creates the
   * `items` list that the adapter is built on.
   */
  private void loadOptions() {
    genderOptions = new String[]{getString(R.string.male), getString(R.string.female)};
    // Test mode replaces the two-entry gender list with one that has a third choice.
    if (StepUtils.isTestMode(this)) {
      genderOptions = new String[]{getString(R.string.male), getString(R.string.female), getString(R.string.other)};
    }
    String kmLabel = getString(R.string.unit_km).toLowerCase();
    String milesLabel = getString(R.string.unit_miles).toLowerCase();
    String languageCode = LanguageUtils.getLanguageCode(this);
    // These languages show the unit type without the distance unit
    if (languageCode.equals("iw") || languageCode.equals("fr") || languageCode.equals("sr") || languageCode.equals("ja") || languageCode.equals("ko") || languageCode.startsWith("zh")) {
      kmLabel = "";
      milesLabel = "";
    } else {
      kmLabel = " / " + kmLabel;
      milesLabel = " / " + milesLabel;
    }
    // Index 0 is metric and index 1 is imperial, matching the stored unit type used as the
    // selected index. In a language not listed above, the labels come out as "kg / cm / km"-style
    // strings.
    unitOptions = new String[]{
        getString(R.string.unit_kg) + " / " + getString(R.string.unit_cm) + kmLabel,
        getString(R.string.unit_lbs) + " / " + getString(R.string.unit_feet) + milesLabel};
    volumeUnits = new String[]{getString(R.string.unit_ml), getString(R.string.unit_floz)};
    logOutLabels = new String[]{getString(R.string.drive_log_out)};
    weekNamesFull = getResources().getStringArray(R.array.week_name_full);
    weekNames = getResources().getStringArray(R.array.week_name);

    // 80 step goals from 500 to 40000 in steps of 500; index i stands for (i + 1) * 500, which the
    // GOAL click handler inverts.
    goalValues = new String[80];
    for (int i = 0; i < goalValues.length; i++) {
      goalValues[i] = String.valueOf((i + 1) * 500);
    }

    // 20 metric water goals from 250 to 5000 in steps of 250 (index 19 gives 250 + 19 * 250 =
    // 5000).
    waterGoalMlOptions = new String[20];
    for (int i = 0; i < waterGoalMlOptions.length; i++) {
      waterGoalMlOptions[i] = String.valueOf(250 + i * 250) + " " + volumeUnits[0];
    }
    // 19 imperial water goals from 16 to 160 in steps of 8 (index 18 gives 16 + 18 * 8 = 160).
    waterGoalOzOptions = new String[19];
    for (int i = 0; i < waterGoalOzOptions.length; i++) {
      waterGoalOzOptions[i] = String.valueOf(16 + i * 8) + " " + volumeUnits[1];
    }
    // One label per metric cup volume, truncated to a whole number; the imperial labels below keep
    // one decimal place.
    cupSizeMlOptions = new String[StepUtils.METRIC_CUP_VOLUMES.length];
    for (int i = 0; i < cupSizeMlOptions.length; i++) {
      cupSizeMlOptions[i] = String.valueOf((int) StepUtils.METRIC_CUP_VOLUMES[i]) + " " + volumeUnits[0];
    }
    cupSizeOzOptions = new String[StepUtils.IMPERIAL_CUP_VOLUMES.length];
    for (int i = 0; i < cupSizeOzOptions.length; i++) {
      cupSizeOzOptions[i] = StepUtils.formatOneDecimal(StepUtils.IMPERIAL_CUP_VOLUMES[i]) + " " + volumeUnits[1];
    }
    timeParts = new int[2];
    // Created here and then only cleared and refilled, so the adapter built later keeps pointing
    // at the same list object.
    items = new ArrayList<>();
    refreshItems();
  }

  /**
   * A type of 3 selects the water list, as the title and page name do; every other type shows the
   * basic list.
   */
  private void refreshItems() {
    // Both fill methods clear and refill the same list, so a later `notifyDataSetChanged` is
    // enough to show new data.
    if (settingType == 3) {
      fillWaterItems(this.items);
    } else {
      fillBasicItems(this.items);
    }
  }

  /**
   * Each row stores its SettingType ordinal through `setMaxWidth`; `findItemPosition` and `bind`
   * read that value back to know which setting a row is.
   */
  private void fillBasicItems(List<ListItem2> outItems) {
    outItems.clear();
    int gender = StepUtils.getGender(this);
    ListItem2 genderItem = new ListItem2();
    genderItem.setState(10);
    genderItem.setDescription(getString(R.string.gender));
    genderItem.setChoices(genderOptions);
    genderItem.setSelectedIndex(gender);
    genderItem.setMaxWidth(SettingType.GENDER.ordinal());
    genderItem.setHint(getString(R.string.gender_desc));
    outItems.add(genderItem);
    ListItem2 stepItem = new ListItem2();
    stepItem.setState(6);
    stepItem.setDescription(getString(R.string.step_length_ins_title));
    stepItem.setSummary(StepUtils.formatWeightSpanned(this));
    stepItem.setMaxWidth(SettingType.STEP_LENGTH.ordinal());
    stepItem.setHint(getString(R.string.height_desc));
    outItems.add(stepItem);

    int unitIndex = StepUtils.getUnitType(this);

    ListItem2 unitItem = new ListItem2();
    unitItem.setState(10);
    unitItem.setDescription(getString(R.string.unit_type));
    unitItem.setChoices(unitOptions);
    unitItem.setSelectedIndex(unitIndex);
    unitItem.setMaxWidth(SettingType.UNIT_TYPE.ordinal());
    outItems.add(unitItem);

    ListItem2 weekItem = new ListItem2();
    weekItem.setState(6);
    weekItem.setDescription(getString(R.string.first_day_of_week));
    weekItem.setMaxWidth(SettingType.WEEK_FIRST_DAY.ordinal());
    int week = StepUtils.getFirstOfWeek(this);
    // The stored first day of week is used directly as an index into the full week names, so it
    // has to be within that array.
    weekItem.setSummary(weekNamesFull[week]);
    outItems.add(weekItem);
  }

  private void setupToolbarAndList() {
    setSupportActionBar(toolbar);
    androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setTitle(StepUtils.applyTypefaceSpan(
          getString(settingType == 3 ? R.string.setting : R.string.more_settings),
          getString(R.string.roboto_regular)));
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      supportActionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
    }
    // The activity is the adapter's listener, so row clicks arrive in `bind` with the row position
    // and a payload.
    adapter = new PrefItemAdapter(this, items);
    adapter.setListener(this);
    this.recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  /**
   * The stored cup unit picks all three label sets together: 0 takes the metric volumes and
   * labels, and any other value takes the imperial ones. The same unit value is shown as the
   * selected entry of the unit row.
   */
  private void fillWaterItems(List<ListItem2> outItems) {
    outItems.clear();
    int waterCupUnit = (int) StepUtils.getWaterCupUnit(this, null);

    float [] sizes;
    String [] cupSizeLabels;
    String[] waterGoalLabels;

    if (waterCupUnit == 0) {
      sizes = StepUtils.METRIC_CUP_VOLUMES;
      waterGoalLabels = waterGoalMlOptions;
      cupSizeLabels = cupSizeMlOptions;
    } else {
      sizes = StepUtils.IMPERIAL_CUP_VOLUMES;
      waterGoalLabels = waterGoalOzOptions;
      cupSizeLabels = cupSizeOzOptions;
    }

    int waterGoalIdx = StepUtils.getWaterGoalIdx(this, null);
    // A stored index past the end of the current label set is clamped to the last entry. For
    // example, index 25 with the 20 metric goals shows entry 19 (5000).
    if (waterGoalIdx >= waterGoalLabels.length) {
      waterGoalIdx = waterGoalLabels.length - 1;
    }
    ListItem2 goalItem = new ListItem2();
    goalItem.setState(10);
    goalItem.setDescription(getString(R.string.goal));
    goalItem.setChoices(waterGoalLabels);
    goalItem.setSelectedIndex(waterGoalIdx);
    goalItem.setMaxWidth(SettingType.WATER_GOAL.ordinal());
    outItems.add(goalItem);

    int waterCupIdx = StepUtils.getWaterCupIdx(this, null);
    if (waterCupIdx >= sizes.length) {
      waterCupIdx = sizes.length - 1;
    }
    ListItem2 cupItem = new ListItem2();
    cupItem.setState(10);
    cupItem.setDescription(getString(R.string.cup_size));
    cupItem.setChoices(cupSizeLabels);
    cupItem.setSelectedIndex(waterCupIdx);
    cupItem.setMaxWidth(SettingType.WATER_CUP.ordinal());
    outItems.add(cupItem);
    ListItem2 reminderItem = new ListItem2();
    reminderItem.setState(6);
    reminderItem.setDescription(getString(R.string.reminder));
    reminderItem.setMaxWidth(SettingType.WATER_REMINDER.ordinal());
    // Divides the stored interval by 60 to show hours. The default of 60 gives 1.0, which takes
    // the singular string; a stored 90 would show "1.5" through the plural string.
    float hours = StepUtils.getLongPrefSafe(this, "key_reminder_water_interval", 60L) / 60.0F;
    reminderItem.setHint(hours != 1.0F ? (getString(R.string.every_x_hours, new Object[]{StepUtils.formatOneDecimal(hours)})) : getString(R.string.every_x_hour));
    // The reminder counts as on only when both the stored switch and `Logger.isEnabled` are true;
    // otherwise the summary reads "off".
    boolean reminderOn =  StepUtils.getBooleanSafe(this, "key_reminder_water_switch", false) && Logger.isEnabled(this);
    if (reminderOn) {
      long packedTime = StepUtils.getLongPrefSafe(this, "key_reminder_water_time", 58984500L);
      // The packed start and end of the reminder window are decoded into `timeParts`, and the
      // returned pair is formatted as the summary.
      int [] range = StepUtils.decodeTimeRange(packedTime, this.timeParts);
      reminderItem.setSummary(StepUtils.formatTimeRange(this, range[0], range[1]));
      reminderItem.setVisible(true);
    } else {
      reminderItem.setSummary(getString(R.string.off));
    }
    outItems.add(reminderItem);
    ListItem2 unitItem = new ListItem2();
    unitItem.setState(10);
    unitItem.setDescription(getString(R.string.water_unit));
    unitItem.setChoices(volumeUnits);
    unitItem.setSelectedIndex(waterCupUnit);
    unitItem.setMaxWidth(SettingType.WATER_CUP_UNIT.ordinal());
    outItems.add(unitItem);
    ListItem2 trackerItem = new ListItem2();
    trackerItem.setState(2);
    trackerItem.setDescription(getString(R.string.water));
    boolean trackerOn = StepUtils.isWaterTracker(this, null);
    trackerItem.setChecked(trackerOn);
    trackerItem.setMaxWidth(SettingType.WATER_TRACKER.ordinal());
    outItems.add(trackerItem);
  }

  /**
   * Puts the list type in "key_type", where `onCreate` reads it.
   */
  public static void launch(Context context, int type) {
    Intent launchIntent = new Intent(context, SettingListActivity.class);
    launchIntent.putExtra("key_type", type);
    StepUtils.startActivitySafe(context, launchIntent);
  }

  @Override
  public String getPageName() {
    // Returns a different analytics page name for the water mode.
    return settingType == 3 ? "喝水设置页" : "更多设置页";
  }

  /**
   * Posting to the RecyclerView runs the scroll after the queued layout pass. If the view is still
   * null, nothing is posted and `pendingAction` stays set.
   */
  void scheduleRefresh() {
    if (!this.refreshPending) {
      ViewGroup viewGroup = this.recyclerView;
      if (viewGroup != null) {
        this.refreshPending = true;
        viewGroup.post(new Runnable() {
          @Override
          public void run() {
            applyPendingScroll();
            SettingListActivity.this.refreshPending = false;
          }
        });
      }
    }
  }

  /**
   * Linear search by stored ordinal. Returns -1 when the list is null or no row holds the ordinal,
   * for example a setting that belongs to the other mode.
   */
  int findItemPosition(int targetIndex) {
    if (this.items == null) {
      return -1;
    }
    for (int i = 0; i < this.items.size(); i++) {
      if (this.items.get(i).getMaxWidth() == targetIndex) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void bind(RecyclerView.Adapter adapter, int position, Object payload) {
    if (position < 0) {
      return;
    }
    ListItem2 item = this.items.get(position);
    SettingType settingType = SettingType.fromOrdinal(item.getMaxWidth());
    if (settingType != SettingType.VERSION) {
      ErrorLogger.trackEventSample1(this, "点击", "设置列表", settingType.name(), null);
      if (this.settingType == 3) {
        ErrorLogger.trackEventSample10(this, "健康统计", "More 页面设置", settingType.name(), null);
      }
    }
    int key = settingType.ordinal();
    // Ignore repeated clicks on the same setting within 900 ms
    boolean hasKey = lastClickTimes.indexOfKey(key) >= 0;
    // The stamp is updated only when a click is accepted. Taps at 1000, 1500 and 2000 ms run the
    // first, drop the second (500 ms apart) and run the third (1000 ms after the first).
    if (hasKey) {
      long lastClickTime = lastClickTimes.get(key);
      long diff = SystemClock.elapsedRealtime() - lastClickTime;
      if (diff < 900) {
        return;
      }
    }
    lastClickTimes.put(key, SystemClock.elapsedRealtime());
    switch (settingType) {
      default:
        return;
      case GENDER:
        final SettingListActivity activity = this;
        // Opens a dropdown anchored to the clicked view. Nothing happens unless a different choice
        // is picked; then the gender is saved, the row changes in place and a local broadcast asks
        // plan lists to update.
        DebugDialogs.showDropDown(this, (View) payload, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
          @Override
          public void onItemSelected(int index) {
            if (index != item.getSelectedIndex()) {
              StepUtils.setGender(activity, index, true);
              String summary = index == 0 ? "男" : "女";
              ErrorLogger.trackEventSample1(activity, "用户统计", "设置性别", summary, null);
              item.setSelectedIndex(index);
              adapter.notifyItemChanged(position);
              LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
            }
          }
        });
        return;
      case STEP_LENGTH:
        StepUtils.startActivitySafe(this, new Intent(this, StepLengthActivity.class));
        return;
      case WEIGHT:
        MaterialDialog.Builder weightBuilder = DebugDialogs.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
        final SettingListActivity activity5 = this;
        weightBuilder.title(R.string.weight).onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            // The dialog in this callback is cast to the picker built below from this same
            // builder.
            WeightPickerView pickerView = (WeightPickerView) dialog;
            float value = pickerView.getWeightValue();
            int unitIndex = pickerView.getUnitSelection();
            // A non-zero unit index means the picked value is not in kilograms, so it is
            // converted; the rounded kilogram figure is only used for the analytics event, while
            // `saveWeight` receives the raw value with its unit.
            float weightKg = unitIndex != 0 ? UnitConverter.toKilograms(value) : value;
            float roundedKg = UnitConverter.roundToOneDecimal(weightKg);
            StepUtils.saveWeight(activity5, value, unitIndex, true);
            activity5.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REFRESH_LIST").setPackage("com.kaixin.zouzou"));
            ErrorLogger.trackEventSample1(activity5, "用户统计", "设置体重", String.valueOf(roundedKg), null);
            item.setSummary(StepUtils.formatWeightLabel(activity5));
            adapter.notifyItemChanged(position);
          }
        });
        WeightPickerView pickerView = new WeightPickerView(this, weightBuilder, true);
        pickerView.show();
        break;
      case UNIT_TYPE:
        final SettingListActivity activity7 = this;
        DebugDialogs.showDropDown(this, (View) payload, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
          @Override
          public void onItemSelected(int index) {
            if (index != item.getSelectedIndex()) {
              StepUtils.setUnitTypeIfChanged(activity7, index, true);
              String summary = index == 0 ? "公制" : "英制";
              ErrorLogger.trackEventSample1(activity7, "用户统计", "设置单位", summary, null);
              // Rebuilds every row from stored values after the unit is saved, so the whole data
              // set is notified instead of one row.
              refreshItems();
              item.setSelectedIndex(index);
              adapter.notifyDataSetChanged();
            }
          }
        });
        return;
      case WEEK_FIRST_DAY:
        MaterialDialog.Builder optionBuilder = DebugDialogs.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
        final SettingListActivity activity4 = this;
        optionBuilder.title(R.string.first_day_of_week).onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            OptionPickerView optionPickerView = (OptionPickerView) dialog;
            int firstDay = optionPickerView.getSelectedOption();
            // Saves the new first day, resets the week record date, raises the static
            // `firstOfWeekChanged` flag and sends both in-package broadcasts before updating the
            // summary from the picked index.
            StepUtils.setFirstOfWeek(activity4, firstDay);
            StepUtils.resetWeekRecordDate(activity4);
            StepUtils.firstOfWeekChanged = true;
            activity4.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA").setPackage("com.kaixin.zouzou"));
            activity4.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REFRESH_LIST").setPackage("com.kaixin.zouzou"));
            ErrorLogger.trackEventSample1(activity4, "用户统计", "设置周第一天", String.valueOf(firstDay), null);
            item.setSummary(weekNamesFull[firstDay]);
            adapter.notifyItemChanged(position);
          }
        });
        OptionPickerView optionPickerView = new OptionPickerView(this, weekNamesFull, optionBuilder);
        optionPickerView.show();
        break;
      case WATER_CUP_UNIT:
        final SettingListActivity activity15 = this;
        DebugDialogs.showDropDown(this, (View) payload, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
          @Override
          public void onItemSelected(int index) {
            if (index != item.getSelectedIndex()) {
              long unit = index;
              // Called with a value to store the new unit. The row is not edited here: the local
              // broadcast makes `ConfigReceiver` rebuild the list, so the goal and cup rows switch
              // to the labels of the new unit.
              StepUtils.getWaterCupUnit(activity15, unit);
              ErrorLogger.trackEventSample1(activity15, "用户统计", "设置容量单位", String.valueOf(unit), null);
              LocalBroadcastManager.getInstance(activity15).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
            }
          }
        });
        return;
      case WATER_TRACKER:
        if (payload instanceof Boolean) {
          // The stored value is the inverse of the Boolean payload: a payload of true stores
          // false. The list is then rebuilt through the local broadcast.
          boolean wasChecked = !((Boolean) payload).booleanValue();
          StepUtils.isWaterTracker(this, wasChecked);
          String state = wasChecked ? "开" : "关";
          ErrorLogger.trackEventSample1(this, "用户统计", "设置喝水提醒", state, null);
          LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));

        }
        return;
      case WATER_REMINDER:
        ReminderActivity.launch(this, 1);
        return;
      case WATER_GOAL:
        final SettingListActivity activity13 = this;
        DebugDialogs.showDropDown(this, (View) payload, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
          @Override
          public void onItemSelected(int index) {
            if (index != item.getSelectedIndex()) {
              // The unit is read only to label the analytics event, which is the unit name
              // followed by the picked index. The goal index is stored as a long, and the rebuild
              // after the broadcast shows it.
              long cupUnit = StepUtils.getWaterCupUnit(activity13, null);
              StepUtils.getWaterGoalIdx(activity13, (long) index);
              String summary = cupUnit == 0 ? "公制" : "英制";
              summary = summary + index;
              ErrorLogger.trackEventSample1(activity13, "用户统计", "选择喝水目标", summary, null);
              LocalBroadcastManager.getInstance(activity13).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
            }
          }
        });
        return;
      case WATER_CUP:
        final SettingListActivity activity12 = this;
        DebugDialogs.showDropDown(this, (View) payload, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
          @Override
          public void onItemSelected(int index) {
            if (index != item.getSelectedIndex()) {
              long cupUnit = StepUtils.getWaterCupUnit(activity12, null);
              // Same flow as the goal: the cup index is stored and the broadcast rebuild shows the
              // new selection.
              StepUtils.getWaterCupIdx(activity12, (long) index);
              String summary = cupUnit == 0 ? "公制" : "英制";
              summary = summary + index;
              ErrorLogger.trackEventSample1(activity12, "用户统计", "选择水杯", summary, null);
              LocalBroadcastManager.getInstance(activity12).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
            }
          }
        });
        return;
      case SENSITIVITY:
        MaterialDialog.Builder sensitivityBuilder = DebugDialogs.createBaseDialog(this).positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel);
        final SettingListActivity activity2 = this;
        sensitivityBuilder.title(R.string.sensitivity).onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            SeekBarDialog seekBarDialog = (SeekBarDialog) dialog;
            // Saves the slider value and shows the dialog's display text as the row summary.
            int sensitivity = seekBarDialog.getValue();
            String label = seekBarDialog.getDisplayText();
            StepUtils.setSensitivity(activity2, sensitivity);
            ErrorLogger.trackEventSample1(activity2, "用户统计", "设置敏感度", String.valueOf(sensitivity), null);
            item.setSummary(label);
            adapter.notifyItemChanged(position);
          }
        });
        SeekBarDialog seekBarDialog = SeekBarDialog.create(sensitivityBuilder);
        seekBarDialog.setUnitLabel(getString(R.string.sensitivity));
        String[] labels = {getString(R.string.low), getString(R.string.medium), getString(R.string.high)};
        seekBarDialog.setRange(labels, new int[]{2, 4}, StepUtils.getSensitivity(this), 5, 1);
        seekBarDialog.show();
        break;
      case SPEED:
        final SettingListActivity activity3 = this;
        DebugDialogs.showDropDown(this, (View) payload, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
          @Override
          public void onItemSelected(int index) {
            if (index != item.getSelectedIndex()) {
              // Stores the picked index and updates the row in place. Unlike the other choices, no
              // analytics event is sent.
              StepUtils.setDurationFromIndex(activity3, index);
              item.setSelectedIndex(index);
              adapter.notifyItemChanged(position);
            }
          }
        });
        return;
      case GOAL:
        final SettingListActivity activity1 = this;
        DebugDialogs.showDropDown(this, (View) payload, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
          @Override
          public void onItemSelected(int index) {
            if (index != item.getSelectedIndex()) {
              // Reverses the index mapping of `goalValues`; for example, index 19 saves a goal of
              // 10000.
              int goal = (index + 1) * 500;
              StepUtils.setGoal(activity1, goal);
              ErrorLogger.trackEventSample1(activity1, "用户统计", "设置目标", String.valueOf(goal), null);
              item.setSelectedIndex(index);
              adapter.notifyItemChanged(position);
            }
          }
        });
        return;
      case NOTIFICATION:
        if (payload instanceof Boolean) {
          // Stores and shows the inverse of the payload, so a payload of true turns the setting
          // off and logs the off label.
          boolean checked = ((Boolean) payload).booleanValue();
          StepUtils.setNotification(this, !checked);
          item.setChecked(!checked);
          String state = checked ? "关" : "开";
          ErrorLogger.trackEventSample1(this, "用户统计", "设置通知栏", state, null);
          adapter.notifyItemChanged(position);
        }
    }
  }

  /**
   * Acts only when `pendingAction` lies strictly between DEFAULT and MAX. It scrolls first and
   * posts the ripple, so the row's view holder has been laid out before it is looked up. Resetting
   * to MAX keeps later calls from scrolling again. A null RecyclerView returns early and leaves
   * the action pending.
   */
  void applyPendingScroll() {
    this.refreshPending = false;
    if (pendingAction.ordinal() > SettingType.DEFAULT.ordinal() && pendingAction.ordinal() < SettingType.MAX.ordinal()) {
      ViewGroup viewGroup = this.recyclerView;
      if (viewGroup == null) {
        return;
      }
      final int position = findItemPosition(pendingAction.ordinal());
      this.recyclerView.scrollToPosition(position);
      this.recyclerView.post(new Runnable() {
        @Override
        public void run() {
          highlightPosition(position);
        }
      });
      pendingAction = SettingType.MAX;
    }
  }

  void highlightPosition(int position) {
    ViewGroup viewGroup = this.recyclerView;
    if (viewGroup == null) {
      return;
    }
    // The holder is null when the row is not laid out, and then no ripple is shown.
    RecyclerView.ViewHolder viewHolder = ((RecyclerView) viewGroup).findViewHolderForAdapterPosition(position);
    if (viewHolder != null) {
      RippleView.addRipple(viewHolder.itemView);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      this.settingType = intent.getIntExtra("key_type", 0);
    }
    setContentView(R.layout.activity_setting_list);
    initViews();
    loadOptions();
    setupToolbarAndList();
    if (intent != null) {
      // Only an intent whose action is ACTION_SHOW_NOTIFICATION queues the NOTIFICATION row; any
      // other action does nothing.
      handleAction(SettingType.NOTIFICATION, intent.getAction());
    }
    this.configReceiver = new ConfigReceiver();
    IntentFilter localFilter = new IntentFilter("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
    LocalBroadcastManager.getInstance(this).registerReceiver(this.configReceiver, localFilter);
    IntentFilter filter = new IntentFilter("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG");
    filter.addAction("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
    filter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
    // The same receiver also listens for three system broadcast actions, so config changes sent
    // from elsewhere refresh this list.
    registerReceiver(this.configReceiver, filter);
    ErrorLogger.trackEventSample10(this, "健康统计", "More 页面展示", null, null);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters from both buses and clears the field, so a repeated call does nothing.
    if (this.configReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.configReceiver);
      unregisterReceiver(this.configReceiver);
      this.configReceiver = null;
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // An intent delivered to a running instance is checked the same way as the launch intent in
    // `onCreate`.
    handleAction(SettingType.NOTIFICATION, intent.getAction());
  }

  private void handleAction(SettingType settingType, String action) {
    if ("ACTION_SHOW_NOTIFICATION".equals(action)) {
      pendingAction = settingType;
      scheduleRefresh();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar up arrow closes the screen.
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Inner class, so it reaches the activity's list and adapter directly. Each of the four handled
   * actions rebuilds every row and notifies the whole data set.
   */
  class ConfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) {
        return;
      }
      switch (action) {
        case "com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG":
        case "com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE":
        case "com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE":
        case "ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST":
          // Guards against broadcasts that arrive before the list or adapter exist.
          if (SettingListActivity.this.items == null || SettingListActivity.this.adapter == null) {
            return;
          }
          SettingListActivity.this.refreshItems();
          SettingListActivity.this.adapter.notifyDataSetChanged();
          return;
        default:
      }
    }
  }
}
