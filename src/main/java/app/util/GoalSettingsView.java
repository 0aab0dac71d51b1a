/*
 * Builds a vertical list of editable rows, one per AppConfigItem ordinal below Max. Each row holds
 * a numeric input, the item name and a Reset button. Every view built shares the static goalValues
 * array, indexed by ordinal. Seek bar changes also go to preferences through
 * StepUtils.intPrefCache, typed text changes only the array, and Reset reloads the value through
 * AppConfig.readIntSafe.
 */
package app.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import config.AppConfigItem;
import app.core.AppConfig;

/**
 * Displays a vertical stack of settings and associated labels.
 */
public class GoalSettingsView {
    /**
     * Slot index equals item ordinal. Null means no value is held, so the row shows
     * item.getDefaultValue. Max itself has no slot.
     */
    public static Integer[] goalValues = new Integer[AppConfigItem.Max.ordinal()];

    static {
        resetGoalValues();
    }

    /**
     * Clears only the in-memory values, so the next createGoalView shows defaults. Preferences are
     * left untouched.
     */
    public static void resetGoalValues() {
        for (int i = 0; i < goalValues.length; i++) {
            goalValues[i] = null;
        }
    }

    public static View createGoalView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        // One listener serves every seek bar, and the Integer tag set on each bar identifies its
        // row. fromUser is ignored, so programmatic progress changes are stored too.
        OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Object tag = seekBar.getTag();

                if (tag instanceof Integer) {
                    int index = (Integer) tag;
                    AppConfigItem item = AppConfigItem.fromOrdinal(index);

                    // Updates the shared array and then preferences, so both hold the same
                    // progress value.
                    goalValues[index] = progress;

                    Context c = seekBar.getContext();
                    StepUtils.intPrefCache(c, item.getKey(), progress, item.getDefaultValue(c));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Object tag = seekBar.getTag();

                if (tag instanceof Integer) {
                    int index = (Integer) tag;
                    Toast.makeText(seekBar.getContext(), String.valueOf(goalValues[index]), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();

                if (tag instanceof Integer) {
                    int index = (Integer) tag;
                    Context c = v.getContext();
                    AppConfigItem item = AppConfigItem.fromOrdinal(index);

                    // Nulling the slot first means readIntSafe receives null instead of the
                    // previous in-memory value.
                    goalValues[index] = null;
                    goalValues[index] = AppConfig.readIntSafe(c, goalValues[index], item.getDefaultValue(c), item.getKey());

                    Toast.makeText(c, String.valueOf(goalValues[index]), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        for (int i = 0; i < goalValues.length; i++) {
            final int index = i;
            final AppConfigItem item = AppConfigItem.fromOrdinal(index);

            LinearLayout tl = new LinearLayout(context);
            tl.setGravity(Gravity.CENTER_VERTICAL);
            tl.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(tl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A held value wins over the item default.
            int initialValue = goalValues[index] != null ? goalValues[index].intValue() : item.getDefaultValue(context);
            View numericInput;
            // A numeric value of 0 selects free-form text entry. Otherwise a seek bar covers 0 to
            // numericValue-1; for example, 5 gives max 4, which is five steps.
            if (item.getNumericValue() == 0) {
                final Context appContext = context.getApplicationContext();
                int until = index;

                EditText editText = new EditText(context);
                numericInput = editText;

                editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                editText.setText(String.valueOf(initialValue));
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            // Typed values go only into goalValues, not preferences. Text that
                            // does not parse, such as empty text or a number beyond int range, is
                            // ignored and leaves the previous value.
                            goalValues[until] = Integer.parseInt(s.toString());
                            Toast.makeText(appContext, String.valueOf(goalValues[until]), Toast.LENGTH_SHORT)
                                    .show();
                        } catch (final Exception e) {
                        }
                    }
                });
            } else {
                SeekBar seekBar = new SeekBar(context);
                numericInput = seekBar;

                seekBar.setTag(Integer.valueOf(index));
                // setProgress runs before the listener is attached, so showing the initial value
                // does not write it to preferences.
                seekBar.setMax(item.getNumericValue() - 1);
                seekBar.setProgress(initialValue);
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }

            tl.addView(numericInput);
            // After addView, LinearLayout has assigned LinearLayout.LayoutParams, so the cast
            // holds. Width 0 with weight 1 on all three children splits the row into equal thirds.
            LayoutParams layoutParams = (LayoutParams) numericInput.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;

            TextView name = new TextView(context);
            name.setText(item.toString());
            tl.addView(name);
            layoutParams = (LayoutParams) name.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;

            Button reset = new Button(context);
            reset.setTag(Integer.valueOf(index));
            reset.setText("Reset");
            reset.setOnClickListener(clickListener);
            tl.addView(reset);
            layoutParams = (LayoutParams) reset.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;

            // An item with an empty key has no stored value to reload, so its Reset button is
            // disabled.
            if (TextUtils.isEmpty(item.getKey())) {
                reset.setEnabled(false);
            }
        }

        return root;
    }
}
