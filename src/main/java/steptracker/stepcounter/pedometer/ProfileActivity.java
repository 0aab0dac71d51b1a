/*
 * Runs a two-stage onboarding screen. Stage 1 asks for gender and stage 2 for height and weight,
 * and updateStage switches layouts, texts and the restore link between them while recording the
 * furthest stage reached. Picks are written to StepUtils preferences as they are made. The action
 * button either commits the gender and advances, or finalizes height and weight and returns
 * RESULT_OK through finishOnboarding. A restore link starts a Google Drive restore by local
 * broadcast, and a success broadcast or an account chosen in onActivityResult also ends
 * onboarding. resultState records how the screen was left, and onDestroy reports it with maxStage
 * as one analytics event.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.DebugDialogs;
import app.util.StepUtils;
import app.util.UnitConverter;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.ui.HeightPickerDialog;
import app.ui.SnackbarPresenter;
import app.ui.WeightPickerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.core.AppConfig;
import app.core.StepDao;

import app.drive.DriveSyncHandler;
import app.drive.GoogleDriveHelper;

import app.ui2.ActionReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import steptracker.stepcounter.pedometer.service.DriveSyncService;

import log.Logger;

import app.font.FontManager;

public class ProfileActivity extends BaseActivity implements ActionReceiver.ActionListener {

    private TextView titleView;
    private TextView skipView;
    private TextView descriptionView;
    private NestedScrollView genderScrollView;
    private LinearLayout genderLayout;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private LinearLayout otherLayout;
    private LinearLayout profileLayout;
    private Button actionButton;

    //gender
    private ImageView ivFemale;
    private ImageView ivFemaleCheck;
    private TextView tvFemale;
    private ImageView ivMale;
    private ImageView ivMaleCheck;
    private TextView tvMale;
    //restore btn
    private TextView restoreDataView;

    //height and weight
    private RelativeLayout heightLayout;
    private TextView heightValue;
    private RelativeLayout weightLayout;
    private TextView weightValue;
    private ViewGroup snackContainer;
    ActionReceiver<ProfileActivity> broadcastReceiver;
    SnackbarPresenter snackbarHelper = null;

    /**
     * Result code sent back when back is pressed on the gender stage while MainActivity is not
     * destroyed.
     */
    public static int RESULT_BACK_PRESSED = 100;
    /**
     * currentStage feeds getPageName. maxStage only ever grows and is what onDestroy reports.
     */
    private int currentStage, maxStage;
    private final int stageGender, stageProfile;
    /**
     * resultState codes are 0 for leaving, 1 for the start button, 2 for an account chosen and 3
     * for a restore login success, as mapped in onDestroy. Gender values are 0 male, 1 female and
     * 2 other. -1 means nothing was chosen. selectedGender follows the last tap, while savedGender
     * changes only when the action button commits it.
     */
    private int resultState, savedGender, selectedGender;

    /**
     * Stage numbers are fixed at 1 and 2, and the screen starts on the gender stage with no gender
     * chosen.
     */
    public ProfileActivity() {
        stageGender = 1;
        stageProfile = 2;
        currentStage = maxStage = stageGender;
        resultState = 0;

        savedGender = -1;
        selectedGender = -1;
    }

    /**
     * Started for a result, so the caller receives RESULT_OK or RESULT_BACK_PRESSED.
     */
    public static void launch(ShadowActivity activity, int requestCode) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * On a background thread, checks whether the step database already holds records while
     * onboarding runs. If it does, logs the record count and how many preference entries were
     * dumped, and appends a key-value dump of the main preferences to the crash log.
     */
    private void reportDataLost() {
        // Only the application context is captured, through a weak reference, so the thread holds
        // no reference to this activity.
        final WeakReference<Context> re = new WeakReference<Context>(getApplicationContext());

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Context target = re.get();
                if (target != null) {
                    int records = StepDao.countRecords(target);
                    if (records > 0) {
                        ErrorLogger.trackEventWithLabel(target, "dataLost", "step_day", "" + records);
                        int count = 0;
                        Map<String, ?> allEntries = StepUtils.getMainPrefs(target).getAll();
                        StringBuilder builder = new StringBuilder(4096);
                        builder.append("conf:\n");
                        for (String key : allEntries.keySet()) {
                            // Keys with this suffix are left out of both the dump and the count.
                            if (!key.endsWith("_HSpEdit_TS")) {
                                count++;
                                builder.append("k-v: ");
                                builder.append(key);
                                builder.append(":");
                                builder.append(allEntries.get(key));
                                builder.append("\n");
                            }
                        }
                        ErrorLogger.trackEventWithLabel(target, "dataLost", "conf_size", "" + count);

                        CrashLogger.getInstance().appendCrash(target, builder.toString());
                    }
                }
            }
        });
        th.start();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        skipView = (TextView) findViewById(R.id.tv_skip);
        descriptionView = (TextView) findViewById(R.id.description);
        genderScrollView = (NestedScrollView) findViewById(R.id.ns_gender_layout);
        genderLayout = (LinearLayout) findViewById(R.id.gender_layout);
        maleLayout = (LinearLayout) findViewById(R.id.ll_male);
        femaleLayout = (LinearLayout) findViewById(R.id.ll_female);
        otherLayout = (LinearLayout) findViewById(R.id.ll_other);
        ivFemale = (ImageView) findViewById(R.id.iv_female);
        ivFemaleCheck = (ImageView) findViewById(R.id.iv_female_check);
        tvFemale = (TextView) findViewById(R.id.tv_female);
        ivMale = (ImageView) findViewById(R.id.iv_male);
        ivMaleCheck = (ImageView) findViewById(R.id.iv_male_check);
        tvMale = (TextView) findViewById(R.id.tv_male);
        // In test mode the scrollable list, which has an "other" item, is shown. Otherwise the
        // compact two-choice layout is shown. Later code takes either one being visible to mean
        // the gender stage is active.
        boolean oldUIStyle = StepUtils.isTestMode(this);
        if (oldUIStyle) {
            genderScrollView.setVisibility(View.VISIBLE);
        } else {
            genderLayout.setVisibility(View.VISIBLE);
        }
        profileLayout = (LinearLayout) findViewById(R.id.profile_layout);

        heightLayout = (RelativeLayout) findViewById(R.id.height_layout);
        heightValue = (TextView) findViewById(R.id.height_value);
        weightLayout = (RelativeLayout) findViewById(R.id.weight_layout);
        weightValue = (TextView) findViewById(R.id.weight_value);

        actionButton = (Button) findViewById(R.id.button);
        restoreDataView = (TextView) findViewById(R.id.tv_restore_data);

        snackContainer = findViewById(R.id.ll_snack_container);
    }


    /**
     * Any value other than 1 gets the height-and-weight title.
     */
    private String getStageTitle(int stageValue) {
        if (stageValue == 1) {
            return "信息引导-设置性别";
        }

        return "信息引导-设置身高体重";
    }

    /**
     * The snackbar presenter is created here because notifySnackbarError depends on it. The
     * receiver is unregistered in onDestroy.
     */
    private void registerReceiver() {
        snackbarHelper = new SnackbarPresenter(snackContainer);
        broadcastReceiver = new ActionReceiver<ProfileActivity>(this);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    private void setListeners() {
        ivFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image and its surrounding layout set the same value, so either tap selects.
                // "Other" sets 2 in the same way.
                selectedGender = 1;
                updateGenderSelection(1);
            }
        });
        ivMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = 0;
                updateGenderSelection(0);
            }
        });

        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = 1;
                updateGenderSelection(1);
            }
        });
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = 0;
                updateGenderSelection(0);
            }
        });
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGender = 2;
                updateGenderSelection(2);
            }
        });
        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder dialogBuilder = DebugDialogs.createNumberPickerDialog(view.getContext())
                        .positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                dialogBuilder.title(R.string.height).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The cast holds because the dialog shown below is a HeightPickerDialog
                        // built from this builder. Unit 0 stores centimeters, and any other unit
                        // stores the total in inches.
                        HeightPickerDialog dlg = (HeightPickerDialog) dialog;
                        float height;
                        int unit = dlg.getUnitIndex();
                        if (unit == 0) {
                            //cm
                            height = dlg.getMainValue();
                        } else {
                            //in
                            height = dlg.getTotalInches();
                        }
                        StepUtils.setHeight(dialog.getContext(), height, unit, false);
                        // Re-running the profile stage refreshes the height and weight labels from
                        // the value just saved.
                        updateStage(stageProfile);
                    }
                });
                HeightPickerDialog dialog = new HeightPickerDialog(view.getContext(), dialogBuilder, true);
                dialog.show();
            }
        });
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder dialogBuilder = DebugDialogs.createNumberPickerDialog(view.getContext())
                        .positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);

                dialogBuilder.title(R.string.weight).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        WeightPickerView picker = (WeightPickerView) dialog;
                        float weight = picker.getWeightValue();
                        int unit = picker.getUnitSelection();
                        StepUtils.saveWeight(dialog.getContext(), weight, unit, false);
                        updateStage(stageProfile);
                    }
                });
                WeightPickerView dialog = new WeightPickerView(view.getContext(), dialogBuilder, true);
                dialog.show();
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the gender stage, skipping without a committed gender clears the selection.
                // updateStage then calls updateGenderSelection(-1), which overwrites any tapped
                // but uncommitted gender in preferences. On the profile stage, skipping clears the
                // unit and finishes without saving height or weight.
                if (genderScrollView.getVisibility() == View.VISIBLE || genderLayout.getVisibility() == View.VISIBLE) {
                    if (savedGender == -1) {
                        //gender item not selected, set to -1 to clear user's choice.
                        selectedGender = -1;
                    }

                    updateStage(stageProfile);
                } else {
                    StepUtils.clearUserUnit(v.getContext());
                    finishOnboarding();
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Commits the current tap as the saved gender before moving on.
                if (genderScrollView.getVisibility() == View.VISIBLE || genderLayout.getVisibility() == View.VISIBLE) {
                    savedGender = selectedGender;
                    StepUtils.setGender(context, savedGender, false);
                    updateStage(stageProfile);
                } else {
                    // Gender 0 gets the first label, and every other value, including -1 and 2,
                    // gets the second.
                    String type = (StepUtils.getGenderValue(context) == 0) ? "男" : "女";
                    //save height and weight, report event.
                    resultState = 1;
                    float height = StepUtils.getHeight(context);
                    float weight = StepUtils.getWeight(context);

                    int unitType = StepUtils.getUnitType(context);
                    // Defaults are 170 and 70 in metric (unit 0). For other units they are 70 kg
                    // converted to pounds and rounded by UnitConverter, and 170 cm converted to
                    // inches and rounded to a whole number, matching how values read from
                    // preferences are compared.
                    float defaultHeight = 170.0F;
                    float defaultWeight;
                    if (unitType == 0) {
                        defaultWeight = 70.0F;
                    } else {
                        defaultWeight = UnitConverter.roundWeight(UnitConverter.kgToLb(70.0F));
                        defaultHeight = Math.round(UnitConverter.cmToInch(170.0F));
                    }
                    // Height, weight and unit are read before the unit is cleared, so the saves
                    // below still use them.
                    StepUtils.clearUserUnit(context);
                    // Values that equal the defaults for the country's unit are saved with the
                    // last flag false. Anything changed, or a unit that differs from the country
                    // flag, is saved with it true.
                    if (unitType == StepUtils.getCountryFlag(context)
                            && height == defaultHeight
                            && weight == defaultWeight) {
                        StepUtils.saveWeight(context, weight, unitType, false);
                        StepUtils.setHeight(context, height, unitType, false);
                    } else {
                        StepUtils.saveWeight(context, weight, unitType, true);
                        StepUtils.setHeight(context, height, unitType, true);
                    }

                    ErrorLogger.trackEventSample1(context, "用户统计", "首次引导设置性别", type, null);

                    finishOnboarding();
                }
            }
        });
        // The link shows only when both checks pass. INVISIBLE keeps its space in the layout.
        boolean showGoogleDrive = AppConfig.allowsRewarded(this)
                && GoogleDriveHelper.isGoogleDriveAvailable(this);
        restoreDataView.setVisibility(showGoogleDrive ? View.VISIBLE : View.INVISIBLE);
        restoreDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context target = v.getContext();
                // Sets up the sync handler with this activity. onActivityResult later fetches the
                // same handler through getInstance(null).
                DriveSyncHandler.getInstance(ProfileActivity.this);
                Intent restoreIntent = new Intent("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
                restoreIntent.putExtra("from", "FROM_PROFILE");
                LocalBroadcastManager.getInstance(target).sendBroadcast(restoreIntent);
                ErrorLogger.trackEventSample1(target, "用户统计", "首次引导点击备份恢复", "", null);
                ErrorLogger.trackEventWithLabel(target, "资料填写页", "恢复数据点击数", "");

                // When MainActivity is destroyed, the sync service is also started directly and
                // MainActivity is flagged to show sync progress.
                if (MainActivity.destroyed) {
                    Intent serviceIntent = new Intent(ProfileActivity.this, DriveSyncService.class);
                    serviceIntent.putExtra("from", "FROM_PROFILE");
                    startService(serviceIntent);
                    MainActivity.showSyncProgress = true;
                }
            }
        });
    }

    /**
     * Shared exit for the start button, skip on the profile stage, restore success and account
     * selection. It stamps the current time under the daily-report key and returns RESULT_OK.
     */
    private void finishOnboarding() {
        StepUtils.setProfileSet(ProfileActivity.this, false);
        StepUtils.setLongPref(ProfileActivity.this, "key_last_show_daily_report_time", System.currentTimeMillis());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Does nothing if called before registerReceiver has created the presenter.
     */
    private void notifySnackbarError(boolean isStart, int source, boolean autoSignIn, String action) {
        if (null != snackbarHelper) {
            snackbarHelper.showSnackbar(isStart, source, autoSignIn, action);
        }
    }

    /**
     * Writes genderValue to preferences straight away, shows the action button and dims the
     * restore link. All items are reset before the chosen one is highlighted. With -1 nothing is
     * highlighted. In the compact layout, value 2 has no item, so both stay off. The plan-list
     * broadcast goes out on every call, including each call made by updateStage.
     */
    private void updateGenderSelection(int genderValue) {
        StepUtils.setGender(this, genderValue, false);
        actionButton.setVisibility(View.VISIBLE);
        restoreDataView.setAlpha(0.5f);
        boolean oldUIStyle = StepUtils.isTestMode(this);
        if (oldUIStyle) {
            maleLayout.setBackgroundResource(R.drawable.bg_gender_item_normal);
            femaleLayout.setBackgroundResource(R.drawable.bg_gender_item_normal);
            otherLayout.setBackgroundResource(R.drawable.bg_gender_item_normal);
            if (genderValue == 0) {
                maleLayout.setBackgroundResource(R.drawable.bg_gender_item_seleced);
            } else if (genderValue == 1) {
                femaleLayout.setBackgroundResource(R.drawable.bg_gender_item_seleced);
            } else if (genderValue == 2) {
                otherLayout.setBackgroundResource(R.drawable.bg_gender_item_seleced);
            }
        } else {
            ivFemale.setBackgroundResource(R.drawable.shape_round_gender_off);
            ivFemaleCheck.setVisibility(View.INVISIBLE);
            tvFemale.setAlpha(0.5f);
            tvFemale.setTypeface(FontManager.getInstance().getRegularTypeface());
            ivMale.setBackgroundResource(R.drawable.shape_round_gender_off);
            ivMaleCheck.setVisibility(View.INVISIBLE);
            tvMale.setAlpha(0.5f);
            tvMale.setTypeface(FontManager.getInstance().getRegularTypeface());
            if (genderValue == 0) {
                ivMale.setBackgroundResource(R.drawable.shape_round_gender_male_on);
                ivMaleCheck.setVisibility(View.VISIBLE);
                tvMale.setAlpha(1f);
                tvMale.setTypeface(FontManager.getInstance().getSelectedTypeface());
            } else if (genderValue == 1) {
                ivFemale.setBackgroundResource(R.drawable.shape_round_gender_female_on);
                ivFemaleCheck.setVisibility(View.VISIBLE);
                tvFemale.setAlpha(1f);
                tvFemale.setTypeface(FontManager.getInstance().getSelectedTypeface());
            }
        }
        final LocalBroadcastManager intance = LocalBroadcastManager.getInstance(this);
        intance.sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
    }

    /**
     * Shows the layouts for the given stage, then refreshes the shared state: maxStage, the
     * committed gender, and the height and weight labels.
     */
    private void updateStage(int stage) {
        if (stage == stageGender) {
            titleView.setText(getString(R.string.select_gender));
            descriptionView.setText(getString(R.string.gender_description));
            actionButton.setText(getString(R.string.next));
            boolean oldUIStyle = StepUtils.isTestMode(this);
            if (oldUIStyle) {
                genderScrollView.setVisibility(View.VISIBLE);
            } else {
                genderLayout.setVisibility(View.VISIBLE);
            }
            profileLayout.setVisibility(View.GONE);
            boolean showGoogleDrive = AppConfig.allowsRewarded(this)
                    && GoogleDriveHelper.isGoogleDriveAvailable(this);
            restoreDataView.setVisibility(showGoogleDrive ? View.VISIBLE : View.INVISIBLE);
        } else {
            titleView.setText(getString(R.string.profile));
            descriptionView.setText(getString(R.string.profile_description));
            // The start label is uppercased on the profile stage only.
            actionButton.setText(getString(R.string.start).toUpperCase());
            genderScrollView.setVisibility(View.GONE);
            genderLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
            restoreDataView.setVisibility(View.INVISIBLE);
        }

        currentStage = stage;
        if (maxStage < stage) {
            maxStage = stage;
        }
        // Re-applies the committed gender, which discards any tap that was not committed with the
        // action button.
        updateGenderSelection(savedGender);
        heightValue.setText(StepUtils.getHeightText(this));
        String weight = StepUtils.formatWeightLabel(this);
        String apostrophe = StepUtils.getLanguageCode(this);
        // For German the decimal point becomes a comma, so a label of "70.5" shows as "70,5".
        // Every dot in the label is replaced.
        if ("de".equals(apostrophe)) {
            weight = weight.replace(".", ",");
        }
        weightValue.setText(weight);
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS".equals(action)) {
            int source = intent.getIntExtra("source", 0);

            switch (source) {
                case 10:
                    resultState = 3;
                    ErrorLogger.trackEventSample1(context, "用户统计", "首次引导备份恢复登陆成功", "", null);
                    finishOnboarding();
                    break;
            }
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action)) {
            int source = intent.getIntExtra("source", 0);
            boolean isStart = intent.getBooleanExtra("auto", true);

            notifySnackbarError(false, source, isStart, "ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
        }
    }


    @Override
    protected boolean shouldBroadcastOnFinish() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        Logger.log("ProfileActivity", "onActivityResult req " + requestCode + ", result " + resultCode);
        DriveSyncHandler sc = DriveSyncHandler.getInstance(null);
        if (null != sc) {
            handled = sc.handleActivityResult(requestCode, resultCode, data);
            if (handled && !TextUtils.isEmpty(sc.getSavedAccount())) {
                resultState = 2;
                ErrorLogger.trackEventSample1(this, "用户统计", "首次引导备份恢复选择用户成功", "", null);
                finishOnboarding();
            }
            Logger.log("ProfileActivity", "onActivityResult GoogleDriveSync, get " + handled);
        }

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        bindViews();
        registerReceiver();
        setListeners();
        reportDataLost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != broadcastReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        String actionResult;
        switch (resultState) {
            case 1:
                actionResult = "点开始";
                break;
            case 2:
                actionResult = "点登陆";
                break;
            case 3:
                actionResult = "登陆成功";
                break;
            default:
                actionResult = "退出";
                break;
        }

        ErrorLogger.trackEventSample1(this, "用户统计", "首次引导通过率", "第" + maxStage + "步" + actionResult, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (genderScrollView.getVisibility() == View.GONE && genderLayout.getVisibility() == View.GONE) {
                updateStage(stageGender);
            } else {
                if (!MainActivity.destroyed) {
                    setResult(RESULT_BACK_PRESSED);
                } else {
                    try {
                        MainActivity activity = MainActivity.activityRef.get();
                        if (null != activity) {
                            activity.finish();
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getPageName() {
        return getStageTitle(currentStage);
    }

}
