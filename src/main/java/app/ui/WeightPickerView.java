/*
 * A weight picker dialog with three columns: the whole number, one decimal digit and the unit (0
 * kilograms, 1 pounds). Editing either number column recomputes the weight field from the columns.
 * Changing the unit converts and clamps the weight, then updateUnit rebuilds the whole-number
 * column for that unit and sets both number columns from it. getWeightValue depends on minValue
 * matching the whole-number column's range.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kaixin.zouzou.R;

import app.util.StepUtils;
import app.util.UnitConverter;

public class WeightPickerView extends MaterialDialog {

    private NumberPickerView[] pickers;
    private TextView unitLabel;
    private Context context;
    private float weight;
    /**
     * Offset of the range last set by setPickerRange. The constructor sets the decimal column
     * before updateUnit runs, and updateUnit sets only the whole-number column, so the field ends
     * as that column's minimum.
     */
    private int minValue;

    public WeightPickerView(Context context, MaterialDialog.Builder callback, boolean useDecimalUnit) {
        super(callback);
        this.context = context;

        pickers = new NumberPickerView[3];
        pickers[0] = (NumberPickerView) findViewById(R.id.npv_number1);
        pickers[1] = (NumberPickerView) findViewById(R.id.npv_number2);
        pickers[2] = (NumberPickerView) findViewById(R.id.npv_number3);
        TextView decimalSeparator = (TextView) findViewById(R.id.tv_text1);
        unitLabel = (TextView) findViewById(R.id.tv_text2);
        TextView titleHint = (TextView) findViewById(R.id.tv_content);

        Typeface medium = Typeface.create(context.getString(R.string.roboto_medium), Typeface.NORMAL);
        pickers[0].setContentTextTypeface(medium);
        pickers[1].setContentTextTypeface(medium);
        pickers[2].setContentTextTypeface(medium);

        titleHint.setText(this.context.getString(R.string.weight_desc));

        String languageCode = StepUtils.getLanguageCode(context);
        // Only German gets a comma between the whole and decimal columns.
        String separator = "de".equals(languageCode) ? "," : ".";
        decimalSeparator.setText(separator);

        setPickerRange(pickers[1], 0, 9);

        String[] unitOptions = new String[]{
                this.context.getString(R.string.unit_kg),
                this.context.getString(R.string.unit_lbs)};
        setUnitValues(pickers[2], unitOptions);

        int unitCode = StepUtils.getUnitCode(context);
        // The saved unit code is used directly as the unit column's position; an out-of-range code
        // leaves the column where it was.
        setPickerValue(pickers[2], unitCode, 0);

        pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                weight = getWeightValue();
            }
        });

        pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                weight = getWeightValue();
            }
        });

        pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                float minWeightKg = 15;
                float maxWeightKg = 300.9f;
                // oldVal 0 means leaving kilograms: the weight is converted to pounds and clamped
                // to the rounded pound equivalents of 15 and 300.9 kg. Otherwise it is converted
                // to kilograms and clamped to 15 to 300.9.
                if (oldVal == 0) {
                    weight = UnitConverter.kgToLb(weight);
                    weight = Math.max(weight, UnitConverter.roundWeight(UnitConverter.kgToLb(minWeightKg)));
                    weight = Math.min(weight, UnitConverter.roundWeight(UnitConverter.kgToLb(maxWeightKg)));
                } else {
                    weight = UnitConverter.lbToKg(weight);
                    weight = Math.max(weight, minWeightKg);
                    weight = Math.min(weight, maxWeightKg);
                }
                updateUnit(newVal, weight, useDecimalUnit);
            }
        });

        weight = StepUtils.getWeight(context);
        updateUnit(unitCode, weight, useDecimalUnit);
    }

    private void setPickerRange(NumberPickerView picker, int minValue, int maxValue) {
        this.minValue = minValue;
        int rangeLength = maxValue - minValue;
        // Builds one label per value, so 15 to 300 gives 286 labels at positions 0 to 285. The max
        // drops to 0 while the labels are swapped and rises afterwards, so the range never
        // outgrows the array being shown.
        String[] displayedValues = new String[rangeLength + 1];
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = String.valueOf((i + minValue));
        }
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(displayedValues);
        picker.setMaxValue(rangeLength);
    }

    private void setUnitValues(NumberPickerView units, String[] sUnit) {
        units.setDisplayedValues(sUnit);
        units.setMinValue(0);
        units.setMaxValue(sUnit.length - 1);
    }

    private void setPickerValue(NumberPickerView picker, int value, int from) {
        int minPickerValue = picker.getMinValue();
        int maxPickerValue = picker.getMaxValue();
        // A value becomes a position by subtracting from; a value outside the picker's range, such
        // as 10 kg against a minimum of 15, is ignored and the column keeps its position.
        int numberForSpinner = value - from;
        if (numberForSpinner < minPickerValue || numberForSpinner > maxPickerValue) {
            return;
        } else {
            picker.setValue(numberForSpinner);
        }
    }

    private void updateUnit(int unit, float weight, boolean useDecimalUnit) {
        if (unit != 0) {
            // Pound bounds are the kilogram limits converted and truncated to whole numbers.
            setPickerRange(pickers[0], (int) UnitConverter.kgToLb(15), (int) UnitConverter.kgToLb(300.9f));
            unitLabel.setText(context.getString(R.string.unit_lbs));
        } else {
            setPickerRange(pickers[0], 15, 300);
            unitLabel.setText(context.getString(R.string.unit_kg));
        }
        // With useDecimalUnit the unit label is blanked and made invisible but keeps its space,
        // and the unit column shows; without it the label shows the unit name and the unit column
        // is removed.
        if (useDecimalUnit) {
            unitLabel.setText(".");
            unitLabel.setVisibility(View.INVISIBLE);
            pickers[2].setVisibility(View.VISIBLE);
        } else {
            unitLabel.setVisibility(View.VISIBLE);
            pickers[2].setVisibility(View.GONE);
        }
        // Whole and tenth digits are split by truncation: 70.5 kg gives position 55 from a minimum
        // of 15, and tenth digit (int)(705.0) % 10 = 5.
        setPickerValue(pickers[0], (int) weight, minValue);
        setPickerValue(pickers[1], ((int) (weight * 10)) % 10, 0);
    }

    /**
     * 0 is kilograms and 1 pounds, following the order of the unit labels.
     */
    public int getUnitSelection() {
        return pickers[2].getValue();
    }

    /**
     * Reverses updateUnit: position 55 plus minValue 15 plus tenth digit 5 times 0.1 gives 70.5.
     */
    public float getWeightValue() {
        return pickers[0].getValue() + minValue + pickers[1].getValue() * 0.1f;
    }
}
