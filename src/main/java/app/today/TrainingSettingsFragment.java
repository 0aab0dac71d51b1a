/*
 * Builds the training settings screen as one RecyclerView of ListItem2 rows: workout mode, music
 * volume, coach tips, track continuation, voice intervals, audio feedback toggles, music player
 * and unit type. onCreate reads the from-workout argument, takes the AudioManager and registers a
 * local receiver for music updates. onCreateView binds the list, and setupViews makes the label
 * arrays and then the first rows through buildItems. Taps return through bind, which writes the
 * setting through WorkoutUtils or StepUtils, logs an event and refreshes the row. A music
 * broadcast or a denied permission rebuilds every row. Each row's setting is a SettingType ordinal
 * kept in maxWidth.
 */
package app.today;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainingSettingsFragment extends BaseTitleFragment implements AppBinder, SafeHandler.MessageListener, ActionReceiver.ActionListener {
    RecyclerView recyclerView;
    PrefItemAdapter adapter;
    ActionReceiver<TrainingSettingsFragment> receiver;
    SafeHandler<TrainingSettingsFragment> handler;
    List<ListItem2> items = new ArrayList<>();
    
    AudioManager audioManager;
    
    /**
     * Voice distance labels: index 0 is the off label, and 1 to 10 read as a count plus the
     * current distance unit, refilled by buildItems.
     */
    private String[] distanceOptions;
    /**
     * Voice time labels: index 0 is off, and 1 to 30 are a count of minutes; the stored interval
     * indexes this array directly.
     */
    private String[] durationOptions;
    /**
     * Index 0 joins the kg and cm strings and index 1 the lbs and feet strings; setupViews may
     * append a distance unit to each.
     */
    private String[] unitTypeLabels;
    /**
     * Distance unit strings indexed by unit type: 0 is the km string and 1 the miles string.
     */
    private String[] distanceUnits;
    /**
     * Unit type the distance labels were last built for; -1 means none yet, which forces the next
     * buildItems to fill them.
     */
    private int unitIndex = -1;
    /**
     * Set in onDestroy; onMessage returns early once it is true.
     */
    private boolean isPaused = false;
    /**
     * Comes from the fragment arguments; when true, the workout-mode row is replaced by a row with
     * state 19.
     */
    boolean fromWorkout;
    /**
     * True when WorkoutUtils.getLowLevel returns 3; passed to the voice interval getters and
     * setters.
     */
    private boolean isSportMode;
    
    private void bindViews(final View view) {
        recyclerView = view.findViewById(R.id.rv_list);
    }
    
    /**
     * Rebuilds every row from stored settings into the same list object, so the adapter and the
     * separator decoration that hold this list see the new rows. state picks the row kind: 2 for
     * toggles and 10 for drop-downs, while rows with 5 carry only a description and rows with 19
     * only a color and order. order groups the rows. Outside a workout it runs: GPS 0, volume to
     * keep-track 1, voice intervals 2, audio feedback 3, music 4, unit type 5. From a workout,
     * every group is one lower.
     */
    private void buildItems(final List<ListItem2> items) {
        final Context context = getContext();
        // Without a context the list is left as it was, not cleared.
        if (context == null) return;
        items.clear();
        final int unitType = StepUtils.getUnitType(context);
        // Distance labels are rewritten only when the unit type differs from the last build.
        if (unitIndex != unitType) {
            unitIndex = unitType;
            // The loop starts at 1 so index 0 keeps the off label; with unit type 1, entry 3
            // becomes "3 " plus the miles string. The unit type indexes distanceUnits, which has
            // two entries.
            for (int i = 1; i < distanceOptions.length; ++i) {
                distanceOptions[i] = String.valueOf(i) + " " + distanceUnits[unitIndex];
            }
        }
        // This color goes into the priority of every row except the GPS row.
        final int bc = ContextCompat.getColor(context, R.color.black_10);
        int n = 0;
        if (!fromWorkout) {
            int desc;
            // GPS
            ListItem2 item = new ListItem2();
            item.setState(20);
            final boolean treadmill = WorkoutUtils.isTreadmill(context);
            if (treadmill) desc = R.string.training_type_treadmill_desc;
            else desc = R.string.training_type_outdoor_desc;
            // level holds the radio button id of the current mode; bind's GPS_SWITCH case gets the
            // tapped id back as its tag.
            item.setLevel(treadmill ? R.id.rb_training_treadmill : R.id.rb_training_outdoor);
            item.setMaxWidth(SettingType.GPS_SWITCH.ordinal());
            item.setSummary(context.getString(desc));
            item.setOrder(n);
            items.add(item);
            // Rows after the GPS row start a new group; in workout mode they share group 0 with
            // the state-19 row.
            n = 1;
        } else {
            ListItem2 item = new ListItem2();
            item.setState(19);
            item.setPriority(bc);
            item.setOrder(n);
            items.add(item);
        }
        
        // Volume level, in percent of the stream maximum when available
        ListItem2 item = new ListItem2();
        item.setState(21);
        int volume = WorkoutUtils.getVolume(context);
        // The stored percentage is the fallback; with an AudioManager the live music stream wins.
        // For example, level 9 of 15 gives 9 × 100 / 15 = 60, and level 7 of 15 gives 700 / 15 =
        // 46 after truncation.
        if (audioManager != null) {
            final int v = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / v;
        }
        // The percentage rides in itemId; bind's VOLUME case compares the new value with it.
        item.setItemId(volume);
        item.setMaxWidth(SettingType.VOLUME.ordinal());
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);
        
        item = new ListItem2();
        item.setState(19);
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        // Coach tips
        item = new ListItem2();
        item.setState(2);
        item.setMaxWidth(SettingType.COACH_TIPS.ordinal());
        item.setDescription(context.getString(R.string.td_coach_tips));
        // Only slot 2 of the returned flags is shown here; bind's COACH_TIPS case flips that same
        // slot.
        boolean[] soundSettings = WorkoutUtils.getSoundSettings(context, 2);
        item.setChecked(soundSettings[2]);
        item.setGroupId(59);
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);
        
        item = new ListItem2();
        item.setState(19);
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        // Keep track done
        item = new ListItem2();
        item.setState(2);
        item.setMaxWidth(SettingType.KEEP_TRACK_DONE.ordinal());
        item.setDescription(context.getString(R.string.keep_track_done));
        item.setChecked(WorkoutUtils.keepTrackDone(context, null));
        item.setGroupId(59);
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);
        
        n += 1;
        item = new ListItem2();
        item.setState(5);
        item.setDescription(context.getString(R.string.Audio_feedback_setting));
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);
        
        // Voice time interval
        int value = WorkoutUtils.getVoiceTimeInterval(context, isSportMode);
        item = new ListItem2();
        item.setState(10);
        item.setDescription(getString(R.string.duration));
        item.setChoices(durationOptions);
        // The stored interval is used as the index, so 0 selects the off label and 5 the
        // five-minute label.
        item.setSelectedIndex(value);
        item.setMaxWidth(SettingType.TIME_INTERVAL.ordinal());
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);
        
        // Voice distance interval
        final int distanceIndex = WorkoutUtils.getVoiceDistanceInterval(context, isSportMode);
        item = new ListItem2();
        item.setState(10);
        item.setDescription(getString(R.string.distance));
        item.setChoices(distanceOptions);
        // The same holds for distance: 0 is off, and 1 to 10 are a count in the current unit.
        item.setSelectedIndex(distanceIndex);
        item.setMaxWidth(SettingType.DISTANCE_INTERVAL.ordinal());
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        n += 1;
        item = new ListItem2();
        item.setState(5);
        item.setDescription(context.getString(R.string.audio_feedback));
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        // Audio feedback channels by index: 2 duration, 0 distance, 1 calories, 3 pace; bind's AF
        // cases use the same indexes.
        item = new ListItem2();
        item.setState(2);
        item.setMaxWidth(SettingType.AF_TIME.ordinal());
        item.setDescription(context.getString(R.string.duration));
        item.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 2));
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        item = new ListItem2();
        item.setState(2);
        item.setMaxWidth(SettingType.AF_DISTANCE.ordinal());
        item.setDescription(context.getString(R.string.distance));
        item.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 0));
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        item = new ListItem2();
        item.setState(2);
        item.setMaxWidth(SettingType.AF_CALORIE.ordinal());
        item.setDescription(context.getString(R.string.calories));
        item.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 1));
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        item = new ListItem2();
        item.setState(2);
        item.setMaxWidth(SettingType.AF_PACE.ordinal());
        item.setDescription(context.getString(R.string.pace));
        item.setChecked(WorkoutUtils.isAudioFeedbackOn(context, 3));
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        n += 1;
        // Music player
        item = new ListItem2();
        item.setState(22);
        // Icon of the chosen music player; the update broadcast rebuilds the rows, so this is read
        // again.
        item.setIcon(WorkoutUtils.getMusicPlayerIcon(context));
        item.setMaxWidth(SettingType.MUSIC.ordinal());
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);

        // Unit Type
        n += 1;
        // This local shadows the field and is read again from StepUtils; 0 or 1 picks between the
        // two unitTypeLabels.
        final int unitIndex = StepUtils.getUnitType(context);
        item = new ListItem2();
        item.setState(10);
        item.setDescription(getString(R.string.unit_type));
        item.setChoices(unitTypeLabels);
        item.setSelectedIndex(unitIndex);
        item.setMaxWidth(SettingType.UNIT_TYPE.ordinal());
        item.setPriority(bc);
        item.setOrder(n);
        items.add(item);
    }
    
    /**
     * Creates the label arrays before calling buildItems, which indexes them, and needs
     * recyclerView already bound.
     */
    private void setupViews() {
        final Context context = getContext();
        isSportMode = WorkoutUtils.getLowLevel(context, false) == 3;
        // 31 entries: off plus 1 to 30 minutes.
        durationOptions = new String[31];
        final String timeOff = context.getString(R.string.off);
        durationOptions[0] = timeOff;
        final String min = context.getString(R.string.minute);
        for (int i = 1; i < durationOptions.length; ++i) {
            durationOptions[i] = String.valueOf(i) + " " + min;
        }
        
        // 11 entries: off plus 1 to 10; entries 1 to 10 stay null until buildItems fills them.
        distanceOptions = new String[11];
        distanceOptions[0] = timeOff;
        // Reset so the next buildItems sees a change and fills the distance labels.
        unitIndex = -1;
        final String km = context.getString(R.string.unit_km);
        final String mile = context.getString(R.string.unit_miles);
        final String km2 = context.getString(R.string.unit_kg);
        final String cm = context.getString(R.string.unit_cm);
        final String lb = context.getString(R.string.unit_lbs);
        final String ft = context.getString(R.string.unit_feet);
        distanceUnits = new String[] {km, mile};

        int compRate = 0;
        int compDim = 0;
        final String km3 = km.toLowerCase();
        final String mile2 = mile.toLowerCase();
        final String lang = LanguageUtils.getLanguageCode(context);
        // These languages leave the distance unit out of the unit type labels
        if (lang.equals("iw") || lang.equals("fr") || lang.equals("sr") 
                || lang.equals("ja") || lang.equals("ko") || lang.startsWith("zh")) {
            ;
        } else {
            // Only whether these are above zero matters: for other languages the lowercased
            // distance unit joins the label. With strings kg, cm and km, for example, the metric
            // label reads "kg / cm / km", and in a listed language just "kg / cm".
            compRate = km3.length() + 3;
            compDim = mile2.length() + 3;
        }
        
        final StringBuilder sb2 = new StringBuilder();
        sb2.append(km2).append(" / ").append(cm);
        if (compRate > 0) sb2.append(" / ").append(km3);
        final String rateSys = sb2.toString();
        final StringBuilder sb3 = new StringBuilder();
        sb3.append(lb).append(" / ").append(ft);
        if (compDim > 0) sb3.append(" / ").append(mile2);
        final String dimSys = sb3.toString();
        // Index 0 is metric and 1 imperial; bind's UNIT_TYPE case logs index 0 as metric and
        // anything else as imperial.
        unitTypeLabels = new String[] {rateSys, dimSys};

        buildItems(items);
        adapter = new PrefItemAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The decoration gets the same items list the adapter holds, which buildItems refills in
        // place.
        recyclerView.addItemDecoration(new SeparatorDecoration(context, items, 0, 10, 16));
    }
    
    private void refreshItems() {
        // The list object is refilled, not replaced, so a full notify is enough.
        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new SafeHandler<>(this);
        isPaused = false;
        final Context context = getContext();
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, fromWorkout keeps its default of false.
            fromWorkout = arguments.getBoolean("workout_setting_from_workout", false);
        }
        
        receiver = new ActionReceiver<>(this);
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        // Register for local broadcast
        final IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        // This registration is undone in onDestroy, so both calls have to stay paired.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
    
    @Override
    public void onLocalBroadcast(final Context context, final String action, final Intent intent) {
        // A music update rebuilds all rows, which rereads the music player icon among the rest.
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action)) {
            refreshItems();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_plan_list, container, false);
        // bindViews must come first, since setupViews attaches the adapter to recyclerView.
        bindViews(view);
        setupViews();
        return view;
    }
    
    @Override
    public void onDestroy() {
        // Set before teardown so onMessage ignores anything handled afterwards.
        isPaused = true;
        super.onDestroy();
        // Uses the same receiver object registered in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
        // Request code 1: a grant finishes the host activity. A denial or an empty result switches
        // to treadmill mode and rebuilds the rows, so the workout-mode row shows it.
        case 1:
            final ShadowActivity context = (ShadowActivity) getActivity();
            if (context == null) return;

            if (grantResults.length > 0 
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                context.finish();
            } else {
                WorkoutUtils.setTreadmill(context, true);
                refreshItems();
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }
    
    @Override
    public void bind(final RecyclerView.Adapter holder, final int pos, final Object tag) {
        // A negative position, such as RecyclerView.NO_POSITION, is ignored before items is
        // indexed.
        if (pos < 0) return;
        final ListItem2 item = items.get(pos);
        // The setting comes back from the ordinal stored in maxWidth; any type the switch doesn't
        // list returns without a refresh.
        final SettingType value = SettingType.fromOrdinal(item.getMaxWidth());
        final Context context = getActivity(); // 可能为null
        // Taps are logged for every type except VERSION, before the setting changes.
        if (value != SettingType.VERSION) {
            ErrorLogger.trackEventSample1(getActivity(), "点击", "训练设置界面", value.name(), null);
        }
        switch (value) {
        case GPS_SWITCH:
            // tag is the checked radio button id, and anything other than the treadmill id counts
            // as outdoor. The stored mode is written only when it differs, while the event is
            // logged on every tap.
            final int level =  (Integer)tag;
            final boolean treadmill = level == R.id.rb_training_treadmill;
            int desc;
            if (treadmill) desc = R.string.training_type_treadmill_desc;
            else desc = R.string.training_type_outdoor_desc;
            item.setLevel(level);
            item.setSummary(context.getString(desc));
            if (treadmill != WorkoutUtils.isTreadmill(context)) {
                WorkoutUtils.setTreadmill(context, treadmill);
            }
            ErrorLogger.trackEventSample1(getActivity(), "用户统计", "切换到" + (treadmill ? "室内" : "室外"), "", null);
            break;
        case UNIT_TYPE:
            // Drop-down cases return at once; their listener writes and refreshes after a choice,
            // and choosing the current index does nothing.
            DebugDialogs.showDropDown(context, (View)tag, item.getChoices(), 
                    item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (index != item.getSelectedIndex()) {
                        // A unit change rebuilds every row, so the distance labels switch unit and
                        // the unit row rereads its selected index.
                        StepUtils.setUnitTypeIfChanged(context, index, true);
                        String unitLabel = "公制";
                        if (index != 0) unitLabel = "英制";
                        ErrorLogger.trackEventSample1(context, "用户统计", "设置单位", unitLabel, null);
                        buildItems(items);
                        item.setSelectedIndex(index);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return;
        case TIME_INTERVAL:
            DebugDialogs.showDropDown(context, (View)tag, item.getChoices(), 
                    item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (index != item.getSelectedIndex()) {
                        WorkoutUtils.setVoiceTimeInterval(context, index, isSportMode);
                        ErrorLogger.trackEventSample1(context, "用户统计", "设置时间间隔", String.valueOf(index), null);
                        item.setSelectedIndex(index);
                        // Only this row is refreshed, since only its selected index changed.
                        adapter.notifyItemChanged(pos);
                    }
                }
            });
            return;
        case DISTANCE_INTERVAL:
            DebugDialogs.showDropDown(context, (View)tag, item.getChoices(), 
                    item.getSelectedIndex(), new DebugDialogs.ItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (index != item.getSelectedIndex()) {
                        WorkoutUtils.setVoiceDistanceInterval(context, index, isSportMode);
                        ErrorLogger.trackEventSample1(context, "用户统计", "设置距离间隔", String.valueOf(index), null);
                        item.setSelectedIndex(index);
                        adapter.notifyItemChanged(pos);
                    }
                }
            });
            return;
        case VOLUME:
            // tag is the new percentage. It becomes a stream level as max × v / 100 with
            // truncation; max 15 at 60%, for example, gives 900 / 100 = 9. Multiplying first
            // matters, since v / 100 alone truncates to 0 below 100%. A failed setStreamVolume is
            // reported, and the percentage is still stored.
            final int v = (Integer)tag;
            if (v != item.getItemId()) {
                item.setItemId(v);
                if (audioManager != null) {
                    int n = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    n *= v;
                    n /= 100;
                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, n, 0);
                    } catch (Exception e) {
                        ErrorLogger.reportException(context, "SettingVolume", e, false);
                    }
                }
                WorkoutUtils.setVolume(context, v);
            }
            // Returns without notifyItemChanged; only itemId was updated.
            return;
        // Toggle tags carry the state shown before the tap, and each case stores and shows the
        // opposite. So a tag of false turns the setting on and logs "开" (on).
        case KEEP_TRACK_DONE:
            final boolean isKeepTrack = (Boolean)tag;
            WorkoutUtils.keepTrackDone(context, !isKeepTrack);
            item.setChecked(!isKeepTrack);
            String desc1 = "关";
            if (!isKeepTrack) desc1 = "开";
            ErrorLogger.trackEventSample1(context, "用户统计", "设置轨迹继续", desc1, null);
            break;
        case COACH_TIPS:
            final boolean isCoachFeedback = (Boolean)tag;
            // Reads the full flag array and writes it back with only slot 2 changed, so the other
            // slots keep their values.
            final boolean[] values = WorkoutUtils.getSoundSettings(context, 2);
            values[2] = !isCoachFeedback;
            WorkoutUtils.loadSoundSettings(context, values, 2);
            item.setChecked(!isCoachFeedback);
            String desc2 = "关";
            if (!isCoachFeedback) desc2 = "开";
            ErrorLogger.trackEventSample1(context, "用户统计", "设置教练训话", desc2, null);
            break;
        case AF_TIME:
            final boolean isAudioTime = (Boolean)tag;
            WorkoutUtils.setAudioFeedback(context, 2, !isAudioTime);
            item.setChecked(!isAudioTime);
            String desc3 = "关";
            if (!isAudioTime) desc3 = "开";
            ErrorLogger.trackEventSample1(context, "用户统计", "播报时长", desc3, null);
            break;
        case AF_DISTANCE:
            final boolean isAudioDistance = (Boolean)tag;
            WorkoutUtils.setAudioFeedback(context, 0, !isAudioDistance);
            item.setChecked(!isAudioDistance);
            String desc4 = "关";
            if (!isAudioDistance) desc4 = "开";
            ErrorLogger.trackEventSample1(context, "用户统计", "播报距离", desc4, null);
            break;
        case AF_CALORIE:
            final boolean isAudioCalorie = (Boolean)tag;
            WorkoutUtils.setAudioFeedback(context, 1, !isAudioCalorie);
            item.setChecked(!isAudioCalorie);
            String desc5 = "关";
            if (!isAudioCalorie) desc5 = "开";
            ErrorLogger.trackEventSample1(context, "用户统计", "播报卡路里", desc5, null);
            break;
        case AF_PACE:
            final boolean isAudioPace = (Boolean)tag;
            WorkoutUtils.setAudioFeedback(context, 3, !isAudioPace);
            item.setChecked(!isAudioPace);
            String desc6 = "关";
            if (!isAudioPace) desc6 = "开";
            ErrorLogger.trackEventSample1(context, "用户统计", "播报配速", desc6, null);
            break;
        case MUSIC:
            WorkoutUtils.showMusicPlayerDialog(context);
            return; // update in broadcast
        default:
            return;
        }
        // Reached only by the break cases, GPS_SWITCH and the five toggles, to redraw the changed
        // row.
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void onMessage(Message message) {
        final Context context = getActivity(); // 可能为null
        // Returns early once detached or after onDestroy.
        if (context == null) return;
        if (isPaused) return;
        final int what = message.what;
    }

    @Override
    public String getPageName() {
        return "锻炼设置界面";
    }
    
    @Override
    public CharSequence getTitleText(final Context context) {
        return context.getString(R.string.setting);
    }
}
