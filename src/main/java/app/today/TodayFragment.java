/*
 * Shows today's step dashboard and a weekly daily-average card in a two-item RecyclerView, and
 * feeds both through TodayViewModel LiveData whose observers write each value into the matching
 * card. Counts, time, calories and running state come from StepUtils during setup and resume, and
 * from app broadcasts handled by StatusReceiver. Most changes go through updateRunningState, then
 * updateMetrics, then animateSteps, which counts the displayed total up toward the latest count.
 * The displayed count is persisted on pause and read back on resume, so the count-up continues
 * from the number the user last saw. onCreateView must create dashboardInfo, weekInfo and the view
 * model before initTabs, and onDestroyView unregisters the receivers and stops pending work.
 */
package app.today;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adapters.TodayAdapter;

import app.model.CardType;
import app.model.ChartType;
import app.model.HomeState;
import app.model.SessionState;
import app.model.WeekStats;

import app.viewmodel.TodayViewModel;

import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import app.core.AppConfig;
import app.core.DateUtils;
import app.core.StepCache;
import app.ui3.ScreenUtils;
import app.ui.SectionDividerDecoration;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.ui3.MarkBadge;
import app.ui3.TabStyler;
import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.WeekStepsHelper;
import app.util.WorkoutUtils;

import exercise.ExerciseNavigator;
import app.listener.OnItemClickListener;
import app.util2.Logger;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment that displays the current day's step tracking status.
 */

public class TodayFragment extends BaseTabFragment implements TabLayout.OnTabSelectedListener, SafeHandler.MessageListener {

    private static final String TAG = "TodayNewFragment-";
    boolean sensorAvailable;

    /**
     * 跑步状态
     */
    boolean isRunning = false;

    long lastUpdate = 0;
    /**
     * Calories reported by the counter; updateMetrics and the daily-exercise branch add
     * todayBaseValue to it before display.
     */
    double calories = 0;
    /**
     * Holds the two cards after refreshDataList, dashboard first and daily average second; the
     * adapter and SectionDividerDecoration share this list instance, so it is cleared and refilled
     * in place.
     */
    private List<HomeState> dataItems;
    private TodayViewModel viewModel;
    /**
     * One mutable SessionState reused for every dashboard update; changes are published by setting
     * or posting it to viewModel.dashboardData().
     */
    private SessionState dashboardInfo;
    /**
     * Rebuilt from StepCache by refreshWeekInfo, and re-ratioed by the extra-config branch when
     * the goal changes.
     */
    private WeekStats weekInfo;
    /**
     * 当前显示的步数
     */
    int savedSteps;

    double speed = 0;

    /**
     * Current count-up animation, or null; animateSteps cancels any old one before creating
     * another, so at most one is scheduled.
     */
    StepAnimator animator = null;

    /**
     * Latest step count, the target that the displayed savedSteps animates toward.
     */
    int steps = 0;
    /**
     * Filled from the status broadcast and StepUtils.todayDistance; updateMetrics divides it by 60
     * and formats it as minutes.
     */
    int seconds = 0;
    /**
     * Holds the value from StepUtils.getGoal, which loadPreferences passes to
     * dashboardInfo.setBase.
     */
    int stride = 1000;

    /**
     * updateHolderHeight applies the fixed spacer height only while this is true.
     */
    private boolean holderVisible = false;
    /**
     * Spacer view that is also the target for posting and removing StepAnimator callbacks, so it
     * must be bound before any animation starts.
     */
    private View holderView;

    /**
     * Today's workout calories from ExerciseNavigator, added to the counter's calories wherever
     * calories are shown.
     */
    private double todayBaseValue;

    private RecyclerView recyclerView;

    private TodayAdapter adapter;

    /**
     * Registered with the activity for the app-wide actions listed in onCreateView, and
     * unregistered in onDestroyView.
     */
    StatusReceiver statusReceiver;
    /**
     * Built around this fragment and registered with LocalBroadcastManager for
     * ACTION_LOCAL_BROADCAST_UPDATE_STATUS.
     */
    private ActionReceiver<TodayFragment> localReceiverHolder;
    TabLayout tabLayout;
    /**
     * Inflated root, kept so the ad-height broadcast can apply the value mark again later.
     */
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            LanguageUtils.wrap(getContext());
        }
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // Deliveries without a context are ignored; only the update-status action rebuilds the
        // week card, and other actions are dropped.
        if (context == null) {
            return;
        }
        if (action.equals("ACTION_LOCAL_BROADCAST_UPDATE_STATUS")) {
            refreshWeekInfo();
        }
    }

    @Override
    public int getPageType() {
        // String resource that onActivityCreated and onHiddenChanged use as the title.
        return R.string.today;
    }

    @Override
    public String getPageName() {
        return "Today界面";
    }

    @Override
    public int getPageType2() {
        return R.drawable.ic_today;
    }

    /**
     * Handles the app-wide actions registered in onCreateView with one branch per action; it runs
     * on the main thread and writes fields shared with the animator and the lifecycle methods.
     */
    class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            // 更新运动数据
            if ("com.kaixin.zouzou.BROADCAST_STATUS".equals(action)) {
                // A status without extras is ignored, so the previous counts stay in place.
                if (extras == null) {
                    return;
                }
                steps = extras.getInt("bundle_key_steps", 0);
                seconds = extras.getInt("bundle_key_seconds", 0);
                calories = extras.getDouble("bundle_key_calorie", 0);
                speed = extras.getDouble("bundle_key_now_speed", 0);
                boolean quit = extras.getBoolean("bundle_key_counter_is_quit", false);
                // Only a change in running state flips isRunning. A status with the same state
                // instead triggers a local refresh of the week info through onLocalBroadcast.
                if (!quit != isRunning) {
                    // quit false means the counter is running, so isRunning becomes true; quit
                    // true makes it false.
                    isRunning = false == quit;
                } else {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
                }
                // Runs in both cases, so every status refreshes the metrics and may start a
                // count-up toward the new steps.
                updateRunningState(isRunning);
            } else if ("com.kaixin.zouzou.BROADCAST_CONFIG".equals(action)) {
                if (extras == null) {
                    return;
                }
                // Bundle.getFloat returns 0f for a missing key, so an absent value reaches
                // setConfig as zero.
                float strideValue = extras.getFloat("key_step_stride");
                float speedValue = extras.getFloat("key_step_duration");
                float weightValue = extras.getFloat("key_weight");
                // Update unit converter config
                UnitConverter.getInstance(getActivity()).setConfig(strideValue, speedValue, weightValue);
                // Recomputes distance and the other metrics with the new conversion settings.
                updateMetrics(false);
            } else if ("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG".equals(action)) {
                // Counts and goal are reloaded before the comparison; loadPreferences also checks
                // again whether the counter service must be started.
                syncSavedSteps();
                loadPreferences();
                int goal = StepUtils.getGoal(context);
                // An unchanged goal returns early, so the week card is recomputed only when the
                // goal differs.
                if (weekInfo.getDataGoal() == goal) {
                    return;
                }
                weekInfo.setDataGoal(goal);
                // Rebuild week data with new goal
                weekInfo = WeekStepsHelper.INSTANCE.fillDayRatios(weekInfo);
                viewModel.weekData().setValue(weekInfo);
            } else if ("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)) {
                updateUnitLabel();
                updateMetrics(false);
            } else if ("com.kaixin.zouzou.ACTION_BROADCAST_START_PAUSE".equals(action)) {
                // 开始暂停
                isRunning = !isRunning;
                // The flag is toggled without asking the service, and the dashboard's enabled
                // state and metrics are then refreshed.
                updateRunningState(isRunning);
            } else if ("com.kaixin.zouzou.ACTION_BROADCAST_AD_HEIGHT_CHANGED".equals(action)) {
                FragmentActivity activity = getActivity();
                // Skipped once the view is gone or the fragment is detached.
                if (rootView != null && activity != null) {
                    updateValueMark(rootView, (ShadowActivity) activity);
                }
            } else if (action.equals("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CHECK_DAILY_EXERCISE_FINISH")) {
                // Today's workout calories are fetched again first, so the summary includes
                // exercise that just finished.
                updateTodayBaseValue();
                double totalCalories = calories + todayBaseValue;
                BigDecimal bd = BigDecimal.valueOf(totalCalories);
                // Rounds half up to one decimal: 123.44 + 10.0 = 133.44 becomes 133.4, and 0.05
                // becomes 0.1.
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                String calorie = String.valueOf(bd.floatValue());
                // Only the summary changes here; distance, time and steps keep their last values.
                dashboardInfo.setSummary(calorie);
                viewModel.dashboardData().setValue(dashboardInfo);
            }
        }
    }

    /**
     * Step animator - animates step count with a smooth transition.
     */
    private class StepAnimator implements Runnable {
        /**
         * In stepped mode this moves forward by one interval to slow the count, so elapsed time is
         * measured from a shifting origin.
         */
        long startTime;
        int interval;
        int startSteps;
        int totalMillis;

        // Stepped, show only one step
        boolean isStepped = false;
        // how many steps have been displayed
        int stepCount = 0;

        StepAnimator(int intervalMillis, int startSteps, int totalMillis) {
            this.interval = intervalMillis;
            this.startSteps = startSteps;
            this.totalMillis = totalMillis;

            this.startTime = SystemClock.elapsedRealtime();

            // Few steps to add over the duration: show them one at a time
            if ((steps - this.startSteps) * 100 < this.totalMillis) {
                isStepped = true;
                stepCount = 0;
            }
        }

        /**
         * True once totalMillis has passed since startTime; animateSteps uses it to tell whether
         * an animation was still in progress.
         */
        private boolean isFinished() {
            return SystemClock.elapsedRealtime() - startTime >= totalMillis;
        }

        int getInterval() {
            return this.interval;
        }

        @Override
        public void run() {
            long elapsedMillis = SystemClock.elapsedRealtime() - startTime;
            boolean stepUpdated = false;
            if (elapsedMillis >= totalMillis) {// 已经增加到目标值
                // The last tick sets the display to the exact target even if the linear estimate
                // fell short.
                if (savedSteps != steps) {
                    savedSteps = steps;
                    stepUpdated = true;
                } else {
                    stepUpdated = false;
                }
                // Stops the reposting and also clears the outer animator reference.
                cancelAnimator();
            } else {// 正在动态增加中
                // 数字单调增加
                int changeSteps = (int) (((steps - startSteps) * elapsedMillis) / totalMillis);
                // changeSteps is the linear share of the gap (5 steps over 1000 ms at 250 ms
                // elapsed gives 1); in stepped mode at most one new step appears per tick, because
                // a jump ahead is capped to stepCount + 1.
                if (isStepped && changeSteps > stepCount) {
                    // Projects the count one interval ahead. If the next tick would reveal exactly
                    // the next step, startTime moves one interval later and that step waits a
                    // tick. With a 5-step gap at 250 ms this gives 280*5/1000 = 1, not 2, so the
                    // clock is left alone.
                    int futureSteps = (int) (elapsedMillis + interval) * (steps - startSteps) / totalMillis;
                    if (futureSteps == changeSteps + 1) {
                        startTime += (long) interval;
                    }
                    if (changeSteps > stepCount + 1) {
                        changeSteps = stepCount + 1;
                    }
                    ++stepCount;
                }

                int absChangeSteps = startSteps + changeSteps;
                // savedSteps only rises here, so a lower estimate never makes the displayed number
                // go back.
                if (savedSteps < absChangeSteps) {// 保持数字单调性增加
                    savedSteps = absChangeSteps;
                    stepUpdated = true;
                } else {
                    stepUpdated = false;
                }
                // Reposts itself every interval (30 ms from animateSteps) until the duration ends.
                holderView.postDelayed(this, interval);
            }

            // The LiveData update uses postValue (not setValue) because this runs from a posted Runnable. It is
            // skipped once the fragment has no activity.
            if (stepUpdated && getActivity() != null) {
                dashboardInfo.setTotal(savedSteps);
                viewModel.dashboardData().postValue(dashboardInfo);
            }
        }
    }

    private void cancelAnimator() {

        // Does nothing when no animator exists, so it can be called repeatedly.
        if (null != animator) {
            holderView.removeCallbacks(animator);
            animator = null;
        }
    }

    private Context getHostContext() {
        return getContext();
    }

    private void updateTodayBaseValue() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Queries ExerciseNavigator with the current time and the constant 2; the result stays
        // cached in todayBaseValue until the next call.
        todayBaseValue = ExerciseNavigator.Companion.getWorkoutCalories(calendar, 2);
    }

    /**
     * Sizes the dashboard card in dp from the screen, builds the list, layout manager, decoration
     * and adapter, and then fills the two cards; updateItem finds no cards until this has run.
     */
    private void setupRecycler(Context activity) {

        float density = activity.getResources().getDisplayMetrics().density;
        float screenWidth = ScreenUtils.getWidth(activity) / density;
        float screenHeight = ScreenUtils.getHeight(activity) / density;
        screenHeight *= 0.85f;
        // leftWidth is the screen width in dp minus 210. A 360 x 780 dp screen gives leftWidth 150
        // and height 663; since 150 < 663 + 126, the 7:3 split gives 105 and 45, and the minimums
        // raise them to 230 and 116. A 1280 x 800 dp screen gives 1070 and 680, which fits, so the
        // card keeps 680 by 126.
        int leftWidth = (int) (screenWidth - 210);
        float dashboardHeight = screenHeight;
        float dashboardWidth = 126;
        // 剩余空间放不下两部分时，按 7:3 分配
        if (!(leftWidth >= dashboardHeight + 126)) {
            dashboardHeight = (int) (0.7 * leftWidth);
            dashboardWidth = (int) (leftWidth * 0.3);
        }
        // dashboardHeight 高度过小，则重置为默认
        if (dashboardHeight < 230) {
            dashboardHeight = 230;
        }
        // dashboardWidth 过小，则重置为默认
        if (dashboardWidth < 116) {
            dashboardWidth = 116;
        }

        // Created here and shared by reference with the decoration and the adapter;
        // refreshDataList fills it.
        dataItems = new ArrayList<>(2);
        CatchLinearLayoutManager layoutManager = new CatchLinearLayoutManager(activity,
                RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, each notifyItemChanged from a LiveData update redraws the card
        // without a change animation.
        recyclerView.setItemAnimator(null);

        //间距+划分线的icon
        recyclerView.addItemDecoration(new SectionDividerDecoration(activity, dataItems,
                0, 8, 16));

        adapter = new TodayAdapter(dashboardHeight, dashboardWidth, dataItems, new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter holder, int position, Object object) {
                // The card type decides which view ids are handled; both branches need the clicked
                // View passed as object.
                CardType cardType = dataItems.get(position).getCardType();
                if (cardType == CardType.TODAYDASHBOARD) {
                    if (!(object instanceof View)) return;

                    View v = (View) object;
                    Context context = v.getContext();
                    switch (v.getId()) {
                        case R.id.root_dashboard:
                            InstructionsActivity.start(getActivity(), MainActivity.checkDialogsStatic());
                            break;
                        case R.id.iv_pause:
                        case R.id.iv_resume:
                            // The choice follows the actual service state at click time rather
                            // than isRunning, and the flag is then set to match.
                            if (!StepUtils.isCounterServiceRunning(getActivity())) {
                                ErrorLogger.trackEventSample1(getActivity(), "点击", getPageName(), "RESUME", null);
                                StepUtils.startCounter(getActivity());
                                isRunning = true;
                            } else {
                                ErrorLogger.trackEventSample1(getActivity(), "点击", getPageName(), "PAUSE", null);
                                // pause
                                StepUtils.stopCount(getActivity());
                                isRunning = false;
                            }
                            //点了就通知一下
                            sendActionClicked();
                            updateRunningState(isRunning);
                            break;
                        case R.id.iv_editSteps:
                            // editStepsCounter moves from 1 to 2, or from -1 to -2, when an event
                            // is tracked, so each event is logged at most once per counter value;
                            // any other value only opens the dialog.
                            if (MainActivity.editStepsCounter == 1) {
                                MainActivity.editStepsCounter++;
                                UvTracker.trackOnceWithLabel(context, TrackEvent.Uv_EditStepGuide, AnalyticsEvent.Uv_ESG_FirstEditClick);
                            } else if (MainActivity.editStepsCounter == -1) {
                                MainActivity.editStepsCounter--;
                                UvTracker.trackOnceWithLabel(context, TrackEvent.Uv_EditStepGuide, AnalyticsEvent.Uv_ESG_KillEditClick);
                            }
                            // The dialog is created for the current time and shown through the
                            // child fragment manager.
                            EditStepsDialog.Companion.newInstance(System.currentTimeMillis()).showSafely(getChildFragmentManager());
                            StepUtils.isNewTodayClickedEdit(context, Boolean.TRUE);
                            break;
                        case R.id.tv_goal:
                            sendAction(v.getId());
                            break;
                        case R.id.calorie_layout:
                            ErrorLogger.trackEventSample1(getActivity(), "点击", getPageName(),
                                    "下方卡路里", null);
                            StepUtils.openReportDetail(getActivity(), 1, MainActivity.checkDialogsStatic());
                            break;
                        case R.id.distance_layout:
                            ErrorLogger.trackEventSample1(getActivity(), "点击", getPageName(),
                                    "下方距离", null);
                            StepUtils.openReportDetail(getActivity(), 3, MainActivity.checkDialogsStatic());
                            break;
                        case R.id.walking_time_layout:
                            ErrorLogger.trackEventSample1(getActivity(), "点击", getPageName(),
                                    "点击下方时间", null);
                            StepUtils.openReportDetail(getActivity(), 2, MainActivity.checkDialogsStatic());
                            break;
                        default:
                            break;
                    }
                } else if (cardType == CardType.TODAYDAILYAVERAGE) {
                    if (!(object instanceof View)) return;

                    View v = (View) object;
                    switch (v.getId()) {
                        case R.id.root_dailyaverage:
                            sendAction(v.getId());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Posted, so the ready broadcast goes out after the current main-thread work, once the
        // adapter is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity context = getActivity();
                if (context != null) {
                    LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent("ACTION_LOCAL_BROADCAST_EDIT_STEPS_VIEW_READY");
                    localBroadcast.sendBroadcast(intent);
                }
            }
        });
        // Runs after the adapter is set, so its notify calls reach it.
        refreshDataList();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(getPageType());
    }


    /**
     * Does nothing while detached. It loads the persisted shown count, then forces it to
     * StepUtils.todaySteps and persists it again if they differ, so no count-up remains for that
     * gap.
     */
    private void syncSavedSteps() {
        if (isAttached()) {
            savedSteps = StepUtils.getLastShowSteps(getContext());
            steps = StepUtils.todaySteps;
            if (savedSteps != steps) {
                savedSteps = steps;
                StepUtils.setLastShowSteps(getContext(), savedSteps);
            }
        }
    }

    private void updateValueMark(View root, ShadowActivity activity) {
        // Runs only when the value_mark argument is nonzero and the host is MainActivity; a null
        // badge or a zero offset leaves the layout untouched.
        if (getIntArg("value_mark", 0) != 0 &&
                activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            MarkBadge markBadge = main.layoutChangeListener;
            if (markBadge != null && markBadge.getOffset() != 0) {
                MarkBadge.apply(root, markBadge.getOffset());
            }
        }
    }

    /**
     * 更新数据
     */
    private void refreshDataList() {
        // Clears and notifies before refilling; it expects setupRecycler to have created dataItems
        // and adapter.
        if (dataItems != null && dataItems.size() > 0) {
            dataItems.clear();
            adapter.notifyDataSetChanged();
        }
        HomeState dashboardContent = new HomeState();
        dashboardContent.setCardType(CardType.TODAYDASHBOARD);
        dashboardContent.setMode(ChartType.TODAY_DASHBOARD);
        dashboardContent.setCount(1);
        dataItems.add(dashboardContent);

        HomeState dailyAverageContent = new HomeState();
        dailyAverageContent.setCardType(CardType.TODAYDAILYAVERAGE);
        dailyAverageContent.setMode(ChartType.TODAY_DAILY_AVERAGE);
        dailyAverageContent.setCount(2);
        dataItems.add(dailyAverageContent);
        adapter.notifyDataSetChanged();
        Log.i(TAG, "updateDataList: ");
    }


    /**
     * 返回的数据应该去查看相应的卡片类型
     */
    private void updateItem(ChartType mode, Object data) {
        // Finds the first card with the given mode; a null or empty list, or no match, drops the
        // data without error.
        if (dataItems == null || dataItems.size() <= 0) return;

        int position = -1;
        for (int index = 0; index < dataItems.size(); index++) {
            if (mode == dataItems.get(index).getMode()) {
                position = index;
                break;
            }
        }
        if (-1 != position) {
            // The payload is the shared SessionState or WeekStats object, so the adapter reads its
            // current fields when it rebinds.
            dataItems.get(position).setPayload(data);
            adapter.notifyItemChanged(position);
        }
    }


    /**
     * 刷新一周信息
     */
    private void refreshWeekInfo() {
        // Passes the previous weekInfo into the rebuild, replaces it with the result and publishes
        // it with setValue, which must run on the main thread.
        weekInfo = WeekStepsHelper.INSTANCE.buildWeekSteps(getHostContext(), StepCache.getStepList(), weekInfo);
        viewModel.weekData().setValue(weekInfo);
    }

    private void animateSteps() {
        boolean alreadyFinished = true;
        // An animation still in progress gets one last tick so the display catches up, and is then
        // cancelled and replaced.
        if (null != animator && false == animator.isFinished()) {
            animator.run();
            alreadyFinished = false;
        }
        cancelAnimator();

        // A new 1000 ms animation with 30 ms ticks starts only for an increase, and a one-step
        // increase skips it unless an animation was just interrupted. From 100 to 101 with nothing
        // running the display jumps to 101, from 100 to 140 it counts up over a second, and a drop
        // from 140 to 120 jumps down.
        if ((steps - savedSteps) > 0 &&
                (false == alreadyFinished || steps - savedSteps != 1)) {
            int period = 30;
            animator = new StepAnimator(period, savedSteps, 1000);
            holderView.postDelayed(animator, animator.getInterval());
        } else {
            savedSteps = steps;
            dashboardInfo.setTotal(steps);
        }
        // Publishes even while animating, so the other dashboard fields reach the card; later
        // totals come from the animator's postValue.
        viewModel.dashboardData().setValue(dashboardInfo);
    }

    private void updateMetrics(boolean animate) {
        // 更新各个数据项
        float distance = UnitConverter.getInstance(getActivity()).stepsToDistance(steps);
        if (StepUtils.getUnitType(getActivity()) != 0) {
            distance = UnitConverter.toMiles(distance);
        }

        dashboardInfo.setTitle(WorkoutUtils.formatMiles(getContext(), distance));
        // The calories shown are the counter's calories plus today's workout calories.
        String calorie = WorkoutUtils.formatKm(getContext(), (float) (calories + todayBaseValue));
        dashboardInfo.setSummary(calorie);

        // seconds is shown as minutes: 150 becomes 2.5.
        String time = DateUtils.formatMinutesLocalized(getContext(), seconds / 60f, false);
        dashboardInfo.setLabel(time);
        /**
         * 启动动画，如果步数不一致
         */
        animateSteps();
    }

    private void updateHolderHeight() {
        // Sets the spacer to the cm_dp_15 dimension only when the view exists and the holder is
        // marked visible.
        if (holderView == null || !holderVisible) return;

        ViewGroup.LayoutParams params = holderView.getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.cm_dp_15);
        holderView.setLayoutParams(params);
    }

    /**
     * Must run before anything posts to holderView or uses recyclerView.
     */
    void bindViews(View view) {
        rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        tabLayout = view.findViewById(R.id.tab_layout);
        holderView = view.findViewById(R.id.v_holder_0);
        updateHolderHeight();
    }

    /**
     * Builds the list first, then the optional inner tab bar, then the unit label, the preferences
     * and today's workout calories.
     */
    void initTabs(Context context) {
        //初始化数据
        setupRecycler(context);
        if (tabLayout != null && context instanceof MainActivity) {
            // Tabs show only when the inner_tab argument equals "1", with one tab added for each
            // fragment in the activity's fragmentList.
            int visible = "1".equals(getStringArg("inner_tab")) ? View.VISIBLE : View.GONE;
            tabLayout.setVisibility(visible);
            final MainActivity activity = (MainActivity) context;
            TabStyler styler = activity.tabStyler;
            tabLayout.addOnTabSelectedListener(this);
            for (BaseTabFragment fragment : activity.fragmentList) {
                tabLayout.addTab(TabStyler.createTab(context, tabLayout, fragment));
            }
            // Marking the first tab is wrapped, so a failure there does not stop the rest of the
            // setup.
            try {
                styler.markSelected(tabLayout.getTabAt(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 初始化单位
        updateUnitLabel();
        /** 获取设置 */
        loadPreferences();
        /** 计算头部Today Base Value */
        updateTodayBaseValue();
    }

    /**
     * Unit type 0 selects kilometres and anything else miles, matching the conversion in
     * updateMetrics.
     */
    void updateUnitLabel() {
        String unitLabel = getString(
                StepUtils.getUnitType(getActivity()) == 0 ? R.string.unit_km : R.string.unit_miles
        );
        dashboardInfo.setSubtitle(unitLabel);
        viewModel.dashboardData().setValue(dashboardInfo);
    }

    /**
     * Takes effect at once if the view is bound, and otherwise when bindViews runs.
     */
    public void setHolderVisible(boolean visible) {
        this.holderVisible = visible;
        updateHolderHeight();
    }

    /**
     * Reloads goal, counts and running state from StepUtils, starts the counter service when the
     * start conditions hold, and ends by refreshing the dashboard.
     */
    void loadPreferences() {
        FragmentActivity activity = getActivity();
        stride = StepUtils.getGoal(activity);
        dashboardInfo.setBase(stride);
        StepUtils.initSteps(activity);
        // Last shown steps
        savedSteps = StepUtils.getLastShowSteps(activity);
        // Now steps
        steps = StepUtils.todaySteps;
        // A negative stored value means nothing was saved yet, so the display starts at the
        // current count with no count-up.
        if (savedSteps < 0) {
            savedSteps = steps;
        }

        seconds = StepUtils.todayDistance;
        calories = StepUtils.todayCalories;
        speed = StepUtils.todayDistanceKm;

        // 判断是否在运行
        isRunning = StepUtils.isCounterServiceRunning(activity);

        boolean isNeedRunning = StepUtils.shouldAlive(activity);
        boolean isNoProfile = !StepUtils.isSetProfile(activity);
        boolean isNewStartDay = StepUtils.isNewStartDay(activity, isNoProfile);
        CrashLogger.getInstance().appendCrash(activity, "service started:" + isRunning + ", should start:" + isNeedRunning + " show profile:" + !isNoProfile);
        // A start is tried only when the service is not running, isSetProfile is false, and either
        // a new start day or shouldAlive holds; onResume uses the same test and also accepts
        // isOS13FirstStart.
        if (!isRunning && isNoProfile && (isNewStartDay || isNeedRunning)) {
            boolean isStarted = StepUtils.counterStarted;
            ensureStepService(activity);
            // isRunning becomes true exactly when ensureStepService was allowed to start the
            // counter.
            isRunning = !StepUtils.isOS13FirstStart(activity);
            // sendResult(4097) goes out only when the service should stay alive and counterStarted
            // was false before this attempt.
            if (isNeedRunning && !isStarted) {
                sendResult(4097, null);
            }
        }

        updateRunningState(isRunning);
    }

    private void ensureStepService(Context context) {
        // When isOS13FirstStart is true and notifications can be shown, the first-start mark is
        // set; the counter then starts only if isOS13FirstStart now reports false.
        if (StepUtils.isOS13FirstStart(context) && Logger.canShowNotifications(context)) {
            StepUtils.markOS13FirstStart(context);
        }
        if (!StepUtils.isOS13FirstStart(context)) {
            StepUtils.startCounter(context);
        }
    }

    /**
     * The parameter shadows the field. Returns early when detached, because updateMetrics reads
     * settings and resources through the activity.
     */
    void updateRunningState(boolean isRunning) {
        if (getActivity() == null) return;
        dashboardInfo.setEnabled(isRunning);
        updateMetrics(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Restores the title when the fragment becomes visible again.
            setTitleRes(getPageType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // May be null; the receivers, tabs and started broadcast are set up only when it is not.
        final ShadowActivity activity = (ShadowActivity) getActivity();

        View rootView = inflater.inflate(R.layout.frag_today_new, container, false);

        bindViews(rootView);

        // App-wide actions handled by StatusReceiver; the local filter carries only the
        // update-status action.
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.BROADCAST_STATUS");
        filter.addAction("com.kaixin.zouzou.BROADCAST_CONFIG");
        filter.addAction("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG");
        filter.addAction("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        filter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_START_PAUSE");
        filter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_AD_HEIGHT_CHANGED");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CHECK_DAILY_EXERCISE_FINISH");

        IntentFilter localFilter = new IntentFilter("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");

        statusReceiver = new StatusReceiver();
        localReceiverHolder = new ActionReceiver<>(this);

        // dashboardInfo, weekInfo and viewModel must exist before initTabs below, which writes
        // into all three.
        dashboardInfo = new SessionState();
        boolean isRunning = StepUtils.isCounterServiceRunning(activity);
        dashboardInfo.setEnabled(isRunning);

        weekInfo = new WeekStats();

        // Scoped to this fragment with NewInstanceFactory; the observers bind to the view
        // lifecycle, so they detach with the view.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(TodayViewModel.class);
        viewModel.dashboardData().observe(getViewLifecycleOwner(), new Observer<SessionState>() {
            @Override
            public void onChanged(SessionState sessionState) {
                Log.i(TAG, "onChanged: TodayDashBoardInfo");
                updateItem(ChartType.TODAY_DASHBOARD, sessionState);
            }
        });

        viewModel.weekData().observe(getViewLifecycleOwner(), new Observer<WeekStats>() {
            @Override
            public void onChanged(WeekStats weekInfo) {
                Log.i(TAG, "onChanged: WeekDayInfo");
                updateItem(ChartType.TODAY_DAILY_AVERAGE, weekInfo);
            }
        });


        if (activity != null) {
            sensorAvailable = AppConfig.isIapEnabled(activity);
            // From API 33 on, the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(statusReceiver, filter);
            }

            initTabs(activity);
            updateValueMark(rootView, activity);
            LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiverHolder, localFilter);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_TODAY_FRAGMENT_STARTED"));
        }

        // Uses the isRunning that loadPreferences set during initTabs.
        requestStepData();

        // Created after initTabs; message 1000 makes onMessage rebuild the week card, and it is
        // sent only when initSteps succeeds.
        handler = new SafeHandler<TodayFragment>(this);

        boolean isSuccess = StepUtils.initSteps(activity);
        if (isSuccess) {
            handler.sendEmptyMessage(1000);
        }
        return rootView;
    }

    void sendActionClicked() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ACTION_CLICKED"));
        }
    }

    private SafeHandler<TodayFragment> handler;

    void requestStepData() {
        // Asks through an app-wide broadcast for fresh data only while running and attached.
        if (isRunning && getActivity() != null) {
            // 更新运动数据
            getActivity().sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA"));
        }
    }

    @Override
    public void onResume() {
        // Reads the service state again, may start the counter, restores the last shown count and
        // refreshes the dashboard, all before super.onResume.
        CrashLogger.getInstance().logError(TAG, "onResume");
        final FragmentActivity activity = getActivity();

        if (tabLayout != null) {
            int visible = "1".equals(getStringArg("inner_tab")) ? View.VISIBLE : View.GONE;
            tabLayout.setVisibility(visible);
        }
        if (StepUtils.isCounterServiceRunning(activity)) {
            isRunning = true;
        } else {
            isRunning = false;
        }
        boolean isNeedRunning = StepUtils.shouldAlive(activity);
        boolean isNoProfile = !StepUtils.isSetProfile(activity);
        boolean isNewStartDay = StepUtils.isNewStartDay(activity, isNoProfile);
        boolean isOS13FirstStart = StepUtils.isOS13FirstStart(activity);


        // Same start test as loadPreferences, but a pending OS13 first start alone is also enough.
        if ((isNewStartDay || isNeedRunning || isOS13FirstStart)
                && !isRunning && isNoProfile) {
            // 如果需要保活，且未打开profile则首先启动服务
            CrashLogger.getInstance().logError(TAG, "onResume before startcount");
            boolean isStarted = StepUtils.counterStarted;
            ensureStepService(activity);
            isRunning = !StepUtils.isOS13FirstStart(activity);
            if (isNeedRunning && !isStarted) {
                sendResult(4097, null);
            }
        }
        //从保存的地方拿到上次显示的步数
        savedSteps = StepUtils.getLastShowSteps(activity);
        //没有保存的步数时使用当前步数
        if (savedSteps < 0) {
            savedSteps = steps;
        }

        // Goes through updateMetrics, so the gap between the restored count and steps is animated.
        updateRunningState(isRunning);
        super.onResume();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab sends the same result as selecting it, with the tab position.
        sendResult(6, tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        sendResult(6, tab.getPosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception stops the remaining calls in this block and is only printed.
        try {
            ((ShadowActivity) getActivity()).unregisterReceiver(this.statusReceiver);
            LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(this.localReceiverHolder);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        statusReceiver = null;
        localReceiverHolder = null;
        // Removes a pending count-up so it no longer posts to the destroyed view.
        cancelAnimator();

    }

    /**
     * 保存上次步数
     */
    @Override
    public void onPause() {
        super.onPause();
        // Persists the displayed count, which onResume reads back so the display continues from
        // the same number.
        StepUtils.setLastShowSteps(getContext(), savedSteps);
    }

    @Override
    public void onMessage(Message msg) {
        // Only message 1000 is handled, and only while a context is attached.
        if (msg.what == 1000 && getHostContext() != null) {
            refreshWeekInfo();
        }
    }

}
