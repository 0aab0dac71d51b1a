/*
 * Workout settings screen that lists reminder, sound, tracking, music, plan, reset and unit rows
 * in a RecyclerView and reacts to taps and local broadcasts. buildItems rebuilds the shared items
 * list from stored preferences. Each row's maxWidth field carries a SettingType ordinal, which
 * bind turns back into the action to run. Taps open other screens or dialogs, toggle the tracking
 * switch in place, or change the unit and rebuild the list. Music and list-update broadcasts
 * rebuild the rows, while a plan-set broadcast or a successful plan change sends the host a
 * refresh, result code 5.
 */
package app.today;

import android.graphics.drawable.Drawable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adapters.AppBinder;
import adapters.PrefItemAdapter;

import app.model.ListItem2;
import app.model.SettingType;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.ui2.SeparatorDecoration;
import app.util.ErrorLogger;
import app.util.DebugDialogs;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util2.Logger;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.PlanPrepareActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;

public class SettingsFragment extends BaseTitleFragment implements AppBinder,
        SafeHandler.MessageListener, ActionReceiver.ActionListener {
    /**
     * Request code for the change-plan screen, matched again in onActivityResult.
     */
    private static final int REQUEST_PLAN = 100;
    SafeHandler<SettingsFragment> handler;
    List<ListItem2> items = new ArrayList<ListItem2>();
    PrefItemAdapter adapter;
    RecyclerView settingsList;
    ActionReceiver<SettingsFragment> receiver;
    /**
     * Filled by loadStringArrays, which must run before setupList because buildItems reads both
     * arrays.
     */
    String[] weekNames;
    String[] planTitles;
    private String[] unitNames;
    /**
     * Set in onDestroy so that any message handled afterwards is ignored.
     */
    private boolean paused = false;

    private void bindList(View v) {
        settingsList = (RecyclerView) v.findViewById(R.id.rv_list);
    }

    private void loadStringArrays(Context v) {
        this.weekNames = v.getResources().getStringArray(R.array.week_name);
        this.planTitles = new String[4];
        this.planTitles[0] = v.getString(R.string.lose_weight_1);
        this.planTitles[1] = v.getString(R.string.plan_title_2);
        this.planTitles[2] = v.getString(R.string.plan_title_3);
        this.planTitles[3] = v.getString(R.string.plan_title_4);
    }

    /**
     * Clears and refills the given list, creating new row objects on each call. It returns without
     * touching the list when no context is attached.
     */
    private void buildItems(List<ListItem2> items1) {
        Context context = this.getContext();
        if (context == null) {
            return;
        }

        boolean reminderOn = false;
        items1.clear();
        int priority = ContextCompat.getColor(context, R.color.black_10);
        ListItem2 reminder = new ListItem2();
        reminder.setState(6);
        reminder.setDescription(this.getString(R.string.reminder));
        // The SettingType ordinal is stored in maxWidth. bind reads it back with
        // SettingType.fromOrdinal, so each tappable row must set it.
        reminder.setMaxWidth(SettingType.WORKOUT_REMINDER.ordinal());
        String repeatText = StepUtils.getRepeatDaysText(context, "key_reminder_workout_day", this.weekNames);
        reminder.setHint(repeatText);
        String summary;
        // The reminder counts as on only when its preference switch is set and Logger.isNotificationAndAlarmReady
        // also passes.
        if (StepUtils.getBooleanSafe(context, "key_reminder_workout_switch", false) && Logger.isNotificationAndAlarmReady(context)) {
            reminderOn = true;
        }

        if (reminderOn) {
            // When the reminder is on, the summary is the stored reminder time, defaulting to 30 *
            // 61 = 1830 if unset. Otherwise the summary is the off text.
            String time = StepUtils.formatTime(context, (int) StepUtils.getLongPrefSafe(context, "key_reminder_workout_time", 30 * 61L));
            summary = time;
        } else {
            summary = this.getString(R.string.off);
        }

        reminder.setSummary(summary);
        reminder.setPriority(priority);
        reminder.setOrder(0);
        items1.add(reminder);
        ListItem2 audio = new ListItem2();
        audio.setState(0);
        audio.setMaxWidth(SettingType.AUDIO_SETTINGS.ordinal());
        audio.setDescription(this.getString(R.string.td_sound_option));
        audio.setPriority(priority);
        audio.setOrder(1);
        items1.add(audio);
        ListItem2 track = new ListItem2();
        track.setState(2);
        track.setDescription(this.getString(R.string.keep_track_done));
        track.setChecked(WorkoutUtils.keepTrackDone(context, null));
        track.setMaxWidth(SettingType.KEEP_TRACK_DONE.ordinal());
        track.setPriority(priority);
        track.setOrder(2);
        items1.add(track);
        // State 19 rows carry no setting type, only an order value matching the group around them.
        ListItem2 empty1 = new ListItem2();
        empty1.setState(19);
        empty1.setOrder(2);
        items1.add(empty1);
        ListItem2 music = new ListItem2();
        music.setState(22);
        Drawable res = WorkoutUtils.getMusicPlayerIcon(context);
        music.setIcon(res);
        music.setMaxWidth(SettingType.MUSIC.ordinal());
        music.setPriority(priority);
        music.setOrder(2);
        items1.add(music);
        ListItem2 change = new ListItem2();
        change.setState(6);
        change.setDescription(this.getString(R.string.change_training_plan));
        change.setMaxWidth(SettingType.CHANGE_PLAN.ordinal());
        // The plan level is 1-based, and any result outside 1..4 falls back to the first title.
        // For example, 0 gives -1 and 5 gives 4, and both map to index 0.
        int level = WorkoutUtils.getLowLevel(context, false) - 1;
        if (level < 0 || level >= this.planTitles.length) {
            level = 0;
        }

        String title = this.planTitles[level];
        change.setSummary(title);
        change.setPriority(priority);
        change.setOrder(3);
        items1.add(change);
        ListItem2 empty2 = new ListItem2();
        empty2.setState(19);
        empty2.setOrder(3);
        items1.add(empty2);
        ListItem2 reset = new ListItem2();
        reset.setState(0);
        reset.setDescription(context.getString(R.string.reset_progress));
        reset.setMaxWidth(SettingType.RESTART_PROGRESS.ordinal());
        reset.setPriority(priority);
        reset.setOrder(3);
        items1.add(reset);
        int unitType = StepUtils.getUnitType(context);
        ListItem2 units = new ListItem2();
        units.setState(10);
        units.setDescription(this.getString(R.string.unit_type));
        units.setChoices(this.unitNames);
        units.setSelectedIndex(unitType);
        units.setMaxWidth(SettingType.UNIT_TYPE.ordinal());
        units.setPriority(priority);
        units.setOrder(4);
        items1.add(units);
    }

    private void setupList() {
        Context context = this.getContext();
        if (context != null) {
            // Uses fixed English labels when no context is attached.
            this.unitNames = new String[]{context.getString(R.string.unit_km), context.getString(R.string.unit_miles)};
        } else {
            this.unitNames = new String[]{"Km", "Miles"};
        }

        this.buildItems(this.items);
        this.adapter = new PrefItemAdapter(context, this.items);
        this.adapter.setListener(this);
        this.settingsList.setAdapter(this.adapter);
        this.settingsList.setLayoutManager(new LinearLayoutManager(context));
        // The decoration receives the same items list, so rebuilding that list in place keeps it
        // in step with the rows.
        this.settingsList.addItemDecoration(new SeparatorDecoration(context, this.items, 0.0F, 10.0F, 16.0F));
    }

    private void refreshItems() {
        this.buildItems(this.items);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new SafeHandler<SettingsFragment>(this);
        this.paused = false;
        Context context = this.getContext();
        this.receiver = new ActionReceiver<SettingsFragment>(this);
        // One receiver covers three actions, and onLocalBroadcast tells them apart.
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        filter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        filter.addAction("ACTION_LOCAL_BROADCAST_PLAN_SET");
        // The receiver is registered when the fragment is created and unregistered in onDestroy. After a
        // pause, broadcasts are no longer received even though the fragment lives on.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, filter);
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // Music and setting-list updates rebuild the rows here, while a plan change is forwarded
        // to the host as a refresh.
        if (!"com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action)
                && !"ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)) {
            if ("ACTION_LOCAL_BROADCAST_PLAN_SET".equals(action)) {
                this.sendRefresh();
            }
        } else {
            this.refreshItems();
        }

    }

    @Override
    public String getPageName() {
        return "锻炼设置界面";
    }

    @Override
    public CharSequence getTitleText(Context c) {
        return c.getString(R.string.setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_plan_list, container, false);
        Context context = inflater.getContext();
        this.bindList(root);
        this.loadStringArrays(context);
        this.setupList();
        return root;
    }

    @Override
    public void onDestroy() {
        this.paused = true;
        super.onDestroy();
        Context context = this.getContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.receiver);
    }

    @Override
    public void bind(RecyclerView.Adapter holder, int item, Object payload) {
        // Negative positions are ignored.
        if (item < 0) {
            return;
        }

        ListItem2 listItem = this.items.get(item);
        SettingType settingType = SettingType.fromOrdinal(listItem.getMaxWidth());
        ShadowActivity activity = (ShadowActivity) this.getActivity();

        //活动记录
        if (settingType != SettingType.VERSION) {
            // Every tap except on the VERSION row is logged with the page name and the setting
            // type's name.
            ErrorLogger.trackEventSample1(getActivity(), "点击", this.getPageName(), settingType.name(), null);
        }

        switch (settingType) {
            case AUDIO_SETTINGS:
                ContainerActivity.start(activity, 14, null);
                break;
            case CHANGE_PLAN:
                // Started for a result with REQUEST_PLAN, so that onActivityResult can request a
                // refresh once a plan is chosen. The current key_plan_goal preference, default 0,
                // is passed along.
                PlanPrepareActivity.startForResult(activity, this, 0, StepUtils.intPref(activity, "key_plan_goal", null, 0), REQUEST_PLAN);
                break;
            case KEEP_TRACK_DONE:
                // The payload is the switch's previous checked state. The stored setting and the
                // row are both set to its inverse, and only that row is redrawn; for example,
                // payload true stores false.
                if (payload instanceof Boolean) {
                    boolean checked = (Boolean) payload;
                    WorkoutUtils.keepTrackDone(activity, !checked);
                    listItem.setChecked(!checked);

                    //活动记录
                    String checked2=checked?"关":"开";
                    ErrorLogger.trackEventSample1(activity, "用户统计", "设置轨迹继续", checked2, null);

                    this.adapter.notifyItemChanged(item);
                }
                break;
            case MUSIC:
                WorkoutUtils.showMusicPlayerDialog(activity);
                break;
            case RESTART_PROGRESS:
                WorkoutUtils.showResetDialog(activity);
                break;
            case UNIT_TYPE:
                // The payload is the anchor view for the drop-down. Picking the index that is
                // already selected does nothing.
                DebugDialogs.showDropDown(activity, (View) payload, listItem.getChoices(), listItem.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index != listItem.getSelectedIndex()) {
                            //活动记录
                            StepUtils.setUnitTypeIfChanged(activity, index, true);
                            String unit = index == 0 ? "公制" : "英制";
                            ErrorLogger.trackEventSample1(activity, "用户统计", "设置单位", unit, null);

                            // After the new unit is stored, the whole list is rebuilt and redrawn
                            // rather than just this row.
                            SettingsFragment.this.buildItems(SettingsFragment.this.items);
                            listItem.setSelectedIndex(index);
                            SettingsFragment.this.adapter.notifyDataSetChanged();
                        }

                    }
                });
                break;
            case WORKOUT_REMINDER:
                ReminderActivity.launch(activity, 2);
                break;
        }

    }

    @Override
    public void onMessage(Message message) {
        if (this.getActivity() == null) {
            return;
        }

        if (this.paused) {
            return;
        }

        int what = message.what;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PLAN:
                // Only a RESULT_OK return from the plan screen triggers the host refresh. Other
                // request codes fall through to the default handling.
                if (resultCode == Activity.RESULT_OK) {
                    sendRefresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
