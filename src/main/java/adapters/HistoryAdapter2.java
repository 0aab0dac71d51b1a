/*
 * Shows workout records grouped into weeks, each week a section of a StickyHeaderAdapter. Every
 * section gets a non-sticky header that counts its workouts, followed by one row per record.
 * bindChildView derives each row's date label, week and day title, pace, calories, distance and
 * duration from a TrainingRecord. When showRoute is set, it also draws the route and the feeling
 * icon and fits the value texts into one line. Route rows hold RouteTrackerView map views, which
 * createChildViewHolder registers in mapViews; the resume, pause, start, stop, save, low-memory
 * and destroy methods forward those lifecycle calls to them. Tapping a row opens ShareActivity for
 * that record.
 */
package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.model.ActivityRecord;
import app.model.PrioritizedGroup;
import app.model.TrainingRecord;

import app.util.ErrorLogger;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.ViewHelper;
import app.util.WorkoutUtils;

import app.core.AppConfig;
import app.core.DateUtils;

import app.view.DensityUtils;

import app.map.LocationLifecycle;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import steptracker.stepcounter.pedometer.activity.ShareActivity;
import steptracker.stepcounter.pedometer.view.RouteTrackerView;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderAdapter;

public class HistoryAdapter2 extends StickyHeaderAdapter {

    private Context context;
    private int unitSystem;
    private int stepLength;
    /**
     * Holds the caller's list itself, not a copy; replaceWeeks changes it in place, so the caller
     * sees those changes too.
     */
    private ArrayList<PrioritizedGroup<TrainingRecord>> weeks;

    private SimpleDateFormat dateFormat;
    private String[] weekNames;
    private long baseTime;
    private boolean showRoute;
    private int routeHeight, routeMinHeight;
    private int[] difficultyIcons = new int[]{R.drawable.ic_easy, R.drawable.ic_perfect, R.drawable.ic_brutal};
    /**
     * A one-element array passed to WorkoutUtils.formatValue and read after the call, so a flag
     * can come back with the formatted string. The same array serves every row.
     */
    private boolean[] rangeFlag = new boolean[]{false};
    /**
     * Weak references let recycled or detached route views be collected. Entries are never
     * removed, so the loops below skip the cleared ones.
     */
    private ArrayList<WeakReference<LocationLifecycle>>  mapViews;
    private Bundle savedState;
    /**
     * These three values are computed lazily on the first route-row bind and then kept; a value of
     * zero or less means not yet set.
     */
    private float smallTextSize;
    private float largeTextSize;
    private float availableWidth;
    int daysPerWeek;

    public HistoryAdapter2(Context context, ArrayList<PrioritizedGroup<TrainingRecord>> records, Bundle savedState){
        this.context = context;
        this.weeks = records;
        // Used as the divisor when splitting a record's target into week and day, so it must be
        // positive or bindChildView throws.
        daysPerWeek = WorkoutUtils.getLevelFor(context, 2, false);

        // Decides both the row layout in createChildViewHolder and which branch of bindChildView
        // fills the time and the extras.
        this.showRoute = AppConfig.allowsOfferwall(context);

        this.weekNames = this.context.getResources().getStringArray(R.array.week_name);
        this.dateFormat = DateUtils.getLongDateFormat(context);
        this.baseTime = StepUtils.getRecordDateIfValid(context);
        stepLength = StepUtils.getGoal(this.context);
        this.unitSystem = StepUtils.getUnitType(this.context);

        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        if(dm.widthPixels <= 480){ //低分辨率
            routeMinHeight = (int)(15 * dm.density);
            this.routeHeight = (int)(80 * dm.scaledDensity);
        }else {
            routeMinHeight = (int)(50 * dm.density);
            this.routeHeight = (int)(90 * dm.scaledDensity);
        }

        mapViews = new ArrayList<WeakReference<LocationLifecycle>>(8);
        this.savedState = savedState;
    }

    /**
     * Every week gets a header, and none of them sticks to the top while scrolling.
     */
    @Override
    public boolean isSectionSticky(int section) {
        return false;
    }

    @Override
    public boolean hasSectionHeader(int section) {
        return true;
    }

    @Override
    public int getItemCountInSection(int section) {
        return weeks.get(section).getItems().size();
    }

    @Override
    public int getSectionCount() {
        return weeks.size();
    }

    @Override
    public void bindHeader(StickyHeaderHolder holder, int section, int type) {
        WeekHeaderHolder headerViewHolder = (WeekHeaderHolder) holder;
        ArrayList<TrainingRecord> records = weeks.get(section).getItems();

        // The header shows the group name, the number of records in the week and a workouts label
        // chosen for that count.
        headerViewHolder.dateText.setText(weeks.get(section).getName());
        int count = records.size();
        headerViewHolder.valueText.setText(String.valueOf(count));
        headerViewHolder.unitText.setText(LanguageUtils.getWorkoutsLabel(context, count));
    }

    @Override
    public void bindItem(StickyItemHolder holder, int section, int position, int type) {
        DayViewHolder viewHolder = (DayViewHolder)holder;
        TrainingRecord record = weeks.get(section).getItems().get(position);
        long time = record.getDate();

        // The record's day and today are both cut to midnight, and each is then shifted by
        // DateUtils.weekStartOffset for its own date. Equal shifted values are taken to mean the
        // same week.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long dateKey = DateUtils.dateKey(c);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(context, c.getTimeInMillis()));
        long recordWeek = c.getTimeInMillis();
        long todayKey = DateUtils.todayDateKey();
        Calendar todayC = DateUtils.calendarFromDateKey(todayKey);
        c.setTimeInMillis(todayC.getTimeInMillis());
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND,0);
        c.add(Calendar.DAY_OF_YEAR, DateUtils.weekStartOffset(context, c.getTimeInMillis()));
        long todayWeek = c.getTimeInMillis();

        // Today shows the today string, a day in another week shows the long date, and any other
        // day of this week shows its weekday name.
        if(dateKey == todayKey){
            viewHolder.dateText.setText(this.context.getString(R.string.today));
        }else if(recordWeek != todayWeek){
            viewHolder.dateText.setText(dateFormat.format(time));
        }else {
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekNames must hold seven
            // names starting with Sunday.
            viewHolder.dateText.setText(weekNames[dayOfWeek - 1]);
        }

        int target = record.getTarget();

        // Target is a running day number. With daysPerWeek 3, target 1 gives week 1 day 1, target
        // 4 gives week 2 day 1, and target 6 gives week 2 day 3.
        int week = (target - 1 + daysPerWeek)/daysPerWeek;

        int day = (target - 1)%daysPerWeek + 1;
        String workoutTitle = String.format(WorkoutUtils.getDefaultLocale(), "%s - %s",
                this.context.getString(R.string.week_index,String.valueOf(week)),
                this.context.getString(R.string.day_index,String.valueOf(day)));
        viewHolder.titleText.setText(workoutTitle);

        // The pace input is rating divided by score. It stays zero when the score is zero or less,
        // so that no division by it happens.
        double dpk = 0;
        if (record.getScore() > 0) {
            dpk = record.getRating() / record.getScore();
        }
        int paceInt = (int) WorkoutUtils.computePace((float) dpk, unitSystem);
        String paceStr = WorkoutUtils.formatTimeOrReps(paceInt, false);
        // Calories are rounded half-up to one decimal through BigDecimal before formatting, so
        // 12.25 shows as 12.3.
        BigDecimal bd = new BigDecimal(record.getAverage());
        bd = bd.setScale(1, RoundingMode.HALF_UP);
        float kcal = bd.floatValue();

        viewHolder.caloriesText.setText(String.format(WorkoutUtils.getDefaultLocale(),"%.1f", kcal));
        viewHolder.speedText.setText(paceStr);
        // For unit system 0 the rating is divided by 1000 and labelled in km. Any other value
        // converts it to miles, and the miles label is chosen for the converted amount.
        float distance = record.getRating() / 1000.0f;
        if(this.unitSystem == 0){
            viewHolder.distanceUnitText.setText(this.context.getString(R.string.unit_km));
            viewHolder.speedUnitText.setText(this.context.getString(R.string.unit_min_km));
        }else {
            distance = UnitConverter.kmToMiles(distance);
            viewHolder.distanceUnitText.setText(LanguageUtils.getMilesLabel(this.context, distance));
            viewHolder.speedUnitText.setText(this.context.getString(R.string.unit_min_miles));
        }
        // Reset before each call so a flag set while binding an earlier row does not hide this
        // row's route.
        rangeFlag[0] = false;
        viewHolder.distanceText.setText(WorkoutUtils.formatValue(distance, rangeFlag));


        if(this.showRoute){
            ActivityRecord info = record.getInfo();
            // The route view is shown only when the record has a route and formatValue left the
            // flag false; otherwise the plain route icon takes its place.
            if(info.route == null || rangeFlag[0]){
                viewHolder.routeIcon.setVisibility(View.VISIBLE);
                viewHolder.routeView.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.routeIcon.setVisibility(View.INVISIBLE);
                viewHolder.routeView.setVisibility(View.VISIBLE);
                viewHolder.routeView.setMapRouteInfo(info);
            }

            // feel values 1 to 3 pick the easy, perfect and brutal icons at index feel minus 1, so
            // feel 2 shows ic_perfect. Any other value hides the icon.
            if(info.feel < 1 || info.feel > difficultyIcons.length){
                viewHolder.feelingIcon.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.feelingIcon.setImageResource(difficultyIcons[info.feel - 1]);
                viewHolder.feelingIcon.setVisibility(View.VISIBLE);
            }

            // Route rows show the duration through formatHms and hide the separate time unit.
            viewHolder.timeText.setText(DateUtils.formatHms(record.getScore()));
            viewHolder.timeUnitText.setVisibility(View.GONE);

            // shrink the value texts when they do not fit into one row
            float speedUnitW = ViewHelper.measureTextWidth(viewHolder.speedUnitText);
            float calUnitW = ViewHelper.measureTextWidth(viewHolder.caloriesUnitText);
            float speedW = ViewHelper.measureTextWidth(viewHolder.speedText);
            float calW = ViewHelper.measureTextWidth(viewHolder.caloriesText);
            float timeW = ViewHelper.measureTextWidth(viewHolder.timeText);
            // The space for the value texts is the screen width minus 140dp, measured once from
            // the system display metrics.
            if(availableWidth <= 0){
                availableWidth = Resources.getSystem().getDisplayMetrics().widthPixels - DensityUtils.dp2px( viewHolder.itemView.getContext(),140);
            }
            float totalW = speedUnitW + calUnitW + speedW + calW + timeW;
            if(smallTextSize <= 0){
                smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        11, Resources.getSystem().getDisplayMetrics());
            }
            if(largeTextSize <= 0){
                largeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        13, Resources.getSystem().getDisplayMetrics());
            }
            // If the measured widths add up to more than availableWidth, all six texts are set to
            // the 11sp size in pixels. Otherwise any holder not already at the small size gets
            // 13sp. timeText's size stands for the whole group, so a holder that has been set to
            // 11sp keeps it.
            if(availableWidth < totalW && viewHolder.timeText.getTextSize() > smallTextSize){
                viewHolder.speedUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                viewHolder.caloriesUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                viewHolder.timeUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                viewHolder.speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                viewHolder.caloriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                viewHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
            }else if(viewHolder.timeText.getTextSize() != smallTextSize){
                viewHolder.speedUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                viewHolder.caloriesUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                viewHolder.timeUnitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                viewHolder.speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                viewHolder.caloriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                viewHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
            }
        }else {
            // Without routes, formatDurationWithUnit returns a text and unit pair, and both views
            // are filled from it.
            Pair<String, Integer> timeInfo =  DateUtils.formatDurationWithUnit(record.getScore());
            viewHolder.timeText.setText(timeInfo.first);
            viewHolder.timeUnitText.setText(timeInfo.second);
        }
    }

    /**
     * Only affects route views created after this call, because the bundle is used in
     * createChildViewHolder and not when binding.
     */
    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }


    @Override
    public WeekHeaderHolder createHeaderViewHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_week, parent, false);
        return new WeekHeaderHolder(itemView);
    }

    @Override
    public DayViewHolder createItemViewHolder(ViewGroup parent, int type) {
        // Route mode inflates the route timeline layout. The null check below covers a layout with
        // no rtv_route view.
        int layoutRes = R.layout.item_history_timeline;
        if(this.showRoute){
            layoutRes = R.layout.item_history_timeline_route;
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        DayViewHolder holder = new DayViewHolder(itemView, showRoute);
        if(holder.routeView != null){
            // Each new map view is created from the saved bundle, stopped at once and given its
            // child views. It is then tracked weakly so the lifecycle methods below can reach it.
            holder.routeView.create(savedState);
            holder.routeView.stop();
            holder.routeView.addChildViews();
            mapViews.add(new WeakReference<LocationLifecycle>(holder.routeView));
        }
        return holder;
    }

    /**
     * Each of these lifecycle methods forwards one call to every tracked map view that is still
     * alive and skips the collected ones.
     */
    public void resumeMapViews(){
        for(WeakReference<LocationLifecycle> view: mapViews){
            LocationLifecycle mapView= view.get();
            if(mapView != null){
                mapView.resume();
            }
        }
    }

    public void pauseMapViews(){
        for(WeakReference<LocationLifecycle> view: mapViews){
            LocationLifecycle mapView= view.get();
            if(mapView != null){
                mapView.pause();
            }
        }
    }

    public void startMapViews(){
        for(WeakReference<LocationLifecycle> view: mapViews){
            LocationLifecycle mapView= view.get();
            if(mapView != null){
                mapView.start();
            }
        }
    }

    public void stopMapViews(){
        for(WeakReference<LocationLifecycle> view: mapViews){
            LocationLifecycle mapView= view.get();
            if(mapView != null){
                mapView.stop();
            }
        }
    }

    public void saveMapViewsState(Bundle outState){
        for(WeakReference<LocationLifecycle> view: mapViews){
            LocationLifecycle mapView= view.get();
            if(mapView != null){
                mapView.saveState(outState);
            }
        }
    }

    public void lowMemoryMapViews(){
        for(WeakReference<LocationLifecycle> view: mapViews){
            LocationLifecycle mapView= view.get();
            if(mapView != null){
                mapView.lowMemory();
            }
        }
    }

    public void destroyMapViews(){
        for(WeakReference<LocationLifecycle> view: mapViews){
            LocationLifecycle mapView= view.get();
            if(mapView != null){
                mapView.destroy();
            }
        }
    }

    /**
     * Copies the new groups into the existing list and redraws every section. Passing the
     * adapter's own list would clear it first and leave no rows.
     */
    public void replaceWeeks(ArrayList<PrioritizedGroup<TrainingRecord>> weeks){
        this.weeks.clear();
        this.weeks.addAll(weeks);
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Only rereads the unit setting; rows already bound keep their units until they are bound
     * again.
     */
    public void refreshUnitSystem(){
        this.unitSystem = StepUtils.getUnitType(this.context);
    }

    public static class WeekHeaderHolder extends StickyHeaderHolder {
        TextView dateText;
        TextView valueText;
        TextView unitText;

        public WeekHeaderHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
            valueText = itemView.findViewById(R.id.tv_value);
            unitText = itemView.findViewById(R.id.tv_unit);
        }
    }

    public class DayViewHolder extends StickyItemHolder implements View.OnClickListener{

        TextView titleText;
        TextView timeUnitText;
        TextView dateText;
        TextView caloriesText;
        TextView caloriesUnitText;
        TextView distanceText;
        TextView distanceUnitText;
        TextView timeText;
        TextView speedText;
        TextView speedUnitText;
        View dividerLine;
        RouteTrackerView routeView;
        ImageView routeIcon;
        ImageView feelingIcon;

        /**
         * Without routes, the four value texts are passed to WorkoutUtils.applyTextViewState with
         * false. The whole row is clickable in both modes.
         */
        public DayViewHolder(View itemView, boolean showRoute) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_title);
            timeUnitText = itemView.findViewById(R.id.tv_time_unit);
            dateText = itemView.findViewById(R.id.tv_date);
            caloriesText = itemView.findViewById(R.id.tv_kcal);
            caloriesUnitText = itemView.findViewById(R.id.tv_cal_unit);
            distanceText = itemView.findViewById(R.id.tv_dis);
            distanceUnitText = itemView.findViewById(R.id.tv_dis_unit);
            timeText = itemView.findViewById(R.id.tv_time);
            speedText = itemView.findViewById(R.id.tv_speed);
            speedUnitText = itemView.findViewById(R.id.tv_speed_unit);
            dividerLine = itemView.findViewById(R.id.divider_line);
            routeView = itemView.findViewById(R.id.rtv_route);
            routeIcon = itemView.findViewById(R.id.iv_route);
            feelingIcon = itemView.findViewById(R.id.iv_feeling);
            if(!showRoute){
                WorkoutUtils.applyTextViewState(timeText, false);
                WorkoutUtils.applyTextViewState(caloriesText, false);
                WorkoutUtils.applyTextViewState(distanceText, false);
                WorkoutUtils.applyTextViewState(speedText, false);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ErrorLogger.trackEventSample1(v.getContext(), "点击", "MyPlan", "锻炼记录", null);
            int group = getSection();
            int position = getPositionInSection();
            TrainingRecord record = weeks.get(group).getItems().get(position);
            ShareActivity.launch(v.getContext(), record.getLevel(), record.getWeek(),
                    record.getDay(), record.getDate(),null,false);
        }
    }
}
