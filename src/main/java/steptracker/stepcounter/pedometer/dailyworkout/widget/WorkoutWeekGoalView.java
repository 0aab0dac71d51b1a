/*
 * Draws a seven-column week strip. Each column has a day name above a done icon, with a date label
 * centred on the same spot as the icon. The views are created in code with ids from three separate
 * ranges and placed by a ConstraintSet that chains the icons horizontally; updateDays then fills
 * them from startDay, selectedIndex and the weekStatus bit mask. The setters only set needsUpdate,
 * so the labels change only when updateDays is called afterwards, and updateDays does nothing if
 * no change was recorded.
 */
package steptracker.stepcounter.pedometer.dailyworkout.widget;

import app.view.DensityUtils;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.kaixin.zouzou.R;

import java.util.Calendar;


import app.font.FontManager;

public class WorkoutWeekGoalView extends ConstraintLayout {
    /**
     * initViews sets these to 256, 512 and 768, and view i of each kind gets base + i. With seven
     * views per kind, the three ranges cannot overlap.
     */
    private int     nameIdBase;
    private int     dateIdBase;
    private int     iconIdBase;

    /**
     * Indexed by displayed column, not by weekday.
     */
    private TextView[]       nameViews = new  TextView[7];
    private TextView[]       dateViews = new  TextView[7];
    private AppCompatImageView[] doneIcons = new AppCompatImageView[7];

    /**
     * Indexed by weekday 0-6 through (startDay + column) % 7, so the resource array needs at least
     * seven entries.
     */
    private String[] dayNames;

    private int marginDp = 13;
    /**
     * Derived from marginDp in initViews, and used as the gap between each name and its icon.
     */
    private int marginPx;

    //视图需要刷新时更新此变量
    private boolean needsUpdate;

    private int startDay        = 0;
    private int selectedIndex   = 0;   // 0 - today
    /**
     * A bit mask by weekday index, not by column. For example, bit 3 set marks weekday 3 as done,
     * whatever column it appears in.
     */
    private int weekStatus      = 0;

    /**
     * ARGB colours; alpha 0x80 gives roughly half-transparent white.
     */
    private int doneTextColor     = 0xFF00C97F;
    private int notDoneTextColor  = 0x80FFFFFF;

    private int            dateTextColor = 0x80FFFFFF;
    private int       selectedDateColor  = 0xFF00C97F;

    public WorkoutWeekGoalView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        marginPx = DensityUtils.dpToPx(context, marginDp);

        ConstraintSet constraintSet = new ConstraintSet();

        // 256 is the spacing between the id ranges, not a number of views.
        int IDS_COUNT = 256;

        nameIdBase  = IDS_COUNT;
        dateIdBase  = nameIdBase + IDS_COUNT;
        iconIdBase  = dateIdBase + IDS_COUNT;

        Resources resources = context.getResources();
        dayNames = resources.getStringArray(R.array.week_name_simple);

        for(int index = 0; index < 7; index ++) {
            TextView nameView = new TextView(context);
                nameView.setId(nameIdBase + index);
                nameView.setTextSize(12.5f);
                nameView.setTypeface(FontManager.getInstance().getMediumTypeface(context));

            nameViews[index] = nameView;
            addView(nameView);

            TextView dateView = new TextView(context);
                dateView.setId(dateIdBase + index);
                dateView.setTextSize(12.5f);
                dateView.setTypeface(FontManager.getInstance().getRegularTypeface(context));

            dateViews[index] = dateView;
            addView(dateView);

            AppCompatImageView iconView = new AppCompatImageView(context);
                iconView.setId(iconIdBase + index);
                iconView.setVisibility(View.INVISIBLE);
                iconView.setImageResource(R.drawable.ic_daily_day_done);

            doneIcons[index] = iconView;
            addView(iconView);
        }

        Barrier startBarrier = new Barrier(context);
        startBarrier.setId(R.id.barrier_start);
        addView(startBarrier);

        Barrier endBarrier = new Barrier(context);
        endBarrier.setId(R.id.barrier_end);
        addView(endBarrier);

        Barrier bottomBarrier = new Barrier(context);
        bottomBarrier.setId(R.id.barrier_bottom);
        addView(bottomBarrier);

        startBarrier.setType(Barrier.START);
        // The start barrier references the views of column 0, and the end barrier references those
        // of column 6.
        startBarrier.setReferencedIds(new int[]{nameIdBase, dateIdBase, iconIdBase});

        endBarrier.setType(Barrier.END);
        endBarrier.setReferencedIds(new int[]{
                nameIdBase + 7 - 1,
                dateIdBase + 7 - 1,
                iconIdBase + 7 - 1
        });

        bottomBarrier.setType(Barrier.BOTTOM);
        bottomBarrier.setReferencedIds(new int[]{dateIdBase, iconIdBase});

        // In the layout editor preview the week starts at weekday 1, and mask 0b1010 marks
        // weekdays 1 and 3 as done.
        if(isInEditMode()){
            startDay     = 1;
            weekStatus   = 0b00001010;
        }

        // needsUpdate is forced to true so that the first pass fills every label.
        needsUpdate = true;
        updateDays();

        // Must come after every addView so that the cloned set includes all the children created
        // above.
        constraintSet.clone(this);

        for(int index = 0; index < 7; index ++) {
            // Column 0 anchors the row to the parent's top and start. Later columns align their
            // tops with the previous column and chain their icons start-to-end.
            if (index == 0) {
                constraintSet.connect(nameIdBase + index, ConstraintSet.TOP, 0, ConstraintSet.TOP);
                constraintSet.setMargin(iconIdBase + index, ConstraintSet.TOP, marginPx);
                constraintSet.connect(iconIdBase+index, ConstraintSet.TOP, nameIdBase+index, ConstraintSet.BOTTOM);
                constraintSet.connect(iconIdBase + index, ConstraintSet.START, 0, ConstraintSet.START);
                constraintSet.connect(iconIdBase + index, ConstraintSet.END, iconIdBase+index+1, ConstraintSet.START);
            } else {
                constraintSet.connect(nameIdBase+index, ConstraintSet.TOP, nameIdBase+index-1, ConstraintSet.TOP);
                constraintSet.connect(iconIdBase+index, ConstraintSet.TOP, iconIdBase+index-1, ConstraintSet.TOP);

                if (index == 6) {
                    // The last icon closes the chain to the parent's end, so the seven icons
                    // spread across the full width.
                    constraintSet.connect(iconIdBase + index, ConstraintSet.END, 0, ConstraintSet.END);
                    constraintSet.connect(iconIdBase + index, ConstraintSet.START, iconIdBase + index - 1, ConstraintSet.END);
                } else {
                    constraintSet.connect(iconIdBase + index, ConstraintSet.START, iconIdBase + index - 1, ConstraintSet.END);
                    constraintSet.connect(iconIdBase + index, ConstraintSet.END, iconIdBase + index + 1, ConstraintSet.START);
                }
            }

            // Each name and date is centred on its column's icon, so the date label sits on top of
            // the icon.
            constraintSet.connect(nameIdBase + index, ConstraintSet.START, iconIdBase + index, ConstraintSet.START);
            constraintSet.connect(nameIdBase + index, ConstraintSet.END,   iconIdBase + index, ConstraintSet.END);

            constraintSet.connect(dateIdBase + index, ConstraintSet.TOP,    iconIdBase + index, ConstraintSet.TOP);
            constraintSet.connect(dateIdBase + index, ConstraintSet.BOTTOM, iconIdBase + index, ConstraintSet.BOTTOM);
            constraintSet.connect(dateIdBase + index, ConstraintSet.START,  iconIdBase + index, ConstraintSet.START);
            constraintSet.connect(dateIdBase + index, ConstraintSet.END,    iconIdBase + index, ConstraintSet.END);
        }

        // Writes the collected constraints onto the children.
        constraintSet.applyTo(this);
    }

    /**
     * Each argument outside 0-6 is ignored on its own, so a bad startDay still lets a valid
     * selected value through. Call updateDays afterwards to redraw.
     */
    public void setDayIndexes(int startDay, int selected){
        int changes = 0;
        if(startDay >= 0 && startDay < 7) {
            if(this.startDay != startDay){
                this.startDay  =  startDay;
                changes ++;
            }
        }

        if(selected >= 0 && selected < 7) {
            if(selectedIndex != selected){
                selectedIndex = selected;
                changes ++;
            }
        }

        // A call that changes nothing keeps a pending redraw request, including one set by
        // setWeekStatus.
        needsUpdate = changes > 0 ? true : needsUpdate;
    }

    /**
     * Moves the calendar back selectedIndex days, so column 0 shows today minus selectedIndex and
     * each later column is one day on. For example, today the 15th with selectedIndex 2 gives 13
     * through 19. Day names depend only on startDay; for example, startDay 1 shows weekdays 1, 2,
     * 3, 4, 5, 6, 0.
     */
    public void updateDays(){
        if(needsUpdate){
            needsUpdate = false;

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -selectedIndex);

            for(int index = 0; index < 7; index ++){
                int    real_index =  (startDay + index) % 7;
                // For example, weekStatus 0b1010 with real_index 3 gives (10 >> 3) & 1 = 1, so
                // that column is done.
                boolean has_done  = (weekStatus >> real_index & 0b1) != 0;

                nameViews[index].setText(dayNames[real_index]);
                nameViews[index].setTextColor(has_done ? doneTextColor : notDoneTextColor);

                String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

                dateViews[index].setText(date);
                dateViews[index].setBackgroundResource(R.drawable.ic_daily_day_no_done);
                dateViews[index].setGravity(Gravity.CENTER);
                dateViews[index].setTextColor(index != selectedIndex ? dateTextColor : selectedDateColor);

                doneIcons[index].setVisibility(has_done ? View.VISIBLE : View.INVISIBLE);

                // Adding days crosses month ends correctly, so the 31st is followed by the 1st.
                calendar.add(Calendar.DATE, 1);
            }
        }
    }

    /**
     * Only marks the view for a redraw; updateDays must be called afterwards to apply the change.
     */
    public void setWeekStatus(int status){
        if(weekStatus != status){
            weekStatus    = status;
            needsUpdate = true;
        }
    }
}
