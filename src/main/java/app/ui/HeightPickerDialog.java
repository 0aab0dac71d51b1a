/*
 * Lets the user pick a height either as one number in centimetres or as feet plus inches, with an
 * optional third picker that switches between the two. Picker 0 holds centimetres or whole feet,
 * picker 1 holds inches, and picker 2 holds the unit index: 0 for cm and 1 for feet+inch. Every
 * value change updates heightValue. On a unit switch the old value goes through normalizeValue,
 * and then applyUnitMode rebuilds the ranges and selects it again. Callers read the result through
 * getUnitIndex with getMainValue or getTotalInches.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.util.StepUtils;
import app.util.UnitConverter;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.kaixin.zouzou.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class HeightPickerDialog extends MaterialDialog {
    private TextView feetLabel;
    private TextView unitLabel;
    private NumberPickerView[] pickers;
    /**
     * Centimetres while picker 2 is 0 and total inches while it is 1; only the constructor and the
     * listeners write it.
     */
    private float heightValue;
    private boolean isMetric;
    private Context context;


    public HeightPickerDialog(Context context, MaterialDialog.Builder params, boolean showInches) {
        // Defaults to showing the description, the 25 to 250 range, a starting value of 0, and the
        // unit from StepUtils.getMetricFlag; with the description shown, the stored height
        // replaces the 0.
        this(context, params, showInches, true, true, 0, StepUtils.getMetricFlag(context));
    }


    public HeightPickerDialog(Context context, MaterialDialog.Builder params,
                              boolean showInches, boolean showDescription, boolean isCmBased, float initialValue, int unitMode) {
        super(params);
        this.isMetric = isCmBased;
        this.context = context;
        this.pickers = new NumberPickerView[3];
        // Each view comes from the dialog content built from params and is used without a null
        // check, so that layout must contain all these ids.
        this.pickers[0] = (NumberPickerView) findViewById(R.id.npv_number1);
        this.pickers[1] = (NumberPickerView) findViewById(R.id.npv_number2);
        this.pickers[2] = (NumberPickerView) findViewById(R.id.npv_number3);
        this.feetLabel = (TextView) findViewById(R.id.tv_text1);
        this.unitLabel = (TextView) findViewById(R.id.tv_text2);
        TextView desc = (TextView) findViewById(R.id.tv_content);
        Typeface typeface = Typeface.create(context.getString(R.string.roboto_medium), Typeface.NORMAL);
        this.pickers[0].setContentTextTypeface(typeface);
        this.pickers[1].setContentTextTypeface(typeface);
        this.pickers[2].setContentTextTypeface(typeface);

        if (showDescription) {
            desc.setText(this.context.getString(R.string.height_desc));
        } else {
            desc.setVisibility(View.GONE);
        }

        this.feetLabel.setText("'");
        setRange(this.pickers[1], 0, 11);
        setUnitLabels(this.pickers[2], new String[]{
                this.context.getString(R.string.unit_cm),
                this.context.getString(R.string.unit_feet) + "+" + this.context.getString(R.string.unit_inch)
        });
        // The requested unit mode is clamped to the two labels, so anything above 1 selects
        // feet+inch and any negative value selects cm.
        setClampedValue(this.pickers[2], unitMode);

        this.pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // In feet+inch mode the inch range is rebuilt, because moving onto the lowest or
                // highest foot narrows which inches are allowed.
                if (HeightPickerDialog.this.pickers[2].getValue() == 0) {
                    heightValue = getMainValue();
                } else {
                    heightValue = getTotalInches();
                    // keep sync between feet and inch
                    syncInchPicker((int) heightValue);
                }
            }
        });

        this.pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                heightValue = HeightPickerDialog.this.pickers[2].getValue() == 0 ? getMainValue() : getTotalInches();
            }
        });

        this.pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // StepUtils.clampValue is given the old unit index, the unit heightValue was
                // recorded in, before the pickers switch to newVal.
                heightValue = normalizeValue(heightValue, oldVal, true);
                applyUnitMode(newVal, heightValue, showInches, isMetric);
                if (newVal == 1) {
                    syncInchPicker((int) heightValue);
                }
            }
        });

        if (isCmBased && showDescription) {
            heightValue = StepUtils.getHeight(context);
        } else {
            heightValue = initialValue;
        }

        applyUnitMode(unitMode, heightValue, showInches, isCmBased);
    }

    private float normalizeValue(float value, int unit, boolean isAnswerCorrect) {
        int min, max;
        if (isMetric) {
            min = 25;
            max = 250;
        } else {
            min = 10;
            max = 100;
        }
        return StepUtils.clampValue(value, unit, isAnswerCorrect, min, max);
    }

    private void syncInchPicker(int totalInches) {
        int feet = totalInches / 12;
        if (this.pickers[0].getMaxValue() == feet) {
            // At the top foot the inch picker stops at the inches left over from the clamped
            // maximum; at the bottom foot it starts at the leftover of the clamped minimum. For 70
            // total inches, feet is 5; if 5 is neither bound, inches span 0 to 11 and 10 is
            // selected.
            int maxInchTotal = (int) normalizeValue(350f, 0, true);
            setRange(this.pickers[1], 0, maxInchTotal % 12);
        } else if (this.pickers[0].getMinValue() == feet) {
            int minInchTotal = (int) normalizeValue(0f, 0, true) % 12;
            setRange(this.pickers[1], minInchTotal, 11);
        } else {
            setRange(this.pickers[1], 0, 11);
        }
        setClampedValue(this.pickers[1], totalInches % 12);
    }

    private void setRange(NumberPickerView picker, int start, int end) {
        int count = end - start + 1;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(i + start);
        }
        // Collapsing the range to 0..0 first keeps the old range from exceeding the new labels'
        // length while they are installed. For start 3 and end 7, the labels read 3 to 7 and the
        // value range ends as 3..7.
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(values);
        picker.setMinValue(start);
        picker.setMaxValue(end);
    }

    private void setUnitLabels(NumberPickerView picker, String[] values) {
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
    }

    /**
     * Out-of-range input is pinned to the nearest bound, so with a range of 1 to 8 a value of 10
     * selects 8 and -2 selects 1.
     */
    private void setClampedValue(NumberPickerView picker, int value) {
        int minVal = picker.getMinValue();
        int maxVal = picker.getMaxValue();
        if (value < minVal) {
            picker.setValue(minVal);
        } else if (value > maxVal) {
            picker.setValue(maxVal);
        } else {
            picker.setValue(value);
        }
    }

    private void applyUnitMode(int unitMode, float value, boolean showInches, boolean isCm) {
        int start, end;
        if (unitMode == 0) {
            // cm mode.
            if (isCm) {
                start = 25;
                end = 250;
            } else {
                start = 10;
                end = 100;
            }
            setRange(this.pickers[0], start, end);
            this.feetLabel.setVisibility(View.GONE);
            this.pickers[1].setVisibility(View.GONE);
            this.unitLabel.setText(context.getString(R.string.unit_cm));
        } else {
            // inch mode
            if (isCm) {
                // The cast applies to the converted inch count before the division, so the bounds
                // are whole feet rounded down. If cmToInches uses 2.54 cm per inch, 250 cm gives
                // 98 inches and an upper bound of 8 feet.
                start = (int) UnitConverter.cmToInches(25) / 12;
                end = (int) UnitConverter.cmToInches(250) / 12;
            } else {
                start = (int) UnitConverter.cmToInches(10) / 12;
                end = (int) UnitConverter.cmToInches(100) / 12;
            }
            setRange(this.pickers[0], start, end);
            this.feetLabel.setVisibility(View.VISIBLE);
            this.pickers[1].setVisibility(View.VISIBLE);
            this.unitLabel.setText(String.format("%s+%s", context.getString(R.string.unit_feet), context.getString(R.string.unit_inch)));
        }

        if (showInches) {
            this.unitLabel.setText(".");
            this.unitLabel.setVisibility(View.INVISIBLE);
            this.pickers[2].setVisibility(View.VISIBLE);
        } else {
            this.unitLabel.setVisibility(View.VISIBLE);
            this.pickers[2].setVisibility(View.GONE);
        }

        if (unitMode == 0) {
            setClampedValue(this.pickers[0], (int) value);
        } else {
            // Feet+inch mode splits the total inches, so 70 selects 5 on the feet picker and 10 on
            // the inch picker, each clamped to its current range.
            int va = (int) value;
            setClampedValue(this.pickers[0], va / 12);
            setClampedValue(this.pickers[1], va % 12);
        }
    }

    public int getTotalInches() {
        // Combines feet and inches, so 5 and 7 give 67, then passes the total to normalizeValue
        // with unit 1.
        int total = this.pickers[0].getValue() * 12 + this.pickers[1].getValue();
        return (int) normalizeValue(total, 1, false);
    }

    public int getUnitIndex() {
        return this.pickers[2].getValue();
    }

    /**
     * The raw first picker value: centimetres in unit 0, whole feet in unit 1.
     */
    public int getMainValue() {
        return this.pickers[0].getValue();
    }
}
