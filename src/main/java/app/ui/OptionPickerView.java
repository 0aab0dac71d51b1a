/*
 * A one-column first-day-of-week picker dialog. It hides the extra columns and labels of the
 * shared layout and offers only sDays[0], sDays[1] and sDays[6]. toPickerIndex and
 * getSelectedOption translate between those day indexes and picker positions 0, 1 and 2.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kaixin.zouzou.R;

import app.util.StepUtils;

public class OptionPickerView extends MaterialDialog {
    private NumberPickerView picker;
    private Context context;

    public OptionPickerView(Context context, String[] sDays, MaterialDialog.Builder callback) {
        super(callback);
        this.context = context;
        picker = (NumberPickerView) findViewById(R.id.npv_number1);
        findViewById(R.id.npv_number2).setVisibility(View.GONE);
        findViewById(R.id.npv_number3).setVisibility(View.GONE);
        findViewById(R.id.tv_text1).setVisibility(View.GONE);
        findViewById(R.id.tv_text2).setVisibility(View.GONE);
        findViewById(R.id.tv_content).setVisibility(View.GONE);

        Typeface medium = Typeface.create(context.getString(R.string.roboto_medium), Typeface.NORMAL);
        picker.setContentTextTypeface(medium);
        // The max is held at 0 while the displayed values are swapped and raised to 2 only
        // afterwards, so the range never outgrows the array being shown; sDays needs at least
        // seven entries.
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(new String[]{sDays[0], sDays[1], sDays[6]});
        picker.setMaxValue(2);
        picker.setValue(toPickerIndex(StepUtils.getFirstOfWeek(context)));
    }

    // Maps a day index (0, 1 or 6) to its position in the picker
    private int toPickerIndex(int firstDayOfWeek) {
        // A stored value other than 1 or 6, such as 3, falls back to position 0.
        switch (firstDayOfWeek) {
            case 6:
                return 2;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Inverse of toPickerIndex: position 2 yields day 6, position 1 yields day 1, and position 0
     * or any other value yields day 0.
     */
    public int getSelectedOption() {
        switch (picker.getValue()) {
            case 1:
                return 1;
            case 2:
                return 6;
            default:
                return 0;
        }
    }
}
