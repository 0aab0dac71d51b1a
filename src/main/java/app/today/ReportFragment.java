/*
 * Shows workout history as a header with total distance, calories and duration above a
 * sticky-header list of records grouped by week. onCreateView binds views, builds the adapter and loads the
 * records. loadRecords fetches the list, and when it is a new list object, buildWeekGroups groups
 * it by week start, recomputes the totals and writes the header through updateSummary. Local
 * broadcasts registered in onCreate and removed in onDestroy trigger reloads or unit refreshes. The remaining
 * lifecycle overrides forward to the adapter's map views, and the distance, calories and level
 * fields cache the last totals so that a unit change can redraw without reloading.
 */
package app.today;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.HistoryAdapter2;

import app.core.DateUtils;
import app.model.PrioritizedGroup;
import app.model.TrainingRecord;
import app.ui2.ActionReceiver;
import app.ui2.PositionTranslator;
import app.ui2.SeparatorDecoration;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.WorkOutUtils;
import app.util.WorkoutUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

public class ReportFragment extends BaseTitleFragment implements ActionReceiver.ActionListener {

    /**
     * Shown only when no week group was built.
     */
    ImageView noDataView = null;

    // 训练记录
    private List<TrainingRecord> records;

    private HistoryAdapter2 adapter;
    /**
     * Created once in setupRecyclerView and shared by reference between the adapter and the
     * SeparatorDecoration.
     */
    private ArrayList<PrioritizedGroup<TrainingRecord>> sections;

    private ActionReceiver<ReportFragment> receiver;

    // 列表
    private RecyclerView recyclerView;
    // tv_distance
    private TextView distanceText;
    // tv_cal
    private TextView calText;
    // tv_time
    private TextView timeText;
    // tv_distance_unit
    private TextView distanceUnitText;
    // tv_time_unit
    private TextView timeUnitText;

    /**
     * Totals from the last buildWeekGroups run: distance in km (the summed value divided by 1000),
     * calories and level as raw sums. All three stay zero until the first load.
     */
    float distance = 0;
    float calories = 0;
    float level = 0;

    /**
     * 初始化RecyclerView
     */
    private void setupRecyclerView(Bundle outState) {

        Context context = getContext();

        // 设置样式
        WorkoutUtils.applyTextViewState(distanceText, false);
        WorkoutUtils.applyTextViewState(calText, false);
        WorkoutUtils.applyTextViewState(timeText, false);

        onRecordChanged(context);

        sections = new ArrayList<>();
        adapter = new HistoryAdapter2(context, sections, outState);

        int color = ContextCompat.getColor(context, R.color.dark_t_1);
        int color1 = ContextCompat.getColor(context, R.color.white_3);

        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager(color, color1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The translator hands each position to adapter.P, so the decoration works with whatever
        // positions that method returns.
        SeparatorDecoration decoration = new SeparatorDecoration(context, sections, 0, 10, 16);
        recyclerView.addItemDecoration(decoration);
        decoration.setTranslator(new PositionTranslator() {
            @Override
            public int translate(int position) {
                return adapter.getSectionForAdapterPosition(position);
            }
        });
    }

    private void onRecordChanged(Context context) {
    }

    /**
     * 设置单位后需要刷新页面
     */
    private void onUnitTypeChanged(Context context) {

        // 从未赋值过，弹出广播要主动加载一次
        if (distance != 0 || level != 0 || calories != 0) {
            // With cached totals and an existing adapter, the header and list are redrawn in the
            // new unit from the cache, without fetching records again.
            if (adapter != null) {
                updateSummary(distance, calories, level);
                adapter.refreshUnitSystem();
                adapter.notifyAllSectionsDataSetChanged();
                return;
            }
        }

        // Reached when nothing is cached yet (all three totals are zero) or no adapter exists; a
        // full load without force runs instead.
        loadRecords(context, false);
    }

    /**
     * 更新头部的信息
     *
     * @param distance 距离
     * @param calories 能量
     * @param level    持续时间
     */
    private void updateSummary(float distance, double calories, float level) {

        Context context = getContext();

        // Any unit type other than 0 converts km to miles. Only the local parameter changes, so
        // the cached field stays in km.
        if (StepUtils.getUnitType(context) != 0) {
            // 显示英里
            distance = UnitConverter.kmToMiles(distance);
            distanceUnitText.setText(R.string.unit_miles);
        } else {
            distanceUnitText.setText(R.string.unit_km);
        }

        distanceText.setText(WorkoutUtils.formatSpeed(distance));
        // Calories are rounded half up to a whole number, e.g. 152.5 becomes 153, then formatted
        // with the locale from WorkoutUtils.
        calText.setText(String.format(WorkoutUtils.getDefaultLocale(), "%d", new BigDecimal(calories).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));

        // The pair's first element is used as the duration text and its second as a string
        // resource id for the unit, as the casts below require.
        androidx.core.util.Pair<String, Integer> pair = DateUtils.formatDurationWithUnit(level);

        timeText.setText(pair.first);
        timeUnitText.setText(pair.second);
    }

    /**
     * 刷新列表
     */
    private void updateList() {

        // Building the groups also recomputes the cached totals and redraws the header as a side
        // effect.
        ArrayList<PrioritizedGroup<TrainingRecord>> weeks = buildWeekGroups();
        adapter.refreshUnitSystem();
        adapter.replaceWeeks(weeks);
        noDataView.setVisibility(weeks.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyAllSectionsDataSetChanged();
    }


    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {

        // WORKOUT_UPDATE loads with force and WORKOUT_LIST_UPDATED loads without it. Unit changes
        // and new records take their own paths, and any other action is ignored.
        boolean force = true;
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action)) {
            force = true;
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED".equals(action)) {
            force = false;
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)) {
            onUnitTypeChanged(context);
            return;
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NEW_RECORD".equals(action)) {
            onRecordChanged(context);
            return;
        } else {
            return;
        }

        loadRecords(context, force);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        Context context = getContext();

        View view = inflater.inflate(R.layout.fragment_report, container, false);

        bindViews(view);

        // Must run before loadRecords, which calls adapter.notifyAllSectionsDataSetChanged() and updateList on the adapter
        // created here.
        setupRecyclerView(savedState);

        loadRecords(context, false);

        if (adapter != null) {
            adapter.setSavedState(savedState);
        }

        return view;
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_train_list);
        distanceText = view.findViewById(R.id.tv_distance);
        distanceUnitText = view.findViewById(R.id.tv_distance_unit);
        calText = view.findViewById(R.id.tv_cal);
        timeText = view.findViewById(R.id.tv_time);
        timeUnitText = view.findViewById(R.id.tv_time_unit);
        noDataView = view.findViewById(R.id.no_data_view);
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        final Context context = getContext();

        receiver = new ActionReceiver<>(this);

        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NEW_RECORD");

        // Registers for the four actions that onReceive handles; onDestroy unregisters this same
        // receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the receiver registered in onCreate, so no broadcast reaches the fragment after this
        // point.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each lifecycle override from here on forwards to the matching map-view method of the
        // adapter, and does nothing while no adapter exists.
        if (adapter != null) {
            adapter.destroyMapViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            adapter.pauseMapViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.resumeMapViews();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        if (adapter != null) {
            adapter.saveMapViewsState(savedState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (adapter != null) {
            adapter.startMapViews();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (adapter != null) {
            adapter.stopMapViews();
        }
    }

    @Override
    public String getPageName() {
        return "锻炼历史页";
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (adapter != null) {
            adapter.lowMemoryMapViews();
        }
    }

    @Override
    public CharSequence getTitleText(Context context) {
        return context.getString(R.string.report);
    }

    /**
     * 过滤出一系列周的数据
     */
    private ArrayList<PrioritizedGroup<TrainingRecord>> buildWeekGroups() {

        Context context = getContext();

        // 周信息
        ArrayList<PrioritizedGroup<TrainingRecord>> weeks = new ArrayList<>();
        SimpleDateFormat yearFormat;
        // The short format is used when a week's start, its end and today all fall in one year;
        // otherwise the year-month format is used.
        SimpleDateFormat shortFormat = DateUtils.getLongDateFormat(context);

        // 设置当前的周起始时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Normalised to midnight and then shifted by weekStartOffset, this gives the start of the
        // current week, which is compared with each record's week start.
        calendar.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(context, calendar.getTimeInMillis()));
        long currentWeekStart = calendar.getTimeInMillis();
        yearFormat = DateUtils.getYearMonthFormat(context);

        // 汇总所有记录
        ArrayList<TrainingRecord> workouts = new ArrayList<>();
        long currentDay = 0;
        float distance2 = 0;
        float calories2 = 0;
        float level2 = 0;

        // 设置周的起始时间
        for (int i = 0; i < records.size(); i++) {
            TrainingRecord record = records.get(i);
            calendar.setTimeInMillis(record.getDate());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(context, calendar.getTimeInMillis()));

            // Totals run over all records. The sum of getRating becomes the distance after
            // dividing by 1000, getAverage is summed as calories, and getScore as duration.
            distance2 += record.getRating();
            calories2 += record.getAverage();
            level2 += record.getScore();

            // A different week start closes the current group. currentDay of 0 marks the first
            // record, so no empty group is emitted.
            if (currentDay != 0 && currentDay != calendar.getTimeInMillis()) {
                // 这周周一与日期不同
                PrioritizedGroup<TrainingRecord> week = createWeekGroup(shortFormat, yearFormat, currentWeekStart, currentDay, workouts);
                weeks.add(week);

                currentDay = calendar.getTimeInMillis();
                workouts = new ArrayList<>();
                workouts.add(record);
            } else {
                currentDay = calendar.getTimeInMillis();
                workouts.add(record);
            }
        }

        // Flushes the last open group; with no records nothing is added and the result stays
        // empty.
        if (workouts.size() > 0) {
            PrioritizedGroup<TrainingRecord> week = createWeekGroup(shortFormat, yearFormat, currentWeekStart, currentDay, workouts);
            weeks.add(week);
        }

        // Caches the totals for onUnitTypeChanged; distance is the summed value divided by 1000.
        this.distance = distance2 / 1000;
        this.calories = calories2;
        this.level = level2;
        // 更新信息
        updateSummary(this.distance, calories2, level2);

        return weeks;
    }

    /**
     * 创建一周的组
     */
    private PrioritizedGroup<TrainingRecord> createWeekGroup(SimpleDateFormat shortFormat, SimpleDateFormat yearFormat, long currentWeekStart, long currentDay, ArrayList<TrainingRecord> workouts) {
        PrioritizedGroup<TrainingRecord> week = new PrioritizedGroup<>();

        Calendar calendar = Calendar.getInstance();
        // The current year is read before the calendar is moved to the week start.
        int today_year = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(currentDay);
        String duration;
        // A week whose start equals the current week start is labelled this_week instead of a date
        // range.
        if (currentWeekStart == calendar.getTimeInMillis()) {
            // 本周
            duration = getString(R.string.this_week);
        } else {

            // 周日期
            int year = calendar.get(Calendar.YEAR);
            // The end date is six days after the start. A week that crosses a year boundary, or
            // lies in another year, therefore uses the year format.
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            long sunday = calendar.getTimeInMillis();

            if (year == calendar.get(Calendar.YEAR) && year == today_year) {
                duration = shortFormat.format(currentDay) + " - " + shortFormat.format(sunday);
            } else {
                duration = yearFormat.format(currentDay) + " - " + yearFormat.format(sunday);
            }
        }

        week.setName(duration);
        week.setItems(workouts);

        // Priority is the week start in milliseconds shifted right by 25 bits, about 9.3-hour
        // units, so later weeks get higher values. For example, a start of 2^35 ms gives 1024.
        int priority = (int) (currentDay >> 25);
        week.setPriority(priority);

        return week;
    }

    /**
     * 加载锻炼历史数据
     */
    private void loadRecords(Context context, boolean forceUpdate) {

        ArrayList<TrainingRecord> list = WorkOutUtils.getWorkOutListAsync(context, WorkoutUtils.getPlanGoal(context), forceUpdate);

        // Identity comparison: getting the same list object as last time skips regrouping and only
        // calls adapter.notifyAllSectionsDataSetChanged().
        if (list == records) {
            adapter.notifyAllSectionsDataSetChanged();
            return;
        }

        // A new list replaces records and rebuilds the groups, totals and header through
        // updateList.
        records = list;

        updateList();
    }
}
