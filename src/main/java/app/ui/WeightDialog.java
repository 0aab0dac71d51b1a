/*
 * A dialog for entering a body weight for a chosen day, in kilograms or pounds. Picking a day,
 * through the month arrows or the horizontal date picker, reloads the input from StepDao for that
 * day. The unit buttons convert the current entry into the other unit, and a text watcher
 * validates every edit and enables or disables the confirm button. Confirming parses the text,
 * handling German comma decimals, checks the range and converts pound entries. It then dismisses
 * the dialog and hands the WeightDialogListener a WeightRecord for the start of the selected day.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.kaixin.zouzou.R;

import adapters.DateAdapter;
import app.core.DateUtils;
import app.core.StepDao;
import app.model.WeightRecord;
import app.util.ErrorLogger;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.UnitConverter2;
import app.font.FontManager;

import steptracker.stepcounter.pedometer.view.HorizontalDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeightDialog extends BaseLayoutDialog {

    /**
     * Unit codes held in the unit field and passed to onUnitChanged: 0 is pounds, 1 is kilograms.
     */
    private static final int UNIT_LB = 0;
    private static final int UNIT_KG = 1;

    private RelativeLayout kgLayout;
    private TextView kgText;
    private RelativeLayout lbLayout;
    private TextView lbText;
    private TextInputLayout inputLayout;
    private EditText weightInput;
    private TextView weightUnitLabel;
    /**
     * Formats the month label as abbreviated month, a comma and the year in the device locale;
     * field initialisers run after the superclass constructor, so getContext() is already
     * available here.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM, yyyy", getContext().getResources().getConfiguration().locale);
    private ImageView preMonthButton;
    private ImageView nextMonthButton;
    private TextView monthText;
    private HorizontalDatePicker datePicker;
    private WeightDialogListener listener;
    private Date selectedDate;
    private int unit;
    private Button confirmButton;
    /**
     * lastText and weightValue are written together by a unit switch: the formatted text put into
     * the input and the unrounded weight it was rounded from, in the new unit.
     */
    private String lastText = "";
    private double weightValue;
    private boolean firstLoad = true;
    private Callback callback;
    private Date minDate, maxDate;
    private Context context;

    private WeightDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets the unit from the saved code, stores the listener and selects the current moment as the
     * day; the private constructor only keeps the context.
     */
    public WeightDialog(Context context, WeightDialogListener listener) {
        this(context);
        unit = getDefaultUnit(context);
        this.listener = listener;
        this.selectedDate = Calendar.getInstance().getTime();
    }

    /**
     * Inverts the saved unit code: a saved 0 gives UNIT_KG (1) and any other code gives UNIT_LB
     * (0).
     */
    private int getDefaultUnit(Context context) {
        int saved = StepUtils.getUnitCode(context);
        return saved == 0 ? 1 : 0;
    }

    /**
     * Returns the entry in kilograms. While the input still holds exactly the text the last unit
     * switch wrote, the unrounded weightValue is converted instead of reparsing the one-decimal
     * text, so switching units back and forth does not pile up rounding; after any edit the text
     * itself is parsed.
     */
    private double getCurrentWeight() {
        String text = weightInput.getText().toString().trim();
        return lastText.compareTo(text) == 0 ? UnitConverter2.weightToKg(weightValue, unit) : parseWeightText(text);
    }

    private double parseWeightText(String text) {
        double value;
        try {
            // Upper-case unit suffixes are stripped first; an empty string or a lone dot becomes
            // 0, and text that still fails to parse yields 0 instead of throwing.
            text = text.replace(context.getString(R.string.unit_kg).toUpperCase(), "")
                    .replace(context.getString(R.string.lb).toUpperCase(), "")
                    .trim();
            if (text.equals("") || text.equals(".")) {
                text = "0";
            }
            value = UnitConverter2.weightToKg(Double.parseDouble(toParseFormat(text)), unit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    private void hideKeyboard() {
        // getCurrentFocus() can return null when nothing has focus; that and any other failure are
        // swallowed, leaving the keyboard as it was.
        try {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }
    }

    private void setupDatePicker() {
        LinearLayout monthLayout = (LinearLayout) this.findViewById(R.id.month_layout);
        datePicker = (HorizontalDatePicker) this.findViewById(R.id.weight_date_picker);
        monthLayout.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.VISIBLE);
        preMonthButton = (ImageView) findViewById(R.id.pre_month_btn);
        nextMonthButton = (ImageView) findViewById(R.id.next_month_btn);
        monthText = (TextView) findViewById(R.id.month_text);
        // Moves back one month unless that lands before minDate, two years before setup; on
        // success the date picker, month label and weight input are all synced to the new date.
        preMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedDate);
                calendar.add(Calendar.MONTH, -1);
                if (calendar.getTime().before(minDate)) {
                    return;
                }
                selectedDate = calendar.getTime();
                datePicker.setSelectedDate(selectedDate);
                updateMonthLabel();
                refresh();
            }
        });
        // Same as the back arrow but one month forward, bounded by maxDate four days after setup.
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedDate);
                calendar.add(Calendar.MONTH, 1);
                if (calendar.getTime().after(maxDate)) {
                    return;
                }
                selectedDate = calendar.getTime();
                datePicker.setSelectedDate(selectedDate);
                updateMonthLabel();
                refresh();
            }
        });
        datePicker.setSelectedDateChangeListener(new DateAdapter.DateSelectListener() {
            @Override
            public void onSelectionChanged(Date start, Date end) {
                if (selectedDate != end) {
                    selectedDate = end;
                    updateMonthLabel();
                    refresh();
                }
            }
        });
        // The label is set before the range exists; updateMonthLabel reads only selectedDate and
        // the next button, and the arrow handlers read minDate and maxDate only when tapped, after
        // they are assigned below.
        updateMonthLabel();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.YEAR, -2);
        minDate = startCalendar.getTime();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DATE, 4);
        maxDate = endCalendar.getTime();
        datePicker.setDateRange(minDate, maxDate);
        // The range handed to the picker reaches four days ahead, while setMaxDate receives the
        // current time.
        datePicker.setMaxDate(Calendar.getInstance().getTime());
        datePicker.setSelectedDate(selectedDate);
    }

    private void setupInputs() {
        kgLayout = (RelativeLayout) findViewById(R.id.weight_unit_kg_layout);
        kgText = (TextView) findViewById(R.id.weight_unit_kg);
        lbLayout = (RelativeLayout) findViewById(R.id.weight_unit_lb_layout);
        lbText = (TextView) findViewById(R.id.weight_unit_lb);
        inputLayout = (TextInputLayout) findViewById(R.id.weight_input_layout);
        weightInput = inputLayout.getEditText();
        weightUnitLabel = (TextView) findViewById(R.id.weightUnit);

        // The saved profile weight is written first, then replaced by refreshWeightText below with
        // the value stored for the selected day.
        double currentWeight = Double.valueOf(StepUtils.getWeight(context));
        String initialValue = StepUtils.formatValue(getContext(), currentWeight, 1);
        weightInput.setText(initialValue);
        // Every touch clears the input and opens the keyboard; returning false lets the EditText
        // go on handling the event itself.
        weightInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    weightInput.requestFocus();
                    weightInput.setText("");
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(weightInput, 0);
                } catch (Exception e) {
                }
                return false;
            }
        });
        refreshWeightText();
        updateUnitStyles();
        kgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The weight is read in kilograms while unit still names the old unit, because
                // getCurrentWeight interprets the text in that unit; swapping these two lines
                // would misread the entry. The converted value and its formatted text are then
                // kept as weightValue and lastText.
                if (unit != UNIT_KG) {
                    double currentWeight = getCurrentWeight();
                    unit = UNIT_KG;
                    saveUnit(context, unit);
                    if (listener != null) {
                        listener.onUnitChanged(unit);
                    }
                    weightValue = UnitConverter2.kgToWeight(currentWeight, unit);
                    String formatted = StepUtils.formatValue(context, weightValue, 1);
                    // setText runs the text watcher, so the new text is validated against the new
                    // unit's range.
                    weightInput.setText(formatted);
                    weightInput.selectAll();
                    lastText = formatted;
                    updateUnitStyles();
                }
                // The event is logged on every tap, even when kilograms were already selected.
                ErrorLogger.trackEventWithLabel(context, "WeightSetDialog", "切换体重单位", "KG");
            }
        });
        lbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the kilogram handler; here lastText is set before selectAll, which
                // leaves the text unchanged.
                if (unit != UNIT_LB) {
                    double currentWeight = getCurrentWeight();
                    unit = UNIT_LB;
                    saveUnit(context, unit);
                    if (listener != null) {
                        listener.onUnitChanged(unit);
                    }
                    weightValue = UnitConverter2.kgToWeight(currentWeight, unit);
                    String formatted = StepUtils.formatValue(context, weightValue, 1);
                    weightInput.setText(formatted);
                    lastText = formatted;
                    weightInput.selectAll();
                    updateUnitStyles();
                }
                ErrorLogger.trackEventWithLabel(context, "WeightSetDialog", "切换体重单位", "LB");
            }
        });

        // Tapping the unit label runs saveWeightFromInput, closes the dialog and reports the
        // selected day through onDateChanged rather than onWeightSaved.
        weightUnitLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWeightFromInput();
                dismiss();
                if (listener != null) {
                    listener.onDateChanged(selectedDate);
                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit clears the error first. Empty text or a bare 0 is rejected outright
                // and disables the confirm button; anything else enables it, and the range check
                // below may disable it again.
                inputLayout.setError("");
                if (!s.toString().trim().equals("") && !s.toString().trim().equals("0")) {
                    if (confirmButton != null) {
                        confirmButton.setEnabled(true);
                    }
                    String text = s.toString().trim();
                    // In a comma locale a typed dot becomes a comma. The watcher is detached
                    // around setText because setText would otherwise call this method again from
                    // inside itself; the cursor is then put back at the end.
                    if (weightInput != null && usesCommaDecimal() && text.contains(".")) {
                        weightInput.removeTextChangedListener(this);
                        text = toLocalFormat(text);
                        weightInput.setText(text);
                        weightInput.addTextChangedListener(this);
                        weightInput.setSelection(weightInput.getText().length());
                    }
                    if (!text.equals("")) {
                        String separator = usesCommaDecimal() ? "," : ".";
                        if (text.indexOf(separator) != -1) {
                            // A separator at either end is stripped, and replace removes every
                            // separator, so 72, gives 72, ,5 gives 5, and a lone separator leaves
                            // nothing and the edit is ignored.
                            if (text.endsWith(separator) || text.startsWith(separator)) {
                                text = text.replace(separator, "");
                                if (text.equals("")) {
                                    return;
                                }
                            }
                        }
                        double weight;
                        try {
                            weight = Double.valueOf(toParseFormat(text));
                        } catch (Exception e) {
                            // Text that still does not parse, such as 7a, is handed to
                            // validateWeight as 0.
                            validateWeight(0);
                            return;
                        }
                        if (isLbUnit()) {
                            UnitConverter.convertWeight((float) weight);
                        }
                        // The range check uses the number as typed, in the current unit.
                        validateWeight(weight);
                    }
                } else {
                    inputLayout.setError(getContext().getString(R.string.number_invalid));
                    if (confirmButton != null) {
                        confirmButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        weightInput.addTextChangedListener(textWatcher);
    }

    /**
     * True when the number falls outside the range StepUtils allows; the kilogram flag tells
     * isWeightInRange which unit the number is in.
     */
    private boolean isInvalidWeight(double weight) {
        boolean kgUnit = !isLbUnit();
        return !StepUtils.isWeightInRange(weight, kgUnit);
    }

    private void saveWeightFromInput() {
        String text = weightInput.getText().toString().trim();
        if (!text.equals("")) {
            String separator = usesCommaDecimal() ? "," : ".";
            if (text.indexOf(separator) != -1) {
                if (text.endsWith(separator) || text.startsWith(separator)) {
                    text = text.replace(separator, "");
                    if (text.equals("")) {
                        return;
                    }
                }
            }
            double weight;
            try {
                weight = Double.valueOf(toParseFormat(text));
            } catch (Exception e) {
                return;
            }
            if (isLbUnit()) {
                UnitConverter.convertWeight((float) weight);
            }
            isInvalidWeight(weight);
        }
    }

    /**
     * android.R.id.button1 and button2 are the positive and negative dialog buttons; each is
     * null-checked, so a button missing from the view tree is skipped.
     */
    private void styleDialogButtons() {
        Button positiveButton = (Button) findViewById(android.R.id.button1);
        if (positiveButton != null) {
            positiveButton.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        }
        Button negativeButton = (Button) findViewById(android.R.id.button2);
        if (negativeButton != null) {
            negativeButton.setTypeface(FontManager.getInstance().getTypeface(getContext()));
        }
    }

    private void saveUnit(Context context, int unit) {
    }

    /**
     * Unlike the watcher, empty text shows a toast, while a separator-only entry or unparseable
     * text keeps the dialog open with an error and focus on the input.
     */
    private void confirmWeight() {
        String text = weightInput.getText().toString().trim();
        if (text.equals("")) {
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.weightnotnull), Toast.LENGTH_SHORT).show();
            return;
        }
        String separator = usesCommaDecimal() ? "," : ".";
        if (text.indexOf(separator) != -1) {
            if (text.endsWith(separator) || text.startsWith(separator)) {
                text = text.replace(separator, "");
                if (text.equals("")) {
                    inputLayout.setError(getContext().getString(R.string.number_invalid));
                    weightInput.requestFocus();
                    return;
                }
            }
        }
        double weight;
        try {
            weight = Double.valueOf(toParseFormat(text));
        } catch (Exception e) {
            inputLayout.setError(getContext().getString(R.string.number_invalid));
            weightInput.requestFocus();
            return;
        }
        // The range is checked on the typed unit before any pound conversion, and an out-of-range
        // value leaves the dialog open.
        if (!validateWeight(weight)) {
            return;
        }
        // Only a pound entry is passed through UnitConverter.convertWeight; a kilogram entry goes
        // into the record as typed.
        if (isLbUnit()) {
            weight = UnitConverter.convertWeight((float) weight);
        }
        // The dialog is dismissed before the listener runs. The record's time is
        // DateUtils.startOfDay of the selected date, the same key refreshWeightText uses to load a
        // day's value.
        dismiss();
        if (listener != null) {
            long dayStart = DateUtils.startOfDay(selectedDate.getTime());
            listener.onWeightSaved(new WeightRecord(0, weight, dayStart));
        }
    }

    private void updateUnitStyles() {
        // The selected unit gets white text on the selected background and the other unit grey
        // text on the unselected one; any other unit value leaves both as they are.
        switch (unit) {
            case UNIT_KG:
                kgText.setTextColor(Color.parseColor("#FFFFFF"));
                kgText.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                lbText.setTextColor(Color.parseColor("#979797"));
                lbText.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
            case UNIT_LB:
                lbText.setTextColor(Color.parseColor("#FFFFFF"));
                lbText.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                kgText.setTextColor(Color.parseColor("#979797"));
                kgText.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
            default:
        }
    }

    private void updateMonthLabel() {
        String label = monthFormat.format(selectedDate);
        monthText.setText(label);
        // The forward arrow is disabled only once the selected date is later than now; while it is
        // enabled, its own maxDate check still limits the move.
        if (selectedDate.after(Calendar.getInstance().getTime())) {
            nextMonthButton.setEnabled(false);
        } else {
            nextMonthButton.setEnabled(true);
        }
    }

    private void refreshWeightText() {
        // Loads the stored value for the start of the selected day and shows it with one decimal;
        // only in kilogram mode is it first passed through UnitConverter.convertWeight. Selecting
        // all the text lets the next keystroke replace it.
        double value = StepDao.getValueByDate(context, DateUtils.startOfDay(selectedDate.getTime()));
        if (!isLbUnit()) {
            value = UnitConverter.convertWeight((float) value);
        }
        String formatted = StepUtils.formatValue(getContext(), value, 1);
        weightInput.setText(formatted);
        inputLayout.setError("");
        Selection.selectAll(weightInput.getText());
    }

    /**
     * Shows or clears the error, moves focus and toggles the confirm button to match the range
     * check, returning true for an in-range weight. confirmButton is assigned in onShow, so this
     * relies on onShow having run.
     */
    private boolean validateWeight(double weight) {
        boolean valid;
        if (isInvalidWeight(weight)) {
            inputLayout.setError(getContext().getString(R.string.number_invalid));
            weightInput.requestFocus();
            confirmButton.setEnabled(false);
            valid = false;
        } else {
            inputLayout.setError("");
            confirmButton.setEnabled(true);
            valid = true;
        }
        return valid;
    }

    private boolean isLbUnit() {
        return unit == UNIT_LB;
    }

    /**
     * Callbacks to the owner: cancel from the cancel button or a dialog cancel, onWeightSaved with
     * the confirmed record, onDateChanged from the unit label tap, and onUnitChanged with UNIT_LB
     * or UNIT_KG after a switch.
     */
    public interface WeightDialogListener {
        void cancel();

        void onWeightSaved(WeightRecord record);

        void onDateChanged(Date date);

        void onUnitChanged(int unit);
    }

    /**
     * Only German uses a comma decimal here. toLocalFormat turns 72.5 into 72,5, and toParseFormat
     * turns it back so Double.valueOf can read it; for any other language both return the text
     * unchanged.
     */
    public String toLocalFormat(String value) {
        return usesCommaDecimal() ? value.replace(".", ",") : value;
    }

    public String toParseFormat(String value) {
        return usesCommaDecimal() ? value.replace(",", ".") : value;
    }

    public boolean usesCommaDecimal() {
        return "de".equals(StepUtils.getLanguageCode(getContext()));
    }

    public void refresh() {
        refreshWeightText();
    }

    public interface Callback {
        void onConfirm();
    }

    @Override
    int getLayoutResId() {
        return R.layout.weight_dialog;
    }

    @Override
    void initViews() {
        // Runs from the positive button. The keyboard is hidden before confirmWeight, which may
        // dismiss the dialog, and callback.onConfirm runs afterwards whether or not the weight was
        // accepted.
        final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveWeightFromInput();
                hideKeyboard();
                confirmWeight();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        };
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
        setButton(-1, getContext().getString(R.string.btn_confirm_save), confirmListener);
        setButton(-2, getContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                confirmButton = getButton(-1);
                // The button's own click would close the dialog after any tap; confirmWeight
                // closes it only for a valid weight.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(WeightDialog.this, -1);
                    }
                });
                // Posting defers focus, select-all and the keyboard until after the show has been
                // dispatched; any failure is ignored.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            weightInput.requestFocus();
                            Selection.selectAll(weightInput.getText());
                            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .showSoftInput(weightInput, 0);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
                // The keyboard is hidden at once, while listener.cancel is posted to run after the
                // cancel dispatch has finished.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.cancel();
                        }
                    }
                });
            }
        });
    }

    @Override
    void setupViews() {
        // setupInputs comes first because the date picker's handlers call refresh, which writes to
        // weightInput.
        setupInputs();
        setupDatePicker();
        styleDialogButtons();
    }
}
