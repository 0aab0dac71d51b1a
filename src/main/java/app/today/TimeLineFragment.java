/*
 * Shows the step history as week groups in a list with sticky week headers and separator lines.
 * buildHistoryGroups walks the cached days from StepCache and reloads days whose values were
 * edited. It splits days with a nonzero total into runs that share one week start, and createGroup
 * gives each run a title and a priority. Groups are rebuilt when the view is created, when the
 * status broadcast reports a database change, and when edit mode is confirmed from the menu. Edit
 * mode is left through the home button, handleBack or a local leave broadcast. Both receivers are
 * registered in onCreateView and unregistered in onDestroyView.
 */
package app.today;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.HistoryAdapter;

import app.core.DateUtils;
import app.core.StepCache;
import app.ui2.PositionTranslator;
import app.ui2.SeparatorDecoration;
import app.model.PrioritizedGroup;
import app.model.UsageProfile;
import app.util.ErrorLogger;
import app.util.StepUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

/**
 * 锻炼历史界面
 */
public class TimeLineFragment extends ListenerFragment {

    //UI元素
    RecyclerView recyclerView = null;
    HistoryAdapter historyAdapter = null;
    /**
     * This list is given to the adapter and the decoration at setup. Later rebuilds pass a new
     * list to setGroups and leave this field as the initial empty list.
     */
    ArrayList<PrioritizedGroup<UsageProfile>> groups = null;
    ImageView emptyView = null;
    /**
     * Both receivers are non-null only while registered; onDestroyView checks and clears them so
     * unregistering happens at most once.
     */
    StatusChangeReceiver statusReceiver = null;
    LeaveFragmentReceiver leaveReceiver = null;
    /**
     * Stays null until onCreateOptionsMenu inflates the menu, so every use checks it first.
     */
    MenuItem editMenuItem = null;

    /**
     * 初始化View元素
     */
    private void bindViews(View parent) {
        recyclerView = parent.findViewById(R.id.history_list);
        emptyView = parent.findViewById(R.id.no_data_view);
    }

    /**
     * 创建历史分组的项目列表
     */
    private ArrayList<PrioritizedGroup<UsageProfile>> buildHistoryGroups(ArrayList<Long> changedDates) {

        Context context = getContext();
        ArrayList<PrioritizedGroup<UsageProfile>> lists = new ArrayList<PrioritizedGroup<UsageProfile>>();
        long thisWeekStart = 0;
        // This week's start is midnight today moved by the offset from
        // DateUtils.getWeekStartOffset, counted in days. An offset of -3 moves midnight back three
        // days.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        int dofw = DateUtils.weekStartOffset(context, cal.getTimeInMillis());
        cal.add(Calendar.DAY_OF_YEAR, dofw);

        thisWeekStart = cal.getTimeInMillis();

        SimpleDateFormat dateFormat = DateUtils.getLongDateFormat(context);
        SimpleDateFormat yearMonthFormat = DateUtils.getYearMonthFormat(context);
        long currentTime = System.currentTimeMillis();
        ArrayList<UsageProfile> group = new ArrayList<UsageProfile>();
        long lastMonday = 0;
        ArrayList<UsageProfile> tmpDayList = StepCache.getStepList();
        for (int i = 0; i < tmpDayList.size(); i++) {
            UsageProfile p = tmpDayList.get(i);
            long origTime = DateUtils.calendarFromDateKey(p.dayBucket).getTimeInMillis();

            //计算当前所在周的起始时间
            cal.setTimeInMillis(origTime);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            dofw = DateUtils.weekStartOffset(context, cal.getTimeInMillis());
            cal.add(Calendar.DAY_OF_YEAR, dofw);

            // A reloaded day then goes through the grouping branch like any other day.
            if (Collections.binarySearch(changedDates, p.dayBucket) >= 0) { //如果这一天存在修改过的数值，则应当重新加载当天的数据
                p.hourlyStats.clear();
                p.refresh(context);
            }
            if (p.getTotalCount() != 0) {

                // A lastMonday of 0 means no group is open yet. When the week start changes, the
                // open group is closed with its own week start and the current day opens a new
                // one. Days in weeks A, A, B close group A at the first B day, and B is closed
                // after the loop.
                if (lastMonday != 0 && lastMonday != cal.getTimeInMillis()) {

                    PrioritizedGroup<UsageProfile> g = createGroup(dateFormat,
                            yearMonthFormat, thisWeekStart, lastMonday, group);

                    lists.add(g); //添加
                    lastMonday = cal.getTimeInMillis();
                    group = new ArrayList<UsageProfile>();
                    group.add(p);
                } else {
                    lastMonday = cal.getTimeInMillis();
                    group.add(p);
                }
            }
        }

        // Closes the last open run, which the loop never closes itself.
        if (group.size() > 0) {
            PrioritizedGroup<UsageProfile> g = createGroup(dateFormat,
                    yearMonthFormat, thisWeekStart, lastMonday, group);
            lists.add(g);
        }

        // After edits, the whole cache is reloaded and the changed dates are reported with the
        // time of the edit.
        if (changedDates.size() > 0) {
            StepCache.getInstance(context).refresh(context);
            StepUtils.notifyDatesChanged(context, changedDates, currentTime);
        }

        return lists;
    }

    /**
     * 创建各个时间分组
     */
    private PrioritizedGroup<UsageProfile> createGroup(SimpleDateFormat dateFormat,
                                                       SimpleDateFormat yearMonthFormat, long thisWeekStart,
                                                       long lastMonday, ArrayList<UsageProfile> group) {

        PrioritizedGroup<UsageProfile> g = new PrioritizedGroup<UsageProfile>();
        Calendar cal2 = Calendar.getInstance();
        int thisYear = cal2.get(Calendar.YEAR);
        cal2.setTimeInMillis(lastMonday);

        String title = null;
        if (thisWeekStart == cal2.getTimeInMillis()) {
            title = getString(R.string.this_week);
        } else {
            int weekStartYear = cal2.get(Calendar.YEAR);
            cal2.add(Calendar.DAY_OF_YEAR, 6);
            long weekOverTime = cal2.getTimeInMillis();
            int weekOverYear = cal2.get(Calendar.YEAR);

            if (weekStartYear != weekOverYear || weekStartYear != thisYear) {

                title = yearMonthFormat.format(lastMonday) + " - " + yearMonthFormat.format(weekOverTime);
            } else {
                title = dateFormat.format(lastMonday) + " - " + dateFormat.format(weekOverTime);
            }
        }
        g.setName(title);
        g.setItems(group);
        // Shifting the milliseconds right by 25 bits divides by 33,554,432, about 9.3 hours. Later
        // weeks therefore get larger values, and week starts seven days apart differ by about 18.
        // Current timestamps stay far inside the int range.
        g.setPriority((int) (lastMonday >> 25));
        return g;
    }

    /**
     * 加载历史列表
     */
    private void setupRecycler() {

        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        recyclerView.setLayoutManager(linearLayoutManager);
        groups = new ArrayList<PrioritizedGroup<UsageProfile>>();
        historyAdapter = new HistoryAdapter(context, groups);

        recyclerView.setLayoutManager(new StickyHeaderLayoutManager(
                ContextCompat.getColor(context,
                        R.color.history_week_title),
                ContextCompat.getColor(context, R.color.white_10)
        ));
        recyclerView.setAdapter(historyAdapter);

        SeparatorDecoration decoration;
        decoration = new SeparatorDecoration<PrioritizedGroup<UsageProfile>>(context, groups, 0f, 10f, 16f);
        // Separator positions go through the adapter's translatePosition, so they follow the same
        // position mapping as the adapter's rows.
        decoration.setTranslator(new PositionTranslator() {
            @Override
            public int translate(int originalPosition) {
                return historyAdapter.getSectionForAdapterPosition(originalPosition);
            }
        });
        recyclerView.addItemDecoration(decoration);

        refreshGroups(new ArrayList<Long>());
    }

    /**
     * Sends a local broadcast with the action that LeaveFragmentReceiver listens for. Other code
     * can use it to end edit mode without holding this fragment.
     */
    public static void sendLeaveBroadcast(Context context) {
        Intent intent = new Intent("TimeLineFragment_in_pager_leave_fragment");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Shows the empty image and calls setUserVisibleHint(false) when no group was built; otherwise it hides the
     * image and calls setUserVisibleHint(true). Then it hands the new list to the adapter.
     */
    private void refreshGroups(ArrayList<Long> changedDates) {
        //建立各个分组
        ArrayList<PrioritizedGroup<UsageProfile>> p = null;
        p = buildHistoryGroups(changedDates);

        if (p.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            setUserVisibleHint(false);
        } else {
            emptyView.setVisibility(View.GONE);
            setUserVisibleHint(true);
        }

        historyAdapter.setGroups(p);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // If inflation or the lookup throws, the error is only printed and editMenuItem keeps its
        // previous value.
        try {

            inflater.inflate(R.menu.menu_delete, menu);
            editMenuItem = menu.findItem(R.id.menu_edit);
            // When the menu is created while editing, the icon already shows the confirm state.
            if (isEditing()) {
                editMenuItem.setIcon(R.drawable.ic_check_confirm);
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // bindViews must come before setupRecycler, because the first refresh uses emptyView.
        Context context = getContext();

        View view = inflater.inflate(R.layout.fragment_time_line, container, false);

        //初始化View
        bindViews(view);
        setupRecycler();

        //注册广播接收器
        statusReceiver = new StatusChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("com.kaixin.zouzou.BROADCAST_STATUS");
        // The status receiver is registered on the context and listens for the app's status
        // action. The leave receiver goes through LocalBroadcastManager, so it only hears
        // in-process broadcasts.
        context.registerReceiver(statusReceiver, intentFilter);

        leaveReceiver = new LeaveFragmentReceiver();
        intentFilter = new IntentFilter("TimeLineFragment_in_pager_leave_fragment");
        LocalBroadcastManager.getInstance(context).registerReceiver(leaveReceiver, intentFilter);


        return view;
    }

    class StatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.kaixin.zouzou.BROADCAST_STATUS".equals(action)) {
                // Only a database-change extra set to true triggers a rebuild, and that rebuild
                // reloads no individual days.
                if (intent.getBooleanExtra("bundle_key_db_changed", false)) {
                    refreshGroups(new ArrayList<Long>());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Context context = getContext();
        if (statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }

        if (leaveReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(leaveReceiver);
            leaveReceiver = null;
        }

    }

    /**
     * The edit item toggles edit mode. Confirming takes the dates changed while editing from
     * setEditMode(false, false) and rebuilds the groups with them. Entering edit mode switches the
     * icon to confirm. In both cases the new editing state is sent to the listener with code 256.
     * This menu item is always consumed, even when the adapter is null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            //删除按钮
            case R.id.menu_edit: {
                if (historyAdapter != null) {
                    if (historyAdapter.isEditMode()) {
                        ArrayList<PrioritizedGroup<UsageProfile>> p = null;
                        ArrayList<Long> changedDates = historyAdapter.setEditMode(false, false); //退出编辑模式
                        p = buildHistoryGroups(changedDates);
                        historyAdapter.setGroups(p);

                        if (p.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            setUserVisibleHint(false);
                        } else {
                            if (editMenuItem != null) {
                                editMenuItem.setIcon(R.drawable.ic_delete);
                            }
                        }

                        ErrorLogger.trackEventWithValue(getContext(), "点击", "锻炼列表", "确认修改", null);

                        // data holds the editing state after the toggle: false after confirming,
                        // true after entering edit mode.
                        pendingResult.data = false;
                    } else {

                        ErrorLogger.trackEventWithValue(getContext(), "点击", "锻炼列表", "编辑按钮", null);

                        historyAdapter.setEditMode(true, false);
                        if (editMenuItem != null) {
                            editMenuItem.setIcon(R.drawable.ic_check_confirm);
                        }

                        pendingResult.data = true;
                    }

                    pendingResult.code = 256;
                    listener.onResult(pendingResult);
                }

                return true;
            }

            // While editing, the home button only leaves edit mode. Otherwise it falls through to
            // the default handling.
            case android.R.id.home: {
                if (isEditing()) {
                    exitEditMode();
                    return true;
                }
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back leaves edit mode when editing and reports it handled; otherwise returning false leaves
     * back handling to the caller.
     */
    @Override
    public boolean handleBack() {
        if (isEditing()) {
            exitEditMode();
            return true;
        }

        return false;
    }

    public boolean isEditing() {
        return historyAdapter != null && historyAdapter.isEditMode();
    }

    /**
     * Calls setEditMode(false, true), unlike the confirm path, and ignores its result, so the
     * groups are not rebuilt here.
     */
    public void exitEditMode() {
        if (historyAdapter == null) {
            return;
        }
        if (historyAdapter.isEditMode()) {
            historyAdapter.setEditMode(false, true);
            if (editMenuItem != null) {
                editMenuItem.setIcon(R.drawable.ic_delete);
            }
        }
    }

    class LeaveFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // The action is compared again before acting, so another intent reaching this receiver
            // does nothing.
            if ("TimeLineFragment_in_pager_leave_fragment".equals(action)) {

                if (isEditing()) {
                    exitEditMode();
                }
            }

        }
    }

}
