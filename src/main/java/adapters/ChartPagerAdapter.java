/*
 * Backs a ViewPager of chart pages, one per period from first to last, where the last page is the
 * current period. Each page view is inflated once, cached in views under an id equal to its
 * position, and tagged with a ChartModel for its period. instantiateItem fetches or builds that
 * view, and bindPage rebuilds the record header and bar chart inside it. The current-period page
 * gets a fresh model on every bind and selects today's column after a delay, while the page at
 * selectedIndex is drawn preselected only the first time it is bound.
 */
package adapters;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.chart.BarChartView;
import app.chart.ChartModel;
import app.chart.RecordChartView;
import app.core.DateUtils;
import app.model.UsageProfile;

import java.util.ArrayList;
import java.util.Calendar;

public class ChartPagerAdapter extends PagerAdapter {

    /**
     * Cache of every page view created so far, searched by view id. destroyItem only detaches a
     * view, so it stays here and is reused when the page comes back.
     */
    private ArrayList<View> views;

    private ShadowActivity activity;
    private ArrayList<UsageProfile> records;
    /**
     * Period indices of the newest and oldest pages. Page position p stands for period first + p,
     * so the page at position last - first is the current period.
     */
    private int last;
    private int first;
    private ChartModel chartData;
    /**
     * Page that should open preselected. initial is cleared after that page's first bind, so later
     * rebinds draw it normally.
     */
    private int selectedIndex;
    private int mode;
    private boolean initial = true;

    public ChartPagerAdapter(ShadowActivity activity, ChartModel chartData, ArrayList<UsageProfile> records,
                             int mode, int last, int first, int selectedIndex) {
        this.activity = activity;
        this.views = new ArrayList<>();
        this.initial = true;
        this.chartData = chartData;
        this.records = records;
        this.mode = mode;
        this.last = last;
        this.first = first;
        this.selectedIndex = selectedIndex;
    }

    private View obtainView(int key) {
        for (View view : this.views) {
            if (view.getId() == key) {
                return view;
            }
        }
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_chart, null);
        view.setId(key);
        // The model covers the period key + first steps from the epoch at the given span, so
        // position 0 maps to period first.
        view.setTag(new ChartModel(activity, records, true, DateUtils.addToEpoch(chartData.getSpan(), key + this.first), chartData.getSpan(), mode));
        this.views.add(view);
        return view;
    }

    /**
     * Same lookup as obtainView, but returns null instead of creating a view.
     */
    private View findView(int key) {
        for (View item : this.views) {
            if (item != null && item.getId() == key) {
                return item;
            }
        }
        return null;
    }

    /**
     * Fills the cached container with a RecordChartView header and a BarChartView whose column
     * taps select the matching record. The header's other controls are enabled once the bar chart
     * reports it has finished drawing.
     */
    private View bindPage(View container, int pageIndex) {
        final RecordChartView recordView;
        boolean isToday;
        final int todayIndex;
        // Only the last page is the current period: with first 10 and last 14, position 4 is the
        // current one.
        if (this.last == this.first + pageIndex) {
            isToday = true;
        } else {
            isToday = false;
        }
        boolean preselected = false;
        if (this.selectedIndex == pageIndex && this.initial) {
            preselected = true;
        }
        ChartModel model;
        int todayPosition = -1;
        if (isToday) {
            // Rebuilt rather than read from the tag, so the current period reflects records added
            // since the page was cached.
            model = new ChartModel(activity, this.records, true, DateUtils.addToEpoch(chartData.getSpan(), pageIndex + this.first), chartData.getSpan(), mode);
            container.setTag(model);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // Span 1 is a week, so the marker column comes from the week-start offset. Span 2 is a
            // month, where the day of month is the column. Any other span leaves -1, which means
            // no marker.
            if (chartData.getSpan() == 1) {
                todayPosition = 1 - DateUtils.weekStartOffset(activity, cal.getTimeInMillis());
            } else if (chartData.getSpan() == 2) {
                todayPosition = cal.get(Calendar.DAY_OF_MONTH);
            }

        } else {
            // Past periods reuse the model attached when obtainView first created the view.
            model = (ChartModel) container.getTag();
        }

        LinearLayout chartHeaderView = container.findViewById(R.id.chart_cover);
        LinearLayout chartContentView = container.findViewById(R.id.chart_content);
        recordView = new RecordChartView(this.activity, model);
        recordView.setId(R.id.base_char_cover);
        chartHeaderView.removeAllViews();
        chartHeaderView.addView(recordView);

        BarChartView barView = new BarChartView(this.activity, model, todayPosition, preselected,
                new BarChartView.OnColumnSelectListener() {

                    @Override
                    public void onColumnSelected(int column) {
                        recordView.selectRecord(column);
                    }
                }, new BarChartView.OnDrawFinishedListener() {

            @Override
            public void onDrawFinished() {
                // The draw callback is sent back to the UI thread before it touches the header
                // view.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        recordView.enableOthers();
                    }
                });
            }
        });
        if (isToday) {

            // calculation position for select item
            final int dayPosition = DateUtils.daysBetween(model.getStartTime(), DateUtils.todayMillis()) + 1;
            // Span 0 selects by hour: 14:30 gives HOUR_OF_DAY 14 and index 15. Other spans use the
            // 1-based day count from the model's start to today.
            todayIndex = chartData.getSpan() == 0 ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 : dayPosition;

            // The selection runs 500 ms later, on the looper of the thread calling bindPage, so
            // the new chart views are in place first.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    recordView.selectRecord(todayIndex);
                }
            }, 500);
        }
        chartContentView.removeAllViews();
        chartContentView.addView(barView);

        if (preselected) {
            this.initial = false;
        }
        return container;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(findView(position));
    }

    @Override
    public int getCount() {
        // One page per period, inclusive at both ends: first 10 and last 14 give 5 pages.
        return this.last - this.first + 1;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup collection, int position) {
        // Reuses or creates the cached view, rebinds its charts and attaches it. The view itself
        // is the page key that isViewFromObject checks.
        View view = obtainView(position);
        bindPage(view, position);
        collection.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
