/*
 * Shows the workouts of roughly the last thirty days in a list, and opens the tapped workout.
 * loadWorkouts fetches the workouts on the calling thread and filters them through DailyData. It
 * refills the workouts list, which the adapter also holds, then posts a message so onMessage
 * refreshes the adapter. A local broadcast listened for by the ActionReceiver runs the same
 * reload. onDestroy unregisters the receiver and clears any pending messages.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import app.view.DensityUtils;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zaldadex.workout.data.model.RecentWorkout;
import com.kaixin.zouzou.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.course.DailyData;

import app.workout4.AnalyticsHelper;

import app.ui2.SafeHandler;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.dailyworkout.adapter.RecentlyAdapter;

import app.ui3.LinearSpacingDecoration;

import app.ui2.ActionReceiver;

import exercise.ExerciseNavigator;

import app.workout.RecentWorkoutHelper;

/**
 * recent workout 列表
 */
public class DailyRecentlyActivity extends BaseActivity implements SafeHandler.MessageListener,
        ActionReceiver.ActionListener {
    private SafeHandler<DailyRecentlyActivity> handler;
    /**
     * Message code posted by loadWorkouts and handled in onMessage.
     */
    private final int initialValue = 11;
    private RecyclerView recyclerView;
    private RecentlyAdapter adapter;
    /**
     * The same list instance is given to the adapter in initViews. Every later change happens in
     * place, so the adapter always sees the current data.
     */
    private List<RecentWorkout> workouts;
    private Toolbar toolbar;
    private ActionReceiver<DailyRecentlyActivity> receiver;

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler);
    }

    /**
     * Returns [begin, end] in milliseconds. End is tomorrow's midnight, and begin is 30 days
     * earlier. For example, a call on the 31st gives a range from midnight on the 2nd up to
     * midnight on the 1st of the next month, covering today.
     */
    private long[] getDateRange() {
        long[] pair = new long[2];
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.add(Calendar.DAY_OF_YEAR, 1);
        //结束时间
        long endTime = today.getTimeInMillis();
        //开始时间
        today.add(Calendar.DAY_OF_YEAR, -30);
        long beginTime = today.getTimeInMillis();

        pair[0] = beginTime;
        pair[1] = endTime;
        Log.i("DailyRecentlyActivity-", "getBefore30days: " + beginTime + " - " + endTime);
        return pair;
    }

    /**
     * load history workouts
     */
    private void loadWorkouts() {
        // The query and the gender filter both run on the caller's thread. That is the main thread
        // both from onCreate and from the broadcast callback.
        long[] dateRange = getDateRange();
        List<RecentWorkout> is = RecentWorkoutHelper.getRecentWorkouts(dateRange[0], dateRange[1]);
        if (workouts == null) {
            workouts = new ArrayList<>();
        }
        List<RecentWorkout> recentWorkouts = DailyData.filterRecentByGender(DailyRecentlyActivity.this, is);
        // The adapter is notified right after clearing, so it never holds positions beyond the
        // emptied list before the new items arrive.
        if (workouts.size() > 0) {
            workouts.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        workouts.addAll(recentWorkouts);
        // The final refresh is deferred through the handler. onMessage then runs
        // notifyDataSetChanged after the list has been refilled.
        handler.sendEmptyMessage(initialValue);
    }

    private void initViews() {
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        // Must be the instance passed to the adapter below. loadWorkouts keeps it and only clears
        // and refills it.
        workouts = new ArrayList<>();
        //此方法设置布局管理器必须，如果没有设置，RecyclerView没有数据显示
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int space = DensityUtils.dpToPx(this, 12.0F);
        int leftRight = DensityUtils.dpToPx(this, 8.0F);
        recyclerView.setHasFixedSize(true);
        LinearSpacingDecoration spaceDecoration = new LinearSpacingDecoration(0, space, leftRight, leftRight);
        recyclerView.addItemDecoration(spaceDecoration);
        adapter = new RecentlyAdapter(R.layout.item_recently_list, workouts);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a position that falls outside the list before the workout id is
                // read.
                if (position >= 0 && position <= workouts.size()) {
                    long workoutId = workouts.get(position).getWorkoutId();
                    ExerciseNavigator.INSTANCE.start(DailyRecentlyActivity.this, workoutId,
                            "type_from_daily",
                            "recent");
                    Log.i("DailyRecentlyActivity-", "onItemClick: " + workoutId);
                }
            }
        });
    }

    @Override
    protected int getThemeColor() {
        return R.color.blue_1a5cab;
    }

    @Override
    public String getPageName() {
        return "recently页";
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case initialValue:
                // All items are redrawn at once, because the list may have been fully replaced.
                adapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_recently);

        findViews();
        // The handler and the views must exist before loadWorkouts, which posts to the handler and
        // fills the adapter's list.
        handler = new SafeHandler<>(this);
        initViews();
        loadWorkouts();
        AnalyticsHelper.trackCourseEntry(this, "Recent_show", "");
        receiver = new ActionReceiver<>(this);
        // The receiver reloads the list when this action is broadcast locally. The same string is
        // checked again in onActionReceived.
        IntentFilter intentFilter = new IntentFilter("com.kaixin.zouzou.ACTION_BROADCAST_RECENT_EXERCISE_BACK_REFRESH_LIST");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (receiver != null) {
                // The field is set to null after unregistering, so a second call does not
                // unregister again.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
                receiver = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if (action.equals("com.kaixin.zouzou.ACTION_BROADCAST_RECENT_EXERCISE_BACK_REFRESH_LIST")) {
            // Skips the reload once the activity is finishing, so the views are not touched while
            // it is being torn down.
            if (context != null && !DailyRecentlyActivity.this.isFinishing()) {
                loadWorkouts();
            }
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
