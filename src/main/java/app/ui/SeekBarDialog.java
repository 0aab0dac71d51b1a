/*
 * MaterialDialog with a seek bar that picks an integer between a minimum and a maximum, with an
 * optional unit label and banded display text. The bar runs at ten steps per unit: getValue rounds
 * progress to the nearest unit, and lifting the finger snaps the thumb to that unit. setRange must
 * be called before values are read. After start, a posted task shrinks the value label until it
 * fits and matches the side labels to its size.
 */
package app.ui;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class SeekBarDialog extends MaterialDialog implements SeekBar.OnSeekBarChangeListener {

    SeekBar seekBar;
    TextView lowText, highText, valueText;

    String unitLabel = null;
    String[] displayValues = null;
    int[] values = null;
    int rangeMax, rangeMin;

    public SeekBarDialog(MaterialDialog.Builder builder) {
        super(builder);
        // The builder must already carry dialog_seek_bar as its custom view, as create ensures;
        // otherwise these fields are null.
        seekBar = (SeekBar) findViewById(R.id.sb_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        valueText = (TextView) findViewById(R.id.tv_seek_bar_value);
        lowText = (TextView)findViewById(R.id.tv_seek_bar_low);
        highText = (TextView)findViewById(R.id.tv_seek_bar_high);
    }

    public static SeekBarDialog create(MaterialDialog.Builder builder)
    {
        builder.customView(R.layout.dialog_seek_bar, false);
        return new SeekBarDialog(builder);
    }

    private boolean fitTextSize(TextView textView, String text)
    {
        TextPaint textPaint = textView.getPaint();

        int textViewWidth = textView.getWidth();

        boolean changed = false;

        // Shrinks by 2px per pass; a width of 0, as before layout, skips the loop.
        while (textViewWidth > 0 && textPaint.measureText(text) > textViewWidth)
        {
            textPaint.setTextSize(textPaint.getTextSize() - 2f);
            changed = true;
        }

        return changed;
    }

    private void  adjustLabelSizes()
    {
        if (fitTextSize(valueText, unitLabel + " 0"))
        {
            lowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueText.getTextSize());
            highText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueText.getTextSize());
        }
    }

    public int getValue() {
        // Adding 5 before the integer division rounds to the nearest unit: with min 50 and
        // progress 37, (37+5)/10 is 4, so the value is 54.
        return rangeMin + ((seekBar.getProgress()+5)/10);
    }

    public String getDisplayText() {

        // Needs exactly one more display string than thresholds; otherwise an empty string is
        // returned.
        if (displayValues == null || values == null || values.length + 1 != displayValues.length) {
            return "";
        }

        int result;
        int seekBarValue = getValue();
        // Thresholds are checked in order, so they must ascend: with values {60, 80} and three
        // strings, 70 picks the second and 80 or more picks the last.
        for (result = 0; result < values.length; result ++) {
            if (seekBarValue < values[result])
                return displayValues[result];
        }
        return displayValues[displayValues.length-1];
    }

    public void setUnitLabel(String label) {
        unitLabel = label;
    }

    public void setRange(String[] displays, int[] values, int def, int max, int min) {
        this.values = values;
        displayValues = displays;
        rangeMax = max;
        rangeMin = min;
        seekBar.setMax((rangeMax - rangeMin)*10);
        seekBar.setProgress((def - rangeMin)*10);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        if (unitLabel != null) {
            valueText.setText(unitLabel + " " + getValue());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps to the multiple of 10 for the rounded value: progress 37 with min 50 gives value
        // 54, so the progress becomes 40.
        seekBar.setProgress((getValue() - rangeMin) * 10);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted so it runs after layout, when getWidth is non-zero and fitTextSize can measure.
        valueText.post(new Runnable() {
            @Override
            public void run() {
                adjustLabelSizes();
            }
        });
    }
}
