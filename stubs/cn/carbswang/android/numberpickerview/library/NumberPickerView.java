// Stand-in for NumberPickerView (cn.carbswang.android:NumberPickerView, not served here): a
// vertical wheel of values minValue..maxValue, labelled by the displayed values when given (in
// code, or in the layout by the library's npv_TextArray, declared in the app's res as the merged
// library resources would be), showing the current value in the middle between its neighbours; a
// vertical drag moves it by one per row and tells the listeners.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kaixin.zouzou.R;

public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_ROWS = 3;

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    private OnValueChangeListener onValueChangeListener;
    private OnValueChangeListenerInScrolling onValueChangeListenerInScrolling;
    private float downY;
    private int valueAtDown;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        normalPaint.setTextSize(14 * density);
        normalPaint.setColor(Color.GRAY);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(16 * density);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
        CharSequence[] texts = a.getTextArray(R.styleable.NumberPickerView_npv_TextArray);
        a.recycle();
        if (texts != null) {
            String[] values = new String[texts.length];
            for (int i = 0; i < texts.length; i++) values[i] = texts[i].toString();
            refreshByNewDisplayedValues(values);
        }
    }

    public void setContentTextTypeface(Typeface typeface) {
        normalPaint.setTypeface(typeface);
        selectedPaint.setTypeface(typeface);
        invalidate();
    }

    public void setContentNormalTextTypeface(Typeface typeface) {
        normalPaint.setTypeface(typeface);
        invalidate();
    }

    public void setContentSelectedTextTypeface(Typeface typeface) {
        selectedPaint.setTypeface(typeface);
        invalidate();
    }

    /** This stand-in shows no hint text; the typeface is kept with the normal rows'. */
    public void setHintTextTypeface(Typeface typeface) {
        normalPaint.setTypeface(typeface);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        onValueChangeListenerInScrolling = listener;
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        invalidate();
    }

    /** New labels, with the range reset to cover them and the value kept inside it. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        minValue = 0;
        maxValue = values.length - 1;
        value = Math.max(minValue, Math.min(value, maxValue));
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int min) {
        minValue = min;
        if (value < min) value = min;
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int max) {
        maxValue = max;
        if (value > max) value = max;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int newValue) {
        if (newValue < minValue || newValue > maxValue) {
            throw new IllegalArgumentException("should not set a value beyond [" + minValue + ", " + maxValue + "]: " + newValue);
        }
        value = newValue;
        invalidate();
    }

    public String getContentByCurrValue() {
        return labelOf(value);
    }

    private String labelOf(int v) {
        if (displayedValues != null) {
            int index = v - minValue;
            return index >= 0 && index < displayedValues.length ? displayedValues[index] : "";
        }
        return String.valueOf(v);
    }

    private float rowHeight() {
        return selectedPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        if (displayedValues != null) {
            for (String s : displayedValues) widest = Math.max(widest, selectedPaint.measureText(s));
        } else {
            widest = selectedPaint.measureText(String.valueOf(Math.max(Math.abs(minValue), Math.abs(maxValue)))) + selectedPaint.measureText("-");
        }
        int w = (int) (widest + selectedPaint.getTextSize() * 2);
        int h = (int) (rowHeight() * SHOWN_ROWS);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int offset = -(SHOWN_ROWS / 2); offset <= SHOWN_ROWS / 2; offset++) {
            int v = value + offset;
            if (v < minValue || v > maxValue) continue;
            Paint paint = offset == 0 ? selectedPaint : normalPaint;
            float baseline = cy + offset * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(labelOf(v), cx, baseline, paint);
        }
        canvas.drawLine(0, cy - row / 2, getWidth(), cy - row / 2, dividerPaint);
        canvas.drawLine(0, cy + row / 2, getWidth(), cy + row / 2, dividerPaint);
    }

    /**
     * Moves by whole rows while the finger moves and stays where it is lifted. There is no fling
     * or settle animation, unlike the library's wheel, which scrolls on after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                valueAtDown = value;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Dragging up brings the next value into the middle.
                int steps = Math.round((downY - event.getY()) / rowHeight());
                int next = Math.max(minValue, Math.min(maxValue, valueAtDown + steps));
                if (next != value) {
                    int old = value;
                    value = next;
                    invalidate();
                    if (onValueChangeListenerInScrolling != null) {
                        onValueChangeListenerInScrolling.onValueChangeInScrolling(this, old, next);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (value != valueAtDown && onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(this, valueAtDown, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
