/*
 * Draws a workout challenge as one RecyclerView row per week, each with a header and rows of day
 * cells built in code. Progress comes from weekStates, which maps a week position to a bit mask in
 * which bit i marks day i of that week as finished. onBindViewHolder works out the week's day
 * range and whether the previous week is done. bindWeekHeader and bindWeekState then set the icon,
 * progress line and finished/total text, and populateWeek rebuilds the day rows from scratch. Each
 * day cell carries its day number across the whole plan as its tag, and taps route through this
 * adapter's onClick to the DayClickListener.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.util.DensityUtil;
import app.util.WorkoutUtils;

import java.util.Map;

public class WeekAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private DayClickListener dayClickListener;
    /**
     * Total number of days in the plan. It is split across weekCount rows, and the last week takes
     * any remainder.
     */
    protected int dayCount;
    /**
     * Passed to the cell builders as bgs: 0 is the finished-day image, 1 the current-day
     * background, 2 another day's background, 3 the divider after a finished day and 4 any other
     * divider.
     */
    int[] drawables;
    /**
     * Day number, counted across the whole plan, that is highlighted as current when it is not
     * already finished.
     */
    private int currentDay;
    private int rowsPerWeek;
    protected int weekCount;
    private Map<Integer, Integer> weekStates;
    /**
     * 0 is the active colour (current day text, current week label, progress line), 1 the inactive
     * colour and 2 the week number text inside a finished week's circle.
     */
    int[] colors;


    /**
     * Appends a 46x52 dp week badge to the end of a day row. The badge shows the complete or
     * incomplete icon with the week number drawn on top.
     */
    private static void addStatusCircle(LinearLayout containerLayout, int weekIndex, boolean isFinished, int[] colors) {
        Context context = containerLayout.getContext();
        RelativeLayout circleLayout = new RelativeLayout(context);
        // Sized in dp through DensityUtil so the badge matches the 52 dp height of the last day
        // row.
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(DensityUtil.dpToPx(46.0f, context), DensityUtil.dpToPx(52.0f, context));
        // The circle is centred, the icon fills it and the week number is centred horizontally.
        rlp.gravity = Gravity.CENTER;
        circleLayout.setLayoutParams(rlp);
        ImageView circleIcon = new AppCompatImageView(context);
        circleIcon.setImageResource(isFinished ? R.drawable.ic_challenge_complete : R.drawable.ic_challenge_uncomplete);
        circleLayout.addView(circleIcon);
        // The icon is added to its parent first so it receives default layout params, which are
        // then stretched to fill the badge.
        circleIcon.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        circleIcon.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        if (isFinished) {
            text.setTextColor(colors[2]);
        } else {
            // For unfinished weeks the number is hidden, but INVISIBLE still keeps its space in
            // the layout.
            text.setTextColor(Color.TRANSPARENT);
            text.setVisibility(View.INVISIBLE);
        }
        text.getPaint().setFakeBoldText(true);
        text.setText(String.valueOf(weekIndex));
        // The text is added before its params are read, so they are RelativeLayout params that can
        // take the centring rule.
        circleLayout.addView(text);
        ((RelativeLayout.LayoutParams) text.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
        ((RelativeLayout.LayoutParams) text.getLayoutParams()).setMargins(0, DensityUtil.dpToPx(11.0f, context), 0, 0);
        containerLayout.addView(circleLayout);
    }

    /**
     * Builds one square day cell. A finished day (state 2) shows an image, and any other day shows
     * its 1-based position in the week on a background chosen by state. For example, the first day
     * of a 7-day second week is labelled "1" and tagged 7.
     */
    private static void addDayCell(LinearLayout container, int dayIndex, int day, int state, int[] colors, int[] bgs, View.OnClickListener listener) {
        Context context = container.getContext();
        int innerDaySize = context.getResources().getDimensionPixelSize(R.dimen.day_background_size);
        int daySize = context.getResources().getDimensionPixelSize(R.dimen.day_container_size);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(daySize, daySize);
        LinearLayout dayCell = new LinearLayout(context);
        dayCell.setLayoutParams(clp);
        dayCell.setGravity(Gravity.CENTER);
        if (state == 2) {
            ImageView cellFinishedImage = new AppCompatImageView(context);
            cellFinishedImage.setId(R.id.day_finished_image);
            cellFinishedImage.setLayoutParams(new LinearLayout.LayoutParams(innerDaySize, innerDaySize));
            cellFinishedImage.setImageResource(bgs[0]);
            // The tag is the day number across the whole plan, which onClick reads back and
            // reports.
            cellFinishedImage.setTag(day);
            cellFinishedImage.setOnClickListener(listener);
            dayCell.addView(cellFinishedImage);
        } else {
            TextView cellLabelText = new TextView(context);
            // These ids are how onClick recognises a day cell among other views.
            cellLabelText.setId(R.id.day_unfinished_text);
            cellLabelText.setLayoutParams(new LinearLayout.LayoutParams(innerDaySize, innerDaySize));
            cellLabelText.setText(String.valueOf(dayIndex + 1));
            cellLabelText.setTag(day);
            cellLabelText.setTypeface(Typeface.SANS_SERIF);
            cellLabelText.setGravity(Gravity.CENTER);
            cellLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            if (state == 1) {
                cellLabelText.setTextColor(colors[0]);
                cellLabelText.setBackgroundResource(bgs[1]);
            } else {
                cellLabelText.setTextColor(colors[1]);
                cellLabelText.setBackgroundResource(bgs[2]);
            }
            cellLabelText.setOnClickListener(listener);
            dayCell.addView(cellLabelText);
        }
        container.addView(dayCell);
    }

    /**
     * A week counts as finished when the bits for all of its days, 0 to daysInWeek - 1, are set.
     */
    public static void populateWeek(LinearLayout container, int index, int finishedDaysMask, int daysInWeek, int rows, int dayIndex, int currentDay, int[] colors, int[] bgs, View.OnClickListener listener) {
        boolean isFinishedWeek;
        // For example, with 7 days in the week the mask must equal 127 (binary 1111111). Any unset
        // day keeps the week unfinished.
        if (finishedDaysMask == (1 << daysInWeek) - 1) {
            isFinishedWeek = true;
        } else {
            isFinishedWeek = false;
        }
        populateWeekDays(container, index, finishedDaysMask, isFinishedWeek, daysInWeek, rows, dayIndex, currentDay, colors, bgs, listener);
    }

    public static void populateWeekDays(LinearLayout container, int weekIndex, int finishedDaysMask, boolean isFinishedWeek, int daysInWeek, int rows, int dayIndex, int currentDay, int[] colors, int[] bgs, View.OnClickListener listener) {
        // Always false here, so the status circle is appended after the last day of the last row.
        boolean statusInside = false;
        populateDayRows(container, weekIndex, finishedDaysMask, isFinishedWeek, daysInWeek, statusInside, rows, dayIndex, currentDay, colors, bgs, listener);
    }

    public static void populateDayRows(LinearLayout container, int weekIndex, int finishedDaysMask, boolean isFinishedWeek, int daysInWeek, boolean statusInside, int rows, int dayIndex, int currentDay, int[] colors, int[] bgs, View.OnClickListener listener) {
        Context context = container.getContext();
        // Old rows are removed first because a recycled holder's container still holds another
        // week's cells.
        container.removeAllViews();
        int daysAdded = 0;
        int r = 0;
        while (r < rows) {
            // the first row takes the days that do not divide evenly
            int daysInRow = daysInWeek / rows;
            // For example, 9 days in 2 rows gives 4 + 1 = 5 cells in the first row and 4 in the
            // second.
            if (r == 0 && daysInWeek % rows != 0) {
                daysInRow += daysInWeek % rows;
            }
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // r is incremented before the params are built, so r == rows is true while the last
            // row is being built. That row gets a fixed 52 dp height to match the status circle.
            r++;
            LinearLayout.LayoutParams rlp = r == rows ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(52.0f, context)) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(rlp);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int i = 0;
            while (i < daysInRow) {
                // index counts from 0 within the week and selects the bit. day adds the week's
                // first day to give the tag and the current-day test.
                int index = daysAdded + i;
                int day = dayIndex + index;
                // a set bit marks a finished day
                int state = (1 << index) & finishedDaysMask;
                // A finished day always shows as finished, even when it is also the current day.
                if (state != 0) {
                    state = 2;
                } else if (day == currentDay) {
                    state = 1;
                } else {
                    state = 0;
                }
                addDayCell(row, index, day, state, colors, bgs, listener);
                // Dividers go only between cells. Each divider's image follows whether the cell
                // just before it is finished.
                if (i < daysInRow - 1) {
                    addDivider(row, bgs, state == 2);
                }
                // On the last row's last cell, one more divider and the week status circle are
                // appended.
                if (!statusInside && r == rows && i == daysInRow - 1) {
                    addDivider(row, bgs, state == 2);
                    addStatusCircle(row, weekIndex, isFinishedWeek, colors);
                }
                i++;
            }
            daysAdded += daysInRow;
            container.addView(row);
        }
    }

    /**
     * Adds a flexible gap holding a divider image. The isLast flag picks bgs[3] when true and
     * bgs[4] otherwise.
     */
    private static void addDivider(LinearLayout container, int[] bgs, boolean isLast) {
        Context context = container.getContext();
        LinearLayout dc = new LinearLayout(context);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes all dividers in a row share the leftover width equally,
        // which spreads the cells evenly.
        dlp.weight = 1.0f;
        dlp.gravity = Gravity.CENTER_VERTICAL;
        dc.setLayoutParams(dlp);
        dc.setGravity(Gravity.CENTER);
        ImageView img = new AppCompatImageView(context);
        img.setImageResource(isLast ? bgs[3] : bgs[4]);
        dc.addView(img);
        container.addView(dc);
    }

    public static void bindWeekHeader(WeekViewHolder holder, String label, int finishedDaysMask, int finishedWeekMask, int daysInWeek, boolean hasNext, int[] colors) {
        boolean isCurrentWeek;
        // The week is highlighted as current once any of its days is finished, or when the
        // previous-week flag is 7. For example, mask 0 with flag 7 is current, while mask 0 with
        // flag 0 is not.
        if (finishedDaysMask != 0 || finishedWeekMask == 7) {
            isCurrentWeek = true;
        } else {
            isCurrentWeek = false;
        }
        // The finished-day count passed on is WorkoutUtils.countBits of the mask. The week counts
        // as finished only when all daysInWeek low bits are set.
        bindWeekState(holder, label, finishedDaysMask == (1 << daysInWeek) - 1, isCurrentWeek, WorkoutUtils.countBits(finishedDaysMask), daysInWeek, hasNext, colors);
    }

    public static void bindWeekState(WeekViewHolder holder, String label, boolean isWeekFinished, boolean isCurrentWeek, int finishedDaysCount, int daysInWeek, boolean isLast, int[] colors) {
        // The icon and progress line are optional in the layout. Both must be present for either
        // to be updated.
        if (!(holder.icon == null || holder.progressLine == null)) {
            // A finished week takes priority over current. Both use the active line colour, and
            // only other weeks get the inactive colour.
            if (isWeekFinished) {
                holder.icon.setImageResource(R.drawable.ic_challenge_complete_day);
                holder.progressLine.setBackgroundColor(colors[0]);
            } else if (isCurrentWeek) {
                holder.icon.setImageResource(R.drawable.ic_flash_blue);
                holder.progressLine.setBackgroundColor(colors[0]);
            } else {
                holder.icon.setImageResource(R.drawable.ic_flash_gray);
                holder.progressLine.setBackgroundColor(colors[1]);
            }
            // Callers pass true when another week follows, so the connecting line is visible for
            // every week except the final one.
            if (!isLast) {
                holder.progressLine.setVisibility(View.INVISIBLE);
            } else {
                holder.progressLine.setVisibility(View.VISIBLE);
            }
        }
        holder.weekText.setText(label);
        if (isCurrentWeek) {
            holder.weekText.setTextColor(colors[0]);
            holder.progressText.setVisibility(View.VISIBLE);
            // For example, 3 finished days out of 7 shows "3/7", with only the 3 styled.
            SpannableStringBuilder style = new SpannableStringBuilder(String.valueOf(finishedDaysCount));
            // Only the count is coloured and bold, for example "3" in "3/7".
            style.setSpan(new ForegroundColorSpan(colors[0]), 0, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), 0, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append("/");
            style.append(String.valueOf(daysInWeek));
            holder.progressText.setText(style);
            return;
        }
        // Weeks that are not current get the inactive label colour, and their progress text is
        // removed from the layout.
        holder.weekText.setTextColor(colors[1]);
        holder.progressText.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return this.weekCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WeekViewHolder wvh = (WeekViewHolder) holder;
        // A week with no entry is treated as having no finished days.
        Integer finishedDaysMask = this.weekStates.get(position);
        if (finishedDaysMask == null) {
            finishedDaysMask = Integer.valueOf(0);
        }
        // Reads the previous week's mask to decide the current-week flag passed to the header.
        Integer finishedWeekMask = this.weekStates.get(position - 1);
        if (finishedWeekMask == null) {
            // With no previous entry, the first week gets 7 so it shows as current from the start.
            // Any later week gets 0.
            finishedWeekMask = Integer.valueOf(position == 0 ? 7 : 0);
        } else {
            // The previous week (never the last) is finished when all of its days are; that is
            // passed on as 7.
            finishedWeekMask = Integer.valueOf(finishedWeekMask.intValue() == (1 << (this.dayCount / this.weekCount)) - 1 ? 7 : 0);
        }
        // For example, 30 days over 4 weeks gives 7 days per week. The last week takes 7 + 2 = 9
        // days, starting at day 30 - 9 = 21.
        int daysInWeek = this.dayCount / this.weekCount;
        int dayIndex = position * daysInWeek;
        if (position == this.weekCount - 1 && this.dayCount % this.weekCount != 0) {
            daysInWeek += this.dayCount % this.weekCount;
            dayIndex = this.dayCount - daysInWeek;
        }
        // The label uses the 1-based week number. The last argument is true for every week except
        // the final one.
        bindWeekHeader(wvh, this.context.getString(R.string.week_index, new Object[]{String.valueOf(position + 1)}), finishedDaysMask.intValue(), finishedWeekMask.intValue(), daysInWeek, position != this.weekCount - 1, this.colors);
        // The circle shows the 1-based week number. The adapter itself is the click listener, so
        // day taps come back to onClick below.
        populateWeek(wvh.daysLayout, position + 1, finishedDaysMask.intValue(), daysInWeek, this.rowsPerWeek, dayIndex, this.currentDay, this.colors, this.drawables, this);
    }

    @Override
    public void onClick(View v) {
        if (this.dayClickListener != null) {
            // Only day cells use these two ids. Their tag is always an Integer holding the day
            // number across the whole plan.
            switch (v.getId()) {
                case R.id.day_finished_image:
                case R.id.day_unfinished_text:
                    int day = ((Integer) v.getTag()).intValue();
                    this.dayClickListener.onDayClick(day);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Every position uses the same week layout. The day rows inside it are rebuilt on each
        // bind.
        return new WeekViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week_status, parent, false));
    }

    public static class WeekViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout daysLayout;
        public final ImageView icon;
        public final View progressLine;
        public final TextView progressText;
        public final TextView weekText;

        public WeekViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.week_icon);
            this.weekText = (TextView) itemView.findViewById(R.id.current_week_text);
            this.progressText = (TextView) itemView.findViewById(R.id.week_progress_text);
            this.progressLine = itemView.findViewById(R.id.week_progress_line);
            this.daysLayout = (LinearLayout) itemView.findViewById(R.id.days_layout);
            // The progress text is styled once here. Its content and visibility are set per bind
            // in bindWeekState.
            WorkoutUtils.applyTextViewState(this.progressText, false);
        }
    }

    /**
     * onDayClick receives the tapped day's 0-based number across the whole plan, not its position
     * within the week.
     */
    public interface DayClickListener {
        void onDayClick(int day);
    }
}
