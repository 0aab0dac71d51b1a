/*
 * A 12-hour time picker made of three NumberPickerView wheels (hour, minute, AM/PM) inflated from
 * a layout. setTime turns a 24-hour time into wheel indexes through Calendar, and getTime turns
 * the wheels' displayed texts back into a 24-hour HourMinute. Child views are found through an
 * id-to-view map that fills on first lookup. Value changes on any wheel are forwarded to listener
 * when one is set, and while touchEnabled is false every touch is swallowed. The constructor
 * starts the wheels at the device's current hour and minute.
 */
package steptracker.stepcounter.pedometer.dailyworkout.widget;

import app.view.DensityUtils;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.kaixin.zouzou.R;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import androidx.core.content.res.ResourcesCompat;



public final class ReminderPicker extends LinearLayout implements NumberPickerView.OnValueChangeListener {


    /**
     * When false, dispatchTouchEvent consumes each touch without passing it to the wheels.
     */
    private boolean touchEnabled = true;


    public ReminderPicker(Context context, AttributeSet attributeSet) {
        // Flags 4 goes through the bridge constructor. Bit 2 is clear, so the attribute set is
        // kept, and bit 4 forces the default style 0.
        this(context, attributeSet,0,4,null);
    }

    public ReminderPicker(Context context, AttributeSet attributeSet, int styleRes) {
        super(context, attributeSet, styleRes);
        // The map must exist before the getChildView calls below, because getChildView reads it
        // without a null check.
        viewCache = new LinkedHashMap();
        // Inflating with this view as the root attaches the layout's wheels as children, which is
        // what lets findViewById in getChildView find them.
        LayoutInflater.from(context).inflate(R.layout.layout_reminder_picker, this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtils.dpToPx(context, 15.0f);
        layoutParams.rightMargin = DensityUtils.dpToPx(context, 15.0f);
        layoutParams.topMargin = DensityUtils.dpToPx(context, 15.0f);
        layoutParams.bottomMargin = DensityUtils.dpToPx(context, 15.0f);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ((NumberPickerView) getChildView(R.id.hourPicker)).setContentNormalTextTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.lato_black), Typeface.NORMAL));
        ((NumberPickerView) getChildView(R.id.hourPicker)).setContentSelectedTextTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.lato_black), Typeface.BOLD));
        ((NumberPickerView) getChildView(R.id.minutePicker)).setContentNormalTextTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.lato_black), Typeface.NORMAL));
        ((NumberPickerView) getChildView(R.id.minutePicker)).setContentSelectedTextTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.lato_black), Typeface.BOLD));
        ((NumberPickerView) getChildView(R.id.amPicker)).setContentNormalTextTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.lato_black), Typeface.NORMAL));
        ((NumberPickerView) getChildView(R.id.amPicker)).setContentSelectedTextTypeface(Typeface.create(ResourcesCompat.getFont(context, R.font.lato_black), Typeface.BOLD));
        // Flags 3 sets both bits, so the 0 and 0 arguments are replaced by the current hour and
        // minute.
        setTimeWithDefaults(this, 0, 0, 3, (Object) null);

    }
    /**
     * Bit 1 replaces hour with the current HOUR_OF_DAY and bit 2 replaces minute with the current
     * MINUTE. Other bits and marker have no effect. For example, hour 7 with flags 2 gives
     * 7:<current minute>.
     */
    public static void setTimeWithDefaults(ReminderPicker reminderPicker, int hour, int minute, int flags, Object marker) {
        if ((flags & 1) != 0) {
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }
        if ((flags & 2) != 0) {
            minute = Calendar.getInstance().get(Calendar.MINUTE);
        }
        reminderPicker.setTime(hour, minute);
    }

    public Map<Integer, View> viewCache;

    /**
     * The range is set before the value, so the value is applied against the new bounds. The same
     * listener is attached again on each call.
     */
    private final void setupPicker(NumberPickerView numberPickerView, int minValue, int maxValue, int value) {
        numberPickerView.setMinValue(minValue);
        numberPickerView.setMaxValue(maxValue);
        numberPickerView.setValue(value);
        numberPickerView.setOnValueChangedListener(this);
    }

    private NumberPickerView.OnValueChangeListener listener;

    /**
     * Bit 2 drops the attribute set and bit 4 resets the style to 0.
     */
    public ReminderPicker(Context context, AttributeSet attributeSet, int styleRes, int flags, DefaultConstructorMarker constructorMarker) {
        this(context, (flags & 2) != 0 ? null : attributeSet, (flags & 4) != 0 ? 0 : styleRes);
    }

    /**
     * Returns null when no child has this id, and a miss is not stored, so later lookups search
     * again. Callers in this class cast and use the result directly, so each id they pass must
     * exist in the inflated layout.
     */
    public View getChildView(int id) {
        Map<Integer, View> map = viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById != null) {
                map.put(Integer.valueOf(id), findViewById);
                return findViewById;
            }
            return null;
        }
        return view;
    }

    /**
     * Colour 0 is fully transparent ARGB, so the divider lines disappear.
     */
    public final void hideDividers() {
        ((NumberPickerView) getChildView(R.id.hourPicker)).setDividerColor(0);
        ((NumberPickerView) getChildView(R.id.minutePicker)).setDividerColor(0);
        ((NumberPickerView) getChildView(R.id.amPicker)).setDividerColor(0);
    }

    /**
     * A 24-hour hour and minute pair as produced by getTime. There are no setters, and equality
     * uses both fields.
     */
    public static final class HourMinute {
        private int hour;
        private int minute;

        public HourMinute(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public final int getHour() {
            return hour;
        }

        public final int getMinute() {
            return minute;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof HourMinute) {
                HourMinute hourMinute = (HourMinute) obj;
                if (hour != hourMinute.hour) {
                    return false;
                }
                return minute == hourMinute.minute;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // For example, 7:30 hashes to 7 * 31 + 30 = 247.
            return (hour * 31) + minute;
        }

        @Override
        public String toString() {
            return "HMData(hour=" + hour + ", minute=" + minute + ")";
        }
    }

    @Override
    public void onValueChange(NumberPickerView numberPickerView, int oldVal, int newVal) {
        NumberPickerView.OnValueChangeListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onValueChange(numberPickerView, oldVal, newVal);
        }
    }

    /**
     * The default Calendar is lenient, so out-of-range input rolls over instead of failing; hour
     * 24 becomes 0. For example, 13:05 gives HOUR 1, minute 5 and PM, which become hour index 0,
     * minute 5 and AM/PM index 1.
     */
    public final void setTime(int newHour, int newMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, newHour);
        calendar.set(Calendar.MINUTE, newMinute);
        calendar.set(Calendar.SECOND, 0);
        int currentHour = calendar.get(Calendar.HOUR);
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentAmPm = calendar.get(Calendar.AM_PM); // getAmPm
        // HOUR reports 12 o'clock as 0, so it is mapped to 12 first. The hour wheel index is then
        // displayHour - 1, in the range 0-11; for example, 0:00 gives index 11.
        int displayHour = currentHour == 0 ? 12 : currentHour;
        NumberPickerView hourPicker = (NumberPickerView) getChildView(R.id.hourPicker);
        setupPicker(hourPicker, 0, 11, displayHour - 1);
        
        NumberPickerView minutePicker = (NumberPickerView) getChildView(R.id.minutePicker);
        setupPicker(minutePicker, 0, 59, currentMinute);
        
        NumberPickerView amPicker = (NumberPickerView) getChildView(R.id.amPicker);
        // AM maps to index 0 and PM to index 1.
        int amPmValue = (currentAmPm != Calendar.AM) ? 1 : 0;
        setupPicker(amPicker, 0, 1, amPmValue);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so the child wheels never receive it.
        return touchEnabled ? super.dispatchTouchEvent(ev) : true;
    }


    /**
     * Joins the displayed texts and parses them with an English 12-hour pattern. For example,
     * wheels showing 07, 05 and PM give "07:05 PM", which becomes HourMinute(19, 5).
     */
    public final HourMinute getTime() {
        String hour = ((NumberPickerView) getChildView(R.id.hourPicker)).getContentByCurrValue();
        String minute = ((NumberPickerView) getChildView(R.id.minutePicker)).getContentByCurrValue();
        String am = ((NumberPickerView) getChildView(R.id.amPicker)).getContentByCurrValue();
        Calendar calendar = Calendar.getInstance();
        try {
            String time = hour + ":" + minute + " " + am;
            Date date = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time);
            calendar.setTime(date);
            int outHour = calendar.get(Calendar.HOUR_OF_DAY);
            int outMin = calendar.get(Calendar.MINUTE);
            return new HourMinute(outHour, outMin);
        } catch (Exception exception) {
            calendar.set(Calendar.HOUR, Integer.parseInt(hour) % 12);
            calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
            calendar.set(Calendar.SECOND, 0);
            if (Intrinsics.areEqual(am, "AM")) {
                calendar.set(Calendar.AM_PM, Calendar.AM);
            } else {
                calendar.set(Calendar.AM_PM, Calendar.PM);
            }
            int outHour = calendar.get(Calendar.HOUR_OF_DAY);
            int outMin = calendar.get(Calendar.MINUTE);
            return new HourMinute(outHour, outMin);
        }
    }
}
