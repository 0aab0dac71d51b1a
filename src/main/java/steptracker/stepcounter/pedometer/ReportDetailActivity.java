/*
 * Shows a paged history chart for one span (day, week or month) with tabs for steps, calories,
 * time and distance, plus a total and a daily average under the chart. initData reads the
 * ChartModel from the launching intent and computes two period indexes. totalPeriods is the index
 * of today's period, and periodOffset is the index of the earliest period with data, so pager page
 * p shows period p + periodOffset and the last page is today. setupPager builds a new adapter and
 * refreshes the title, totals and arrows whenever the page changes. Step broadcasts are coalesced
 * through the handler (messages 100 and 101), which reloads StepCache and rebuilds the pager on
 * the same period. onCreate must bind views before initData and setupToolbar, since both read the
 * view fields.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kaixin.zouzou.R;

import adapters.ChartPagerAdapter;
import adapters.TagAdapter;

import app.model.UsageProfile;

import app.chart.ChartModel;
import app.chart.RecordChartView;
import app.chart.ValueScaleView;

import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.FeatureFlags;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.ViewHelper;
import app.util.WorkoutUtils;

import app.view.DensityUtils;

import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;

import app.core.AppConfig;
import app.core.DateUtils;
import app.core.StepCache;

import config.ThrottledClickListener;

import exercise.ExerciseNavigator;

import app.today.EditStepsDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;

public class ReportDetailActivity extends BaseActivity implements ActionReceiver.ActionListener,
        SafeHandler.MessageListener {


    private Toolbar toolbar;
    private TextView chartTitle;
    private LinearLayout titleContainer;
    private RelativeLayout prevLayout;
    private ImageView prevImage;
    private RelativeLayout nextLayout;
    private ImageView nextImage;
    private ViewPager pager;
    private LinearLayout avgLayout;
    private TextView avgKey;
    private TextView avgValue;
    private TextView totalValue;
    private RecyclerView tagList;
    /**
     * Start of today from DateUtils.todayMillis, taken once; reloadData and every setupPager call
     * reuse it, so it is not refreshed while the screen stays open.
     */
    private long nowMillis;
    /**
     * Pager position; the period it shows is currentPage + periodOffset, and the page equal to
     * totalPeriods - periodOffset is today.
     */
    private int currentPage = 1;
    /**
     * Records from StepCache; the dayBucket of the last element bounds the earliest period the
     * pager can reach.
     */
    private ArrayList<UsageProfile> stepRecords;
    /**
     * Period index of today, from getPeriodIndex(nowMillis); used as the upper limit for paging
     * and for the today menu item.
     */
    private int totalPeriods;
    /**
     * Period index of the first page; it is clamped to totalPeriods, so the page count never goes
     * negative.
     */
    private int periodOffset;
    private ChartModel chartData;
    /**
     * Selected tab: 0 steps, 1 calories, 2 time, 3 distance; updateDetail also handles 4 as a
     * speed view with a maximum instead of an average.
     */
    private int chartType = 0;
    private TagAdapter tagAdapter;
    /**
     * From StepUtils.getUnitType; 0 takes the kilometre branches in updateDetail.
     */
    private int unitSystem;

    /**
     * Carries the debounced reload messages 100 and 101 back to onMessage.
     */
    private SafeHandler<ReportDetailActivity> handler;
    /**
     * Registered both locally and system-wide with the same filter in initData, and unregistered
     * from both in onDestroy.
     */
    private ActionReceiver<ReportDetailActivity> stepReceiver;
    /**
     * Width available for the chart title, computed once on first use in updateDetail.
     */
    private float labelWidth;
    private ImageView editIcon;
    /**
     * Set by step-edit broadcasts and cleared by message 100, so a reload happens only when an
     * edit was reported.
     */
    private boolean stepsChanged = false;
    /**
     * Size of the record list at the last load; message 101 compares it with the cache to skip
     * reloads that would add nothing.
     */
    private int recordCount = 0;

    /**
     * Must run before initData and setupToolbar, which use these fields.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        chartTitle = (TextView) findViewById(R.id.tv_chart_title);
        titleContainer = (LinearLayout) findViewById(R.id.v_chart_title);
        prevLayout = (RelativeLayout) findViewById(R.id.chart_title_pre_layout);
        prevImage = (ImageView) findViewById(R.id.chart_title_pre);
        nextLayout = (RelativeLayout) findViewById(R.id.chart_title_next_layout);
        nextImage = (ImageView) findViewById(R.id.chart_title_next);

        pager = (ViewPager) findViewById(R.id.pager);

        avgLayout = (LinearLayout) findViewById(R.id.v_avg_layout);
        avgKey = (TextView) findViewById(R.id.tv_avg_key);
        avgValue = (TextView) findViewById(R.id.tv_avg_value);
        totalValue = (TextView) findViewById(R.id.tv_total_value);
        tagList = (RecyclerView) findViewById(R.id.tag_layout);
    }

    // Index of the day, week or month that contains the given time, counted from 1970.
    private int getPeriodIndex(long time) {
        // Each case uses a fresh Calendar in the default time zone, so the 1970 epoch is local
        // midnight.
        Calendar calendar = Calendar.getInstance();
        switch (chartData.getSpan()) {
            case 0:
                // Day span: whole days from 1 January 1970 local midnight to the given time.
                calendar.set(1970, 0, 1, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return DateUtils.daysBetween(calendar.getTimeInMillis(), time);
            case 1:
                // Week span: the epoch and the given time are each moved forward by six days plus
                // DateUtils.weekStartOffset for their own date, and the day difference is divided
                // by 7 with integer division, so the remainder is dropped.
                calendar.set(1970, 0, 1, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.DATE, 6 + DateUtils.weekStartOffset(this, calendar.getTimeInMillis()));
                long startMillis = calendar.getTimeInMillis();
                calendar.setTimeInMillis(time);
                calendar.add(Calendar.DATE, 6 + DateUtils.weekStartOffset(this, calendar.getTimeInMillis()));
                long endMillis = calendar.getTimeInMillis();
                return DateUtils.daysBetween(startMillis, endMillis) / 7;
            default:
                // Month span: for example March 1971 gives (1971 - 1970) * 12 + 2 = 14, because
                // Calendar.MONTH is zero-based.
                calendar.setTimeInMillis(time);
                int diffYear = calendar.get(Calendar.YEAR) - 1970;
                int diffMonth = diffYear * 12 + calendar.get(Calendar.MONTH);
                return diffMonth;
        }
    }

    /**
     * Returns the moment the selected bar on the current page stands for, or 0 when the page view,
     * its chart or a selection is missing; this value opens the edit dialog. The page is found by
     * a view id equal to currentPage.
     */
    private long getSelectedTime() {
        long startMillis = DateUtils.addToEpoch(chartData.getSpan(), currentPage + periodOffset);
        View view = pager.findViewById(currentPage);
        if (view == null) {
            return 0L;
        }
        RecordChartView chart = (RecordChartView) view.findViewById(R.id.base_char_cover);
        if (chart == null) {
            return 0L;
        }
        // The chart's selection index is one-based, so subtracting 1 gives the bar offset, and a
        // negative result means nothing is selected.
        int position = chart.getSelectIndex();
        position -= 1;
        if (position < 0) {
            return 0L;
        }

        // Week and month bars are set to the current hour of their day, while a day-span bar is an
        // hour offset from the period start.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startMillis);
        switch (chartData.getSpan()) {
            case 0:
                cal.add(Calendar.HOUR_OF_DAY, position);
                break;
            case 2:
                cal.add(Calendar.DATE, position);
                cal.add(Calendar.HOUR_OF_DAY, hour);
                break;
            case 1:
                // startPadding is the number of days from the first weekday back to the period
                // start. For example, with firstDay 1 and a Wednesday start (DAY_OF_WEEK 4),
                // padding is 2, so position 3 moves the date one day forward.
                int firstDay = StepUtils.getFirstOfWeek(this);
                int weekDay = cal.get(Calendar.DAY_OF_WEEK);
                int startPadding = weekDay - (firstDay + 1);
                if (startPadding < 0) {
                    startPadding += 7;
                }
                cal.add(Calendar.DATE, position - startPadding);
                cal.add(Calendar.HOUR_OF_DAY, hour);
                break;
        }
        return cal.getTimeInMillis();
    }


    /**
     * Returns false only when the intent has no chart_data, and onCreate then finishes the
     * activity. The handler and receiver are created first, and the data request broadcast goes
     * out before any data is read.
     */
    private boolean initData() {
        stepReceiver = new ActionReceiver<>(this);
        handler = new SafeHandler<>(this);
        sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA").setPackage("com.kaixin.zouzou"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_SET_STEPS");
        filter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_INIT_STEPS_ALL_DONE");
        LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, filter);
        this.registerReceiver(stepReceiver, filter);

        Intent data = getIntent();
        chartData = (ChartModel) data.getSerializableExtra("chart_data");
        chartType = data.getIntExtra("chart_data_type", 0);
        if (chartData == null) {
            return false;
        }

        // endMillis takes the last record's dayBucket, or the initVersionInfo value when there are
        // no records, and is capped at that value. It is then read as a date key by
        // calendarFromDateKey to find the first period.
        stepRecords = StepCache.getStepList();
        recordCount = stepRecords.size();
        nowMillis = DateUtils.todayMillis();
        totalPeriods = getPeriodIndex(nowMillis);

        long startMillis = StepUtils.initVersionInfo(this);
        long endMillis;
        if (stepRecords.size() > 0) {
            endMillis = stepRecords.get(stepRecords.size() - 1).dayBucket;
        } else {
            endMillis = startMillis;
        }
        if (endMillis > startMillis) {
            endMillis = startMillis;
        }
        Calendar start = DateUtils.calendarFromDateKey(endMillis);
        startMillis = start.getTimeInMillis();
        periodOffset = getPeriodIndex(startMillis);
        // The clamp keeps currentPage at least 0 for today, even if the first data date computes
        // past today.
        periodOffset = Math.min(periodOffset, totalPeriods);
        unitSystem = StepUtils.getUnitType(this);
        return true;
    }

    /**
     * Builds four tabs, each a map of a title string resource and a position, shown in a
     * horizontal list. Tapping a tab logs an analytics event and calls selectTab with the pager's
     * current item, so the same period stays on screen.
     */
    private void initTabs() {
        ArrayList<HashMap<String, Integer>> list = new ArrayList<>();
        HashMap<String, Integer> map = new HashMap<>();

        map.put("title", R.string.tab_step);
        map.put("position", 0);
        list.add(map);
        map = new HashMap<>();
        map.put("title", R.string.tab_calorie);
        map.put("position", 1);
        list.add(map);
        map = new HashMap<>();
        map.put("title", R.string.time);
        map.put("position", 2);
        list.add(map);
        map = new HashMap<>();
        map.put("title", R.string.distance);
        map.put("position", 3);
        list.add(map);
        tagAdapter = new TagAdapter(this, list, chartType, new TagAdapter.OnTagSelectedListener() {
            @Override
            public void onTagSelected(int position) {
                switch (position) {
                    case 0:
                        ErrorLogger.trackEventSample1(ReportDetailActivity.this, "点击", "Report详情页", "Step", null);
                        selectTab(0, pager.getCurrentItem(), false);
                        break;
                    case 1:
                        ErrorLogger.trackEventSample1(ReportDetailActivity.this, "点击", "Report详情页", "Kcal", null);
                        selectTab(1, pager.getCurrentItem(), false);
                        break;
                    case 2:
                        ErrorLogger.trackEventSample1(ReportDetailActivity.this, "点击", "Report详情页", "Time", null);
                        selectTab(2, pager.getCurrentItem(), false);
                        break;
                    case 3:
                        ErrorLogger.trackEventSample1(ReportDetailActivity.this, "点击", "Report详情页", "Dis", null);
                        selectTab(3, pager.getCurrentItem(), false);
                        break;
                }
            }
        });
        tagList.setAdapter(tagAdapter);
        RecyclerView.LayoutManager layoutManager = new CatchLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagList.setLayoutManager(layoutManager);
    }

    /**
     * Sets the toolbar title from the span. initTabs must come before selectTab, because selectTab
     * uses tagAdapter. selectTab is then forced with isSwitch true and currentItem -1, so the
     * first pager build opens on today.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        String title = null;
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
            actionBar.setDisplayShowTitleEnabled(true);
            switch (chartData.getSpan()) {
                case 0:
                    title = this.getString(R.string.today);
                    actionBar.setTitle(StepUtils.applyTypefaceSpan(title, this.getString(R.string.roboto_regular)));
                    break;
                case 1:
                    title = this.getString(R.string.week);
                    actionBar.setTitle(StepUtils.applyTypefaceSpan(title, this.getString(R.string.roboto_regular)));
                    break;
                case 2:
                    title = this.getString(R.string.month);
                    actionBar.setTitle(StepUtils.applyTypefaceSpan(title, this.getString(R.string.roboto_regular)));
                    break;
            }
        }
        initTabs();
        selectTab(chartType, -1, true);
    }


    /**
     * The key_show_ads extra is written here but not read in this activity.
     */
    public static void start(Context context, ChartModel data, int tabType, boolean showAds) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra("chart_data", data);
        intent.putExtra("chart_data_type", tabType);
        intent.putExtra("key_show_ads", showAds);

        StepUtils.startActivitySafe(context, intent);
    }


    /**
     * Replaces both arrow listeners on every call: back is disabled on page 0 (the earliest
     * period), and forward is disabled when the page is today's period.
     */
    private void updateNavButtons() {
        if (currentPage == 0) {
            prevImage.setImageResource(R.drawable.vector_ic_pre_disable);
            prevLayout.setEnabled(false);
            prevLayout.setOnClickListener(null);
        } else {
            prevImage.setImageResource(R.drawable.vector_ic_pre_enable);
            prevLayout.setEnabled(true);
            prevLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(currentPage - 1, true);
                }
            });
        }
        if (currentPage + periodOffset == totalPeriods) {
            nextImage.setImageResource(R.drawable.vector_ic_next_disable);
            nextLayout.setEnabled(false);
            nextLayout.setOnClickListener(null);
        } else {
            nextImage.setImageResource(R.drawable.vector_ic_next_enable);
            nextLayout.setEnabled(true);
            nextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(currentPage + 1, true);
                }
            });
        }
    }

    /**
     * Scrolls the tab list to adapter position twice the tab index. Tapping the tab that is
     * already selected does nothing unless isSwitch forces a rebuild. The pager is rebuilt with
     * nowMillis, which only matters when currentItem is -1.
     */
    private void selectTab(int position, int currentItem, boolean isSwitch) {
        tagList.smoothScrollToPosition(position * 2);
        if (chartType == position && !isSwitch) {
            return;
        }
        chartType = position;
        tagAdapter.setSelectedPosition(position);
        setupPager(nowMillis, currentItem);
    }

    /**
     * With currentItem -1, the page is derived from selectedMillis. For example, totalPeriods
     * 20000, periodOffset 19990 and today's time give page 10, the last page. Otherwise the given
     * page is kept. A new adapter is created on every call.
     */
    private void setupPager(long selectedMillis, int currentItem) {
        if (currentItem == -1) {
            currentPage = getPeriodIndex(selectedMillis) - periodOffset;
        } else {
            currentPage = currentItem;
        }

        ChartPagerAdapter adapter = new ChartPagerAdapter(
                this, chartData, stepRecords, chartType,
                totalPeriods, periodOffset,
                currentPage);
        pager.clearOnPageChangeListeners();
        // The page listeners held by the pager are cleared before this one is added, so rebuilding
        // does not stack duplicate listeners.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The menu is rebuilt only when moving onto or off today's page, because the today
                // item's visibility depends on that.
                if (position != totalPeriods - periodOffset && currentPage == totalPeriods - periodOffset ||
                        position == totalPeriods - periodOffset && currentPage != totalPeriods - periodOffset) {
                    invalidateOptionsMenu();
                }
                currentPage = position;
                // If the page view is not attached yet, nothing is refreshed for this page. A page
                // without a ChartModel tag gets one built for period position + periodOffset.
                View view = pager.findViewById(position);
                if (view != null) {
                    ChartModel data = (ChartModel) view.getTag();
                    if (data == null) {
                        data = new ChartModel(ReportDetailActivity.this, stepRecords, true,
                                DateUtils.addToEpoch(chartData.getSpan(), position + periodOffset),
                                chartData.getSpan(), chartType);
                    }
                    //update chart title
                    showChart(data);
                    //update report data
                    updateDetail(data);
                    //update nav button
                    updateNavButtons();
                }
            }
        });
        pager.setAdapter(adapter);
        // The title, totals and arrows are refreshed directly for period currentPage +
        // periodOffset instead of relying on the page listener for the first item.
        pager.setCurrentItem(currentPage, false);
        //update chart title
        ChartModel data = new ChartModel(ReportDetailActivity.this, stepRecords, true,
                DateUtils.addToEpoch(chartData.getSpan(), currentPage + periodOffset),
                chartData.getSpan(), chartType);
        showChart(data);
        //update report data
        updateDetail(data);
        //update nav button
        updateNavButtons();
    }


    /**
     * Replaces the title container's contents with a new ValueScaleView each time, so only one is
     * ever shown.
     */
    private void showChart(ChartModel data) {
        titleContainer.removeAllViews();
        ValueScaleView chart = new ValueScaleView(this, data);
        titleContainer.addView(chart);
    }

    /**
     * Repeats initData's range computation after the cache changes. chartData must be replaced
     * first, because getPeriodIndex reads its span. The new model is built for the current time
     * with the same span and tab.
     */
    private void reloadData(int span) {
        chartData = new ChartModel(this, stepRecords, true, System.currentTimeMillis(), span, chartType);
        totalPeriods = getPeriodIndex(nowMillis);

        long startMillis = StepUtils.initVersionInfo(this);
        long endMillis;
        if (stepRecords.size() > 0) {
            endMillis = stepRecords.get(stepRecords.size() - 1).dayBucket;
        } else {
            endMillis = startMillis;
        }
        if (endMillis > startMillis) {
            endMillis = startMillis;
        }
        Calendar start = DateUtils.calendarFromDateKey(endMillis);
        startMillis = start.getTimeInMillis();
        periodOffset = getPeriodIndex(startMillis);
        periodOffset = Math.min(periodOffset, totalPeriods);
    }

    /**
     * Every field is reset to visible and "--" first, so values from a previous page never remain
     * when the new data is empty. The day span hides the average row unless the tab is 4.
     */
    private void updateDetail(ChartModel data) {
        totalValue.setVisibility(View.VISIBLE);
        avgLayout.setVisibility(View.VISIBLE);
        avgKey.setText(this.getString(R.string.daily_average));
        avgValue.setVisibility(View.VISIBLE);
        avgValue.setText("--");
        totalValue.setText("--");
        if (chartData.getSpan() == 0 && chartType != 4) {
            avgLayout.setVisibility(View.GONE);
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(data.getStartTime());
        Calendar asRealStart = Calendar.getInstance();
        asRealStart.setTimeInMillis(data.getStartTime());
        Log.i("report- ", "updateDetail: " + data.getStartTime());
        chartTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        double ka = 0.0;
        switch (chartData.getSpan()) {
            case 0:
                SimpleDateFormat format;
                if (year == startCal.get(Calendar.YEAR)) {
                    format = DateUtils.getLongDateFormat(this);
                } else {
                    format = DateUtils.getYearMonthFormat(this);
                }
                chartTitle.setText(format.format(data.getStartTime()));
                if (chartType == 1) {
                    // On the calorie tab, workout calories for the period are fetched and added to
                    // the chart sum further down.
                    ka = ExerciseNavigator.Companion.getWorkoutCalories(startCal, 2);
                }
                break;
            case 1:
                // startCal is moved to the first day of the week, and asRealEnd keeps that first
                // day for the calorie lookup. Adding 6 days gives the week's last day. A
                // year-qualified format is used when the week crosses a year or is not in the
                // current year.
                startCal.add(Calendar.DATE, DateUtils.weekStartOffset(this, startCal.getTimeInMillis()));
                Log.i("My ", "updateDetail: " + startCal.getTimeInMillis());
                Calendar asRealEnd = Calendar.getInstance();
                asRealEnd.setTimeInMillis(startCal.getTimeInMillis());
                int startYear = startCal.get(Calendar.YEAR);
                startCal.add(Calendar.DATE, 6);
                if (startYear == startCal.get(Calendar.YEAR) && year == startYear) {
                    format = DateUtils.getLongDateFormat(this);
                } else {
                    format = DateUtils.getYearMonthFormat(this);
                }
                chartTitle.setText(format.format(data.getStartTime()) + " - " +
                        format.format(startCal.getTimeInMillis()));
                if (chartType == 1) {
                    ka = ExerciseNavigator.Companion.getWorkoutCalories(asRealEnd, 1);
                }
                break;
            case 2:
                if (year == startCal.get(Calendar.YEAR)) {
                    format = DateUtils.getMonthFormat(this);
                } else {
                    format = DateUtils.getShortDateFormat(this);
                }
                chartTitle.setText(format.format(data.getStartTime()));
                if (chartType == 1) {
                    ka = ExerciseNavigator.Companion.getWorkoutCalories(asRealStart, 3);
                }
                break;
            default:
                break;
        }
        // Screen width minus 98 dp, computed on first use and reused for every title resize.
        if (labelWidth <= 0) {
            labelWidth = Resources.getSystem().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(this, 98);
        }
        ViewHelper.shrinkTextToWidth(chartTitle, (int) labelWidth);
        // days counts data entries, not days with non-zero values. For example, entries 1000, 0
        // and 2000 give sum 3000, days 3, average 1000 and max 2000.
        int days = 0;
        float sum = 0, max = 0;
        for (Integer key : data.getData().keySet()) {
            HashMap<?, ?> item = (HashMap<?, ?>) data.getData().get(key);
            float value = (Float) item.get("value");
            sum += value;
            days++;
            if (value > max) {
                max = value;
            }
        }
        if (chartType == 0) {
            String total = StepUtils.formatCalories(this, sum)
                    + " " + LanguageUtils.getStepsLabel(this, (int) sum);
            totalValue.setText(total);
            if (days > 0) {
                String avg = StepUtils.formatCalories(this, sum / days);
                avgValue.setText(avg);
            }
        } else if (chartType == 1) {
            if (ka > 0) {
                sum += ka;
            }
            String total = WorkoutUtils.formatNumber(this, sum)
                    + " " + this.getString(R.string.kcal);
            totalValue.setText(total);

            if (days > 0) {
                String avg = WorkoutUtils.formatNumber(this, sum / days);
                avgValue.setText(avg);
            }
        } else if (chartType == 2) {
            // The day span shows the raw sum through formatMinutesSeconds. Other spans divide the
            // sum by 60 before passing it as minutes, and do the same for the per-entry average.
            if (chartData.getSpan() == 0) {
                totalValue.setText(DateUtils.formatMinutesSeconds(this, sum));
            } else {
                totalValue.setText(DateUtils.formatMinutesLocalized(this, sum / 60f, true));
                if (days > 0) {
                    String tav = DateUtils.formatMinutesLocalized(this, sum / 60 / days, true);
                    avgValue.setText(tav);
                }
            }
        } else if (chartType == 3) {
            if (unitSystem == 0) {
                totalValue.setText(WorkoutUtils.formatDistance(this, sum, 2)
                        + " " + this.getString(R.string.unit_km));
            } else {
                // Scale 1 with rounding mode 4 (ROUND_HALF_UP), so 3.26 becomes 3.3 before
                // formatting and choosing the unit word.
                float rounded = new BigDecimal(sum).setScale(1, 4).floatValue();
                totalValue.setText(WorkoutUtils.formatDistance(this, rounded, 2)
                        + " " + LanguageUtils.getDistanceUnit(this, rounded));
            }
            if (days > 0) {
                String avg = WorkoutUtils.formatNumber(this, sum / days);
                avgValue.setText(avg);
            }
        } else if (chartType == 4) {
            if (unitSystem == 0) {
                // The speed tab shows the largest entry rounded half-up to two decimals, and hides
                // the average value.
                totalValue.setText(String.valueOf(new BigDecimal(max).setScale(2, 4).floatValue())
                        + " " + this.getString(R.string.unit_km_h));
            } else {
                totalValue.setText(String.valueOf(new BigDecimal(max).setScale(2, 4).floatValue())
                        + " " + this.getString(R.string.unit_mph));
            }
            avgKey.setText("Daily Highest Speed: ");
            avgValue.setVisibility(View.GONE);
        }
    }

    /**
     * A set-steps broadcast only raises the flag. Status updates raise it when STEP_MODIFIED is
     * true, and they and init-done broadcasts schedule a reload 500 ms later unless one is already
     * pending, so a burst of broadcasts causes one reload.
     */
    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_BROADCAST_SET_STEPS".equals(action)) {
            stepsChanged = true;
            return;
        }
        if ("ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)) {
            if (!stepsChanged && intent.getBooleanExtra("STEP_MODIFIED", false)) {
                stepsChanged = true;
            }
            if (!handler.hasMessages(100)) {
                handler.sendEmptyMessageDelayed(100, 500);
            }
        }
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_INIT_STEPS_ALL_DONE".equals(action)) {
            if (!handler.hasMessages(101)) {
                handler.sendEmptyMessageDelayed(101, 500);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Report详情页";
    }

    /**
     * Message 100 reloads only if an edit was flagged, and clears the flag. Message 101 reloads
     * when nothing was loaded before or the cache has grown. Any other message is ignored.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (!stepsChanged) {
                    return;
                }
                stepsChanged = false;
                break;
            case 101:
                if (recordCount != 0 && recordCount >= StepCache.getStepList().size()) {
                    return;
                }
                break;
            default:
                return;
        }

        // The shown period is captured before reloadData can change periodOffset, and the page is
        // recomputed from it. For example, with the offset falling from 100 to 95, page 5 (period
        // 105) becomes page 10.
        long selectedMillis = DateUtils.addToEpoch(chartData.getSpan(), currentPage + periodOffset);
        stepRecords = StepCache.getStepList();
        recordCount = stepRecords.size();
        reloadData(chartData.getSpan());
        int currentItem = getPeriodIndex(selectedMillis) - periodOffset;
        setupPager(nowMillis, currentItem);
    }

    /**
     * If the intent carries no chart data, the activity finishes before any toolbar or pager
     * setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        bindViews();
        if (!initData()) {
            this.finish();
            return;
        }
        setupToolbar();
    }



    /**
     * Chooses the menu layout from AppConfig.allowsBanner. The today item is shown only off
     * today's page, and both action views forward throttled clicks to onOptionsItemSelected. Any
     * exception is printed, and the default result is still returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (AppConfig.allowsBanner(this)) {
                getMenuInflater().inflate(R.menu.menu_return_edit, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_return, menu);
            }
            MenuItem item = menu.findItem(R.id.menu_today);
            if (currentPage != totalPeriods - periodOffset) {
                item.setVisible(true);
                final MenuItem finalItem = item;
                View v = item.getActionView();
                v.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        onOptionsItemSelected(finalItem);
                    }
                });
                TextView today = (TextView) v.findViewById(R.id.today);
                today.setText(this.getString(R.string.today).toUpperCase());
            } else {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_report_edit);
            if (item != null) {
                View view = item.getActionView();
                if (view != null) {
                    editIcon = (ImageView) view.findViewById(R.id.iv_report_edit);
                    updateEditIcon(editIcon, false);
                    final MenuItem finalItem1 = item;
                    item.getActionView().setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            onOptionsItemSelected(finalItem1);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
        this.unregisterReceiver(stepReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The edit item marks the edit icon as tapped, requests fresh data and opens the edit dialog
     * at the selected bar's time (0 when none is selected). The today item rebuilds the pager on
     * today and refreshes the menu to hide itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_report_edit:
                CrashLogger.getInstance().appendCrash(this, "report_edit");
                updateEditIcon(editIcon, true);
                sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA").setPackage("com.kaixin.zouzou"));
                EditStepsDialog.Companion.newInstance(getSelectedTime()).showSafely(getSupportFragmentManager());
                ErrorLogger.trackEventWithLabel(this, "编辑步数", "Report 点击数", "");
                break;
            case R.id.menu_today:
                setupPager(nowMillis, -1);
                invalidateOptionsMenu();
                break;
            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A non-zero key_edit_step_clicked value means the icon was tapped before, and the first tap
     * stores 1. Until then, the dotted icon is shown only while FeatureFlags.isNotifyEnabled is
     * false. A null icon only updates the stored mark.
     */
    private void updateEditIcon(ImageView icon, boolean click) {
        int mark = StepUtils.intPref(this, "key_edit_step_clicked", null, 0);
        boolean clicked = mark != 0;
        if (!clicked) {
            if (click) {
                StepUtils.intPref(this, "key_edit_step_clicked", 1, 0);
                clicked = true;
            } else {
                clicked = FeatureFlags.isNotifyEnabled(this);
            }
        }
        if (icon != null) {
            icon.setImageResource(clicked ? R.drawable.ic_edit_steps : R.drawable.ic_edit_steps_with_dot);
        }
    }

}
