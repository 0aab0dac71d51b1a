/*
 * Shows a settings list for workout sound options: playback volume, a coach-tips switch,
 * voice-prompt intervals by duration and distance, and four audio-feedback switches. onCreateView
 * reads the audio manager and option labels, then buildItems fills the items list and hands it to
 * PrefItemAdapter, which calls back into bind when a row is used. bind writes the new value
 * through WorkoutUtils or the music stream, updates that row's ListItem2 and tells the adapter
 * which position changed. Local broadcasts registered in onCreate rebuild the whole list in place
 * while the fragment lives.
 */
package app.today;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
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

import java.util.ArrayList;
import java.util.List;

public class SoundSettingFragment extends BaseTitleFragment implements AppBinder, SafeHandler.MessageListener, ActionReceiver.ActionListener {
    RecyclerView recyclerView;

    PrefItemAdapter adapter;

    /**
     * Row models in display order; this one list object is cleared and refilled by buildItems and
     * indexed by adapter position in bind, so its order must match what the adapter shows.
     */
    List<ListItem2> items = new ArrayList<>();

    SafeHandler<SoundSettingFragment> handlerWrapper;

    ActionReceiver<SoundSettingFragment> receiverWrapper;

    /**
     * Set false in onCreate and true at the start of onDestroy; onMessage drops every message once
     * it is true.
     */
    private boolean paused = false;

    String[] planTitles;

    /**
     * Thirty-one labels: index 0 is the off label and index i for 1 to 30 reads as i followed by
     * the minute word, so a stored time interval is used directly as an index here.
     */
    private String[] timeOptions;

    /**
     * Eleven labels: index 0 is the off label and indices 1 to 10 carry a count and the current
     * distance unit name.
     */
    private String[] distanceOptions;

    /**
     * Two entries, so the unit type from StepUtils must be 0 or 1 to index it.
     */
    private String[] unitNames;

    AudioManager audioManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handlerWrapper = new SafeHandler<>(this);
        paused = false;

        Context context = getContext();

        receiverWrapper = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        filter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        // This is registered here and unregistered in onDestroy, so the list refreshes on music or
        // setting updates only between those two calls.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiverWrapper, filter);
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // Both actions lead to the same full rebuild; there is no separate update per action.
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action) || "ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)) {

            refreshItems();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_plan_list, container, false);
        Context context = inflater.getContext();
        // Fetched before setupRecycler because buildItems reads the current music-stream level
        // from it; when it is null the volume row falls back to the value saved in WorkoutUtils.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        bindViews(view);

        // Must run before setupRecycler, since buildItems reads metricUnits, timeOptions,
        // distanceOptions and unitNames set here.
        loadOptions(context);

        setupRecycler();

        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
    }

    /**
     * True only when WorkoutUtils.getLowLevel returns 3; passed unchanged to every voice interval
     * getter and setter, so reads and writes use the same flag.
     */
    boolean metricUnits;

    String[] weekTitles;

    private void loadOptions(Context context) {

        int units = WorkoutUtils.getLowLevel(context, false);
        metricUnits = units == 3;

        weekTitles = context.getResources().getStringArray(R.array.week_name);

        planTitles = new String[]{
                context.getString(R.string.lose_weight_1),
                context.getString(R.string.plan_title_2),
                context.getString(R.string.plan_title_3),
                context.getString(R.string.plan_title_4)
        };

        timeOptions = new String[31];
        String off = context.getString(R.string.off);
        timeOptions[0] = off;

        String mins = context.getString(R.string.minute);
        for (int i = 1; i < timeOptions.length; i++) {
            timeOptions[i] = String.valueOf(i) + " " + mins;
        }

        // labels after the first are filled in once the distance unit is known
        distanceOptions = new String[11];
        distanceOptions[0] = off;
        // Reset so the next buildItems sees a mismatch with any unit type and fills the distance
        // labels, even when loadOptions runs again for a new view.
        unitIndex = -1;

        unitNames = new String[]{
                context.getString(R.string.unit_km),
                context.getString(R.string.unit_miles)
        };
    }

    /**
     * Unit type the distance labels were last built for; -1 means they have not been built yet.
     */
    private int unitIndex = -1;

    private void buildItems(List<ListItem2> items) {
        Context context = getContext();
        // Returning before the clear leaves the previous rows in place when the fragment has no
        // context.
        if (context == null) {
            return;
        }

        items.clear();

        int unitType = StepUtils.getUnitType(context);
        // Labels are rewritten only when the unit type changes; switching from type 0 to type 1
        // relabels all ten entries with unitNames[1].
        if (unitIndex != unitType) {
            unitIndex = unitType;
            for (int i = 1; i < distanceOptions.length; i++) {
                distanceOptions[i] = String.valueOf(i) + " " + unitNames[unitIndex];
            }
        }

        // Every row gets this same colour value through setPriority.
        int currentPrio = ContextCompat.getColor(context, R.color.black_10);

        //set volume
        ListItem2 volumeItem = new ListItem2();
        volumeItem.setState(21);
        int value = WorkoutUtils.getVolume(context);
        // Percent of the music stream maximum, truncated: with a maximum of 15 and a current level
        // of 9, 9 * 100 / 15 gives 60. The saved WorkoutUtils volume is kept only when there is no
        // audio manager.
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / maxVolume;
        }
        volumeItem.setItemId(value);
        // The SettingType ordinal is stored in the maxWidth slot; bind reads it back with
        // SettingType.fromOrdinal to decide how to handle a tap on this row.
        volumeItem.setMaxWidth(SettingType.VOLUME.ordinal());
        volumeItem.setPriority(currentPrio);
        volumeItem.setOrder(0);
        items.add(volumeItem);

        //add a divider
        ListItem2 divideritem = new ListItem2();
        divideritem.setState(19);
        divideritem.setPriority(currentPrio);
        divideritem.setOrder(0);
        items.add(divideritem);

        //coach tips
        ListItem2 coachTipsItem = new ListItem2();
        coachTipsItem.setState(2);
        coachTipsItem.setMaxWidth(SettingType.COACH_TIPS.ordinal());
        coachTipsItem.setDescription(context.getString(R.string.td_coach_tips));
        // Index 2 of the array read with key 2 holds the coach-tips flag; bind flips the same
        // index and writes the array back with the same key.
        boolean[] settings = WorkoutUtils.getSoundSettings(context, 2);
        coachTipsItem.setChecked(settings[2]);
        coachTipsItem.setGroupId(59);
        coachTipsItem.setPriority(currentPrio);
        coachTipsItem.setOrder(0);
        items.add(coachTipsItem);

        ListItem2 item = new ListItem2();
        item.setState(5);
        item.setDescription(context.getString(R.string.Audio_feedback_setting));
        item.setPriority(currentPrio);
        // The order value is 1 for this header and the two interval pickers after it, against 0
        // for the rows above and 2 for the feedback block below.
        item.setOrder(1);
        items.add(item);

        int positionTi = WorkoutUtils.getVoiceTimeInterval(context, metricUnits);
        ListItem2 choiceItemTime = new ListItem2();
        choiceItemTime.setState(10);
        choiceItemTime.setDescription(getString(R.string.duration));
        choiceItemTime.setChoices(timeOptions);
        // The stored interval is used directly as the index into timeOptions, so 0 selects the off
        // label and 5 selects the five-minute label.
        choiceItemTime.setSelectedIndex(positionTi);
        choiceItemTime.setMaxWidth(SettingType.TIME_INTERVAL.ordinal());
        choiceItemTime.setPriority(currentPrio);
        choiceItemTime.setOrder(1);
        items.add(choiceItemTime);

        int positionDi = WorkoutUtils.getVoiceDistanceInterval(context, metricUnits);
        ListItem2 choiceItemDistance = new ListItem2();
        choiceItemDistance.setState(10);
        choiceItemDistance.setDescription(getString(R.string.distance));
        choiceItemDistance.setChoices(distanceOptions);
        choiceItemDistance.setSelectedIndex(positionDi);
        choiceItemDistance.setMaxWidth(SettingType.DISTANCE_INTERVAL.ordinal());
        choiceItemDistance.setPriority(currentPrio);
        choiceItemDistance.setOrder(1);
        items.add(choiceItemDistance);

        item = new ListItem2();
        item.setState(5);
        item.setDescription(context.getString(R.string.audio_feedback));
        item.setPriority(currentPrio);
        item.setOrder(2);
        items.add(item);

        ListItem2 checkItem = new ListItem2();
        checkItem.setState(2);
        checkItem.setMaxWidth(SettingType.AF_TIME.ordinal());
        checkItem.setDescription(context.getString(R.string.duration));
        // Feedback keys are 2 for duration, 0 for distance, 1 for calories and 3 for pace; bind
        // writes each switch with the same key it is read with here.
        checkItem.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 2));
        checkItem.setPriority(currentPrio);
        checkItem.setOrder(2);
        items.add(checkItem);

        checkItem = new ListItem2();
        checkItem.setState(2);
        checkItem.setMaxWidth(SettingType.AF_DISTANCE.ordinal());
        checkItem.setDescription(context.getString(R.string.distance));
        checkItem.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 0));
        checkItem.setPriority(currentPrio);
        checkItem.setOrder(2);
        items.add(checkItem);

        checkItem = new ListItem2();
        checkItem.setState(2);
        checkItem.setMaxWidth(SettingType.AF_CALORIE.ordinal());
        checkItem.setDescription(context.getString(R.string.calories));
        checkItem.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 1));
        checkItem.setPriority(currentPrio);
        checkItem.setOrder(2);
        items.add(checkItem);

        checkItem = new ListItem2();
        checkItem.setState(2);
        checkItem.setMaxWidth(SettingType.AF_PACE.ordinal());
        checkItem.setDescription(context.getString(R.string.pace));
        checkItem.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 3));
        checkItem.setPriority(currentPrio);
        checkItem.setOrder(2);
        items.add(checkItem);
    }

    private void setupRecycler() {
        Context context = getContext();

        // Built before the adapter is created, so the adapter and separator receive a filled list
        // from the start.
        buildItems(items);

        adapter = new PrefItemAdapter(context, items);
        adapter.setListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The separator is given the same list object that buildItems refills on each refresh.
        SeparatorDecoration seperator = new SeparatorDecoration(context, items, 0, 10, 16);
        recyclerView.addItemDecoration(seperator);
    }

    private void refreshItems() {
        // Rebuilds every row from stored settings and the current volume, then redraws the whole
        // list.
        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        paused = true;

        super.onDestroy();

        // Unregistering the same wrapper instance registered in onCreate stops further refreshes.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiverWrapper);
    }

    @Override
    public void bind(RecyclerView.Adapter source, final int position, Object tag) {
        if (position < 0) {
            return;
        }

        final ListItem2 item = items.get(position);
        final SettingType type = SettingType.fromOrdinal(item.getMaxWidth());
        final ShadowActivity activity = (ShadowActivity) getActivity();

        if (type != SettingType.VERSION) {
            // Every row except VERSION logs a click event with the setting type's name before its
            // own handling.
            ErrorLogger.trackEventSample1(getActivity(), "点击", getPageName(), type.name(), null);
        }

        // Default postfix for the statistics event; each switch case replaces it with the other
        // label when the old state was on, so the logged value follows the new state.
        String postfix = "开";
        String option = null;
        switch (type) {
            case AF_TIME: {
                // The tag is the state before the tap; storing !onOff flips it, so true writes
                // false under key 2 and the row shows unchecked.
                boolean onOff = (boolean) tag;

                WorkoutUtils.setAudioFeedback(activity, 2, !onOff);
                item.setChecked(!onOff);

                if (onOff) {
                    postfix = "关";
                }
                option = "播报时长";
                break;
            }
            case AF_DISTANCE: {
                boolean onOff = (boolean) tag;

                WorkoutUtils.setAudioFeedback(activity, 0, !onOff);
                item.setChecked(!onOff);

                if (onOff) {
                    postfix = "关";
                }
                option = "播报距离";
                break;
            }
            case AF_CALORIE: {
                boolean onOff = (boolean) tag;

                WorkoutUtils.setAudioFeedback(activity, 1, !onOff);
                item.setChecked(!onOff);

                if (onOff) {
                    postfix = "关";
                }
                option = "播报卡路里";
                break;
            }
            case AF_PACE: {
                boolean onOff = (boolean) tag;

                WorkoutUtils.setAudioFeedback(activity, 3, !onOff);
                item.setChecked(!onOff);

                if (onOff) {
                    postfix = "关";
                }
                option = "播报配速";
                break;
            }

            case VOLUME: {
                int volume = (int) tag;
                // An unchanged percent returns at once, so repeated callbacks with the same value
                // do not touch the audio stream or storage.
                if (volume == item.getItemId()) {
                    return;
                }
                item.setItemId(volume);

                if (audioManager != null) {
                    // Converts the percent back to a stream level with truncation: maximum 15 and
                    // 60 percent give 15 * 60 / 100 = 9, while 33 percent gives 4.
                    int streamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume / 100;

                    try {
                        // A failure from setStreamVolume is reported, and the percent is still
                        // saved below.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                    } catch (Exception e) {
                        ErrorLogger.reportException(activity, "SettingVolume", e, false);
                    }
                }

                WorkoutUtils.setVolume(activity, volume);

                // Returns without notifyItemChanged or the statistics event; the row's itemId was
                // already updated above.
                return;
            }
            case TIME_INTERVAL: {
                View anchorView = (View) tag;
                // The picker opens at the current index; its callback runs later, and only a
                // different choice is saved, logged, stored on the row and redrawn. The case
                // returns at once, skipping the shared event below.
                DebugDialogs.showDropDown(activity, anchorView, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (which != item.getSelectedIndex()) {
                            WorkoutUtils.setVoiceTimeInterval(activity, which, metricUnits);
                            ErrorLogger.trackEventSample1(activity, "用户统计", "设置时间间隔", String.valueOf(which), null);

                            item.setSelectedIndex(which);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });

                return;
            }
            case DISTANCE_INTERVAL: {
                View anchorView = (View) tag;
                DebugDialogs.showDropDown(activity, anchorView, item.getChoices(), item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (which != item.getSelectedIndex()) {
                            WorkoutUtils.setVoiceDistanceInterval(activity, which, metricUnits);
                            ErrorLogger.trackEventSample1(activity, "用户统计", "设置距离间隔", String.valueOf(which), null);
                            item.setSelectedIndex(which);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });

                return;
            }
            case COACH_TIPS: {
                boolean onOff = (boolean) tag;
                // Reading and writing back the whole array keeps its other entries as they are;
                // only index 2 is flipped.
                boolean[] settings = WorkoutUtils.getSoundSettings(activity, 2);
                settings[2] = !onOff;
                WorkoutUtils.loadSoundSettings(activity, settings, 2);
                item.setChecked(!onOff);

                if (onOff) {
                    postfix = "关";
                }
                option = "设置教练训话";

                break;
            }
            // Rows with any other setting type, including VERSION, end here with no stored change
            // and no redraw.
            default:
                return;
        }

        // Reached only by the four feedback switches and coach tips; the event carries the option
        // label and the on or off postfix.
        ErrorLogger.trackEventSample1(activity, "用户统计", option, postfix, null);


        adapter.notifyItemChanged(position);
    }

    @Override
    public String getTitleText(Context context) {
        return context.getString(R.string.td_sound_option);
    }

    @Override
    public void onMessage(Message msg) {
        // Messages are ignored once the fragment has no activity or onDestroy has set paused.
        if (getActivity() == null) {
            return;
        }
        if (paused) {
            return;
        }

        switch (msg.what) {

        }
    }

    @Override
    public String getPageName() {
        // This page name is the page field of the click event logged in bind.
        return "Plan声音设置界面";
    }
}
