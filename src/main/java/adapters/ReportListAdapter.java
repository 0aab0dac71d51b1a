/*
 * Drives the report list, where itemTypes holds one view-type code per row: 0, 1 and 2 are the
 * today, week and month chart cards, 3 is an inline promo ad and 5 is an achievement card. All
 * rows except type 5 share a holder with a parent LinearLayout, which onBindViewHolder empties and
 * refills with a freshly built card on every bind. Each card builds its own ChartModel from
 * records and opens the report detail screen when tapped. insertAd and dismissAd add and remove
 * the ad row, updateAchievement keeps the achievement row at the top, and updateData swaps in new
 * records and redraws every row.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import achievement.AchievementData;

import app.chart.BarChartView;
import app.chart.ChartModel;
import app.chart.ValueScaleView;
import app.core.AppConfig;
import app.core.DateUtils;
import app.model.PromoAd;
import app.model.UsageProfile;
import app.util.ErrorLogger;
import app.util.StepUtils;
import app.util.ViewHelper;

import config.ThrottledClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementListActivity;
import steptracker.stepcounter.pedometer.external.achievement.view.ProgressWithDividerView;

public class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Ad shown by the type-3 row. It is null when none is loaded, and then that row binds empty.
     */
    private PromoAd nativeAd = null;
    private ArrayList<UsageProfile> records;
    /**
     * One view-type code per row. The constructor stores the caller's list itself, so rows
     * inserted or removed here also change that list.
     */
    private List<Integer> itemTypes = new ArrayList<>();
    /**
     * Achievement shown by the type-5 row, or null when that row is absent.
     */
    AchievementData achievement = null;

    public ReportListAdapter(Context context, List<Integer> itemtypes, ArrayList<UsageProfile> records, AchievementData achievement) {
        this.context = context;
        this.itemTypes = itemtypes;
        this.records = records;
        // Runs after itemTypes is set, because it may insert or remove the leading achievement
        // row.
        updateAchievement(achievement);
    }

    /**
     * Fills the ad card from nativeAd, which must be non-null; the title is hidden when the app
     * name is empty. The close button dismisses the ad, while taps on the icon, title or
     * description open its store entry. Both paths also remove the ad row.
     */
    private View buildAdView() {
        View layout = LayoutInflater.from(this.context).inflate(R.layout.item_inner_ad_layout, null);

        ImageView iconView = layout.findViewById(R.id.iv_icon);
        nativeAd.loadImageInto(iconView);

        TextView sloganView = layout.findViewById(R.id.tv_title);
        int visibility;
        if (!TextUtils.isEmpty(nativeAd.appName)) {
            sloganView.setText(nativeAd.appName);
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        sloganView.setVisibility(visibility);

        TextView desView = layout.findViewById(R.id.tv_des);
        desView.setText(nativeAd.description);

        View close = layout.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAd(v.getContext(), true);
            }

        });
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAd(v.getContext(), false);
            }

        });

        sloganView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAd(v.getContext(), false);
            }

        });

        desView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAd(v.getContext(), false);
            }

        });

        return layout;
    }

    /**
     * Card for today: a span-0 ChartModel at the current time, a value scale and a bar chart with
     * no marked column (-1) and no listeners. Tapping it opens the detail screen at index 0.
     */
    private View buildTodayView() {
        View layout = LayoutInflater.from(this.context).inflate(R.layout.item_report_other, null);

        // Every card is sized to the full screen width with wrapped height, because it is inflated
        // without a parent.
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        layout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        View rootLayout = layout.findViewById(R.id.v_root);
        TextView titleView = layout.findViewById(R.id.tv_title);
        LinearLayout scaleView = layout.findViewById(R.id.v_chart_title);
        LinearLayout chartView = layout.findViewById(R.id.v_chart_content);

        final ChartModel model = new ChartModel(this.context, this.records, false,
                System.currentTimeMillis(), 0, 0);
        titleView.setText(context.getString(R.string.today));
        rootLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                ErrorLogger.trackEventSample1(context, "\u70b9\u51fb", "ReportList\u754c\u9762", "DayView", null);

                ReportDetailActivity.start(context, model, 0, false);
            }
        });
        scaleView.removeAllViews();
        scaleView.addView(new ValueScaleView(this.context, model));
        chartView.removeAllViews();
        chartView.addView(new BarChartView(this.context, model, -1, false, null, null));
        return layout;
    }

    /**
     * Month card, built like the today card but with span 2. Its bar chart marks today's day of
     * month as the column, so the 17th marks column 17.
     */
    private View buildMonthView() {
        View layout = LayoutInflater.from(this.context).inflate(R.layout.item_report_other, null);

        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        layout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        View rootLayout = layout.findViewById(R.id.v_root);
        TextView titleView = layout.findViewById(R.id.tv_title);
        LinearLayout scaleView = layout.findViewById(R.id.v_chart_title);
        LinearLayout chartView = layout.findViewById(R.id.v_chart_content);

        final ChartModel model = new ChartModel(this.context, this.records, false,
                System.currentTimeMillis(), 2, 0);
        rootLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                ErrorLogger.trackEventSample1(context, "\u70b9\u51fb", "ReportList\u754c\u9762", "MonthView", null);

                ReportDetailActivity.start(context, model, 0, false);

            }
        });
        titleView.setText(context.getString(R.string.month));
        scaleView.removeAllViews();
        scaleView.addView(new ValueScaleView(this.context, model));
        chartView.removeAllViews();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int todayDateIndex = cal.get(Calendar.DAY_OF_MONTH);
        chartView.addView(new BarChartView(this.context, model, todayDateIndex, false, null, null));
        return layout;
    }

    /**
     * Week card with span 1. Its chart marks today's column from the week-start offset, and a
     * horizontal tag row opens the detail screen directly on one of four indices.
     */
    private View buildWeekView() {
        View layout = LayoutInflater.from(this.context).inflate(R.layout.item_report_week, null);

        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        layout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        View rootLayout = layout.findViewById(R.id.v_root);
        TextView titleView = layout.findViewById(R.id.tv_title);
        LinearLayout scaleView = layout.findViewById(R.id.v_chart_title);
        LinearLayout chartView = layout.findViewById(R.id.v_chart_content);
        RecyclerView tagList = layout.findViewById(R.id.tag_layout);

        final ChartModel model = new ChartModel(this.context, this.records, false,
                System.currentTimeMillis(), 1, 0);
        rootLayout.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                ErrorLogger.trackEventSample1(context, "\u70b9\u51fb", "ReportList\u754c\u9762", "WeekView", null);
                ReportDetailActivity.start(context, model, 0, false);

            }
        });
        titleView.setText(context.getString(R.string.week));
        scaleView.removeAllViews();
        scaleView.addView(new ValueScaleView(this.context, model));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int todayPosition = 1 - DateUtils.weekStartOffset(this.context, cal.getTimeInMillis());
        chartView.addView(new BarChartView(this.context, model, todayPosition, false, null, null));

        // Each tag pairs a title string resource with the index that TagAdapter's selection and
        // the detail screen both use.
        ArrayList<HashMap<String, Integer>> tags = new ArrayList<>();
        HashMap<String, Integer> tag = new HashMap<>();
        tag.put("title", R.string.tab_step);
        tag.put("position", 0);
        tags.add(tag);

        tag = new HashMap<>();
        tag.put("title", R.string.tab_calorie);
        tag.put("position", 1);
        tags.add(tag);

        tag = new HashMap<>();
        tag.put("title", R.string.time);
        tag.put("position", 2);
        tags.add(tag);

        tag = new HashMap<>();
        tag.put("title", R.string.distance);
        tag.put("position", 3);
        tags.add(tag);
        // Tag 0 starts selected. A tap logs an event and opens the detail screen at the tapped
        // index; indices outside 0..3 do nothing.
        tagList.setAdapter(new TagAdapter(this.context, tags, 0, new TagAdapter.OnTagSelectedListener() {

            @Override
            public void onTagSelected(int index) {
                Integer position = index;
                switch (position) {
                    case 0:
                        ErrorLogger.trackEventSample1(context, "\u70b9\u51fb", "ReportList\u754c\u9762", "WeekView-STEP", null);
                        ReportDetailActivity.start(context, model, 0, false);
                        break;
                    case 1:
                        ErrorLogger.trackEventSample1(context, "\u70b9\u51fb", "ReportList\u754c\u9762", "WeekView-KCAL", null);
                        ReportDetailActivity.start(context, model, 1, false);
                        break;
                    case 2:
                        ErrorLogger.trackEventSample1(context, "\u70b9\u51fb", "ReportList\u754c\u9762", "WeekView-TIME", null);
                        ReportDetailActivity.start(context, model, 2, false);
                        break;
                    case 3:
                        ErrorLogger.trackEventSample1(context, "\u70b9\u51fb", "ReportList\u754c\u9762", "WeekView-DIS", null);
                        ReportDetailActivity.start(context, model, 3, false);
                        break;
                    default:
                        break;
                }
            }
        }));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagList.setLayoutManager(layoutManager);
        return layout;
    }

    /**
     * Removes the first type-3 row, if there is one. It then either closes the ad (dismiss true)
     * or opens its store entry. The ad is marked enabled and dropped, so a repeat call finds no
     * row and no ad and does nothing.
     */
    private void dismissAd(Context context, boolean dismiss) {
        if (this.itemTypes != null) {
            int index = this.itemTypes.indexOf(3);
            if (index >= 0) {
                this.itemTypes.remove(index);
                notifyItemRemoved(index);
            }
        }
        if (this.nativeAd != null) {
            if (dismiss) {
                this.nativeAd.onClose(context);
            } else {
                this.nativeAd.openStore(context);
            }
            this.nativeAd.enabled = true;
            this.nativeAd = null;
        }
    }

    public PromoAd getAd() {
        return this.nativeAd;
    }

    /**
     * Returns whether the ad is now shown. If there is no ad row and at least one row exists, the
     * ad row is inserted at position 1, after the first card. If an ad row exists, only the ad is
     * replaced and that row redrawn. On an empty list nothing changes and the ad is not stored.
     */
    public boolean insertAd(PromoAd ad) {
        int index = this.itemTypes.indexOf(Integer.valueOf(3));
        if (index < 0 && this.itemTypes.size() >= 1) {
            this.nativeAd = ad;
            this.itemTypes.add(1, Integer.valueOf(3));
            notifyItemInserted(1);
            return true;
        } else if (index >= 0) {
            this.nativeAd = ad;
            notifyItemChanged(index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holder for every row type. All rows look up the parent LinearLayout. Only type-5 rows, whose
     * item view is itself a ConstraintLayout, also wire the achievement click and resolve the
     * achievement views; for other types those views stay null.
     */
    private static class ReportViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout parentLayout;

        ReportViewHolder(View itemView, int viewType, View.OnClickListener achievementClickListener) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent);
            if (viewType == 5) {
                rootLayout = (ConstraintLayout) this.itemView;
                rootLayout.setOnClickListener(achievementClickListener);
                backgroundView = rootLayout.findViewById(R.id.iv_achievement_bg);
                foregroundView = rootLayout.findViewById(R.id.iv_achievement_fg);
                titleView = rootLayout.findViewById(R.id.tv_title);
                descView = rootLayout.findViewById(R.id.tv_desc);
                progressView = rootLayout.findViewById(R.id.pd_progress);
                fullDescView = rootLayout.findViewById(R.id.tv_desc_full);
            }
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }

        ImageView backgroundView = null;
        ImageView foregroundView = null;
        TextView descView = null;
        TextView titleView = null;
        TextView fullDescView = null;
        ProgressWithDividerView progressView = null;
        ConstraintLayout rootLayout = null;
    }

    /**
     * Every card builds its model from records at bind time, so a full data-set change is needed
     * for the new records to show.
     */
    public void updateData(ArrayList<UsageProfile> records, AchievementData achievement) {
        this.records = records;
        updateAchievement(achievement);
        notifyDataSetChanged();
    }

    /**
     * Keeps at most one achievement row, at index 0. It is shown only when achievement is non-null
     * and AppConfig.allowsFullscreenSplash allows it. itemTypes must be non-empty, because index 0
     * is read first. This method does not notify; updateData follows it with a full refresh.
     */
    private void updateAchievement(AchievementData achievement) {
        if (achievement == null || !AppConfig.allowsFullscreenSplash(context)) {
            this.achievement = null;
            if (itemTypes.get(0) == 5) {
                itemTypes.remove(0);
            }
        } else {
            this.achievement = achievement;
            if (itemTypes.get(0) != 5) {
                itemTypes.add(0, 5);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a ReportViewHolder, since onCreateViewHolder creates only that type.
        ReportViewHolder reportViewHolder = (ReportViewHolder) holder;
        LinearLayout layout = reportViewHolder.getParentLayout();
        switch (getItemViewType(position)) {
            case 0:
                layout.removeAllViews();
                layout.addView(buildTodayView());
                break;
            case 1:
                layout.removeAllViews();
                layout.addView(buildWeekView());
                break;
            case 2:
                layout.removeAllViews();
                layout.addView(buildMonthView());
                break;
            case 3:
                // The row is cleared even when no ad is loaded, so an earlier ad never remains; in
                // that case the row stays empty.
                layout.removeAllViews();
                if (nativeAd == null) {
                    break;
                } else {
                    layout.addView(buildAdView());
                }
                break;
            case 5:
                if (achievement != null) {
                    // bindViews fills the card and returns a progress value. A negative value
                    // hides the progress bar and shows the full description in place of the short
                    // one. INVISIBLE rather than GONE keeps the hidden views' space in the
                    // constraint layout.
                    float percentage = achievement.bindViews(reportViewHolder.backgroundView, reportViewHolder.foregroundView, reportViewHolder.titleView, reportViewHolder.descView, reportViewHolder.fullDescView);
                    if (percentage >= 0) {
                        reportViewHolder.progressView.setVisibility(View.VISIBLE);
                        reportViewHolder.descView.setVisibility(View.VISIBLE);
                        reportViewHolder.fullDescView.setVisibility(View.INVISIBLE);
                        reportViewHolder.progressView.setProgressSegments(1, percentage);
                    } else {
                        reportViewHolder.progressView.setVisibility(View.INVISIBLE);
                        reportViewHolder.descView.setVisibility(View.INVISIBLE);
                        reportViewHolder.fullDescView.setVisibility(View.VISIBLE);
                    }
                    reportViewHolder.titleView.setTextSize(16);
                    reportViewHolder.descView.setTextSize(12);
                    int viewWidth = reportViewHolder.rootLayout.getResources().getDisplayMetrics().widthPixels;
                    // Measures the card at exactly screen width and unbounded height, so the title
                    // and description report their laid-out widths before the card is on screen.
                    reportViewHolder.rootLayout.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int fullSize = reportViewHolder.titleView.getMeasuredWidth() + reportViewHolder.descView.getMeasuredWidth();
                    float width1 = ViewHelper.measureTextWidth(reportViewHolder.titleView);
                    // The description's needed width is divided by 0.9, so its text may fill at
                    // most 90% of its box.
                    float width2 = ViewHelper.measureTextWidth(reportViewHolder.descView) / 0.9f;
                    // When either text overflows, their combined width is split in proportion to
                    // the needed widths. For example, a title text of 120 px and a description of
                    // 180 px give width2 200 and ratio 120 / 320 = 0.375. With fullSize 280, the
                    // title gets 105 px and the description 175 px, and the description text is
                    // shrunk to fit 157 px.
                    if (reportViewHolder.descView.getMeasuredWidth() < width2 ||
                            reportViewHolder.titleView.getMeasuredWidth() < width1) {
                        float ratio = width1 / (width2 + width1);
                        ConstraintSet cs = new ConstraintSet();
                        cs.clone(reportViewHolder.rootLayout);
                        int pre1 = (int) (fullSize * ratio);
                        int pre2 = fullSize - pre1;
                        cs.constrainWidth(reportViewHolder.titleView.getId(), pre1);
                        cs.constrainWidth(reportViewHolder.descView.getId(), pre2);
                        cs.applyTo(reportViewHolder.rootLayout);
                        ViewHelper.shrinkTextToWidth(reportViewHolder.titleView, pre1);
                        ViewHelper.shrinkTextToWidth(reportViewHolder.descView, (int) (pre2 * 0.9f));
                    }
                    // For German, dots in both descriptions become commas, the local decimal
                    // separator.
                    if ("de".equals(StepUtils.getLanguageCode(context))) {
                        if (reportViewHolder.descView.getText().toString().contains(".")) {
                            String fixedDe = reportViewHolder.descView.getText().toString().replace(".", ",");
                            reportViewHolder.descView.setText(fixedDe);
                        }
                        if (reportViewHolder.fullDescView.getText().toString().contains(".")) {
                            String fixedDe = reportViewHolder.fullDescView.getText().toString().replace(".", ",");
                            reportViewHolder.fullDescView.setText(fixedDe);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes;
        // Achievement rows use their own layout. All others use the shared list item, whose parent
        // LinearLayout receives the built card.
        if (viewType == 5) {
            layoutRes = R.layout.item_achievement_reaching;
        } else {
            layoutRes = R.layout.item_history_list;
        }
        View v = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ReportViewHolder(v, viewType, achievementClickListener);
    }

    /**
     * Created along with the adapter, before the constructor body runs, so it exists for every
     * holder. It does nothing once the achievement has been cleared. A tap starts the achievement
     * list and then the achievement container for this achievement's type.
     */
    View.OnClickListener achievementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (achievement != null) {
                AchievementListActivity.startWithAds(v.getContext(), 13, false);
                AchievementContainerActivity.startIfValid(v.getContext(), achievement.getType());
            }
        }
    };
}
