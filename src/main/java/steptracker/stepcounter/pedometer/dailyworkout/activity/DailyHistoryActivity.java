/*
 * Builds a workout history screen that groups past workouts into week sections and marks which
 * days of the current week had workouts. onCreate binds the views and the toolbar, then creates
 * the handler, then calls initData. initData computes the week bitmask on the calling thread and
 * starts a background thread in loadHistory. That thread groups the workouts into titled week maps
 * and posts them to the handler. onMessage then gives them to showHistory, which fills the
 * sticky-header adapter and shows either the list with the week bar or the empty-state image.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldadex.workout.data.model.Workout;
import com.kaixin.zouzou.R;

import app.util.StepUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import app.daily.ui.DailyHistoryAdapter;

import app.course.WorkoutItem;

import app.ui2.SafeHandler;

import app.core.DateUtils;

import app.workout4.AnalyticsHelper;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.dailyworkout.widget.WorkoutWeekGoalView;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

import app.workout.RecentWorkoutHelper;

public class DailyHistoryActivity extends BaseActivity implements SafeHandler.MessageListener {
    private SafeHandler<DailyHistoryActivity> handler;
    /**
     * Message code that the loader thread posts and onMessage switches on. It must be a constant
     * for the case label to compile.
     */
    private final int defaultFlag = 1;
    private ArrayList<WorkoutItem> historyItems;
    private DailyHistoryAdapter adapter;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    ImageView noDataView = null;
    private WorkoutWeekGoalView weekGoalView;
    /**
     * Set only in initData and later passed to the week goal view together with dayOffset.
     */
    private int firstDayOfWeek;
    /**
     * Days from the week's first day to today, always in 0..6 after the wrap in initData.
     */
    private int dayOffset;
    /**
     * Bitmask of days in the current week with at least one workout. Bit (DAY_OF_WEEK - 1) is set
     * for each such day.
     */
    int weekStatus = 0;

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler);
        noDataView = findViewById(R.id.no_data_view);
        weekGoalView = findViewById(R.id.wg_status);
    }

    /**
     * Returns today at local midnight, shifted by the day count from DateUtils.weekStartOffset.
     * loadHistory and buildSection use this value as the current week's key when grouping and
     * titling.
     */
    private Calendar getTodayCalendar() {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(this, today.getTimeInMillis()));
        return today;
    }

    /**
     * Runs on a new thread and always posts a list, possibly empty, so the UI side always gets a
     * result. A workout joins the current section only while its week key matches the previous
     * workout's key. A week therefore forms a single section only when getWorkouts returns its
     * workouts next to each other.
     */
    private void loadHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LinkedHashMap<String, Object>> lists = new ArrayList<>();

                List<Workout> is = RecentWorkoutHelper.getWorkouts(false);
                if (is != null && is.size() > 0) {
                    Log.i("DailyHistory- ", "run: " + is.size());
                    //保存一周内的现实列表
                    ArrayList<WorkoutItem> workoutItems = new ArrayList<>();
                    // The current week key must be read into todayWeekTimeMillis now, because the
                    // same Calendar is overwritten for every workout in the loop.
                    Calendar today = getTodayCalendar();
                    long todayWeekTimeMillis = today.getTimeInMillis();
                    SimpleDateFormat shortFormat = DateUtils.getLongDateFormat(DailyHistoryActivity.this);
                    SimpleDateFormat longFormat = DateUtils.getYearMonthFormat(DailyHistoryActivity.this);

                    long weekTimeMillis = 0;
                    int length = is.size();
                    //循环历史列表,
                    for (int i = 0; i < length; i++) {
                        //获取每项的数据
                        Workout pojo = is.get(i);
                        Log.i("DailyHistory- ", "for: " + pojo.getWorkoutId() + " - "
                                + pojo.getExerciseTime() + " - " + pojo.getCalories());
                        WorkoutItem item = new WorkoutItem();
                        item.setStartTime(pojo.getStartTime());
                        item.setEndTime(pojo.getEndTime());
                        item.setCalories(pojo.getCalories());
                        item.setDate(pojo.getDate());
                        item.setCurActionIndex(pojo.getCurActionIndex());
                        item.setDay(pojo.getDay());
                        item.setExerciseTime(pojo.getExerciseTime());
                        item.setRestTime(pojo.getRestTime());
                        item.setIsDeleted(pojo.getIsDeleted());

                        item.setTotalActionCount(pojo.getTotalActionCount());
                        item.setWorkoutId(pojo.getWorkoutId());

                        // the last item of the whole list gets index 3, all others 1
                        if (i == length - 1) {
                            item.setItemType(3);
                        } else {
                            item.setItemType(1);
                        }
                        //获取每条数据的起始日期
                        today.setTimeInMillis(pojo.getStartTime());
                        today.set(Calendar.HOUR_OF_DAY, 0);
                        today.set(Calendar.MINUTE, 0);
                        today.set(Calendar.SECOND, 0);
                        today.set(Calendar.MILLISECOND, 0);
                        //获取当前周的开始时间周的偏移日期
                        today.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(DailyHistoryActivity.this, today.getTimeInMillis()));
                        // weekTimeMillis is 0 only before the first workout, so the first item
                        // never closes a section. After that, a change of week key closes the
                        // collected items under the previous key and starts a new list with this
                        // item.
                        if (weekTimeMillis != 0 && weekTimeMillis != today.getTimeInMillis()) {
                            //新的一周
                            //保存上一周的数据
                            LinkedHashMap<String, Object> lastWeekMap = buildSection(shortFormat, longFormat, todayWeekTimeMillis, weekTimeMillis, workoutItems);
                            //将上周数据加到列表中
                            lists.add(lastWeekMap);
                            //新的一周开始
                            //保存下一周的时间
                            weekTimeMillis = today.getTimeInMillis();
                            workoutItems = new ArrayList<>();
                            workoutItems.add(item);
                        } else {
                            // The same week, or the very first workout, so the item is appended to
                            // the open section.
                            weekTimeMillis = today.getTimeInMillis();
                            //往list中添加一项
                            workoutItems.add(item);
                        }
                    }
                    //给元素数目大于0的列表写入数据
                    if (workoutItems.size() > 0) {
                        // Closes the last open section, which the loop never closes itself.
                        LinkedHashMap<String, Object> lastWeekMap = buildSection(shortFormat, longFormat, todayWeekTimeMillis, weekTimeMillis, workoutItems);
                        //将上周数据加到列表中
                        lists.add(lastWeekMap);
                    }
                }

                // Delivered on the handler's thread. If the activity is destroyed first,
                // onDestroy's removeCallbacksAndMessages drops the pending message.
                handler.obtainMessage(defaultFlag, lists).sendToTarget();
            }
        }).start();
    }

    /**
     * Returns a map with "title" and "list" keys for one week. The title is the this_week string
     * when the week key equals the current week's key. Otherwise it is a range from the key to the
     * key plus 6 days.
     */
    private LinkedHashMap<String, Object> buildSection(SimpleDateFormat shortFormat, SimpleDateFormat longFormat, long todayWeekTimeMillis, long weekTimeMillis, ArrayList<WorkoutItem> workoutItems) {
        LinkedHashMap<String, Object> weekMap = new LinkedHashMap<>();
        String date;
        Calendar calendar = Calendar.getInstance();
        // Captures the current year before the Calendar is moved to the week being titled.
        int curYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(weekTimeMillis);
        if (todayWeekTimeMillis == calendar.getTimeInMillis()) {
            date = getString(R.string.this_week);
        } else {
            int startYear = calendar.get(Calendar.YEAR);
            // Moves to the sixth day after the key. For example, a key of 3 March gives a range
            // ending on 9 March.
            calendar.add(Calendar.DAY_OF_YEAR, 6);
            long endTimeMillis = calendar.getTimeInMillis();
            int endYear = calendar.get(Calendar.YEAR);
            // shortFormat is used only when the whole week lies in the current year. A week from
            // 29 December to 4 January, or one from an earlier year, uses longFormat.
            if (startYear == endYear && startYear == curYear) {
                date = shortFormat.format(weekTimeMillis) + " - "
                        + shortFormat.format(endTimeMillis);
            } else {
                date = longFormat.format(weekTimeMillis) + " - "
                        + longFormat.format(endTimeMillis);
            }
        }
        weekMap.put("title", date);
        weekMap.put("list", workoutItems);
        return weekMap;
    }


    /**
     * Runs on the calling thread, unlike loadHistory. It queries the workout store once per day
     * for the seven days from the current week key.
     */
    private void initData() {
        firstDayOfWeek = StepUtils.getFirstOfWeek(this);
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Worked example: currentDay 2 and firstDayOfWeek 3 give of = -2, which wraps to dayOffset
        // 5.
        int of = currentDay - (firstDayOfWeek + 1);
        dayOffset = of >= 0 ? of : of + 7;
        Calendar  dateCal = getTodayCalendar();
        long seldayMillis = dateCal.getTimeInMillis();
        Log.i("DailyHistory- ", "firstDateOfWeek1: " + dateCal.getTimeInMillis());
        weekStatus = 0;
        // dateCal moves ahead one day before the query, but the query uses seldayMillis, which
        // still holds the earlier day. So the checked days run from the key through the key plus
        // 6.
        for (int i = 0; i < 7; i++) {
            dateCal.add(Calendar.DAY_OF_YEAR, 1);
            List<Workout> historyList = RecentWorkoutHelper.getWorkoutsOfDay(seldayMillis, false);
            if (historyList.size() > 0) {
                calendar.setTimeInMillis(seldayMillis);
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                Log.i("DailyHistory- ", "有值: " + day + " - " + seldayMillis);
                // A day whose DAY_OF_WEEK is 2 sets bit 1 (value 2). Repeated workouts on the same
                // day leave the mask unchanged.
                weekStatus = weekStatus | (1 << (day - 1));
            }
            seldayMillis = dateCal.getTimeInMillis();
        }
        Log.i("DailyHistory- ", "firstDateOfWeek2: " + seldayMillis);
        if (historyItems == null) {
            historyItems = new ArrayList<>();
        }
        loadHistory();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.history));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        Drawable backGroundDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.color.blue_041f52);
        //顶部大背景
        Drawable headerDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.bg_category_top);
        // The adapter starts with an empty list and gets real data only through showHistory.
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager(0, 0, backGroundDrawable, headerDrawable);
        adapter = new DailyHistoryAdapter(this, new ArrayList<LinkedHashMap<String, Object>>());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getThemeColor() {
        return R.color.blue_1a5cab;
    }

    @Override
    public String getPageName() {
        return "daily history page";
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case defaultFlag:
                // lists is always non-null, so this branch runs whenever the loader's message
                // arrives.
                if (msg.obj != null) {
                    ArrayList<LinkedHashMap<String, Object>> result = new ArrayList<>();
                    // If the cast fails, the exception is logged and result stays empty, which
                    // shows the no-data view.
                    try {
                        ArrayList<LinkedHashMap<String, Object>> result2 = (ArrayList<LinkedHashMap<String, Object>>) msg.obj;
                        Log.i("DailyHistory- ", "processMsg: " + result2.size());
                        if (!result2.isEmpty()) {
                            result.addAll(result2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //获取列表的数据后更新界面
                    showHistory(result);
                }
                break;
        }
    }

    /**
     * The week goal view is shown only when there is at least one section. Its settings come from
     * fields that initData has already filled.
     */
    private void showHistory(ArrayList<LinkedHashMap<String, Object>> result) {
        adapter.setData(result);
        if (result.size() == 0) {
            updateWeekView(false);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
            updateWeekView(true);
        }
        adapter.notifyAllSectionsDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started before this activity finishes.
        // Both the back key and the toolbar up arrow end up here.
        super.onBackPressed();
        startActivity(new Intent(DailyHistoryActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_history);
        findViews();
        initToolbar();
        // The handler must exist before initData, because the loader thread posts to it.
        // initToolbar must run earlier still, so the adapter exists when showHistory runs.
        handler = new SafeHandler<>(this);
        initData();
        AnalyticsHelper.trackDailyHistory(this, "History页面曝光", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending message and callback, including an undelivered
            // history result.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void updateWeekView(boolean isShow) {
        if (isShow) {
            weekGoalView.setVisibility(View.VISIBLE);
            weekGoalView.setDayIndexes(firstDayOfWeek, dayOffset);
            weekGoalView.setWeekStatus(weekStatus);
            weekGoalView.updateDays();
        } else {
            weekGoalView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
