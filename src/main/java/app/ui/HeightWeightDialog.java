/*
 * Collects a weight and a height, each in a unit the user can switch, then checks both and reports
 * them to a HeightWeightListener. A caller sets the fragment up with configure or show2, and
 * optionally setFocusTarget, before its view is built. onCreateView then binds the views, shows
 * sections according to mode, fills the fields and wires every handler. Field text is parsed back
 * into base units by parseWeight and parseHeightInput, while readWeightKg and readHeightCm use the
 * stored values whenever the text still equals what the dialog last wrote. The listener hears of
 * every unit switch and gets at most one final call, onConfirm or onDismissed, because each path
 * clears it after notifying.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import analytics2.EventTracker;
import androidx.core.util.Pair;
import app.ui3.ScreenUtils;
import app.util.ErrorLogger;
import app.util.CrashReporter;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.UnitConverter2;

/**
 * 身高体重输入 Dialog
 */
public class HeightWeightDialog extends DialogFragment {

    /**
     * Language codes checked in this class. Only "de" changes decimal-separator handling; fi and
     * sk only change the feet and inch text size on narrow screens.
     */
    private static final String LANG_FI = "fi";
    private static final String LANG_SK = "sk";
    private static final String LANG_DE = "de";

    /**
     * Sizes in sp that findViews gives the feet and inch fields on narrow screens: 14 for fi and
     * 13 for sk.
     */
    private static final float TEXT_SIZE_NARROW_COMPACT = 13f;
    private static final float TEXT_SIZE_NARROW_NORMAL = 14f;
    /**
     * Colour used for the text of whichever unit label is not selected.
     */
    private static final String STATE_SELECTED_COLOR = "#979797";

    /**
     * Text written into the weight field by the last unit switch. readWeightKg uses the stored
     * weightKgValue while the field still equals it. It stays empty until the first switch, so
     * before then only an empty field matches.
     */
    private String lastWeightText = "";
    /**
     * Set by showHeight. In feet/inches mode it is the feet text and the inch text joined with no
     * separator, which matches how readHeightCm joins the two trimmed fields.
     */
    private String lastHeightText = "";
    /**
     * Null until isGermanLocale first runs; from then on it holds that answer for the fragment's
     * lifetime.
     */
    private Boolean germanCache;
    /**
     * configure stores this as given and setupListeners shows it through kgToWeight. After a
     * weight unit switch it holds the value in the new display unit, which is how readWeightKg
     * converts it back.
     */
    private double weightKgValue;
    /**
     * Kept in the current height display unit, because configure and both unit switches pass it
     * through cmToHeight. readHeightCm converts it back with heightToCm.
     */
    private double heightCmValue;
    // 3 = feet/inches, 0 = centimetres
    private int heightUnit = 3;
    // 0 = lb, 1 = kg
    private int weightUnit = 0;
    /**
     * When non-empty, this replaces the text of the confirm button.
     */
    private String title = "";
    /**
     * Set to null right after onConfirm or onDismissed, so later paths such as onDestroyView find
     * nothing left to notify.
     */
    private HeightWeightListener listener;
    /**
     * 0 puts focus on the weight field and 1 on the height field for the current unit. Any other
     * value leaves focus alone in onCreateView.
     */
    private int focusTarget;
    /**
     * 2 shows only the height section, 1 shows only the weight section, and any other value shows
     * both.
     */
    private int mode = 0;

    private Button btnCancel;
    private Button btnNext;

    private EditText etWeight;
    private RelativeLayout rlWeightUnitKgLayout;
    private RelativeLayout rlWeightUnitLbLayout;
    private TextView tvWeightUnitKg;
    private TextView tvWeightUnitLb;

    private View tvWeightText;
    private View llInputWeightLayout;
    private View tvHeight;
    private View llInputHeightLayout;
    private LinearLayout llHeightCmLayout;
    private LinearLayout llHeightFtLayout;

    private EditText etHeightCm;
    private EditText etFt;
    private EditText etIn;

    private RelativeLayout rlHeightUnitCmLayout;
    private RelativeLayout rlHeightUnitFtLayout;
    private TextView tvHeightUnitCm;
    private TextView tvHeightUnitFt;

    /**
     * Set in onAttach. Handlers use it for resources, the input method service, toasts and
     * tracking, so they rely on the fragment still being attached.
     */
    private ShadowActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and theme take effect only if set here, before the dialog and its view are
        // created.
        setStyle(STYLE_NO_TITLE, R.style.rp_v7_alert_dialog_theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout parameters are not
        // resolved against a container.
        View view = inflater.inflate(R.layout.dialog_input_weight_height, null);
        findViews(view);

        setupDefaults();

        // Besides the handlers, this sets visibility and writes the initial field text from the
        // configured fields. configure must therefore have run before the view is created;
        // otherwise the defaults apply: mode 0, pounds, feet/inches and zero values.
        setupListeners();

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_material_background_light);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The chosen field's text is selected in full, so the first keystroke replaces it. If a
        // field is missing, the view is returned without setting focus.
        try {
            switch (focusTarget) {
                case 0:
                    if (etWeight == null) {
                        return view;
                    }
                    etWeight.setSelection(0, etWeight.getText().length());
                    etWeight.requestFocus();
                    break;
                case 1:
                    // With feet/inches the feet field gets the focus. Any other height unit
                    // focuses the centimetre field.
                    if (heightUnit == 3) { // 选择英尺时
                        if (etFt == null) {
                            return view;
                        }
                        etFt.setSelection(0, etFt.getText().length());
                        etFt.requestFocus();
                    } else {
                        if (etHeightCm == null) {
                            return view;
                        }
                        etHeightCm.setSelection(0, etHeightCm.getText().length());
                        etHeightCm.requestFocus();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // This runs after the super call's teardown only if neither confirm, cancel nor onCancel
        // has already notified and cleared the listener.
        if (listener != null) {
            listener.onDismissed();
            listener = null;
        }

        super.onDestroyView();
        // The anonymous handlers hold a reference to this fragment; clearing them removes those
        // references from the views.
        if (btnNext != null) {
            btnNext.setOnClickListener(null);
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(null);
        }

        if (rlHeightUnitFtLayout != null) {
            rlHeightUnitFtLayout.setOnClickListener(null);
        }

        if (llHeightCmLayout != null) {
            llHeightCmLayout.setOnClickListener(null);
        }
        if (rlWeightUnitLbLayout != null) {
            rlWeightUnitLbLayout.setOnClickListener(null);
        }
        if (rlWeightUnitKgLayout != null) {
            rlWeightUnitKgLayout.setOnClickListener(null);
        }
        if (etHeightCm != null) {
            etHeightCm.setOnTouchListener(null);
        }
        if (etHeightCm != null) {
            etHeightCm.setOnFocusChangeListener(null);
        }

        if (etWeight != null) {
            etWeight.setOnTouchListener(null);
        }
        if (etWeight != null) {
            etWeight.setOnFocusChangeListener(null);
        }
        if (etFt != null) {
            etFt.setOnTouchListener(null);
        }
        if (etFt != null) {
            etFt.setOnFocusChangeListener(null);
        }
        if (etIn != null) {
            etIn.setOnTouchListener(null);
        }
        if (etIn != null) {
            etIn.setOnFocusChangeListener(null);
        }
    }

    /**
     * Stores the settings with mode 0 through configure. It does not put the dialog on screen.
     */
    public void show2(int weightUnit, double weightKgValue, int heightUnit, double heightCmValue, HeightWeightListener listener, String title) {
        configure(0, weightUnit, weightKgValue, heightUnit, heightCmValue, listener, title);
    }

    /**
     * Must run before onCreateView, since setupListeners reads every field set here. Height is
     * converted to the display unit right away, but weight is kept as passed.
     */
    public void configure(int mode, int weightUnit, double weightKgValue, int heightUnit, double heightCmValue, HeightWeightListener listener, String title) {
        this.weightUnit = weightUnit;
        this.weightKgValue = weightKgValue;
        this.heightUnit = heightUnit;
        this.heightCmValue = UnitConverter2.cmToHeight(heightCmValue, this.heightUnit);
        this.listener = listener;
        this.mode = mode;
        this.title = title;
    }

    private void setupDefaults() {
    }

    private void setupListeners() {
        // Mode 2 hides the weight section. Mode 1 hides the height section, and any other mode
        // shows both.
        if (mode == 2) {
            tvHeight.setVisibility(View.VISIBLE);
            llInputHeightLayout.setVisibility(View.VISIBLE);
            tvWeightText.setVisibility(View.GONE);
            llInputWeightLayout.setVisibility(View.GONE);
        } else {

            if (mode == 1) {
                tvHeight.setVisibility(View.GONE);
                llInputHeightLayout.setVisibility(View.GONE);
            } else {
                tvHeight.setVisibility(View.VISIBLE);
                llInputHeightLayout.setVisibility(View.VISIBLE);
            }

            tvWeightText.setVisibility(View.VISIBLE);
            llInputWeightLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            btnNext.setText(title);
        }

        // The initial weight is converted from pounds to the display unit and shown with two
        // decimals and its label.
        double tempWeightValue = UnitConverter2.kgToWeight(weightKgValue, weightUnit);
        // The field shows the number, a space and the upper-cased unit label. parseWeight strips
        // that label again when reading.
        etWeight.setText(UnitConverter2.formatNumber(getContext(), 2, tempWeightValue) + " " + unitLabel(weightUnit));
        // showHeight expects centimetres, so the stored display-unit height is converted back
        // first.
        showHeight(UnitConverter2.heightToCm(heightCmValue, heightUnit));

        etWeight.setSelection(0, etWeight.getText().length());

        // Asks for the soft keyboard to be visible when the dialog window appears.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        etWeight.addTextChangedListener(new TextWatcher() { //添加监听器
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With the "de" language, any typed dot becomes a comma, for example "72.5"
                // becomes "72,5". The watcher removes itself while it sets the text so the change
                // does not call it again, then puts the cursor back at the end, which setText
                // resets.
                if (editable != null && etWeight != null) {
                    String text = editable.toString();
                    if (isGermanLocale() && text.contains(".")) {
                        etWeight.removeTextChangedListener(this);
                        String newText = text.replace(".", ",");
                        etWeight.setText(newText);
                        etWeight.addTextChangedListener(this);
                        etWeight.setSelection(etWeight.getText().length());
                    }
                }
            }
        });
        // 身高体重控件当点击事件到来时，会发生变化，这里做了处理，点击的时候，数值显示为带小数点的数值，失去焦点时再显示带单位的数值
        etWeight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While editing, the unit label is dropped. A value of 0, which covers empty and
                // unparsable text, empties the field.
                etWeight.requestFocus();
                double weight = readWeightInput();
                if (weight == 0) {
                    etWeight.setText("");
                } else {
                    // Shows the bare number without its unit label while editing. readWeightInput
                    // returns pounds, so it is converted back to the display unit here.
                    etWeight.setText(UnitConverter2.formatNumber(getContext(), 2, UnitConverter2.kgToWeight(weight, weightUnit)));
                }
                // The keyboard is requested explicitly through the application's input method
                // service.
                InputMethodManager inputmanager = (InputMethodManager) activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanager.showSoftInput(etWeight, 0);

                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // and places the cursor.
                return false;
            }
        });
        etWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the text is parsed again and written back with two decimals and
                // the unit label. Unparsable text therefore comes back as a formatted zero.
                if (!hasFocus) {
                    etWeight.setText(UnitConverter2.formatNumber(getContext(), 2, UnitConverter2.kgToWeight(readWeightInput(), weightUnit)) + " " + unitLabel(weightUnit));
                }
            }
        });
        rlWeightUnitKgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightUnit != 1) {
                    // The value must be read before weightUnit changes, because readWeightKg reads
                    // both the text and the stored value in the current unit.
                    double kgValue = readWeightKg();
                    weightUnit = 1;
                    if (listener != null) {
                        listener.onWeightUnitChanged(weightUnit);
                    }
                    // The stored value is now in kilograms, and lastWeightText records the text
                    // just written. An untouched field then reads this exact value instead of its
                    // two-decimal text.
                    weightKgValue = UnitConverter2.kgToWeight(kgValue, weightUnit);
                    String weightText = UnitConverter2.formatNumber(getContext(), 2, weightKgValue) + " " + unitLabel(weightUnit);
                    etWeight.setText(weightText);
                    lastWeightText = weightText;
                    // This also clears focus from every field, which fires their focus-loss
                    // formatting.
                    updateUnitSelection();
                    etWeight.selectAll();
                }

                // Tracking runs even when kilograms was already selected.
                EventTracker.logEvent(activity, "身高体重输入对话框", "切换体重单位-KG");

                CrashReporter.getInstance().logBreadcrumb(activity, "身高体重输入对话框-切换体重单位-KG");
            }
        });
        rlWeightUnitLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the kilogram switch: read first in the old unit, then store and show the
                // value in pounds.
                if (weightUnit != 0) {
                    double kgValue = readWeightKg();
                    weightUnit = 0;
                    if (listener != null) {
                        listener.onWeightUnitChanged(weightUnit);
                    }
                    weightKgValue = UnitConverter2.kgToWeight(kgValue, weightUnit);
                    String weightText = UnitConverter2.formatNumber(getContext(), 2, weightKgValue) + " " + unitLabel(weightUnit);
                    etWeight.setText(weightText);
                    lastWeightText = weightText;
                    updateUnitSelection();
                    etWeight.selectAll();
                }

                ErrorLogger.trackEvent(activity, "身高体重输入对话框", "切换体重单位-LB");
                CrashReporter.getInstance().logBreadcrumb(activity, "身高体重输入对话框-切换体重单位-LB");
            }
        });

        etHeightCm.addTextChangedListener(new TextWatcher() { //添加监听器
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same dot-to-comma conversion as the weight watcher, applied to the centimetre
                // field.
                if (editable != null && etHeightCm != null) {
                    String text = editable.toString();
                    if (isGermanLocale() && text.contains(".")) {
                        etHeightCm.removeTextChangedListener(this);
                        String newText = text.replace(".", ",");
                        etHeightCm.setText(newText);
                        etHeightCm.addTextChangedListener(this);
                        etHeightCm.setSelection(etHeightCm.getText().length());
                    }
                }
            }
        });
        etHeightCm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etHeightCm.requestFocus();
                // Parses the current text to centimetres. The local variable hides the field of
                // the same name.
                double heightCmValue = parseHeightInput();
                if (heightCmValue == 0) {
                    etHeightCm.setText("");
                } else {
                    // The bare number comes from String.valueOf, so it is unformatted, for example
                    // "170.0", with a comma under "de".
                    etHeightCm.setText(String.valueOf(heightCmValue));
                    if (isGermanLocale()) etHeightCm.setText(String.valueOf(heightCmValue).replace(".", ","));
                }
                etHeightCm.setSelection(etHeightCm.getText().toString().length());
                return false;
            }
        });
        etHeightCm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the value is written back with one decimal and the upper-cased cm
                // label. On focus gain the whole text is selected.
                if (!hasFocus) {
                    String text = UnitConverter2.formatNumber(getContext(), 1, UnitConverter2.cmToHeight(parseHeightInput(), heightUnit)) + " " + getString(R.string.unit_cm).toUpperCase();
                    etHeightCm.setText(text);
                } else {
                    etHeightCm.setText(etHeightCm.getText()); // 转换一下
                    etHeightCm.selectAll();
                }
            }
        });
        etFt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etFt.requestFocus();
                // Strips the feet label and reads an integer, so "5 FT" becomes "5" and 0 becomes
                // empty. Text such as "5,5" fails Integer.parseInt; it is left as it is and a
                // stack trace is printed.
                if (etFt.getText() != null) {
                    String text = etFt.getText().toString().trim();
                    text = text.replace(getString(R.string.unit_feet).toUpperCase(), "").trim();
                    if (!"".equals(text) && !".".equals(text) && !",".equals(text)) {
                        try {
                            Integer height = Integer.parseInt(text);
                            if (height == 0) {
                                etFt.setText("");
                            } else {
                                etFt.setText(String.valueOf(height));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    etFt.setSelection(etFt.getText().toString().length());
                }
                return false;
            }
        });
        etFt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss an empty field becomes "0" and the feet label is appended unless
                // the text already ends with it.
                if (!hasFocus) {
                    String text = etFt.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        text = "0";
                    }
                    String lastFt = getString(R.string.unit_feet).toUpperCase();
                    if (!text.endsWith(lastFt)) {
                        text = text + " " + getString(R.string.unit_feet).toUpperCase();
                        etFt.setText(text);
                    }
                } else {
                    etFt.setText(etFt.getText()); // 转换一下
                    etFt.selectAll();
                }
            }
        });

        etIn.addTextChangedListener(new TextWatcher() { //添加监听器
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same dot-to-comma conversion as the weight watcher, applied to the inch field.
                if (editable != null && etIn != null) {
                    String text = editable.toString();
                    if (isGermanLocale() && text.contains(".")) {
                        etIn.removeTextChangedListener(this);
                        String newText = text.replace(".", ",");
                        etIn.setText(newText);
                        etIn.addTextChangedListener(this);
                        etIn.setSelection(etIn.getText().length());
                    }
                }
            }
        });
        etIn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etIn.requestFocus();
                // Strips the inch label and re-shows the number as a Double. Without "de", "7 IN"
                // becomes "7.0". With "de", "7,5 IN" becomes "7.5", is parsed as 7.5, and is shown
                // as "7,5".
                if (etIn.getText() != null) {
                    String text = etIn.getText().toString().trim();
                    text = text.replace(getString(R.string.unit_inch).toUpperCase(), "").trim();
                    if (!"".equals(text) && !".".equals(text) && !",".equals(text)) {
                        try {
                            if (isGermanLocale()) text = text.replace(",", ".");
                            Double inch = Double.parseDouble(text);
                            if (inch == 0.0) {
                                etIn.setText("");
                            } else {
                                etIn.setText(String.valueOf(inch));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // This comma pass runs whether or not the parse above succeeded.
                        if (isGermanLocale()) {
                            String inch = etIn.getText().toString().replace(".", ",");
                            etIn.setText(inch);
                        }
                    }
                    etIn.setSelection(etIn.getText().toString().length());
                }

                return false;
            }
        });
        etIn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss an empty field becomes "0" and the inch label is appended if it is
                // missing. Unlike the feet field, focus gain does not select the text.
                if (!hasFocus) {
                    String text = etIn.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        text = "0";
                    }
                    String lastIn = getString(R.string.unit_inch).toUpperCase();
                    if (!text.endsWith(lastIn)) {
                        text = text + " " + lastIn;
                        etIn.setText(text);
                    }
                }
            }
        });
        rlHeightUnitCmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----unit---", heightUnit + "");
                // The height is read before heightUnit changes, since readHeightCm parses the
                // fields of the current unit. showHeight then rewrites the fields in centimetres
                // and resets lastHeightText, and the stored value is converted to the new unit.
                if (heightUnit != 0) {
                    double heightCm = readHeightCm();
                    heightUnit = 0;
                    if (listener != null) {
                        listener.onHeightUnitChanged(heightUnit);
                    }
                    updateUnitSelection();
                    showHeight(heightCm);
                    heightCmValue = UnitConverter2.cmToHeight(heightCm, heightUnit);
                    // The centimetre field takes focus after the switch.
                    etHeightCm.requestFocus();
                }

                ErrorLogger.trackEvent(activity, "身高体重输入对话框", "切换身高单位-CM");
                CrashReporter.getInstance().logBreadcrumb(activity, "身高体重输入对话框-切换身高单位-CM");
            }
        });
        rlHeightUnitFtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----unit---", heightUnit + "");
                // Mirrors the centimetre switch for feet/inches; afterwards the feet field takes
                // focus.
                if (heightUnit != 3) {
                    double heightCm = readHeightCm();
                    heightUnit = 3;
                    if (listener != null) {
                        listener.onHeightUnitChanged(heightUnit);
                    }
                    updateUnitSelection();
                    showHeight(heightCm);
                    heightCmValue = UnitConverter2.cmToHeight(heightCm, heightUnit);

                    etFt.requestFocus();
                }
                // Tracking runs even when feet/inches was already selected.
                ErrorLogger.trackEvent(activity, "身高体重输入对话框", "切换身高单位-IN");
                CrashReporter.getInstance().logBreadcrumb(activity, "身高体重输入对话框-切换身高单位-IN");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified and cleared before the dialog closes, so onDestroyView
                // does not notify it a second time.
                if (listener != null) {
                    listener.onDismissed();
                    listener = null;
                }
                ErrorLogger.trackEvent(activity, "身高体重输入对话框", "点击CANCEL");
                CrashReporter.getInstance().logBreadcrumb(activity, "身高体重输入对话框-点击CANCEL");
                closeDialog();
            }
        });

        // Weight is checked before height, and the first failure shows a toast and stops without
        // closing. The listener then gets pounds and centimetres, whatever units are on screen.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weight is always parsed from the field text here, never taken from the stored
                // value. The local variable hides the field of the same name.
                double weightKgValue = readWeightInput();
                if (!StepUtils.isWeightInRange(weightKgValue, false)) {
                    Toast.makeText(activity.getApplicationContext(), R.string.rp_weight_invalid, Toast.LENGTH_SHORT).show();
                    ErrorLogger.trackEvent(activity, "身高体重输入对话框", "点击NEXT-失败-体重输入不合法");
                    ErrorLogger.trackEvent(activity, "体检单", "体重输入-失败-不合法");
                    return;
                }

                // Height comes through readHeightCm, so it may be the stored value when the height
                // text is unchanged.
                double heightCmValue = readHeightCm();
                if (!StepUtils.isHeightInRange(heightCmValue, true)) {
                    Toast.makeText(activity.getApplicationContext(), R.string.rp_height_invalid, Toast.LENGTH_SHORT).show();
                    ErrorLogger.trackEvent(activity, "身高体重输入对话框", "点击NEXT-失败-身高输入不合法");
                    ErrorLogger.trackEvent(activity, "体检单", "身高输入-失败-不合法");
                    return;
                }
                ErrorLogger.trackEvent(activity, "体检单", "体重输入-成功");
                ErrorLogger.trackEvent(activity, "体检单", "身高输入-成功");
                ErrorLogger.trackEvent(activity, "身高体重输入对话框", "点击NEXT-成功");
                CrashReporter.getInstance().logBreadcrumb(activity, "身高体重输入对话框-点击NEXT");

                // The listener is cleared so the onDestroyView that follows closeDialog sends no
                // onDismissed.
                if (listener != null) {
                    listener.onConfirm(weightKgValue, heightCmValue);
                    listener = null;
                }

                closeDialog();
            }
        });

        // Highlights the starting units. It also clears focus from the fields, so their focus-loss
        // handlers add unit labels.
        updateUnitSelection();
    }

    /**
     * Returns centimetres. If the field text still equals lastHeightText, meaning it is exactly
     * what showHeight wrote, the stored display value is converted back instead of parsing the
     * rounded text. Otherwise the fields are parsed. In feet/inches mode the trimmed feet and inch
     * texts are joined before the comparison.
     */
    private double readHeightCm() {
        if (heightUnit == 3) {
            String feetText = etFt.getText().toString().trim();
            String inchText = etIn.getText().toString().trim();
            if (lastHeightText.compareTo(feetText + inchText) == 0) {
                return UnitConverter2.heightToCm(heightCmValue, heightUnit);
            } else {
                return parseHeightInput();
            }
        } else {
            String heightText = etHeightCm.getText().toString().trim();
            if (lastHeightText.compareTo(heightText) == 0) {
                return UnitConverter2.heightToCm(heightCmValue, heightUnit);
            } else {
                return parseHeightInput();
            }
        }
    }

    /**
     * Same idea as readHeightCm: unchanged text means the stored value is used rather than the
     * two-decimal text. weightKgValue is treated as being in the current weight unit and converted
     * to pounds.
     */
    private double readWeightKg() {
        // lastWeightText is set only by the unit switches, so before any switch only an empty
        // field takes the stored branch.
        String weightText = etWeight.getText().toString().trim();
        if (lastWeightText.compareTo(weightText) == 0) {
            return UnitConverter2.weightToKg(weightKgValue, weightUnit);
        } else {
            return parseWeight(weightText);
        }
    }

    /**
     * Reads the fields of the current unit and converts the result with heightToCm. In feet/inches
     * mode the raw value is total inches: "5 FT" and "7.5 IN" give 5 * 12 + 7.5 = 67.5. Unit
     * labels are stripped, a lone "", "." or "," counts as 0, and a comma becomes a dot under
     * "de". Any NumberFormatException, for example "5.5" in the integer feet field, makes the
     * whole result come from 0.
     */
    private double parseHeightInput() {
        double heightInput = 0;
        try {
            double inch = 0;
            int feetValue = 0;
            if (heightUnit == 3) {
                String ft = etFt.getText().toString().trim();
                ft = ft.replace(getString(R.string.unit_feet).toUpperCase(), "").trim();
                if ("".equals(ft) || ".".equals(ft) || ",".equals(ft)) {
                    ft = "0";
                }
                feetValue = Integer.parseInt(ft);

                String inch3S = etIn.getText().toString().trim();
                inch3S = inch3S.replace(getString(R.string.unit_inch).toUpperCase(), "").trim();
                if ("".equals(inch3S) || ".".equals(inch3S) || ",".equals(inch3S)) {
                    inch3S = "0";
                }
                if (isGermanLocale()) inch3S = inch3S.replace(",", ".");
                inch = Double.parseDouble(inch3S);
                heightInput = feetValue * 12 + inch;
            } else {
                String heightInputS = etHeightCm.getText().toString().trim();
                heightInputS = heightInputS.replace(getString(R.string.unit_cm).toUpperCase(), "").trim();
                if ("".equals(heightInputS) || ".".equals(heightInputS) || ",".equals(heightInputS)) {
                    heightInputS = "0";
                }
                if (isGermanLocale()) heightInputS = heightInputS.replace(",", ".");
                heightInput = Double.parseDouble(heightInputS);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            heightInput = 0;
        }
        return UnitConverter2.heightToCm(heightInput, heightUnit);
    }

    private double readWeightInput() {
        // Always parses the current text; the stored weight value is never used here.
        String weightInputS = etWeight.getText().toString().trim();
        return parseWeight(weightInputS);
    }

    /**
     * Strips both the kg and the lb label, whichever unit is active, then reads the number in the
     * current weight unit and converts it to pounds. Empty, "." and "," give 0, as does any
     * unparsable text.
     */
    private double parseWeight(String weightInputS) {
        // Worked example: "150.50 LB" becomes "150.50" after both labels are stripped, is parsed
        // as 150.5 and is then passed to weightToKg with unit 0.
        double weightInput = 0;
        try {
            String replaceLb = getString(R.string.unit_kg).toUpperCase();
            weightInputS = weightInputS.replace(replaceLb, "");
            replaceLb = getString(R.string.lb).toUpperCase();
            weightInputS = weightInputS.replace(replaceLb, "").trim();

            if ("".equals(weightInputS) || ".".equals(weightInputS) || ",".equals(weightInputS)) {
                weightInputS = "0";
            }
            if (isGermanLocale()) weightInputS = weightInputS.replace(",", ".");
            weightInput = Double.parseDouble(weightInputS);

            weightInput = UnitConverter2.weightToKg(weightInput, weightUnit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            weightInput = 0;
        }
        return weightInput;
    }

    /**
     * Takes centimetres, shows the layout for the current unit and fills it. It records
     * lastHeightText so readHeightCm can tell untouched text from edited text.
     */
    private void showHeight(double heightCm) {
        llHeightCmLayout.setVisibility(View.VISIBLE);
        llHeightFtLayout.setVisibility(View.GONE);
        if (heightUnit == 3) {
            llHeightCmLayout.setVisibility(View.GONE);
            llHeightFtLayout.setVisibility(View.VISIBLE);
            // toFeetInches splits the display value into whole feet and fractional inches. The
            // inch text comes from String.valueOf, so it has as many decimals as the Double
            // prints.
            Pair levelInfo = UnitConverter2.toFeetInches(UnitConverter2.cmToHeight(heightCm, heightUnit));
            int ftValue = (Integer) levelInfo.first;
            double inValue = (Double) levelInfo.second;
            String ft = String.valueOf(ftValue) + " " + getString(R.string.unit_feet).toUpperCase();
            String inch = String.valueOf(inValue) + " " + getString(R.string.unit_inch).toUpperCase();
            if (isGermanLocale()) inch = inch.replace(".", ",");
            lastHeightText = ft + inch;
            etFt.setText(ft);
            etIn.setText(inch);
        } else {
            // Centimetre mode shows one decimal followed by the upper-cased cm label.
            String text = UnitConverter2.formatNumber(getContext(), 1, UnitConverter2.cmToHeight(heightCm, heightUnit)) + " " + getString(R.string.unit_cm).toUpperCase();
            lastHeightText = text;
            etHeightCm.setText(text);
        }
    }

    /**
     * Colours the selected and unselected unit labels. A weight unit other than 0 or 1 leaves both
     * weight labels as they were.
     */
    private void updateUnitSelection() {
        // height units 1 and 3 highlight feet/inches, 0 and 2 highlight centimetres
        switch (heightUnit) {
            case 3:
            case 1:
                tvHeightUnitFt.setTextColor(activity.getResources().getColor(R.color.rp_text_color));
                tvHeightUnitFt.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                tvHeightUnitCm.setTextColor(Color.parseColor(STATE_SELECTED_COLOR));
                tvHeightUnitCm.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
            case 2:
            case 0:
                tvHeightUnitCm.setTextColor(activity.getResources().getColor(R.color.rp_text_color));
                tvHeightUnitCm.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                tvHeightUnitFt.setTextColor(Color.parseColor(STATE_SELECTED_COLOR));
                tvHeightUnitFt.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
        }
        switch (weightUnit) {
            case 0:
                tvWeightUnitLb.setTextColor(activity.getResources().getColor(R.color.rp_text_color));
                tvWeightUnitLb.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                tvWeightUnitKg.setTextColor(Color.parseColor(STATE_SELECTED_COLOR));
                tvWeightUnitKg.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
            case 1:
                tvWeightUnitKg.setTextColor(activity.getResources().getColor(R.color.rp_text_color));
                tvWeightUnitKg.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                tvWeightUnitLb.setTextColor(Color.parseColor(STATE_SELECTED_COLOR));
                tvWeightUnitLb.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
        }
        // Clearing focus from all four fields fires their focus-loss handlers, which reformat the
        // text with unit labels.
        etFt.clearFocus();
        etIn.clearFocus();
        etHeightCm.clearFocus();
        etWeight.clearFocus();
    }

    /**
     * Any exception from dismiss is printed and swallowed, so confirm and cancel never throw from
     * here.
     */
    private void closeDialog() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read only in onCreateView, so it has an effect only if called before the view is built.
     */
    public void setFocusTarget(int focusTarget) {
        this.focusTarget = focusTarget;
    }


    /**
     * Unit-change callbacks receive the new unit code. onConfirm receives the values from
     * readWeightInput and readHeightCm. Only one of onConfirm and onDismissed is sent for a
     * dialog.
     */
    public interface HeightWeightListener {

        void onDismissed();

        void onHeightUnitChanged(int heightUnit);

        void onWeightUnitChanged(int weightUnit);

        void onConfirm(double weight, double heightCm);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Covers cancellation of the dialog outside the buttons, for example back or an outside
        // touch, and notifies the listener once.
        super.onCancel(dialog);

        if (listener != null) {
            listener.onDismissed();
            listener = null;
        }
    }

    private void findViews(View view) {
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnNext = view.findViewById(R.id.btn_next);

        etWeight = view.findViewById(R.id.weight);
        rlWeightUnitKgLayout = view.findViewById(R.id.weight_unit_kg_layout);

        tvWeightUnitKg = view.findViewById(R.id.weight_unit_kg);

        rlWeightUnitLbLayout = view.findViewById(R.id.weight_unit_lb_layout);

        tvWeightUnitLb = view.findViewById(R.id.weight_unit_lb);


        llHeightCmLayout = view.findViewById(R.id.height_cm_layout);
        etHeightCm = view.findViewById(R.id.height);
        llHeightFtLayout = view.findViewById(R.id.height_in_layout);
        etFt = view.findViewById(R.id.ft);
        etIn = view.findViewById(R.id.in);
        rlHeightUnitCmLayout = view.findViewById(R.id.height_unit_cm_layout);
        tvHeightUnitCm = view.findViewById(R.id.height_unit_cm);
        rlHeightUnitFtLayout = view.findViewById(R.id.height_unit_in_layout);
        tvHeightUnitFt = view.findViewById(R.id.height_unit_in);

        tvWeightText = view.findViewById(R.id.tv_weight_text);
        llInputWeightLayout = view.findViewById(R.id.input_weight_layout);

        tvHeight = view.findViewById(R.id.tv_height_text);
        llInputHeightLayout = view.findViewById(R.id.input_height_layout);

        // On narrow screens only the feet and inch fields are resized, and only for fi and sk;
        // every other language keeps the layout's size.
        if (ScreenUtils.isNarrowScreen()) {
            String languageCode = LanguageUtils.getLanguageCode(view.getContext());
            if (LANG_FI.equals(languageCode)) {
                etFt.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_NARROW_NORMAL);
                etIn.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_NARROW_NORMAL);
            } else if (LANG_SK.equals(languageCode)) {
                etFt.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_NARROW_COMPACT);
                etIn.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_NARROW_COMPACT);
            }
        }
    }

    private String unitLabel(int weightUnit) {
        // Unit 0 gives the pound label; any other value gives the kilogram label.
        return getString(weightUnit == 0 ? R.string.lb : R.string.unit_kg).toUpperCase();
    }

    /**
     * Uses StepUtils for the language code and caches the result in germanCache on the first call.
     */
    public boolean isGermanLocale() {
        if (germanCache != null) return germanCache;
        String code = StepUtils.getLanguageCode(getContext());
        germanCache = LANG_DE.equals(code);
        return germanCache;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // The host activity must be a ShadowActivity; otherwise this cast throws
        // ClassCastException.
        this.activity = (ShadowActivity) activity;
    }
}
