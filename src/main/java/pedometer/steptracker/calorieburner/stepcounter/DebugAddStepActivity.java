/*
 * Debug screen that sends a chosen day's step count and hour as a broadcast limited to one
 * package, and offers buttons that open dialogs, flip FeatureFlags switches, edit preferences and
 * drive the billing client. One onClick switch dispatches the buttons by view id. Background work
 * reports back through the SafeHandler into onMessage: codes 100 and 101 show toasts, and 1000
 * dismisses the progress dialog and finishes. Purchases must be queried before they can be
 * consumed, because the query fills the shared purchases set and shows the consume button.
 * Pressing back starts an asynchronous StepCache refresh instead of closing, and onStop saves the
 * splash debug fields into preferences when debugMode is on.
 */
package pedometer.steptracker.calorieburner.stepcounter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.model.SyncBackup;

import util.RateState;
import app.util.StepUtils;
import app.util.DebugDialogs;
import app.util.WorkoutUtils;
import app.util.PermissionUtil;
import app.util.ShortcutHelper;

import config.FeatureFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import app.ui.BaseAlertDialog;
import app.ui.WaterReminderDialog;
import app.ui.ExactAlarmDialog;
import app.ui.FixIssueDialog;
import app.ui.GpUpdateDialog;
import app.ui.EditStepsTipsDialog;
import app.ui.ActivityPermissionDialog;
import app.ui.GoToSettingsDialog;
import app.ui.BackupGuideDialog;
import app.ui.MemoryLowDialog;

import app.course.DailyLevel;

import app.ui2.SafeHandler;

import app.drive.DriveSyncHandler;

import app.core.DateUtils;
import app.core.StepCache;

import prefs.PreferenceStore;

import log.Logger;
import callback.PurchaseQueryCallback;
import callback.ConsumeCallback;

import store.BillingManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import feedback.FeedbackDialog;
import feedback.DialogListener;
import feedback.FeedbackRatingDialog;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.LowRateInstructionActivity;
import steptracker.stepcounter.pedometer.NewRecordActivity;
import steptracker.stepcounter.pedometer.ProfileActivity;
import steptracker.stepcounter.pedometer.activity.DebugActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DebugDailyAllExerciseActivity;
import steptracker.stepcounter.pedometer.dailyworkout.widget.SetReminderDialog;
import steptracker.stepcounter.pedometer.external.achievement.activity.DebugShowAchievementActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.service.NotificationService;

/**
 * 调试,设置指定日期的步数
 */
public class DebugAddStepActivity extends BaseActivity implements View.OnClickListener, SafeHandler.MessageListener {

    /**
     * Its year, 0-based month and day are packed into the numeric date that sendSetStepsBroadcast
     * sends.
     */
    DatePicker datePicker;
    EditText stepsEdit;
    EditText hourEdit;
    Button addButton;
    Button syncFailedButton;

    Button reportButton;
    Button extraButton;
    Button consumeButton;
    /**
     * These fields are read only in onStop, where any non-empty values are written to preferences.
     */
    private EditText jpTimeoutEdit, jpIntervalEdit, splashAnimTimeEdit, splashAnimIntervalEdit;
    /**
     * Created in onCreate before anything can post to it, then passed to DriveSyncHandler,
     * StepCache and the backup merge thread so their results come back through onMessage on this
     * activity.
     */
    private SafeHandler<DebugAddStepActivity> handler;
    /**
     * Created only by the back key. Its isShowing state keeps a second back press from starting
     * another refresh, and message 1000 dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Fetched lazily by queryPurchases. consumePurchases does nothing while this is null, so a
     * query has to run before any consume.
     */
    BillingManager billingClient = null;
    /**
     * Holds only purchases that had at least one product id in the last query. The query callback,
     * consumePurchases and PurchaseConsumeCallback all read or change this set.
     */
    Set<Purchase> purchases = new HashSet<>();
    /**
     * Built on the first rate request and then reused; the isShowing check keeps repeated taps
     * from showing it twice.
     */
    private FeedbackRatingDialog feedbackDialog;

    /**
     * Reads the picker and the two fields and runs the week-reset check for that date. It then
     * sends DATE, HOUR and STEP as long extras in one broadcast.
     */
    private void sendSetStepsBroadcast() {
        // The month from getMonth is 0-based, hence the +1. For example, year Y with month index 2
        // and day 5 packs to Y*10000 + 305.
        long date = datePicker.getYear() * 10000 + (datePicker.getMonth() + 1) * 100 + datePicker.getDayOfMonth();
        // An hour of 24 or more is written back and sent as 12. Steps default to 500 and have no
        // upper cap, because a max of -1 turns the limit check off.
        long hour = readLongOrReset(hourEdit, 12, 24);
        long steps = readLongOrReset(stepsEdit, 500, -1);
        Log.d("AddStep", "date " + date + " hour " + hour + " step " + steps);

        // Runs with the target date before the broadcast is sent.
        StepUtils.checkWeekReset(this, date);
        Intent i = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_SET_STEPS");
        i.putExtra("DATE", date);
        i.putExtra("HOUR", hour);
        i.putExtra("STEP", steps);
        // Setting the package restricts delivery to receivers in that one app.
        i.setPackage("com.kaixin.zouzou");
        sendBroadcast(i);
    }

    /**
     * Consumes at most one purchase per call. It takes the first item the HashSet iterator yields,
     * so which purchase that is has no set order.
     */
    private void consumePurchases() {
        if (billingClient != null && purchases.size() > 0) {
            Iterator<Purchase> iterator = purchases.iterator();
            if (iterator.hasNext()) {
                // Disabled before the request so a second tap cannot consume again while this one
                // is in flight; onConsumed enables it again.
                consumeButton.setEnabled(false);
                Purchase p = iterator.next();
                List<String> skus = p.getProducts();
                if (skus == null || skus.size() == 0) {
                    return;
                }
                String productId = skus.get(0);
                // The callback keeps both the product id and the Purchase, so on success it can
                // remove exactly this entry from the set.
                billingClient.consumePurchase(
                        this,
                        p,
                        new PurchaseConsumeCallback(this, productId, p)
                );
                Toast.makeText(this, "请求消耗" + productId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must run after setContentView, since findViewById only finds views in the inflated layout.
     */
    private void bindViews() {
        datePicker = (DatePicker) findViewById(R.id.dp_date);
        hourEdit = (EditText) findViewById(R.id.et_hour);
        stepsEdit = (EditText) findViewById(R.id.et_steps);
        addButton = (Button) findViewById(R.id.btn_add);
        syncFailedButton = (Button) findViewById(R.id.btn_show_sync_failed);
        reportButton = (Button) findViewById(R.id.btn_show_report);
        consumeButton = (Button) findViewById(R.id.btn_consume_purchase);

        jpTimeoutEdit = (EditText) findViewById(R.id.et_jp_timeout);
        jpIntervalEdit = (EditText) findViewById(R.id.et_jp_interval);
        splashAnimTimeEdit = (EditText) findViewById(R.id.etSplashAnimTime);
        splashAnimIntervalEdit = (EditText) findViewById(R.id.etSplashAnimInterval);
    }

    /**
     * The ids registered here are routed through onClick below.
     */
    private void setClickListeners() {
        addButton.setOnClickListener(this);
        syncFailedButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        if (null != extraButton) {
            extraButton.setOnClickListener(this);
            extraButton.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_daily_reminder).setOnClickListener(this);
        findViewById(R.id.btn_daily_notify).setOnClickListener(this);
        findViewById(R.id.btn_daily_invite_dialog).setOnClickListener(this);
        findViewById(R.id.btn_daily_allExercise).setOnClickListener(this);
        findViewById(R.id.btn_daily_modify_complteTime).setOnClickListener(this);
        findViewById(R.id.btn_daily_once).setOnClickListener(this);
        findViewById(R.id.btn_daily_first).setOnClickListener(this);
        findViewById(R.id.btn_daily_later).setOnClickListener(this);

        findViewById(R.id.btn_feedback).setOnClickListener(this);

        findViewById(R.id.btn_new_record).setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return "DebugAddStepActivity";
    }

    @Override
    protected boolean shouldBroadcastOnFinish() {
        return false;
    }

    /**
     * Parses the field as a long. On a parse failure it shows a toast, writes defaultValue back into the
     * field and returns defaultValue. When max is zero or more, a value at or above max is also replaced by defaultValue
     * in the field and in the result, but without a toast. Negative values pass whenever max is
     * negative.
     */
    private long readLongOrReset(EditText et, long defaultValue, long max) {
        // Empty or non-numeric text makes parseLong throw; the catch then resets the field. An
        // empty steps field, for example, becomes 500 with a toast.
        String hourStr = et.getText().toString();
        long r;
        try {
            r = Long.parseLong(hourStr);
            if (max >= 0 && r >= max) {
                et.setText(String.valueOf(defaultValue));
                r = defaultValue;
            }
        } catch (Exception e) {
            Toast.makeText(this, "错误，输入已重置", Toast.LENGTH_SHORT).show();
            r = defaultValue;
            et.setText(String.valueOf(r));
        }
        return r;
    }

    /**
     * Shows a toast and gets the billing instance if needed, then asks for purchases. Each
     * callback moves its UI work onto the main thread with runOnUiThread.
     */
    private void queryPurchases() {
        Toast.makeText(this, "查询购买状态中", Toast.LENGTH_SHORT).show();
        if (billingClient == null) {
            billingClient = BillingManager.getInstance();
        }
        billingClient.queryPurchases(this, new PurchaseQueryCallback() {
            @Override
            public void onQueryResult(final ArrayList<Purchase> purchases) {
                // Cleared first so the set mirrors only the latest result. Purchases without a
                // product id are skipped, so later consumes never hit the empty-skus guard for
                // items added here.
                DebugAddStepActivity.this.purchases.clear();
                StringBuilder sb = new StringBuilder("[");
                for (Purchase p : purchases) {
                    List<String> skus = p.getProducts();
                    if (skus != null && skus.size() > 0) {
                        sb.append(skus.get(0)).append(",");
                        DebugAddStepActivity.this.purchases.add(p);
                    }
                }
                // The trailing comma is cut only when at least one id was appended. Ids p1 and p2
                // give "[p1,p2," and then "[p1,p2]"; no ids gives "[]".
                int l = sb.length();
                if (l > 1) {
                    sb.setLength(l - 1);
                }
                sb.append("]");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The consume button stays visible only while the set holds something to
                        // consume.
                        if (DebugAddStepActivity.this.purchases.size() > 0) {
                            Toast.makeText(DebugAddStepActivity.this, "已购买" + sb.toString(), Toast.LENGTH_SHORT).show();
                            consumeButton.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(DebugAddStepActivity.this, "未付费", Toast.LENGTH_SHORT).show();
                            consumeButton.setVisibility(View.GONE);
                        }
                    }
                });

            }

            @Override
            public void onQueryFailed(final String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAddStepActivity.this, "查询失败" + reason, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onInitFailed(final String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DebugAddStepActivity.this, "查询init失败" + reason, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void showDailyReminderDialog() {
        SetReminderDialog setReminderDialog = new SetReminderDialog(this);
        // The dialog is shown with an empty from value, and its listener is set to null after
        // show.
        setReminderDialog.setFrom("");
        setReminderDialog.show();
        setReminderDialog.setListener(null);
    }

    private void triggerNotification() {
        NotificationService.showDailyNotification(this);
    }

    /**
     * Fills the tip card with a DailyLevel of the requested kind and a random index from 0 to 6.
     * When StepUtils reports a masked language it returns early with a toast instead.
     */
    private void showTestTips(int type) {
        if (StepUtils.isMaskLang(this)) {
            Toast.makeText(this, "当前是被屏蔽语言，会隐藏daily模块，不用测", Toast.LENGTH_SHORT).show();
            return;
        }

        TextView title1View = (TextView) findViewById(R.id.tv_title1);
        TextView Body1View = (TextView) findViewById(R.id.tv_desc1);
        TextView bunttonView = (TextView) findViewById(R.id.tv_action1);
        bunttonView.setText(R.string.got_it);
        Random random = new Random();
        int randomNumber = random.nextInt(7); // 生成0到6之间的随机整数
        Log.i("debugAddStep-", "随机值:  - " + randomNumber);
        DailyLevel dailyLevel = null;
        // Type 1 maps to TYPE_ONCE, 2 to TYPE_FIRST and 3 to TYPE_LATER, matching the three daily
        // buttons in onClick.
        if (1 == type) {
            dailyLevel = new DailyLevel(DailyLevel.TYPE_ONCE, randomNumber);
        } else if (2 == type) {
            dailyLevel = new DailyLevel(DailyLevel.TYPE_FIRST, randomNumber);
        } else if (3 == type) {
            dailyLevel = new DailyLevel(DailyLevel.TYPE_LATER, randomNumber);
        }

        // load fills the title and description that are read on the next two lines.
        dailyLevel.load(this);
        title1View.setText(dailyLevel.title);
        Body1View.setText(dailyLevel.description);

    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 101:
                Toast.makeText(this, "Backup REMOVED " + msg.obj, Toast.LENGTH_LONG).show();
                break;
            case 1000:
                // The dialog exists only after a back press, so the check also covers it being
                // absent or already dismissed.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        Dialog d;
        BaseAlertDialog ad;
        // Each case runs one debug action. Several cases toggle static FeatureFlags fields in
        // memory and toast the new value.
        switch (v.getId()) {
            case R.id.btn_add:
                sendSetStepsBroadcast();
                break;
            case R.id.btn_show_sync_failed:
                Toast.makeText(this, R.string.sync_failed, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_show_reminder:
                StepUtils.showReminder(this);
                break;
            case R.id.btn_activity_per:
                ad = new ActivityPermissionDialog(this, "", "");
                ad.show();
                break;
            case R.id.btn_no_crash:
                DebugDialogs.showCrashTestDialog(this, "不崩溃");
                break;
            case R.id.btn_do_crash:
                DebugDialogs.showCrashTestDialog(this, "崩溃");
                break;
            case R.id.btn_check_test_value:
                Toast.makeText(this, PreferenceStore.getString(this, "key_common_banner_switch", "Not Got"), Toast.LENGTH_SHORT).show();
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                // A minimum fetch interval of 0 lets the next fetch skip the cache interval, and
                // fetches time out after 60 seconds.
                firebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(0L)
                        .setFetchTimeoutInSeconds(60L)
                        .build());
                // fetchAndActivate is asynchronous and its result is not awaited, so the toast
                // above shows the stored value from before this fetch.
                firebaseRemoteConfig.fetchAndActivate();
                break;
            case R.id.btn_add_shortcut:
                ShortcutHelper.companion.createPinShortcut(this);
                break;
            case R.id.btn_activity_per_gotoset:
                ad = new GoToSettingsDialog(this, "", "");
                ad.show();
                break;
            case R.id.btn_lowRate:
                LowRateInstructionActivity.start(this, "debug");
                break;
            case R.id.btn_edit_steps_first:
                ad = new EditStepsTipsDialog.Builder()
                        .setStoppedUnexpectedly(false)
                        .create(this);
                ad.show();
                break;
            case R.id.btn_edit_steps_killed:
                ad = new EditStepsTipsDialog.Builder()
                        .setStoppedUnexpectedly(true)
                        .create(this);
                ad.show();
                break;
            case R.id.btn_gen_test:
                StepUtils.generateTestData(this);
                break;
            case R.id.btn_switch_uv:
                FeatureFlags.useUv = !FeatureFlags.useUv;
                Toast.makeText(this, String.valueOf(FeatureFlags.useUv), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_gp_update:
                d = new GpUpdateDialog(this);
                d.show();
                break;
            case R.id.btn_fixissue:
                d = new FixIssueDialog(this);
                d.show();
                break;
            case R.id.btn_show_report:
                FeatureFlags.showReport = !FeatureFlags.showReport;
                Toast.makeText(this, String.valueOf(FeatureFlags.showReport), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_show_tts_debug:
                Intent intent = new Intent(this, DebugActivity.class);
                StepUtils.startActivitySafe(this, intent);
                break;
            case R.id.btn_show_backup_guide:
                d = new BackupGuideDialog(this);
                d.show();
                break;
            case R.id.btn_show_water_reminder_guide:
                d = new WaterReminderDialog(this);
                d.show();
                break;
            case R.id.btn_show_alarm_water:
                StepUtils.showWaterReminder(this, "com.kaixin.zouzou.ACTION_BROADCAST_SNOOZE_REMINDER_WATER");
                break;
            case R.id.btn_new_record:
                Intent i = new Intent(this, NewRecordActivity.class);
                StepUtils.startActivitySafe(this, i);
                break;
            case R.id.btn_show_memory_low:
                d = new MemoryLowDialog(this, true);
                d.show();
                break;
            case R.id.btn_show_rate:
                RateState.showRate(this, "debug");
                break;
            case R.id.btn_show_profile_guide:
                ProfileActivity.launch(this, 0);
                break;
            case R.id.btn_alarm_settting:
                d = new ExactAlarmDialog(this);
                d.show();
                break;
            case R.id.btn_show_trial:
                TitleLessContainerActivity.start(this, 5);
                break;
            case R.id.btn_show_trial2:
                TitleLessContainerActivity.start(this, 7);
                break;
            case R.id.btn_achievement_debug:
                i = new Intent(this, DebugShowAchievementActivity.class);
                StepUtils.startActivitySafe(this, i);
                break;
            case R.id.btn_query_purchase:
                queryPurchases();
                break;
            case R.id.btn_consume_purchase:
                // Asks for confirmation first; consumePurchases runs only from the positive
                // button.
                DebugDialogs.createBaseDialog(this)
                        .title("For Test Only")
                        .content("Consume Purchase, show ads again and no money back")
                        .positiveText(android.R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        consumePurchases();
                    }
                })
                        .negativeText(android.R.string.cancel).show();
                break;
            case R.id.btn_remove_firebase_data:
                DriveSyncHandler.removeRemoteBackup(this, handler, 101);
                break;
            case R.id.btn_clear_pay:
                StepUtils.setRemoveAds(this, false);
                break;
            case R.id.btn_clear_goal:
                StepUtils.intPref(this, "key_plan_goal", 0, 0);
                Toast.makeText(this, "已清除Plan目标", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_near_goal:
                StepUtils.showNearGoal(this);
                break;
            case R.id.btn_excercise_complete:
                StepUtils.showExerciseComplete(this);
                break;
            case R.id.btn_daily_reminder:
                showDailyReminderDialog();
                break;
            case R.id.btn_daily_notify:
                triggerNotification();
                break;
            case R.id.btn_daily_invite_dialog:
                // finish does not end this method, so the local broadcast is still sent after the
                // close is requested.
                finish();
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("com.kaixin.zouzou.DEBUG_ACTION_LOCAL_BROADCAST_DAILY_INVITE_DIALOG"));
                break;
            case R.id.btn_daily_allExercise:
                startActivity(new Intent(this, DebugDailyAllExerciseActivity.class));
                break;
            case R.id.btn_daily_modify_complteTime:
                // Stores the time one hour before now, so a tap at 10:30 saves the milliseconds
                // for 9:30 that day.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                long TimeInMillis = calendar.getTimeInMillis();
                StepUtils.setLongPref(this, "key_daily_complete_time", TimeInMillis);
                Toast.makeText(this, "success，上次锻炼完成时间为：" + DateUtils.formatTimestamp(TimeInMillis), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_daily_first:
                showTestTips(2);
                break;
            case R.id.btn_daily_later:
                showTestTips(3);
                break;
            case R.id.btn_daily_once:
                showTestTips(1);
                break;
            case R.id.btn_feedback:
                d = new FeedbackDialog(this, new DialogListener() {
                    @Override
                    public void onFeedback() {
                        MyFeedbackActivity.Companion.start(DebugAddStepActivity.this, "");
                    }

                    @Override
                    public void onRate() {
                        if (null == feedbackDialog) {
                            feedbackDialog = new FeedbackRatingDialog(DebugAddStepActivity.this, null);
                        }
                        if (!feedbackDialog.isShowing()) {
                            feedbackDialog.setMode(FeedbackRatingDialog.MODE_RATE);
                            feedbackDialog.show();
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                d.show();
                break;
            case R.id.btn_load_online_data:
                // Merges only when backup.data exists in the backup folder. The merge runs on a
                // new thread and reports "update done" through message 100, so the toast appears
                // on the main thread.
                final File file = new File(PermissionUtil.getBackupDir(this), "backup.data");
                if (file.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SyncBackup.mergeFile(DebugAddStepActivity.this, file.getAbsolutePath());
                            handler.obtainMessage(100, "update done").sendToTarget();
                        }
                    }).start();
                } else {
                    Toast.makeText(this, "File " + file.getAbsolutePath() + " not exist", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));

        setContentView(R.layout.activity_debug_add_step);
        handler = new SafeHandler<>(this);
        bindViews();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.disconnect();
            billingClient = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null == progressDialog || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Updating...");
                progressDialog.show();
                Logger.log("InitStepList", "from debug back");
                StepCache.getInstance(this).initAsync(this, handler);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (FeatureFlags.debugMode) {
            try {
            if (!TextUtils.isEmpty(jpTimeoutEdit.getText())) {
                StepUtils.intPrefCache(this, "spalsh_timeout", Integer.parseInt(jpTimeoutEdit.getText().toString()), 0);
            }
            if (!TextUtils.isEmpty(jpIntervalEdit.getText())) {
                // The interval is entered in minutes and stored in milliseconds, so 5 becomes
                // 300000. Above 35791 minutes multiplyExact overflows int and throws
                // ArithmeticException.
                StepUtils.intPrefCache(this, "spalsh_interval", Math.multiplyExact(Integer.parseInt(jpIntervalEdit.getText().toString()), 60 * 1000), 0);
            }
            if (!TextUtils.isEmpty(splashAnimTimeEdit.getText())) {
                StepUtils.intPrefCache(this, "splashAnimTime", Integer.parseInt(splashAnimTimeEdit.getText().toString()), 0);
            }
            if (!TextUtils.isEmpty(splashAnimIntervalEdit.getText())) {
                StepUtils.intPrefCache(this, "splashAnimInterval", Integer.parseInt(splashAnimIntervalEdit.getText().toString()), 0);
            }
            } catch (NumberFormatException | ArithmeticException e) {
                Log.e("AddStep", "invalid debug value", e);
            }
        }
    }

    /**
     * An inner, non-static class, so it updates the outer purchases set and consumeButton
     * directly; the activity field serves only as the toast context.
     */
    class PurchaseConsumeCallback implements ConsumeCallback {

        final DebugAddStepActivity activity;
        final String productId;
        final Purchase purchase;

        PurchaseConsumeCallback(DebugAddStepActivity activity, String productId, Purchase purchase) {
            this.activity = activity;
            this.productId = productId;
            this.purchase = purchase;
        }

        @Override
        public void onConsumed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "已消耗" + productId, Toast.LENGTH_SHORT).show();
                    // Removes only the purchase that was just consumed. The button hides once the
                    // set is empty and is enabled again in every case.
                    purchases.remove(purchase);
                    if (purchases.size() == 0) {
                        consumeButton.setVisibility(View.GONE);
                    }
                    consumeButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onConsumeFailed(String reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "消耗失败" + reason, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onInitFailed(String reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "消耗init失败" + reason, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
