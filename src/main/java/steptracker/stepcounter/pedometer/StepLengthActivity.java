/*
 * Edits the user's stride and height, with a switch that derives the stride from the height.
 * onCreate loads the stored values and snapshots them in the initial fields. The plus and minus
 * buttons, two HeightPickerDialog pickers and the switch change the working fields and reveal the
 * confirm button. Back and the toolbar arrow compare the working values against the snapshot and
 * offer a save dialog when they differ. save writes the switch, the stride and, only when
 * heightChanged is set, the height through StepUtils, then broadcasts a settings-list update and
 * finishes.
 */
package steptracker.stepcounter.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.kaixin.zouzou.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui.HeightPickerDialog;
import app.util.ErrorLogger;
import app.util.DebugDialogs;
import app.util.StepUtils;
import app.util.UnitConverter;

public class StepLengthActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Working height and stride, both in the current unit; the pickers store the main value for
     * unit 0 and total inches for any other unit.
     */
    private float height;
    private float stepLength;
    /**
     * The initial fields are assigned only at the end of onCreate and are compared one by one in
     * showSaveDialogIfChanged.
     */
    private float initialHeight;
    private float initialStepLength;
    private int unit;
    private int initialUnit;
    private boolean initialFromHeight = false;
    /**
     * Set by a height edit or a unit-driven recompute of the height. save writes the height only
     * when this is true, so a stride-only edit leaves the stored height alone.
     */
    private boolean heightChanged = false;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private ImageView increaseButton;
    private ImageView decreaseButton;
    private TextView stepLengthText;
    private TextView heightInfoText;
    private TextView confirmButton;
    private View unreasonableAlert;
    private SwitchCompat fromHeightSwitch;
    /**
     * Kept so that a second back press while the dialog is showing does not open another one.
     */
    private MaterialDialog saveDialog = null;

    private void findViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.heightInfoText = (TextView) findViewById(R.id.tv_height_info);
        this.stepLengthText = (TextView) findViewById(R.id.tv_step_length);
        this.confirmButton = (TextView) findViewById(R.id.tv_confirm_button);
        this.increaseButton = (ImageView) findViewById(R.id.iv_step_length_increase);
        this.decreaseButton = (ImageView) findViewById(R.id.iv_step_length_decrease);
        this.fromHeightSwitch = (SwitchCompat) findViewById(R.id.sc_button);
        this.unreasonableAlert = findViewById(R.id.ll_stride_not_reasonable_alert);
    }

    /**
     * Rounds the candidate and accepts it only if StepUtils.clampValue with the 10 and 100 bounds
     * returns it unchanged. On rejection it shows the not-reasonable alert and hides it again
     * after 2000 ms using INVISIBLE, which keeps the alert's layout space.
     */
    private boolean isStepLengthReasonable(float value, int lengthUnit) {
        float rounded = (float) Math.round(value);
        if (rounded == StepUtils.clampValue(rounded, lengthUnit, false, 10, 100)) {
            return true;
        }
        this.unreasonableAlert.setVisibility(View.VISIBLE);
        this.unreasonableAlert.postDelayed(new Runnable() {
            @Override
            public void run() {
                StepLengthActivity.this.unreasonableAlert.setVisibility(View.INVISIBLE);
            }
        }, 2000);
        return false;
    }

    private void onSwitchClicked() {
        // Runs from the click listener after SwitchCompat has already toggled, so isChecked is the
        // new state. Turning the switch on recomputes the stride from the current height; turning
        // it off keeps the current stride.
        if (this.fromHeightSwitch.isChecked()) {
            this.stepLength = StepUtils.cmToInch(this, this.height);
            setStepLengthText(StepUtils.formatHeight(this, this.stepLength, this.unit));
        }
        this.confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Steps the stride by delta in the current unit, so one tap moves one unit of whichever system
     * is shown. A rejected value leaves stepLength untouched, and an accepted manual change turns
     * the height-based switch off.
     */
    private void changeStepLength(int delta) {
        float newStepLength = this.stepLength + ((float) delta);
        if (isStepLengthReasonable(newStepLength, this.unit)) {
            this.stepLength = newStepLength;
            setStepLengthText(StepUtils.formatHeight(this, this.stepLength, this.unit));
            if (this.fromHeightSwitch.isChecked()) {
                this.fromHeightSwitch.setChecked(false);
            }
            this.confirmButton.setVisibility(View.VISIBLE);
        }
    }

    private void setStepLengthText(String text) {
        SpannableString spannableString = new SpannableString(text);
        // Splitting on digit runs leaves the text between numbers: one number followed by a suffix
        // gives 2 pieces, and two numbers give 3. Any other count, such as 1 for text with no
        // digits, leaves the text unstyled.
        String[] split = text.split("\\d+");
        switch (split.length) {
            case 2:
                int indexOf = text.indexOf(split[1]);
                // The span flag is SPAN_EXCLUSIVE_EXCLUSIVE. The end index is one past the start of the
                // first non-digit piece, so the first character after the digits is enlarged as
                // well.
                spannableString.setSpan(new RelativeSizeSpan(1.625f), 0, indexOf + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                // Worked example: for 5' 7" the pieces are empty, an apostrophe plus space, and
                // the quote mark, found at 1 and 4. The spans then cover 0 to 2 (5') and 1 + 2 = 3
                // to 5 (7").
                int indexOf2 = text.indexOf(split[1]);
                int indexOf3 = text.indexOf(split[2]);
                spannableString.setSpan(new RelativeSizeSpan(1.625f), 0, indexOf2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.625f), indexOf2 + split[1].length(), indexOf3 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        this.stepLengthText.setText(spannableString);
    }

    private void setHeightText(String heightText) {
        // Spaces are removed before the height is inserted into the template, and the same compact
        // string is then searched for, so the underline, color and 1.25x size fall on the height
        // text.
        String compactHeight = heightText.replaceAll(" ", "");
        String text = getString(R.string.step_length_calc_by, compactHeight);
        SpannableString spannableString = new SpannableString(text);
        int indexOf = text.indexOf(compactHeight);
        int length = compactHeight.length();
        spannableString.setSpan(new UnderlineSpan(), indexOf, indexOf + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(-16731821), indexOf, indexOf + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.25f), indexOf, indexOf + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.heightInfoText.setText(spannableString);
    }

    private void showHeightDialog() {
        MaterialDialog.Builder builder = DebugDialogs.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
        builder.title(R.string.height).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // oldUnit is captured before the fields change, so the stride can be reworked from
                // the unit it was entered in.
                int oldUnit = StepLengthActivity.this.unit;
                HeightPickerDialog heightDialog = (HeightPickerDialog) materialDialog;
                int newUnit = heightDialog.getUnitIndex();
                float value = newUnit != 0 ? heightDialog.getTotalInches() : heightDialog.getMainValue();
                StepLengthActivity.this.height = value;
                StepLengthActivity.this.unit = newUnit;
                StepLengthActivity.this.setHeightText(StepUtils.formatHeight(materialDialog.getContext(), StepLengthActivity.this.height, StepLengthActivity.this.unit));
                StepLengthActivity.this.heightChanged = true;
                StepLengthActivity.this.confirmButton.setVisibility(View.VISIBLE);
                // With the switch on, the stride follows the new height. With it off and the unit
                // unchanged, the callback returns before touching the stride text, because
                // stepLength is unchanged. With a unit change, the stride goes through clampValue
                // with the old unit and true, the same call the stride picker makes on the height.
                if (StepLengthActivity.this.fromHeightSwitch.isChecked()) {
                    StepLengthActivity.this.stepLength = StepUtils.cmToInch(materialDialog.getContext(), StepLengthActivity.this.height);
                } else {
                    if (oldUnit == StepLengthActivity.this.unit) {
                        return;
                    }
                    StepLengthActivity.this.stepLength = StepUtils.clampValue(StepLengthActivity.this.stepLength, oldUnit, true, 10, 100);
                }
                StepLengthActivity.this.setStepLengthText(StepUtils.formatHeight(materialDialog.getContext(), StepLengthActivity.this.stepLength, StepLengthActivity.this.unit));
            }
        });
        new HeightPickerDialog(this, builder, true, false, true, this.height, this.unit).show();
    }

    private void showStepLengthDialog() {
        MaterialDialog.Builder builder = DebugDialogs.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
        builder.title(R.string.step_length_ins_title).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                int oldUnit = StepLengthActivity.this.unit;
                HeightPickerDialog wheelHeightDialog = (HeightPickerDialog) materialDialog;
                int newUnit = wheelHeightDialog.getUnitIndex();
                float value = newUnit != 0 ? wheelHeightDialog.getTotalInches() : wheelHeightDialog.getMainValue();
                StepLengthActivity.this.stepLength = value;
                StepLengthActivity.this.unit = newUnit;
                StepLengthActivity.this.setStepLengthText(StepUtils.formatHeight(materialDialog.getContext(), StepLengthActivity.this.stepLength, StepLengthActivity.this.unit));
                StepLengthActivity.this.confirmButton.setVisibility(View.VISIBLE);
                // A step length that differs from the saved one turns off the height-based stride
                boolean changed;
                // With the same unit the raw values are compared. After a unit switch, the new
                // stride is first passed through clampValue with the new unit and true, and only
                // then compared against the saved one.
                if (StepLengthActivity.this.unit == StepLengthActivity.this.initialUnit) {
                    changed = StepLengthActivity.this.stepLength != StepLengthActivity.this.initialStepLength;
                } else {
                    changed = StepUtils.clampValue(StepLengthActivity.this.stepLength, StepLengthActivity.this.unit, true, 10, 100) != StepLengthActivity.this.initialStepLength;
                }
                if (changed && StepLengthActivity.this.fromHeightSwitch.isChecked()) {
                    StepLengthActivity.this.fromHeightSwitch.setChecked(false);
                }
                // A unit switch in this picker also reworks the height, using the 25 and 250
                // bounds, and marks it changed so that save writes it in the new unit.
                if (oldUnit != StepLengthActivity.this.unit) {
                    StepLengthActivity.this.heightChanged = true;
                    StepLengthActivity.this.height = StepUtils.clampValue(StepLengthActivity.this.height, oldUnit, true, 25, 250);
                    StepLengthActivity.this.setHeightText(StepUtils.formatHeight(materialDialog.getContext(), StepLengthActivity.this.height, StepLengthActivity.this.unit));
                }
            }
        });
        new HeightPickerDialog(this, builder, true, false, false, this.stepLength, this.unit).show();
    }

    // Returns true when there are unsaved changes and the save dialog takes over
    private boolean showSaveDialogIfChanged() {
        // If the switch view is null, the initial switch state is used, so the switch counts as
        // unchanged.
        boolean fromHeight = this.fromHeightSwitch != null ? this.fromHeightSwitch.isChecked() : this.initialFromHeight;
        // The floats are compared with ==, so a value that was changed and then changed back
        // counts as unchanged.
        if (this.initialHeight == this.height && this.initialStepLength == this.stepLength
                && this.initialUnit == this.unit && this.initialFromHeight == fromHeight) {
            // The unchanged exit is logged, and returning false lets the caller close the screen
            // normally.
            ErrorLogger.trackEventSample1(this, "用户统计", "步长界面", "未修改返回", null);
            return false;
        }
        // No new dialog opens while the previous one is still showing, but true is still returned
        // so the back press is consumed. Save finishes through save(), while cancel logs the event
        // and finishes without saving.
        if (this.saveDialog == null || !this.saveDialog.isShowing()) {
            (this.saveDialog = DebugDialogs.createConfirmDialog(this).content(R.string.save_changes).positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            StepLengthActivity.this.save();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            ErrorLogger.trackEventSample1(StepLengthActivity.this, "用户统计", "步长界面", "放弃修改", null);
                            StepLengthActivity.this.finish();
                        }
                    }).build()).show();
        }
        return true;
    }

    private void save() {
        // heightValue and stepValue feed only the analytics events. With unit 0 the fields are
        // used as they are; otherwise they go through UnitConverter.toMetric and are rounded, so a
        // converted 70.4 is logged as 70.
        float heightValue;
        float stepValue;
        if (this.unit == 0) {
            heightValue = this.height;
            stepValue = this.stepLength;
        } else {
            heightValue = (float) Math.round(UnitConverter.toMetric(this.height));
            stepValue = (float) Math.round(UnitConverter.toMetric(this.stepLength));
        }
        boolean isChecked = this.fromHeightSwitch.isChecked();
        // The switch state goes under key_stride_from_height, which onCreate reads back. The
        // stride itself is stored in the current unit through setStepStride.
        StepUtils.saveBoolean(this, "key_stride_from_height", isChecked);
        StepUtils.setStepStride(this, this.stepLength, this.unit);
        if (isChecked) {
            ErrorLogger.trackEventSample1(this, "用户统计", "自动步长", String.valueOf(stepValue), Long.valueOf((long) stepValue));
        } else {
            ErrorLogger.trackEventSample1(this, "用户统计", "设置步长", String.valueOf(stepValue), Long.valueOf((long) stepValue));
        }
        if (this.heightChanged) {
            StepUtils.setHeight(this, this.height, this.unit, true);
            ErrorLogger.trackEventSample1(this, "用户统计", "设置身高", String.valueOf(heightValue), Long.valueOf((long) heightValue));
        }
        // Both save paths, the confirm button and the save dialog, end here with the broadcast and
        // then finish.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        finish();
    }

    @Override
    public String getPageName() {
        return "步长页面";
    }

    @Override
    public void onBackPressed() {
        // Back goes through only when nothing changed; otherwise the save dialog decides whether
        // the screen finishes.
        if (!showSaveDialogIfChanged()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // All six interactive views registered in onCreate share this listener, and ids not listed
        // here are ignored.
        int id = view.getId();
        if (id == R.id.sc_button) {
            onSwitchClicked();
        } else if (id == R.id.tv_confirm_button) {
            save();
        } else if (id == R.id.tv_height_info) {
            showHeightDialog();
        } else if (id == R.id.tv_step_length) {
            showStepLengthDialog();
        } else if (id == R.id.iv_step_length_decrease) {
            changeStepLength(-1);
        } else if (id == R.id.iv_step_length_increase) {
            changeStepLength(1);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_step_length);
        findViews();
        setSupportActionBar(this.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        this.actionBar = supportActionBar;
        if (supportActionBar != null) {
            supportActionBar.setTitle(StepUtils.applyTypefaceSpan(getString(R.string.step_length_ins_title), getString(R.string.roboto_regular)));
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        this.heightInfoText.setOnClickListener(this);
        this.stepLengthText.setOnClickListener(this);
        this.increaseButton.setOnClickListener(this);
        this.decreaseButton.setOnClickListener(this);
        this.fromHeightSwitch.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.stepLength = StepUtils.getStrideCm(this);
        this.unit = StepUtils.getMetricFlag(this);
        setStepLengthText(StepUtils.formatHeight(this, this.stepLength, this.unit));
        this.height = StepUtils.getHeight(this);
        setHeightText(StepUtils.formatHeight(this, this.height, this.unit));
        // The snapshot is taken after every value is loaded. setChecked does not fire the click
        // listener, so onSwitchClicked does not run here and the stride is not recomputed from the
        // height.
        this.initialFromHeight = StepUtils.getBooleanSafe(this, "key_stride_from_height", true);
        this.initialUnit = this.unit;
        this.initialStepLength = this.stepLength;
        this.initialHeight = this.height;
        this.fromHeightSwitch.setChecked(this.initialFromHeight);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar back arrow. It uses the same unsaved-changes
        // check as the back key.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (!showSaveDialogIfChanged()) {
            finish();
        }
        return true;
    }
}
