/*
 * Feeds a sticky-header list of past workouts grouped into sections, one section per entry of
 * historyData. Each entry is a map whose "title" value is the header's date label and whose "list"
 * value is an ArrayList of WorkoutItem rows. Every section method casts that same list, so both
 * keys must be present with those types. Headers show the date and the row count with a unit label
 * from LanguageUtils. Rows show the workout's name, icon, calories, duration, end time and date.
 * setData swaps in a whole new list and asks the base adapter to refresh all sections.
 */
package app.daily.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.zaldadex.workout.data.model.Workout;
import com.kaixin.zouzou.R;

import timeformat.DatePatternProvider;
import app.presenter.TimeFormatter;
import app.course.DailyData;
import app.course.WorkoutItem;
import app.download.ImageLoader;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.workout4.WorkoutCategoryHelper;
import calorie.CalorieFormatter;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class DailyHistoryAdapter extends StickyHeaderAdapter {
    private final String logTag = "DailyHistoryAdapter-";
    private Context context;
    /**
     * Section order follows list order. The list is held by reference and is replaced only through
     * setData.
     */
    private ArrayList<LinkedHashMap<String, Object>> historyData;
    /**
     * Read once from the resource configuration in the constructor, so a later locale change does
     * not reach this adapter instance.
     */
    private final Locale locale;
    /**
     * A 12-hour clock with an AM/PM marker in the captured locale: an end time of 14:05 prints as
     * 02:05 followed by the locale's PM marker.
     */
    private final SimpleDateFormat timeFormat;

    /**
     * One holder serves both row layouts. The views are looked up once here, so bindItem only sets
     * their contents.
     */
    private static class WorkoutHolder extends StickyHeaderAdapter.StickyItemHolder {

        TextView nameView, unitDateView, durationView, caloriesView,timeView;
        ImageView iconView;
        /**
         * A constraint-layout Group changes the visibility of every view it references together,
         * which lets the calorie views be hidden as one.
         */
        Group groupCal;

        public WorkoutHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            unitDateView = itemView.findViewById(R.id.tv_unit_date);
            durationView = itemView.findViewById(R.id.tv_duration);
            caloriesView = itemView.findViewById(R.id.tv_calories);
            timeView = itemView.findViewById(R.id.tv_time);
            iconView = itemView.findViewById(R.id.iv_icon);
            groupCal = itemView.findViewById(R.id.group_cal);

        }
    }

    /**
     * Holder for a section header: the date text, the row count and its unit label.
     */
    private static class HeaderHolder extends StickyHeaderAdapter.StickyHeaderHolder {
        TextView dateView, valueView, unitView;

        public HeaderHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            valueView = itemView.findViewById(R.id.tv_value);
            unitView = itemView.findViewById(R.id.tv_unit);
        }
    }

    public DailyHistoryAdapter(Context context, ArrayList<LinkedHashMap<String, Object>> historyData) {
        this.context = context;
        this.historyData = historyData;
        locale = context.getResources().getConfiguration().locale;
        timeFormat = new SimpleDateFormat("hh:mm a", locale);
    }

    /**
     * No section has a footer.
     */
    public boolean hasSectionFooter(int headerPosition) {
        return false;
    }

    @Override
    public boolean hasSectionHeader(int headerPosition) {
        return true;
    }

    @Override
    public int getSectionCount() {
        return historyData.size();
    }

    @Override
    public int getItemCountInSection(int headerPosition) {
        // The row count is the size of the section's "list" entry, which must be non-null here.
        ArrayList<WorkoutItem> itemList = (ArrayList<WorkoutItem>) historyData.get(headerPosition).get("list");
        return itemList.size();
    }

    @Override
    public int getItemTypeInSection(int headerPosition, int position) {
        // The type comes from each WorkoutItem rather than from the section, so rows in one
        // section can report different types.
        ArrayList<WorkoutItem> itemList = (ArrayList<WorkoutItem>) historyData.get(headerPosition).get("list");
        return itemList.get(position).getItemType();
    }

    @Override
    public HeaderHolder createHeaderViewHolder(ViewGroup parent, int headerType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_daily_title_history, parent, false);
        return new HeaderHolder(itemView);
    }

    /**
     * Any viewType other than 3 gets the workout row layout. Both layouts are bound through
     * WorkoutHolder.
     */
    @Override
    public WorkoutHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 类型3使用底部条目布局
        int type = 3 == viewType ? R.layout.item_daily_bottom_history : R.layout.item_daily_workout_history;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(type, parent, false);
        return new WorkoutHolder(itemView);

    }

    @Override
    public void bindHeader(StickyHeaderHolder holder, int headerPosition, int numberOfRowsInSection) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        ArrayList<WorkoutItem> itemList = (ArrayList<WorkoutItem>) historyData.get(headerPosition).get("list");
        String date = (String) historyData.get(headerPosition).get("title");
        headerHolder.dateView.setText(date);
        // The count shown is the full list size, so rows of every item type are included.
        // LanguageUtils picks the unit wording for that count.
        int count = itemList.size();
        headerHolder.valueView.setText(String.valueOf(count));
        headerHolder.unitView.setText(LanguageUtils.getWorkoutsLabel(context, count));
    }

    @Override
    public void bindItem(StickyItemHolder holder, int headerPosition, int position, int numberOfRowsInSection) {
        ArrayList<WorkoutItem> itemList = (ArrayList<WorkoutItem>) historyData.get(headerPosition).get("list");
        // WorkoutItem rows are read through the Workout type, whose getters supply every value
        // shown below.
        Workout item = itemList.get(position);
        WorkoutHolder itemHolder = (WorkoutHolder) holder;
        Context holderContext = itemHolder.itemView.getContext();
        // A holder whose view has no context is left unbound.
        if (holderContext == null) {
            return;
        }
        // 部分运动不显示卡路里
        long workoutId = item.getWorkoutId();
        // Visibility is set in both branches because holders are recycled between rows. INVISIBLE
        // rather than GONE keeps the row's layout the same when calories are hidden.
        if (DailyData.isFaceCourse(holderContext, (int) workoutId)) {
            itemHolder.groupCal.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.groupCal.setVisibility(View.VISIBLE);
        }

        String cal = "" + CalorieFormatter.format(item.getCalories(), 1);
        // For the German language code the decimal point becomes a comma, so "12.5" is shown as
        // "12,5".
        if ( "de".equals(StepUtils.getLanguageCode(context))){
            cal = cal.replace(".", ",");
        }
        itemHolder.caloriesView.setText(cal);
        // 运动时长
        itemHolder.durationView.setText("" + TimeFormatter.format((item.getExerciseTime() + item.getRestTime()) * 1000L));
        //运动完成时间
        itemHolder.timeView.setText(timeFormat.format(item.getEndTime()) + "");
        // Above, the duration adds exercise and rest time and multiplies by 1000L, which makes the
        // product a long: 300 and 60 become 360000 for TimeFormatter. The end time goes through
        // the shared hh:mm a formatter. Here the date uses the locale pattern from formatDate.
        itemHolder.unitDateView.setText(formatDate(item.getDate()) + "");
        // Both the label and the icon alias are looked up by workout id through the shared
        // WorkoutCategoryHelper instance. ImageLoader then loads the drawable for that alias into
        // the icon view.
        itemHolder.nameView.setText(WorkoutCategoryHelper.instance.getCategoryLabel(holderContext, workoutId));
        //运动icon
        String alias = WorkoutCategoryHelper.instance.getCategoryAlias(holderContext, workoutId);
        ImageLoader.loadDrawable(holderContext, alias).into(itemHolder.iconView);
    }

    /**
     * The new list must be non-null, since its size is logged first. It replaces the section list,
     * and then every section is refreshed through the base adapter.
     */
    public void setData(ArrayList<LinkedHashMap<String, Object>> dailyData) {
        Log.i(logTag, "setData: " + dailyData.size());
        this.historyData = dailyData;

        notifyAllSectionsDataSetChanged();
    }

    /**
     * A new SimpleDateFormat is built on each call from the pattern that DatePatternProvider
     * returns for the captured locale. The Calendar step yields a Date for the same instant as the
     * timestamp in milliseconds.
     */
    private String formatDate(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        String pattern = DatePatternProvider.getPattern(locale);
        SimpleDateFormat df = new SimpleDateFormat(pattern, locale);
        Date d = c.getTime();
        return df.format(d);
    }

}
