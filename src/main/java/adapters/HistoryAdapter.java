/*
 * Shows step history as a sticky-header list. Each section is a week-like group of UsageProfile
 * days with a header that totals the steps, and each row shows one day's steps, goal or record
 * icon, distance, time and speed. The section list is shared with the caller and replaced in place
 * by setSections. In edit mode, tapping a day toggles its dirty flag as a selection. Leaving edit
 * mode through setEditMode clears those flags and returns the chosen days' dayBucket keys. Goal,
 * record day and distance unit are read once in the constructor, so later changes to them need a
 * new adapter.
 */
package adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.model.PrioritizedGroup;
import app.model.UsageProfile;

import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.ViewHelper;
import app.util.WorkoutUtils;

import app.view.DensityUtils;

import app.core.DateUtils;

import app.font.FontManager;

import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class HistoryAdapter extends StickyHeaderAdapter {
    private final int typeHeader = 0;
    private final int typeItem = 1;
    private final int typeNone = -1;
    private Context context;
    private String[] weekNames;
    /**
     * This is the same list object passed to the constructor; setSections mutates it rather than
     * replacing it.
     */
    private ArrayList<PrioritizedGroup<UsageProfile>> sections;
    private SimpleDateFormat dateFormat;
    /**
     * Holds StepUtils.getRecordDateIfValid and is compared directly with each item's dayBucket to
     * decide where the record icon goes.
     */
    private long todayMillis;
    private boolean editMode;

    private int goalSteps;
    /**
     * Zero selects kilometre display in bindItem; any other value converts to miles.
     */
    private int distanceUnit;


    public static class WeekHeaderViewHolder extends StickyHeaderHolder {
        TextView dateText;
        TextView valueText;
        TextView unitText;

        public WeekHeaderViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            unitText = (TextView) itemView.findViewById(R.id.tv_unit);
        }
    }

    public class DayViewHolder extends StickyItemHolder implements View.OnClickListener {
        ImageView checkIcon;
        TextView dateText;
        View dividerLine;
        TextView distanceText;
        ImageView goalIcon;
        TextView kcalText;
        TextView distanceUnitText;
        TextView stepsText;
        TextView timeText;
        TextView speedText;
        TextView speedUnitText;

        public DayViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            stepsText = (TextView) itemView.findViewById(R.id.tv_step);
            goalIcon = (ImageView) itemView.findViewById(R.id.iv_goal);
            kcalText = (TextView) itemView.findViewById(R.id.tv_kcal);
            distanceText = (TextView) itemView.findViewById(R.id.tv_dis);
            distanceUnitText = (TextView) itemView.findViewById(R.id.tv_dis_unit);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            speedText = (TextView) itemView.findViewById(R.id.tv_speed);
            speedUnitText = (TextView) itemView.findViewById(R.id.tv_speed_unit);
            dividerLine = itemView.findViewById(R.id.divider_line);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            itemView.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Outside edit mode, taps on day rows are ignored.
            if (HistoryAdapter.this.isEditMode()) {
                int sectionIndex = getSection();
                int itemIndex = getPositionInSection();
                // Both indices are bounds-checked, because the holder's positions can be stale
                // after the data changed; an out-of-range tap is silently dropped.
                if (sectionIndex >= 0 && sectionIndex < sections.size()) {
                    ArrayList<UsageProfile> items = sections.get(sectionIndex).getItems();
                    if (itemIndex >= 0 && itemIndex < items.size()) {
                        UsageProfile item = items.get(itemIndex);
                        item.dirty = !item.dirty;
                        // A full data refresh is triggered so bindItem redraws the checkbox from
                        // the toggled flag.
                        HistoryAdapter.this.notifyAllSectionsDataSetChanged();
                    }
                }
            }
        }
    }


    public HistoryAdapter(Context context, ArrayList<PrioritizedGroup<UsageProfile>> sections) {
        this.context = context;
        this.sections = sections;
        weekNames = context.getResources().getStringArray(R.array.week_name);
        dateFormat = DateUtils.getLongDateFormat(context);
        todayMillis = StepUtils.getRecordDateIfValid(context);
        goalSteps = StepUtils.getGoal(this.context);
        distanceUnit = StepUtils.getUnitType(this.context);
    }

    /**
     * This is cached on first use as the screen width minus 50dp and never recomputed afterwards,
     * even if the screen size changes.
     */
    private float maxTextWidth;
    /**
     * A single off-screen TextView at 13sp in the app typeface is created lazily and reused for
     * every measurement.
     */
    private TextView measureView;

    /**
     * 计算是否需要缩小字号
     *
     * @return 不需要缩放：0  缩一号：1   缩两号：-1
     */
    private int fitTextState(Context context, TextView textView, String text) {
        // Without a context nothing is measured and the normal size is kept.
        if (context == null) {
            return 0;
        }

        float textWidth = ViewHelper.measureTextWidth(textView);
        if (maxTextWidth <= 0) {
            maxTextWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 50.0F);
        }
        // The room left for the text is the cached width minus the width of the text currently in
        // the passed view. For example, 1000px minus 400px of date leaves 600px, so 700px of text
        // returns 1 and anything over 1210px returns -1.
        float maxWidth = maxTextWidth - textWidth;
        if (null == measureView) {
            measureView = new TextView(context);
            measureView.setTypeface(FontManager.getInstance().getTypeface(context));
            measureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        measureView.setText(text);
        float realWidth = ViewHelper.measureTextWidth(measureView);
        return realWidth > 2 * maxWidth + 10 ? -1 : (maxWidth < realWidth ? 1 : 0);
    }

    public boolean hasSectionHeader(int section) {
        return true;
    }

    public boolean hasFooter(int section) {
        return false;
    }


    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getItemCountInSection(int section) {
        // Assumes a valid section index and a non-null item list, unlike setEditMode, which
        // tolerates null item lists.
        return sections.get(section).getItems().size();
    }

    public StickyHeaderHolder createHeaderViewHolder(ViewGroup parent, int section) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_week, parent, false);
        return new WeekHeaderViewHolder(view);
    }

    public void bindHeader(StickyHeaderHolder headerHolder, int section, int relativePosition) {
        WeekHeaderViewHolder holder = (WeekHeaderViewHolder) headerHolder;
        ArrayList<UsageProfile> items = sections.get(section).getItems();
        holder.dateText.setText(sections.get(section).getName());
        // The header value is the plain sum of getTotalCount over the section's days; an empty
        // section shows zero.
        int sum = 0;
        for (int i = 0; i < items.size(); i++) {
            sum += items.get(i).getTotalCount();
        }
        String kcal = StepUtils.formatCalories(context, sum);
        String unit = LanguageUtils.getStepsLabel(context, sum);
        // The fit check measures the date view's current text, which may still be set from a
        // recycled header until the date is applied just above.
        int fitState = fitTextState(holder.itemView.getContext(), holder.dateText, kcal + " " + unit);
        // When the text fits, value and unit are joined in valueText and unitText is hidden.
        // Otherwise they are split into two views at 12sp, and the date shrinks to 13sp for state
        // 1 or 12sp for state -1.
        if (0 == fitState) {
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.unitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.unitText.setVisibility(View.GONE);
            holder.valueText.setText(kcal + " " + unit);
        } else {
            if (1 == fitState) {
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }

            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.unitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.unitText.setVisibility(View.VISIBLE);
            holder.valueText.setText(kcal);
            holder.unitText.setText(unit);
        }

    }

    public StickyItemHolder createItemViewHolder(ViewGroup parent, int section) {
        int layoutId;
        // Displays 480 pixels wide or narrower get the compact day layout. The choice depends on
        // the display, not on the section argument.
        if (context.getResources().getDisplayMetrics().widthPixels <= 480) {
            layoutId = R.layout.item_history_day_small;
        } else {
            layoutId = R.layout.item_history_day;
        }

        View view =
                LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new DayViewHolder(view);
    }

    public void bindItem(StickyItemHolder itemHolder, int section, int itemPosition, int relativePosition) {
        DayViewHolder holder = (DayViewHolder) itemHolder;
        ArrayList<UsageProfile> items = sections.get(section).getItems();
        UsageProfile item = items.get(itemPosition);


        // The day key is turned into a calendar and truncated to midnight before the week start is
        // computed, so any time of day in the key cannot shift the week comparison.
        long currentWeekDateMillis = DateUtils.calendarFromDateKey(item.dayBucket).getTimeInMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentWeekDateMillis);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);


        // The weekday is captured before the calendar is moved to the week start. Calendar's
        // values 1 to 7 (Sunday is 1) index weekNames as 0 to 6 further down.
        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);

        // weekStartOffset moves the date back to the start of its week. That gives one timestamp
        // per week to compare with today's.
        calendar.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(context,calendar.getTimeInMillis()));

        long oneDayWeek = calendar.getTimeInMillis();
        long cur = DateUtils.todayDateKey();


        // The same calendar is reused for today's week start, so this reset to today's key must
        // come after oneDayWeek has been read.
        calendar.setTimeInMillis(DateUtils.calendarFromDateKey(cur).getTimeInMillis());


        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(context,calendar.getTimeInMillis()));
        long aT = calendar.getTimeInMillis();


        // days of the current week show the weekday name, older days the full date
        if (item.dayBucket == cur) {
            holder.dateText.setText(context.getString(R.string.today));
        } else if (oneDayWeek != aT) {
            holder.dateText.setText(dateFormat.format(currentWeekDateMillis));
        } else {
            holder.dateText.setText(weekNames[currentWeekDay - 1]);
        }


        // The step count is formatted with StepUtils.formatCalories, the same call the header uses
        // for its total.
        holder.stepsText.setText(StepUtils.formatCalories(context, item.getTotalCount()));

        // The record icon replaces the goal logic only when the day equals todayMillis and has at
        // least 6000 steps. For example, 7000 steps on that day shows the record icon, while 5000
        // steps falls back to the goal check.
        if (todayMillis != item.dayBucket || item.getTotalCount() < 6000) {
            // Days below goalSteps keep the icon INVISIBLE, not GONE, so row alignment stays the
            // same whether or not a star is shown.
            if (item.getTotalCount() < goalSteps) {
                holder.goalIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.goalIcon.setImageResource(R.drawable.vector_ic_star);
                holder.goalIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.goalIcon.setImageResource(R.drawable.vector_ic_new_record);
            holder.goalIcon.setVisibility(View.VISIBLE);
        }

        holder.kcalText.setText(WorkoutUtils.formatKm(context, item.getTotalPrimaryRounded()));

        holder.timeText.setText(DateUtils.formatMinutesLocalized(context, item.getTotalSeconds() / 60, true));

        // For kilometres the stored secondary total and ratio are shown as-is. For miles the
        // distance is first converted and rounded half-up to two decimals, so the plural-aware
        // unit label agrees with the number displayed.
        if (distanceUnit == 0) {
            holder.distanceText.setText(WorkoutUtils.formatMiles(context, (float) item.getTotalSecondary()));
            holder.distanceUnitText.setText(context.getString(R.string.unit_km));
            holder.speedText.setText(WorkoutUtils.formatMiles(context, (float) (item.getRatio())));
            holder.speedUnitText.setText(context.getString(R.string.unit_km_h));
        } else {
            float distanceMile = new BigDecimal(UnitConverter.toMiles((float) item.getTotalSecondary())).setScale(2, RoundingMode.HALF_UP).floatValue();
            holder.distanceText.setText(WorkoutUtils.formatMiles(context, distanceMile));

            String milesLabel = LanguageUtils.getMilesLabel(context,distanceMile);
            holder.distanceUnitText.setText(milesLabel);

            float mile =  UnitConverter.toMiles((float) (item.getRatio()));
            holder.speedText.setText(WorkoutUtils.formatMiles(context, mile));
            holder.speedUnitText.setText(context.getString(R.string.unit_mph));
        }

        // The divider is reset on every bind because holders are recycled. Only the last day of a
        // section ends up without it.
        holder.dividerLine.setVisibility(View.GONE);

        if (itemPosition != items.size() - 1) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

        // The checkbox is shown only in edit mode, and its state is read from the item's dirty
        // flag set by DayViewHolder.onClick.
        if (editMode) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (item.dirty) {
                holder.checkIcon.setImageResource(R.drawable.vector_ic_checkbox_rect_checked);
            } else {
                holder.checkIcon.setImageResource(R.drawable.vector_ic_checkbox_rect_uncheck);
            }
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The contents of the shared list are replaced in place and then everything is rebound.
     */
    public void setGroups(ArrayList<PrioritizedGroup<UsageProfile>> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        notifyAllSectionsDataSetChanged();
    }

    public ArrayList<Long> setEditMode(boolean editMode, boolean notify) {
        // It returns null both when the mode is unchanged and when entering edit mode; only
        // leaving edit mode returns a list.
        if (this.editMode == editMode) {
            return null;
        }

        ArrayList<Long> valueList = null;
        if (editMode) {
            this.editMode = true;
            notifyAllSectionsDataSetChanged();
        } else {
            this.editMode = false;
            // Every dirty day is collected and its flag cleared at the same time, so selections
            // never carry over into the next edit session.
            valueList = new ArrayList();
            int sectionNum = this.sections.size();
            for (int s = 0; s < sectionNum; s++) {
                ArrayList<UsageProfile> items = this.sections.get(s).getItems();
                if (items != null) {
                    int itemNum = items.size();
                    for (int i = 0; i < itemNum; i++) {
                        UsageProfile item = items.get(i);
                        if (item.dirty) {
                            item.dirty = false;
                            valueList.add(Long.valueOf(item.dayBucket));
                        }
                    }
                }
            }
            // The keys come back in ascending dayBucket order, regardless of the section order.
            // With notify false the caller is responsible for refreshing the list.
            Collections.sort(valueList);
            if (notify) {
                notifyAllSectionsDataSetChanged();
            }
        }
        return valueList;
    }
}
