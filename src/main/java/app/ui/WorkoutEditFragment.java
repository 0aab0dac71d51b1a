/*
 * Edits a workout's distance and calories in a dialog fragment. newInstance stores the starting
 * values as arguments; onCreateView binds the views, fills both fields with locale-formatted
 * numbers, attaches text watchers that turn dots into commas under a German locale and clamp the
 * values, and wires the unit labels and buttons. Tapping the other unit label converts the
 * distance text to that unit; save parses both fields and reports them with the unit mode to the
 * listener. The listener is cleared in onDestroyView, so it has to be set again when the view is
 * recreated.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.WorkoutUtils;

public class WorkoutEditFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    /**
     * unit in onSave is the fragment's unit mode: 0 for kilometers, 1 for miles.
     */
    public interface OnWorkoutEditListener {
        void onSave(float distance, float calories, int unit);

        void onCancel();
    }

    private static final    String K_ARG_DISTANCE = "ARG_DISTANCE";
    private static final    String K_ARG_CALORIES = "ARG_CALORIES";

    private                 EditText              distanceInput;
    private                 EditText              caloriesInput;
    private                 TextView              milesLabel;
    private                 TextView              kmLabel;
    private                 Button                saveButton;
    private                 Button                cancelButton;

    private                 float                 distance;
    private                 float                 calories;
    /**
     * 0 for kilometers, 1 for miles; starts from StepUtils.getUnitType and changes when a unit
     * label is tapped.
     */
    private                 int                   unitMode;

    private                 OnWorkoutEditListener listener;

    /**
     * Leaves only onTextChanged for the subclasses to write.
     */
    private static abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * The watcher is removed during setText so the rewritten text does not re-enter it, then
     * re-added, and the cursor is put back at the end because setText resets it. Example under a
     * German locale: typing 3.5 turns the field into 3,5.
     */
    private void normalizeDecimal(final EditText input, CharSequence s, EmptyTextWatcher watcher) {
        if (s == null || input == null) {
            return;
        }
        String text = s.toString();
        if (StepUtils.isGermanLocale(getContext()) && text.contains(".")) {
            input.removeTextChangedListener(watcher);
            text = text.replace(".", ",");
            input.setText(text);
            input.addTextChangedListener(watcher);
            input.setSelection(input.getText().length());
        }
    }

    private void bindViews(View v) {
        distanceInput = v.findViewById(R.id.et_distance);
        caloriesInput = v.findViewById(R.id.et_calories);
        milesLabel = v.findViewById(R.id.tv_distance_unit_mile);
        kmLabel = v.findViewById(R.id.tv_distance_unit_km);
        saveButton = v.findViewById(R.id.btn_save);
        cancelButton = v.findViewById(R.id.btn_cancel);
    }

    /**
     * The text goes through StepUtils.localizeComma before Float.parseFloat; empty or unparsable
     * text, or any other exception, yields 0.
     */
    private float parseInput(EditText input) {
        try {
            String inputString = input.getText().toString();
            return Float.parseFloat(StepUtils.localizeComma(getContext(), inputString));
        } catch (Exception e) {
            return 0F;
        }
    }

    private void setupInputs() {
        // Without arguments both values stay 0.
        if (getArguments() != null) {
            distance = getArguments().getFloat(K_ARG_DISTANCE, 0);
            calories = getArguments().getFloat(K_ARG_CALORIES, 0);
        }
        unitMode = StepUtils.getUnitType(getContext());
        // String.valueOf gives dot-decimal text such as 5.0, which localizeDecimal then adapts to
        // the locale.
        String distanceStrWithoutLocale = String.valueOf(distance);
        String distanceStrWithLocale = StepUtils.localizeDecimal(getContext(), distanceStrWithoutLocale);

        String caloriesStrWithoutLocale = String.valueOf(calories);
        String caloriesStrWithLocale = StepUtils.localizeDecimal(getContext(), caloriesStrWithoutLocale);

        // The texts are set before the watchers are added, so starting values are neither
        // normalized nor clamped.
        distanceInput.setText(distanceStrWithLocale);
        caloriesInput.setText(caloriesStrWithLocale);

        distanceInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                normalizeDecimal(distanceInput, charSequence, this);
                try {
                    // Values above 50 are clamped to 50. The field text is read through
                    // parseInput so comma-localized values are clamped as well.
                    if (!TextUtils.isEmpty(charSequence) && parseInput(distanceInput) > 50) {
                        // setText fires this watcher again, but the second pass reads 50, which is
                        // not above 50, so the clamp does not loop.
                        String initKonversed = StepUtils.localizeDecimal(getContext(), "50");
                        distanceInput.setText(initKonversed);
                        // A null activity makes focusInput return; an activity of another type
                        // throws ClassCastException, which the catch below swallows.
                        focusInput((ShadowActivity) getActivity(), distanceInput);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        caloriesInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                normalizeDecimal(caloriesInput, charSequence, this);
                try {
                    // Calories are clamped at 1000 the same way, through parseInput.
                    if (!TextUtils.isEmpty(charSequence) && parseInput(caloriesInput) > 1000) {
                        String initKonversed = StepUtils.localizeDecimal(getContext(), "1000");
                        caloriesInput.setText(initKonversed);
                        focusInput((ShadowActivity) getActivity(), caloriesInput);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupListeners() {
        updateUnitHighlight();
        milesLabel.setOnClickListener(this);
        kmLabel.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public static WorkoutEditFragment newInstance(float distance, float calories) {
        Bundle args = new Bundle();
        args.putFloat(K_ARG_DISTANCE, distance);
        args.putFloat(K_ARG_CALORIES, calories);
        WorkoutEditFragment w = new WorkoutEditFragment();
        w.setArguments(args);
        return w;
    }

    /**
     * Work is posted to the input's queue so it runs after the current text change finishes:
     * focus, show the keyboard, then select all text so the next keystroke replaces the clamped
     * value.
     */
    private void focusInput(final ShadowActivity activity, final EditText input) {
        if (activity == null) {
            return;
        }
        try {
            input.post(new Runnable() {
                @Override
                public void run() {
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    input.requestFocus();

                    Object imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The instanceof check also covers a null service.
                    if (imm instanceof InputMethodManager) {
                        ((InputMethodManager) imm).showSoftInput(input, 0);
                    }
                    if (!TextUtils.isEmpty(input.getText().toString())) {
                        input.setSelection(0, input.getText().length());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUnitHighlight() {
        // Blue marks the selected unit; any unitMode other than 0 or 1 leaves both backgrounds
        // unchanged.
        switch (unitMode) {
            case 0:
                milesLabel.setBackgroundResource(R.color.wp_grey_1);
                kmLabel.setBackgroundResource(R.color.wp_blue_1);
                break;
            case 1:
                milesLabel.setBackgroundResource(R.color.wp_blue_1);
                kmLabel.setBackgroundResource(R.color.wp_grey_1);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_edit_workout, null);
        bindViews(rootView);
        // Views must be bound before setupInputs and setupListeners touch them.
        setupInputs();
        setupListeners();
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window gets the bg_dialog background and no title bar.
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the listener here means callbacks only reach whoever set it for the current
        // view.
        setListener(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            // Dismissal comes first, then both fields are parsed; a blank or unparsable field is
            // reported as 0.
            dismiss();
            float inputDistance = parseInput(distanceInput);
            float inputCalories = parseInput(caloriesInput);
            if (listener != null) {
                // The distance is in the unit given by unitMode at the moment of saving.
                listener.onSave(inputDistance, inputCalories, unitMode);
            }

        } else if (id == R.id.btn_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.tv_distance_unit_mile) {
            // Tapping the already selected unit does nothing.
            if (unitMode != 1) {
                unitMode = 1;
                // The current text is converted to miles, formatted by WorkoutUtils and localized;
                // setting it runs the distance watcher, so a result above 50 is clamped.
                float miles = UnitConverter.toMiles(parseInput(distanceInput));
                String milesFormatRounded = WorkoutUtils.formatDistanceValue(miles);
                String milesK = StepUtils.localizeDecimal(getContext(), milesFormatRounded);
                distanceInput.setText(milesK);
                updateUnitHighlight();
            }
        } else if (id == R.id.tv_distance_unit_km) {
            if (unitMode != 0) {
                unitMode = 0;
                // Same steps in the other direction, converting the text to kilometers.
                float km = UnitConverter.toKilometers(parseInput(distanceInput));
                String kmFormatRounded = WorkoutUtils.formatDistanceValue(km);
                String kmK = StepUtils.localizeDecimal(getContext(), kmFormatRounded);
                distanceInput.setText(kmK);
                updateUnitHighlight();
            }
        }
    }

    public void setListener(OnWorkoutEditListener listener) {
        this.listener = listener;
    }
}
