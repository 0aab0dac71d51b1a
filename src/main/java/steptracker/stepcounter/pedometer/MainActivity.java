/*
 * Runs the app's main screen: a TabLayout whose tabs map onto fragmentList, with a first
 * Today-style fragment chosen by configuration followed by report, health and settings fragments,
 * plus floating action menus, a bottom ad container and a toolbar styled by the Today fragment's
 * inner page. Startup prompts go through one chain, checkDialogs, which tries gate bits from
 * lowest to highest and stops at the first prompt shown. It records that bit in dialogFlags, so
 * nothing else opens until a dismissal path clears the bit. Broadcast receivers, fragment results
 * arriving in onResult and SafeHandler messages arriving in onMessage all feed that chain and the
 * tab, ad, billing, backup and workout helpers. Call order matters: onCreate builds the handler
 * before services post to it and the toolbar before tabs are added, onResume decides whether the
 * chain may run at all, and onDestroy unregisters both receivers and releases players, ads and
 * billing.
 */
package steptracker.stepcounter.pedometer;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import achievement.AchievementData;
import achievement.AchievementHelper;
import adload.AdLoader;
import app.ad.splash.BaseFullAd;
import app.ad.splash.FinishCallback;
import app.ad.splash.FullScreenAdManager;
import app.ad.splash.FunnyNativeAd;
import app.ad.splash.NativeAdHolder;
import app.ad.splash.QuitAdHelper;
import app.ad.splash.SplashAdManager;
import appinfo.AppInfo;
import base.DebugFlags;
import config.ThrottledClickListener;
import store.BillingManager;
import billing.PurchaseHelper;
import callback.PurchaseCallback;
import callback.SkuDetailsCallback;
import callback.PurchaseQueryCallback;
import consent.ConsentState;
import app.core.AppConfig;
import app.core.DateUtils;
import app.core.FirebaseZipDownloader;
import app.core.GoogleFitSync;
import app.core.StepCache;
import app.course.DailyData;
import analytics2.EventTracker;
import daily.DailyAnalytics;
import app.workout4.WorkoutDataCache;
import app.workout4.CourseDownloadUtil;
import app.download.ConfigUpdater;
import app.download.ResourceFiles;
import app.ui3.ScreenUtils;
import app.ui.BackupGuideDialog;
import app.ui.DailyReportDialog;
import app.ui.EditStepsTipsDialog;
import app.ui.ExactAlarmDialog;
import app.ui.FirstGuideDialog;
import app.ui.GoToSettingsDialog;
import app.ui.GoogleFitConnectedDialog;
import app.ui.GpUpdateDialog;
import app.ui.MemoryLowDialog;
import app.ui.NewGoalDialog;
import app.ui.NoDataDialog;
import app.ui.OpenNotificationDialog;
import app.ui.QuitConfirmDialog;
import app.ui.SnackbarPresenter;
import app.drive.GoogleDriveHelper;
import app.drive.DriveSyncHandler;
import app.analytics.TrackEvent;
import app.analytics.AnalyticsEvent;
import app.analytics.UvTracker;
import feedback.DialogListener;
import feedback.FeedbackDialog;
import feedback.FeedbackRatingDialog;
import app.ui2.SafeHandler;
import app.model.PromoAd;
import app.model.SettingType;
import app.model.TrainingRecord;
import app.rest.DailyIndexFragment;
import planstore.PlanStore;
import policy.PolicyHelper;
import app.exercise2.ExerciseStateManager;
import adview.DialogAdManager;
import app.chart.ChartModel;
import resource.ResourceState;
import session.SessionTracker;
import spotlight.ScreenCoverView;
import app.today.BaseFragment;
import app.today.BaseTabFragment;
import app.today.HealthFragment;
import app.today.ReportFragment2;
import app.today.SettingsFragment2;
import app.today.TodayPlanFragment;
import app.today.TodayPrepareFragment;
import app.today.TodayFragment2;
import common.util.DimenUtil;
import app.util2.Logger;
import app.tts.TtsPrefs;
import app.tts.TtsManager;
import app.util.SplashAdPolicy;
import app.util.ErrorLogger;
import util.AppFlags;
import app.util.ConfettiHelper;
import app.util.CrashLogger;
import app.util.DebugDialogs;
import app.util.CrashReporter;
import app.util.ConfigManager;
import app.util.LanguageUtils;
import app.util.PermissionUtil;
import app.util.WorkoutUtils;
import util.RateState;
import app.util.ReminderUtils;
import app.util.StepUtils;
import app.util.StorageInfo;
import app.util.ViewHelper;
import app.util.VolumeUtils;
import app.util.WorkoutCache;
import app.util.WorkOutUtils;
import widget.ContextTask;
import app.ui3.MarkBadge;
import app.ui3.TabStyler;
import widget.ViewTask;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.ContinueWorkoutActivity;
import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;
import steptracker.stepcounter.pedometer.activity.WorkoutActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementListActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;
import steptracker.stepcounter.pedometer.service.DriveSyncService;
import steptracker.stepcounter.pedometer.service.GoogleFitService;
import steptracker.stepcounter.pedometer.service.WorkOutService;

/**
 * Fragments report back through onResult and the SafeHandler delivers posted messages to
 * onMessage; both reach the same fields as the two receivers at the end of the class, so any of
 * them can open or unblock prompts.
 */
public class MainActivity extends BaseActivity implements BaseFragment.ResultListener, SafeHandler.MessageListener {
    /**
     * Set once the feedback prompt opens; after that checkShowRate and checkRateDialog refuse to
     * show a rating prompt. onCreate resets it to false.
     */
    private static boolean rateDialogShown;
    /**
     * Set only when a backup starts from the profile flow. updateSyncIcon animates the toolbar
     * icon only while it is true, checkDialogs stays idle while it is true, and updateSyncIcon
     * clears it once no sync is running.
     */
    public static boolean showSyncProgress;
    /**
     * Lets checkRateDialog take its achievement shortcut once per onCreate; a second
     * achievement-driven check in the same run steps the open count back by one instead.
     */
    private static boolean achievementRated;
    /**
     * Held weakly so checkDialogsStatic can reach the live screen from other code without keeping
     * a destroyed activity in memory.
     */
    public static WeakReference<MainActivity> activityRef;
    public static int launchCount;
    public static boolean fullAdShown;
    /**
     * True between onResume and onPause of this screen.
     */
    public static boolean foreground;
    public static String currentLanguage;
    public static boolean destroyed;
    public static boolean started;
    /**
     * Cleared when the feedback prompt or a rating prompt opens, after which showFeedbackPrompt
     * declines; onCreate sets it back to true.
     */
    public static boolean dialogCheckEnabled = true;
    /**
     * The water reminder prompt's state: 1 switched on, 2 confirmed, 0 cancelled; ReminderActivity
     * reads and clears it.
     */
    public static int drinkWaterSwitchState = 0;
    /**
     * Indexed by tab position in showPage; a position at or beyond the array length logs nothing.
     */
    private static final AnalyticsEvent[] tabEvents = {AnalyticsEvent.IAP_BTab_1, AnalyticsEvent.IAP_BTab_2, AnalyticsEvent.IAP_BTab_3, AnalyticsEvent.IAP_BTab_4};
    /**
     * Marks that a rating prompt should follow a completed remove-ads purchase; checkShowRate
     * takes its purchase branch while it is set.
     */
    private static boolean rateFromRemoveAds = false;
    /**
     * Incremented when the first-use edit-steps tip opens and decremented when the killed-service
     * tip opens; onCreate resets it to 0.
     */
    public static int editStepsCounter = 0;
    /**
     * Spotlight overlay built by showDailyInviteTip; null whenever none is attached.
     */
    private ScreenCoverView coverView;
    /**
     * Dimming view shown and hidden together with the small FAB menu in updateFabVisibility.
     */
    private View alphaCover;
    private FeedbackRatingDialog feedbackRatingDialog;
    private FeedbackDialog feedbackDialog;
    ConstraintLayout rootLayout;
    private ExactAlarmDialog exactAlarmDialog;
    private BackupGuideDialog backupGuideDialog;
    private MemoryLowDialog memoryLowDialog;
    Group backgroundGroup;
    /**
     * End padding in pixels for the small FAB menu, written by computeFabPadding; 0 means it has
     * not been computed yet.
     */
    private int fabPadding;
    /**
     * Counts showPage calls; a splash ad is offered only from the second call on, so the initial
     * tab selection during startup never offers one.
     */
    private int tabChangeCount;
    /**
     * Created on the first showPage and reused; it applies the bottom tab holder's visibility once
     * the fragment transaction commits.
     */
    VisibilityRunnable visibilityRunnable;
    public TabLayout tabLayout;
    FrameLayout contentFrame;
    public TabStyler tabStyler;
    private GpUpdateDialog gpUpdateDialog;
    /**
     * True only between onResume and onPause; almost every gate method returns false while it is
     * false, so no prompt opens on a paused screen.
     */
    boolean resumed = false;
    /**
     * Arms the first-guide gate (8); requestRecordDialogWeb sets it again, and showFirstGuide
     * re-arms it while the profile screen is still due.
     */
    boolean firstGuideCheck = true;
    /**
     * Arms the new-goal and new-record gate (512); re-armed on each onResume and by goal or record
     * broadcasts.
     */
    boolean levelDialogCheck = true;
    /**
     * Stays true until ConsentState reports a status other than -1, so the policy gate runs on
     * every pass until then.
     */
    boolean privacyCheck = true;
    /**
     * Set in onCreate and by message 36; showDailyReportDialog consumes it on the next pass that
     * reaches gate 2.
     */
    boolean dailyReportPending = false;
    boolean menuEnabled = true;
    /**
     * Pending flag for the memory-low gate (2048), set after the background storage check finds
     * too little space.
     */
    boolean memoryCheckPending = false;
    /**
     * Pending flag for the backup guide gate (4096), set by showSourceGuide through
     * requestBackupGuide.
     */
    boolean backupGuidePending = false;
    /**
     * Arms the achievement gate (1024); true at start and re-armed on each onResume and by the
     * UPDATE_STATUS broadcast.
     */
    boolean achievementPending = true;
    /**
     * True until the Today fragment reports it has started. While true, the request methods only
     * set their pending flags; the first TODAY_FRAGMENT_STARTED broadcast clears it and runs one
     * full pass that picks all of them up.
     */
    boolean todayStarted = true;
    /**
     * Set when a Drive backup or restore starts; the next scheduled dialog pass waits 2000 ms
     * instead of 200 ms and clears it.
     */
    boolean longDelayPending = false;
    StatusReceiver statusReceiver = null;
    ActionReceiver actionReceiver = null;
    FloatingActionMenu fabMenu = null;
    FloatingActionMenu fabMenuSmall = null;
    FloatingActionButton badgesFab = null;
    FloatingActionButton historyFab = null;
    FloatingActionButton resetFab = null;
    FloatingActionButton quitFab = null;
    FloatingActionButton badgesSmallFab = null;
    FloatingActionButton historySmallFab = null;
    FloatingActionButton resetSmallFab = null;
    FloatingActionButton quitSmallFab = null;
    /**
     * Holds the daily report or new-goal dialog opened by the chain; isAnyDialogShowing, onKeyDown
     * and dismissAllDialogs look at it.
     */
    AlertDialog currentDialog = null;
    BillingManager billingManager = BillingManager.getInstance();
    /**
     * Progress code written by the billing callbacks: 0 before any answer, 1 purchase query
     * failed, 10 purchases queried, 2 product query failed, 200 product found, 3 purchase failed,
     * 300 purchase succeeded, -100 client setup failed. Only a positive value lets startPurchase
     * and onResume contact billing again.
     */
    int billingStatus = 0;
    LinearLayout snackContainer = null;
    SnackbarPresenter snackbarPresenter = null;
    LinearLayout bottomContainer = null;
    Toolbar toolbar = null;
    ImageView syncIcon = null;
    Animation syncAnimation = null;
    ActionBar actionBar = null;
    View bottomTabHolder = null;
    /**
     * Visibility the ad container returns to whenever it is shown; becomes GONE for good once ads
     * were removed.
     */
    int bottomAdVisibility = View.VISIBLE;
    public MarkBadge layoutChangeListener = null;
    public ArrayList<BaseTabFragment> fragmentList = null;
    /**
     * True while a purchase the user started is in flight; handlePurchaseResult reads it to choose
     * success tracking, the rating follow-up or the failure dialog, then clears it.
     */
    boolean purchaseRequested = false;
    /**
     * True while Drive access is being revoked; together with StepUtils.syncing it drives the sync
     * icon and holds back the backup guide. The CLEAR_MAIN_SYNC_STATUS broadcast also resets it.
     */
    public boolean mainSyncing = false;
    private final int initialCode;
    /**
     * Posted in onCreate to run cleanUpCache after 1 s; onDestroy removes it if it is still
     * queued.
     */
    Runnable deferredInitTask;
    /**
     * Delayed full-screen ad check posted on the tab layout by scheduleTabReset;
     * cancelPendingDelay and removeOverlayCallbacks take it off the queue.
     */
    Runnable tabResetTask;
    /**
     * True from onCreate to the end of the first onResume, so onNewIntent skips the achievement
     * check that startup already ran.
     */
    private boolean firstLaunch;
    /**
     * Lets checkShowRate run once after onCreate, or once after a remove-ads purchase; each use
     * clears it.
     */
    private boolean rateFromCreate;
    /**
     * Tab index last recorded by showPage. Null means the next tab change is a jump made in code,
     * which only records the index and skips the full-screen ad check.
     */
    private Integer lastTabIndex;
    GoogleFitSync googleFitHelper;
    /**
     * Set by the back key so the tab change it causes skips the ad check in showPage; showPage
     * clears it on its next call.
     */
    private boolean skipTabChange;
    /**
     * First promotional ad, prepared by prepareInnerAd; a showStartTime below -1 means it still
     * has to be triggered on the report tab.
     */
    public PromoAd innerAd;
    KonfettiView konfettiView;
    SoundPool soundPool;
    SafeHandler<MainActivity> mainHandler;
    FunnyNativeAd funnyAd;
    FrameLayout funnyContainer;
    /**
     * Bit of the chain prompt currently open, or 0. checkDialogs does nothing while it is
     * positive, so each dismissal path must clear its bit through clearDialogFlags or the chain
     * stays blocked.
     */
    private int dialogFlags;
    /**
     * Number of chain prompts opened by this instance; the first-use edit-steps tip shows only
     * while it is still 0.
     */
    private int dialogCount;
    /**
     * Set by the REFRESH_PLAN broadcast; refreshFragments swaps the first tab's fragment once
     * fragment state may change again.
     */
    private boolean planRefreshPending;
    PurchaseHelper purchaseHelper;
    /**
     * Pending flag for the kill guide (gate 32); the WORKOUT_SHOW_FIX broadcast cancels it and
     * arms killGuidePending instead.
     */
    private boolean fixIssuePending;
    /**
     * True while the daily report dialog is up; it blocks a second report and keeps the ad
     * container hidden in onResume.
     */
    private boolean dailyReportShowing;
    FirebaseZipDownloader zipDownloader;
    /**
     * Tab saved across recreation; onResume selects it and resets the field to -1.
     */
    int savedTabIndex;
    /**
     * True when onCreate received no saved state; only then is the launch intent handled.
     */
    private boolean freshStart;
    /**
     * Decided in each onResume: false while a workout recovery screen was just launched, which
     * keeps every chain pass idle until the next resume.
     */
    private boolean canCheckDialogs;
    /**
     * Quit-ad listener, created lazily by buildQuitAdList and reused.
     */
    DialogAdManager.DialogListener dialogCloser;
    boolean tabRestored;
    /**
     * Banner background used outside the Today inner-page case in updateBannerVisibility.
     */
    int adBannerBg;
    /**
     * Last hidden state and mode applied by updateTodayStyle; onResume hides the ad when the tab
     * bar was hidden in mode 1.
     */
    private boolean tabHidden;
    private int tabMode;
    /**
     * 1 until the daily page has been looked at once in this instance, then 2, so markDailyChecked
     * reports only once.
     */
    private int coachTipState;
    /**
     * Counts showPage calls; returning to the Today tab restarts the chain only after the first
     * call.
     */
    private int pageChangeCount;
    /**
     * True once a web guide opened in this instance; the kill guide then stays away for the rest
     * of it.
     */
    private boolean webGuideShown;
    /**
     * Set when the kill guide opens or a workout asks for it; the next first-guide check yields to
     * it once.
     */
    private boolean killGuidePending;
    /**
     * Arms the activity recognition permission gate (bit 1); true at start and re-armed by
     * permission broadcasts and by onDestroy.
     */
    private boolean permissionCheckPending;
    /**
     * Tells the permission gate to send the data request once it finds the permission granted
     * after a trip to system settings.
     */
    private boolean reqDataPending;
    private boolean permissionRequested;
    /**
     * Set when the exact alarm permission screen is opened; WEB_GUIDE_READY broadcasts are ignored
     * until the next onResume clears it.
     */
    private boolean webGuideSkip;
    /**
     * Reused dialog that sends the user to app settings after the permission was refused with no
     * rationale left to show.
     */
    private GoToSettingsDialog goToSettingsDialog;
    /**
     * True after the user was sent to system settings for the permission; the next onResume
     * evaluates the outcome once and clears it.
     */
    private boolean awaitingActivityPerm;
    /**
     * False once notifications were found enabled at a first check; this disables the notification
     * prompt and the delays recorded for it.
     */
    private boolean notifyCheckEnabled;
    /**
     * Set when the notification prompt opened in this instance; onResume then checks whether the
     * user turned notifications on.
     */
    private boolean notifyRequested;
    /**
     * Limits the notification gate to one evaluation per instance.
     */
    private boolean notifyChecked;
    /**
     * Edit-steps tip preconditions: the target view reported it is ready, and the 1 s timer from
     * message 42 has run.
     */
    boolean editStepsViewReady;
    boolean editStepsTimerDone;
    /**
     * Limits the first-use edit-steps tip to one attempt per instance.
     */
    boolean editStepsTipShown;
    /**
     * Set by requestFixIssueDialog; arms the killed-service edit-steps tip (gate 65536).
     */
    boolean killedTipPending;

    /**
     * Field defaults: permissionCheckPending starts true so the first chain pass checks the
     * permission, savedTabIndex -1 means no tab to restore, freshStart true until onCreate sees
     * saved state, and coachTipState 1 allows one daily-check report.
     */
    public MainActivity() {
        initialCode = 0;
        deferredInitTask = null;
        tabResetTask = null;
        firstLaunch = false;
        rateFromCreate = false;
        lastTabIndex = null;
        googleFitHelper = null;
        skipTabChange = false;
        innerAd = null;
        konfettiView = null;
        soundPool = null;
        mainHandler = null;
        funnyAd = null;
        funnyContainer = null;
        dialogFlags = 0;
        dialogCount = 0;
        planRefreshPending = false;
        purchaseHelper = null;
        fixIssuePending = false;
        dailyReportShowing = false;
        zipDownloader = null;
        savedTabIndex = -1;
        freshStart = true;
        canCheckDialogs = false;
        dialogCloser = null;
        tabRestored = false;
        adBannerBg = R.drawable.bg_ad_native_banner_gray;
        tabHidden = false;
        tabMode = 0;
        coachTipState = 1;
        pageChangeCount = 0;
        webGuideShown = false;
        killGuidePending = false;
        permissionCheckPending = true;
        reqDataPending = false;
        permissionRequested = false;
        webGuideSkip = false;
        goToSettingsDialog = null;
        awaitingActivityPerm = false;
        notifyCheckEnabled = true;
        notifyRequested = false;
        notifyChecked = false;
        editStepsViewReady = false;
        editStepsTimerDone = false;
        editStepsTipShown = false;
        killedTipPending = false;
    }

    /**
     * setPackage limits delivery to receivers inside this app's own package.
     */
    private void sendRequestDataBroadcast() {
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * True if the guide manager is showing or any of the four dialogs this class tracks for the
     * chain (feedback, exact alarm, currentDialog, backup guide) is on screen; checkDialogs then
     * does nothing.
     */
    private boolean isAnyDialogShowing() {
        if (!ConfigManager.getInstance(this).isShowing()) {
            Dialog dialog = feedbackDialog;
            if (dialog == null || !dialog.isShowing()) {
                Dialog alarmDialog = exactAlarmDialog;
                if (alarmDialog == null || !alarmDialog.isShowing()) {
                    Dialog current = currentDialog;
                    if (current == null || !current.isShowing()) {
                        Dialog guideDialog = backupGuideDialog;
                        if (guideDialog == null || !guideDialog.isShowing()) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Queues a chain pass for the given gate bits, only while the Today tab is selected. The delay
     * is 200 ms, or 2000 ms once after a Drive sync began, so the pass runs after the tab has
     * settled.
     */
    private void postDialogCheck(int gateId) {
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
            long delay = 200L;
            if (longDelayPending) {
                longDelayPending = false;
                delay = 2000L;
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 1073741824 is 1 << 30, so the mask covers all gate bits and only gateId
                    // limits which prompts are tried.
                    checkDialogs(1073741824, gateId);
                }
            }, delay);
        }
    }

    /**
     * Feedback prompt gate (16384). Returns TRUE only when the dialog opens; the stored key makes
     * it a once-per-install prompt, and opening it also blocks later rating prompts for this run.
     */
    private Boolean showFeedbackPrompt() {
        if (!resumed) {
            return Boolean.FALSE;
        }
        if (fullAdShown) {
            return Boolean.FALSE;
        }
        if (!dialogCheckEnabled) {
            return Boolean.FALSE;
        }
        if (!AppConfig.isActiveFeedbackEnabled(this)) {
            return Boolean.FALSE;
        }
        if (!ConfigManager.getInstance(this).isGuideDone(this, true)) {
            return Boolean.FALSE;
        }
        if (1 == StepUtils.intPref(this, "key_query_feedback", null, 0)) {
            return Boolean.FALSE;
        }
        // Stored before the dialog shows, so it never returns even if this run ends while it is
        // open.
        StepUtils.intPref(this, "key_query_feedback", 1, 0);
        rateDialogShown = true;
        dialogCheckEnabled = false;
        feedbackDialog = new FeedbackDialog(this, new DialogListener() {
            @Override
            public void onFeedback() {
                RateState.state = 0;
                LowRateInstructionActivity.start(MainActivity.this, "ask");
            }

            // With the Google rate flow enabled and a rating point other than 5, that flow is
            // tried: if it opens, the state becomes 1, otherwise nothing more happens. A point of
            // 5, or the in-app flow failing to open, ends in state 0 and the invite dialog.
            @Override
            public void onRate() {
                if (AppFlags.useGoogleRate(MainActivity.this)) {
                    if (StepUtils.ratePoint(MainActivity.this, null) != 5) {
                        if (!RateState.showGoogleRate(MainActivity.this, "ask")) {
                            return;
                        }
                        RateState.state = 1;
                        ErrorLogger.trackEventWithLabel(MainActivity.this, "well_rate_show", "", "");
                        return;
                    }
                } else if (RateState.showInAppRate(MainActivity.this, "ask")) {
                    RateState.state = 1;
                    ErrorLogger.trackEventWithLabel(MainActivity.this, "well_rate_show", "", "");
                    return;
                }
                RateState.state = 0;
                showInviteBillingDialog();
            }

            @Override
            public void onDismiss() {
            }
        });
        if (!feedbackDialog.isShowing()) {
            feedbackDialog.show();
        }
        return Boolean.TRUE;
    }

    /**
     * The request methods share one pattern: set the gate's pending flag, then run the chain up to
     * that gate only if the Today fragment has started; before that, the first
     * TODAY_FRAGMENT_STARTED pass picks the flag up.
     */
    private void requestMemoryLowDialog() {
        memoryCheckPending = true;
        if (!todayStarted) {
            // requestDialog(2048) tries every gate from bit 1 up to 2048 in order, so prompts with
            // lower bits still win.
            requestDialog(2048);
        }
    }

    /**
     * Resumes an unfinished workout found in WorkoutCache. If its record exists and WorkOutService
     * is not running, the killed status is recorded (only when still 0) and
     * ContinueWorkoutActivity opens; if the service runs, WorkoutActivity continues it. A missing
     * record clears the cache. True means a screen opened, which makes onResume keep the dialog
     * chain idle.
     */
    private boolean showWorkoutRecovery() {
        long[] idTimes = WorkoutCache.getWorkoutCache(this);
        boolean success = true;
        if (idTimes != null) {
            if (WorkOutUtils.loadWorkOutByDate(this, idTimes[0]) != null) {
                if (!StepUtils.isServiceRunning(this, WorkOutService.class.getName())) {
                    if (StepUtils.getIntSafe(this, "key_killed_status", 0) == 0) {
                        StepUtils.setIntPref(this, "key_killed_status", 1);
                    }
                    Intent intent = new Intent(this, ContinueWorkoutActivity.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
                    // ContinueWorkoutActivity forward instead of a second one being
                    // created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    StepUtils.startActivitySafe(this, intent);
                    return success;
                }
                WorkoutActivity.startWorkoutForContinue(this, 2);
                return success;
            }
            WorkoutCache.resetWorkoutCache(this);
        }
        return false;
    }

    /**
     * Shows the dialog that showGpUpdate created, unless it is already up.
     */
    private void showGpUpdateDialog() {
        Dialog dialog = gpUpdateDialog;
        if (dialog != null && !dialog.isShowing()) {
            gpUpdateDialog.show();
        }
    }

    /**
     * Arms the new-goal and new-record gate (512).
     */
    private void requestRecordDialog() {
        levelDialogCheck = true;
        if (!todayStarted) {
            requestDialog(512);
        }
    }

    /**
     * Called from onPause: a delayed full-screen ad check still queued is dropped, and when the ad
     * manager reports consumeReady the click count is advanced with TRUE instead.
     */
    private void removeOverlayCallbacks() {
        if (tabLayout != null) {
            Runnable task = tabResetTask;
            if (task != null) {
                tabLayout.removeCallbacks(task);
                if (!StepUtils.isAdRemoved(this)) {
                    FullScreenAdManager manager = FullScreenAdManager.getInstance(this);
                    if (manager.consumeReady()) {
                        manager.updateClickCount(Boolean.TRUE);
                    }
                }
            }
        }
    }

    /**
     * Clears only the given bits. Example: dialogFlags 8 and flags 40 (8 | 32) gives ~40 & 8 = 0,
     * which reopens the chain; -1 clears everything.
     */
    private void clearDialogFlags(int flags) {
        dialogFlags = ~flags & dialogFlags;
    }

    private void requestDailyReport() {
        dailyReportPending = true;
        if (!todayStarted) {
            requestDialog(2);
        }
    }

    /**
     * Sets the main FAB menu's top padding to the FAB margin, plus the tab layout height when IAP
     * is on, and drops the ad layout on short screens. Example: 1280 px at density 2.0 is 640 dp
     * and keeps it; 960 px at 2.0 is 480 dp and removes it.
     */
    private void applyScreenLayout() {
        boolean iapEnabled = AppConfig.isIapEnabled(this);
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        Log.d("Main", "screen dp height " + heightDp);
        int fabMargin = res.getDimensionPixelSize(R.dimen.today_fab_top_margin);
        int topMargin = iapEnabled ? fabMargin + res.getDimensionPixelSize(R.dimen.today_tab_layout_height)
                : fabMargin;
        fabMenu.setPadding(fabMenu.getPaddingLeft(), topMargin, fabMenu.getPaddingRight(), fabMenu.getPaddingBottom());
        if (heightDp < 520.0F) {
            View adView = findViewById(R.id.ad_layout);
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
        }
    }

    /**
     * Arms two gates at once: the kill guide (32) through fixIssuePending and the killed-service
     * edit-steps tip (65536) through killedTipPending.
     */
    private void requestFixIssueDialog() {
        fixIssuePending = true;
        killedTipPending = true;
        if (!todayStarted) {
            requestDialog(32);
        }
    }

    /**
     * Inner page index of the first tab's fragment; 0 when the list is empty or holds another
     * type, which callers treat as being on the first page.
     */
    private int currentPageIndex() {
        int currentIndex = 0;
        if (fragmentList != null && !fragmentList.isEmpty()) {
            BaseTabFragment fragment = fragmentList.get(0);
            if (fragment instanceof TodayPrepareFragment) {
                currentIndex = ((TodayPrepareFragment) fragment).getCurrentPage();
            } else if (fragment instanceof TodayPlanFragment) {
                currentIndex = ((TodayPlanFragment) fragment).getCurrentPageIndex();
            } else if (fragment instanceof TodayFragment2) {
                currentIndex = ((TodayFragment2) fragment).getCurrentPageIndex();
            }
        }
        return currentIndex;
    }

    /**
     * True only when the first tab's fragment reports scroll position exactly 0; every other case,
     * including an empty list, yields -1 and so false.
     */
    private boolean isFirstPageEmpty() {
        int position;
        if (fragmentList != null && fragmentList.size() > 0) {
            BaseTabFragment fragment = fragmentList.get(0);
            if (fragment instanceof TodayFragment2) {
                position = ((TodayFragment2) fragment).getScrollPosition();
            } else if (fragment instanceof TodayPrepareFragment) {
                position = ((TodayPrepareFragment) fragment).getScrollPosition();
            } else if (fragment instanceof TodayPlanFragment) {
                position = ((TodayPlanFragment) fragment).getScrollPosition();
            } else {
                position = -1;
            }
        } else {
            position = -1;
        }
        return position == 0;
    }

    /**
     * After the permission guide closes, bits 8 and 32 are cleared and only the two edit-steps
     * tips are queued: 32768 | 65536 = 98304.
     */
    private void onGuideClosed() {
        clearDialogFlags(40);
        postDialogCheck(98304);
    }

    /**
     * Skipped when ads were removed, inner ads are off or no promo is stored. Sets showStartTime
     * to -2 so the next triggerInnerAds sends a trigger broadcast instead of recording an
     * impression.
     */
    private void prepareInnerAd() {
        if (StepUtils.isAdRemoved(this)) {
            return;
        }
        if (!AppConfig.isInnerAdEnabled(this)) {
            return;
        }
        ArrayList<PromoAd> ads = PromoAd.loadAds(this);
        if (ads.size() == 0) {
            return;
        }
        PromoAd ad = ads.get(0);
        innerAd = ad;
        ad.showStartTime = -2L;
        ad.lastShownTime = -1L;
    }

    /**
     * Achievement gate (1024): consumes the pending flag and opens the next pending achievement
     * when AchievementHelper returns an index of 0 or more.
     */
    private boolean showAchievementDialog() {
        if (!resumed) {
            return false;
        }
        if (achievementPending) {
            achievementPending = false;
            int index = AchievementHelper.nextPending(this);
            if (index >= 0) {
                GetAchievementActivity.launchWithType(this, index);
                return true;
            }
        }
        return false;
    }

    /**
     * Rating prompt closed: bit 256 is cleared and a full pass is queued through message 38.
     */
    private void onRateClosed() {
        clearDialogFlags(256);
        scheduleTabCheck();
    }

    /**
     * Same timing as postDialogCheck, but goes through message 38 so onKeyDown can cancel it with
     * removeMessages when the quit dialog opens.
     */
    private void scheduleTabCheck() {
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
            long delay = 200L;
            if (longDelayPending) {
                longDelayPending = false;
                delay = 2000L;
            }
            mainHandler.sendEmptyMessageDelayed(38, delay);
        }
    }

    /**
     * Backup guide gate (4096): consumes the pending flag and builds the dialog only when Google
     * Drive is available.
     */
    private boolean showGuideDialog() {
        if (!resumed) {
            return false;
        }
        if (backupGuidePending) {
            backupGuidePending = false;
            if (GoogleDriveHelper.isGoogleDriveAvailable(this)) {
                backupGuideDialog = new BackupGuideDialog(this);
                if (!backupGuideDialog.isShowing()) {
                    backupGuideDialog.show();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Called from onDestroy so no tracked dialog outlives its window; the feedback, alarm and
     * guide dialogs are cancelled, currentDialog is dismissed.
     */
    private void dismissAllDialogs() {
        Dialog dialog = currentDialog;
        if (dialog != null && dialog.isShowing()) {
            currentDialog.dismiss();
        }
        Dialog feedback = feedbackDialog;
        if (feedback != null && feedback.isShowing()) {
            feedbackDialog.cancel();
        }
        Dialog alarmDialog = exactAlarmDialog;
        if (alarmDialog != null && alarmDialog.isShowing()) {
            exactAlarmDialog.cancel();
        }
        Dialog guideDialog = backupGuideDialog;
        if (guideDialog != null && guideDialog.isShowing()) {
            backupGuideDialog.cancel();
        }
    }

    /**
     * Picks the first tab's fragment: with IAP enabled, TodayPrepareFragment at workout level 0
     * and TodayPlanFragment otherwise; without IAP, TodayFragment2. The old instance is kept when
     * its type already matches, and an instance the FragmentManager already holds under the same
     * tag wins over a new one. When the instance changed, its selected inner page carries over and
     * tab 0 is shown again.
     */
    private BaseTabFragment switchFirstPage(FragmentManager fragmentManager, BaseTabFragment oldFrag) {
        BaseTabFragment fragment;
        if (AppConfig.isIapEnabled(this)) {
            if (WorkoutUtils.getLevelFor(this, 0, true) == 0) {
                if (!(oldFrag instanceof TodayPrepareFragment)) {
                    fragment = new TodayPrepareFragment();
                } else {
                    fragment = oldFrag;
                }
            } else if (!(oldFrag instanceof TodayPlanFragment)) {
                fragment = new TodayPlanFragment();
            } else {
                fragment = oldFrag;
            }
            // Records that the plan style was offered; written whenever IAP is on, whichever of
            // the two fragments was chosen.
            StepUtils.intPref(this, "key_plan_showed", 1, 0);
        } else if (!(oldFrag instanceof TodayFragment2)) {
            fragment = new TodayFragment2();
        } else {
            fragment = oldFrag;
        }
        // After recreation the FragmentManager restores fragments by tag; reusing them keeps a
        // second copy off the screen.
        BaseTabFragment newFragment = findOrCreateFragment(fragmentManager, fragment, fragment.getClass());
        if (fragmentList.size() > 0) {
            fragmentList.set(0, newFragment);
        } else {
            fragmentList.add(newFragment);
        }
        if (oldFrag != null && oldFrag != newFragment) {
            // Copies the inner page before showPage so the new fragment opens on the page the old
            // one showed.
            newFragment.putIntArg("page_selected", oldFrag.getIntArg("page_selected", 0));
            showPage(0);
        }
        return newFragment;
    }

    /**
     * Policy update gate (128): passes PolicyHelper a quoted hint built from two menu labels,
     * pointing the user to where the policy lives.
     */
    private boolean showPolicyUpdate() {
        if (!privacyCheck) {
            return false;
        }
        boolean shown = PolicyHelper.showUpdate(this,
                "\"" + getString(R.string.more) + "\" - \"" + getString(R.string.ad_privacy_policy) + "\"", false);
        // The gate repeats on later passes until a consent status other than -1 is known.
        if (ConsentState.getStatus(this) != -1) {
            privacyCheck = false;
        }
        return shown;
    }

    /**
     * Runs in onResume on Android Q and later. A granted permission cancels an open settings
     * dialog; if the user came back from settings still refused and the system no longer shows a
     * rationale, the settings dialog opens again.
     */
    private void checkActivityPermission() {
        if (isAndroidQ()) {
            boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                GoToSettingsDialog dialog = goToSettingsDialog;
                if (dialog != null && dialog.isShowing()) {
                    goToSettingsDialog.markCancelled();
                }
            }
            if (awaitingActivityPerm && !granted) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACTIVITY_RECOGNITION)) {
                    showSettingsPermissionDialog();
                }
                awaitingActivityPerm = false;
            }
        }
    }

    /**
     * FragmentManager refuses transactions after state was saved, so the swap waits until a later
     * onResume or broadcast finds state unsaved.
     */
    private void refreshFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (planRefreshPending && !fragmentManager.isStateSaved()) {
            planRefreshPending = false;
            switchFirstPage(fragmentManager, fragmentList.get(0));
        }
    }

    /**
     * First-use edit-steps tip (gate 32768). Needs the view ready, the 1 s timer done, the Today
     * tab selected and no earlier chain prompt in this instance. The stored key is written before
     * the config check, so a disabled tip still counts as shown.
     */
    private boolean showFirstEditStepsTip(int gate) {
        if (!resumed) {
            return false;
        }
        if (dialogCount >= 1) {
            return false;
        }
        if (!editStepsViewReady) {
            return false;
        }
        if (!editStepsTimerDone) {
            return false;
        }
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
            if (editStepsTipShown) {
                return false;
            }
            editStepsTipShown = true;
            if (StepUtils.isNewTodayClickedEdit(this, null)) {
                return false;
            }
            if (StepUtils.intPref(this, "KEY_EDIT_STEPS_FIRST_TIP_SHOWED", null, 0) != 0) {
                return false;
            }
            StepUtils.intPref(this, "KEY_EDIT_STEPS_FIRST_TIP_SHOWED", 1, 0);
            if (AppConfig.isEditTipDisabled(this)) {
                return false;
            }
            editStepsCounter++;
            UvTracker.trackLabeled(this, TrackEvent.Uv_EditStepGuide, AnalyticsEvent.Uv_ESG_FirstShow);
            // The gate value is passed as the tip's style, here 32768.
            new EditStepsTipsDialog.Builder().setTargetView(getWindow().findViewById(R.id.iv_editSteps)).setStoppedUnexpectedly(false)
                    .withStyle(gate).create(this).show();
            return true;
        }
        return false;
    }

    /**
     * Re-queries purchases only after an earlier positive billing answer, so a client that failed
     * to set up is not retried on every resume.
     */
    private void onResumeCheckBilling() {
        Log.d("Main", "onResumeCheckBillingManager ");
        if (billingStatus > 0) {
            queryPurchases();
        }
    }

    /**
     * Applies a purchase state. A purchase not yet applied posts message 12 (toast, stored flag,
     * ads hidden); if the user bought it just now and rating is allowed, the SHOW_RATE broadcast
     * follows with rateFromRemoveAds set. No purchase resets the remove-ads flag, and a
     * user-started attempt gets the failure dialog through message 11. purchaseRequested ends
     * false in every path.
     */
    private void handlePurchaseResult(boolean purchased) {
        if (purchased && !StepUtils.isAdRemoved(this)) {
            ErrorLogger.trackEventWithLabel(this, "\u8d2d\u4e70", "Pay to Remove Ads Success", "");
            mainHandler.sendEmptyMessage(12);
            if (purchaseRequested) {
                UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_RemoveAdPay, AnalyticsEvent.IAP_RemoveAdPay_PaySuc);
                if (AppConfig.allowsRating(this) && !StepUtils.isRateStarClicked(this, null)) {
                    rateFromRemoveAds = true;
                    rateFromCreate = true;
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_SHOW_RATE"));
                }
            }
        } else if (!purchased) {
            if (StepUtils.isAdRemoved(this)) {
                StepUtils.setRemoveAds(this, false);
            }
            if (purchaseRequested) {
                mainHandler.sendEmptyMessage(11);
            }
        }
        if (purchaseRequested) {
            purchaseRequested = false;
        }
    }

    /**
     * Killed-service edit-steps tip (gate 65536). Same view, timer and tab checks as the first-use
     * tip but without the dialog-count limit; killedTipPending is consumed once those checks pass.
     */
    private boolean showKilledEditStepsTip(int gate) {
        if (!resumed) {
            return false;
        }
        if (!editStepsViewReady) {
            return false;
        }
        if (!editStepsTimerDone) {
            return false;
        }
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
            if (!killedTipPending) {
                return false;
            }
            killedTipPending = false;
            if (StepUtils.intPref(this, "KEY_EDIT_STEPS_KILLED_TIP_SHOWED", null, 0) != 0) {
                return false;
            }
            StepUtils.intPref(this, "KEY_EDIT_STEPS_KILLED_TIP_SHOWED", 1, 0);
            if (AppConfig.isEditTipDisabled(this)) {
                return false;
            }
            editStepsCounter--;
            UvTracker.trackLabeled(this, TrackEvent.Uv_EditStepGuide, AnalyticsEvent.Uv_ESG_KillShow);
            new EditStepsTipsDialog.Builder().setTargetView(getWindow().findViewById(R.id.iv_editSteps)).setStoppedUnexpectedly(true)
                    .withStyle(gate).create(this).show();
            return true;
        }
        return false;
    }

    /**
     * After the notification prompt showed once (count 1), finding notifications enabled on return
     * stores 2, which ends further prompts.
     */
    private void checkNotificationSettings() {
        if (notifyRequested && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && StepUtils.intPref(this, "key_req_notify_showcount", null, 0) == 1
                && Logger.areNotificationsEnabled(this)) {
            Log.e("MainActivity-",
                    "onResume: \u4ece\u8bbe\u7f6e\u6253\u5f00\u901a\u77e5\u9875\u56de\u6765,\u5df2\u5f00\u542f\uff0c\u4ee5\u540e\u4e0d\u518d\u68c0\u67e5");
            StepUtils.intPref(this, "key_req_notify_showcount", 2, 0);
        }
    }

    /**
     * Collapses the bottom ad when ads were removed and refreshes the options menu in either case.
     */
    private void hideAdsIfPaid() {
        if (StepUtils.isAdRemoved(this)) {
            bottomAdVisibility = View.GONE;
            LinearLayout container = adContainer;
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Exact alarm gate (4). On Android 12 and later without exact alarm permission the explanation
     * dialog opens and StepUtils.countExactAlarm runs. Only when StepUtils.needsExactAlarm is true
     * does dismissing it clear bit 4 and continue with gates 8 and 16.
     */
    private boolean showExactAlarmDialog() {
        if (!StepUtils.canScheduleAlarm(this)) {
            return false;
        }
        if (Logger.isAndroid12OrAbove() && !Logger.canScheduleExactAlarms(this)) {
            exactAlarmDialog = new ExactAlarmDialog(this);
            if (StepUtils.needsExactAlarm(this)) {
                exactAlarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        clearDialogFlags(4);
                        checkDialogs(1073741824, 24);
                    }
                });
            }
            if (!exactAlarmDialog.isShowing()) {
                exactAlarmDialog.show();
            }
            StepUtils.countExactAlarm(this);
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh SoundPool per call after releasing the old one; the cheer sample plays as
     * soon as loading completes, on both channels at the volume VolumeUtils returns. API 21 and
     * later use the builder with media attributes, older systems the stream constructor.
     */
    private void playCheerSound() {
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.release();
        }
        soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new SoundPool.Builder().setMaxStreams(7)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build()
                : new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool loadedPool, int sampleId, int status) {
                float volume = VolumeUtils.getVolume(MainActivity.this);
                Log.d("Main", "sound play return " + loadedPool.play(sampleId, volume, volume, 1, 0, 1.0F));
            }
        });
        soundPool.load(this, R.raw.cheer, 1);
    }

    /**
     * The icon follows a sync only when showSyncProgress was set; a sync without that flag leaves
     * the icon as it is. When nothing syncs, the flag is cleared, the icon hidden and, if an
     * animation is attached, a ViewTask posted for the icon.
     */
    private void updateSyncIcon() {
        boolean syncing = mainSyncing || StepUtils.syncing;
        if (!syncing) {
            showSyncProgress = false;
        } else if (!showSyncProgress) {
            return;
        }
        ImageView icon = syncIcon;
        if (icon != null) {
            if (syncing) {
                icon.setVisibility(View.VISIBLE);
                if (syncAnimation == null) {
                    // One full turn every 2.5 s around the icon's centre, linear and endless;
                    // built once and reused.
                    syncAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    syncAnimation.setDuration(2500L);
                    syncAnimation.setInterpolator(new LinearInterpolator());
                    syncAnimation.setRepeatCount(Animation.INFINITE);
                    syncAnimation.setFillAfter(true);
                }
                if (syncIcon.getAnimation() == null) {
                    syncIcon.startAnimation(syncAnimation);
                }
            } else {
                icon.setVisibility(View.INVISIBLE);
                if (syncIcon.getAnimation() != null) {
                    ImageView view = syncIcon;
                    view.post(new ViewTask(view, 0));
                }
            }
        }
    }

    /**
     * Kill guide gate (32): consumes fixIssuePending, stays away if a web guide opened in this
     * instance, and on success arms killGuidePending and pushes the notification prompt back a
     * day.
     */
    private boolean showKillGuide() {
        if (!resumed) {
            return false;
        }
        if (fixIssuePending) {
            fixIssuePending = false;
            if (webGuideShown) {
                Log.d("GuideTest", "skip kill guide for first guide showed");
                return false;
            }
            ConfigManager.getInstance(this).needsGuide(this, true);
            boolean shown = ConfigManager.showKillGuide(this, !StepUtils.getBooleanPref(this, "key_fix_issue_showed"), false);
            if (shown) {
                killGuidePending = true;
                recordNotifyDelay();
            }
            return shown;
        }
        return false;
    }

    /**
     * Result for request 300, the activity recognition request. Granted clears bit 1 and sends the
     * data request; refused with no rationale left opens the settings dialog and leaves bit 1 set;
     * any other refusal clears bit 1. Returns false in all cases.
     */
    private boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                clearDialogFlags(1);
                sendRequestDataBroadcast();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACTIVITY_RECOGNITION)) {
                showSettingsPermissionDialog();
            } else {
                clearDialogFlags(1);
            }
        }
        return false;
    }

    /**
     * Sets both the activity title and the action bar title; skipped before initToolbar assigned
     * the action bar.
     */
    private void setTitleRes(int titleRes) {
        if (actionBar != null) {
            String title = getString(titleRes);
            setTitle(title);
            actionBar.setTitle(title);
        }
    }

    /**
     * Confirms the Fit connection and starts GoogleFitService.
     */
    private void showGoogleFitConnected() {
        new GoogleFitConnectedDialog(this).show();
        StepUtils.startShadowService(this, GoogleFitService.class);
    }

    /**
     * Jumps to the Today tab and points its fragment at the daily page. lastTabIndex is nulled
     * first so showPage treats this as a jump and skips the ad check. Example: daily index 2 with
     * 3 pages stores page_selected 2; index 0 or out of range leaves the argument unchanged.
     */
    private void selectTodayTab() {
        lastTabIndex = null;
        selectTab(tabLayout, 0);
        if (fragmentList != null && fragmentList.size() > 0) {
            BaseTabFragment fragment = fragmentList.get(0);
            int selectPosition = -1;
            List pages = null;
            if (fragment instanceof TodayPrepareFragment) {
                selectPosition = ((TodayPrepareFragment) fragment).findDailyIndex();
                pages = ((TodayPrepareFragment) fragment).getFragments();
            } else if (fragment instanceof TodayPlanFragment) {
                selectPosition = ((TodayPlanFragment) fragment).findDailyPageIndex();
                pages = ((TodayPlanFragment) fragment).getPages();
            }
            if (selectPosition > 0 && pages != null && selectPosition < pages.size()) {
                fragment.putIntArg("page_selected", selectPosition);
            }
        }
    }

    /**
     * First guide gate (8). Yields once to a pending kill guide. While the profile screen is still
     * due, the check is re-armed for later; otherwise the web guide opens once, or a second time
     * when needsSecondGuide, each recorded in a stored flag. Returns whether the guide manager is
     * showing, so a guide already up also counts as shown.
     */
    private boolean showFirstGuide() {
        if (!resumed) {
            return false;
        }
        if (firstGuideCheck) {
            firstGuideCheck = false;
            if (killGuidePending) {
                Log.d("GuideTest", "skip first guide to let kill guide show");
                return false;
            }
            ConfigManager guideManager = ConfigManager.getInstance(this);
            if (!guideManager.isShowing()) {
                if (!StepUtils.isSetProfile(this)) {
                    firstGuideCheck = false;
                    if (guideManager.needsGuide(this, false)
                            && (!guideManager.hasWebGuide() || guideManager.isWebGuideReady(this))) {
                        try {
                            if (!StepUtils.getBooleanPref(this, "key_web_guide_showed")) {
                                guideManager.showGuide(this, new FirstGuideDialog(this, true), true, true, false);
                                StepUtils.saveBoolean(this, "key_web_guide_showed", true);
                                webGuideShown = true;
                                recordNotifyDelay();
                            } else if (guideManager.needsSecondGuide(this)
                                    && !StepUtils.getBooleanPref(this, "key_second_web_guide")) {
                                guideManager.showGuide(this, new FirstGuideDialog(this, true), true, true, false);
                                StepUtils.saveBoolean(this, "key_second_web_guide", true);
                                webGuideShown = true;
                                recordNotifyDelay();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    firstGuideCheck = true;
                }
            }
            return guideManager.isShowing();
        }
        return false;
    }

    /**
     * Opens settings at the given item and selects tab 3; nulling lastTabIndex first marks the
     * change as a jump.
     */
    private void selectNotificationTab(SettingType item) {
        SettingsFragment2.jumpToSetting(this, item);
        lastTabIndex = null;
        selectTab(tabLayout, 3);
    }

    /**
     * Decides after an achievement closes whether to offer the Drive backup guide, only while no
     * Drive account is stored. The guide is pending when the achievement data says so and some
     * reached level among 1, 2 and 5 has not been counted yet. Example: level 3 with count 1 keeps
     * isPending; level 3 with count 2 forces false. Level 5 or more also re-offers it while
     * key_backup_reguide_count is above 0.
     */
    private void showSourceGuide(Context context) {
        if (TextUtils.isEmpty(StepUtils.getGoogleDriveAccount(context))) {
            AchievementData data = AchievementData.load(context, 0);
            boolean highLevel;
            boolean pending;
            if (data != null) {
                highLevel = data.level >= 5;
                int count = data.getSavedLevel("source_guide");
                pending = data.isPending("source_guide");
                if ((count >= 1 || data.level < 1) && (count >= 2 || data.level < 2) && (count >= 5 || data.level < 5)) {
                    pending = false;
                }
            } else {
                highLevel = false;
                pending = false;
            }
            int reguideCount = StepUtils.intPref(context, "key_backup_reguide_count", null, 0);
            boolean reguide = highLevel && reguideCount > 0;
            if (!mainSyncing && !StepUtils.syncing && (pending || reguide)) {
                // Stores -1 after a pending guide, or spends one re-offer; with count 1 the next
                // check finds 0 and stops.
                StepUtils.intPref(context, "key_backup_reguide_count", !pending ? reguideCount - 1 : -1, 0);
                requestBackupGuide();
            }
        }
    }

    /**
     * Opens the given health page when one is named, then selects tab 2 as a jump.
     */
    private void selectHealthTab(SettingType item) {
        if (item != null) {
            HealthFragment.openHealthPage(this, item);
        }
        lastTabIndex = null;
        selectTab(tabLayout, 2);
    }

    /**
     * Posted from onCreate: with ads on and the report tab (position 1) selected, the promo ad is
     * triggered.
     */
    private void checkRateAfterPurchase() {
        if (StepUtils.isAdRemoved(this)) {
            return;
        }
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 1) {
            triggerInnerAds();
        }
    }

    /**
     * Forwards a tab reselect to its fragment; out-of-range positions are ignored.
     */
    private void onTabReselected(int index) {
        if (fragmentList != null && fragmentList.size() > index) {
            fragmentList.get(index).onTabReselected();
        }
    }

    /**
     * Memory-low gate (2048): consumes the pending flag set by checkStorage and opens
     * MemoryLowDialog unless the config disables it; a disabled dialog still consumes the flag.
     */
    private boolean showInviteDialogPending() {
        if (!resumed) {
            return false;
        }
        if (memoryCheckPending) {
            memoryCheckPending = false;
            if (!AppConfig.isMemLowDialogEnabled(this)) {
                return false;
            }
            memoryLowDialog = new MemoryLowDialog(this);
            if (!memoryLowDialog.isShowing()) {
                memoryLowDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the tab at index: offers a splash ad after the first call, logs the tab once, runs the
     * full-screen ad check on a real switch, reconciles fragments, restyles toolbar, tab bar and
     * FABs, and commits synchronously so code after it sees the visible fragment.
     */
    private void showPage(int index) {
        if (tabChangeCount > 0 && SplashAdPolicy.canShowSplash(this)) {
            SplashAdManager.getInstance().showIfReady(this, null);
        }
        tabChangeCount++;
        if (AppConfig.isIapEnabled(this) && index >= 0) {
            AnalyticsEvent[] events = tabEvents;
            if (index < events.length) {
                UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_BottomTab, events[index]);
            }
        }
        // A back-key tab change skips the ad check and only clears the skip flag.
        if (!skipTabChange) {
            Integer lastIndex = lastTabIndex;
            // Only a switch between two known, different tabs counts; the first call and jumps
            // just record the index.
            if (lastIndex != null && lastIndex.intValue() != index) {
                checkAndShowDialogs(false);
                lastTabIndex = index;
            } else if (lastTabIndex == null) {
                lastTabIndex = index;
            }
        } else {
            skipTabChange = false;
            tabRestored = true;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> activeFragments = fragmentManager.getFragments();
        int size = fragmentList.size();
        boolean prepareShown = false;
        boolean stepShown = false;
        // After recreation the FragmentManager may hold different instances than fragmentList; the
        // loop adopts the managed instance per tag, hides the others and adds or shows the
        // selected one.
        for (int i = 0; i < size; i++) {
            BaseTabFragment fragment = fragmentList.get(i);
            Fragment existing = fragmentManager.findFragmentByTag(fragment.getFragmentTag());
            if (fragment.getClass().isInstance(existing)) {
                if (existing != fragment) {
                    fragment = (BaseTabFragment) existing;
                    fragmentList.set(i, fragment);
                }
                // Fragments still in activeFragments after the loop are tab fragments not in
                // fragmentList and are removed below.
                activeFragments.remove(existing);
                if (i != index) {
                    transaction.hide(existing);
                }
            }
            if (i == index) {
                if (existing == null) {
                    transaction.add(R.id.fl_content, fragment, fragment.getFragmentTag());
                } else {
                    transaction.show(fragment);
                }
                if (index == 0) {
                    if (fragment instanceof TodayPrepareFragment) {
                        prepareShown = true;
                    } else if (fragment instanceof TodayFragment2) {
                        stepShown = true;
                    }
                }
            }
        }
        for (Fragment fragment : activeFragments) {
            if (fragment instanceof BaseTabFragment) {
                transaction.remove(fragment);
            }
        }
        BaseTabFragment current = fragmentList.get(index);
        setTitleRes(current.getPageType());
        if (visibilityRunnable == null) {
            visibilityRunnable = new VisibilityRunnable();
        }
        if (index == 0) {
            // On Today, TodayPrepareFragment hides the tab bar and its holder; the toolbar shows
            // only for TodayFragment2 on its first inner page.
            int tabVisibility = prepareShown ? View.INVISIBLE : View.VISIBLE;
            int holderVisibility = prepareShown ? View.GONE : View.VISIBLE;
            int secondTabVisibility = isSecondTabOk() ? View.INVISIBLE : View.VISIBLE;
            int toolbarVisibility = !stepShown ? View.INVISIBLE : secondTabVisibility;
            tabLayout.setVisibility(tabVisibility);
            visibilityRunnable.configure(bottomTabHolder, holderVisibility);
            toolbar.setVisibility(toolbarVisibility);
            // Rewriting page_selected with its current value, default 0, makes sure the argument
            // exists on the fragment.
            current.putIntArg("page_selected", current.getIntArg("page_selected", 0));
            if (hasListPage()) {
                fabMenu.setVisibility(View.INVISIBLE);
                updateFabVisibility(!isFirstPageEmpty());
            } else {
                fabMenu.setVisibility(View.VISIBLE);
                updateFabVisibility(true);
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            visibilityRunnable.configure(bottomTabHolder, View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.INVISIBLE);
            updateFabVisibility(true);
            rootLayout.setBackgroundResource(R.drawable.bg);
            backgroundGroup.setVisibility(View.INVISIBLE);
            backgroundGroup.updatePreLayout(rootLayout);
            ViewHelper.applyStatusBarColor(this, R.color.colorPrimaryDark);
            updateBannerVisibility(index, -1, false);
        }
        // The holder visibility is applied on commit so it changes together with the fragment.
        transaction.runOnCommit(visibilityRunnable);
        transaction.commitNow();
        if (index == 0) {
            // Returning to Today on its first inner page restarts the chain with every bit
            // cleared; skipped on the very first call, when startup drives the chain itself.
            if (pageChangeCount > 0 && currentPageIndex() == 0) {
                clearDialogFlags(-1);
                scheduleTabCheck();
            }
        } else {
            hideKonfetti();
        }
        pageChangeCount++;
        // The promo ad runs only on the report tab and is stopped on every other tab.
        if (index == 1) {
            triggerInnerAds();
        } else {
            stopInnerAds();
        }
        // Logs the analytics label from pageTitle for the shown tab.
        ErrorLogger.trackPageSample1(this, pageTitle(index));
    }

    /**
     * New-goal and new-record gate (512). checkNewRecord may open NewRecordActivity or play the
     * celebration; then a NewGoalDialog opens for any pending goal count. A show that throws is
     * ignored and leaves the result as before.
     */
    private boolean showRecordDialog() {
        if (!levelDialogCheck) {
            return false;
        }
        if (!resumed) {
            return false;
        }
        levelDialogCheck = false;
        boolean shown = checkNewRecord();
        int level = StepUtils.getPendingGoalCount(this);
        if (level > 0) {
            NewGoalDialog dialog = new NewGoalDialog(this, level);
            currentDialog = dialog;
            try {
                dialog.show();
                shown = true;
            } catch (Exception e) {
            }
        }
        return shown;
    }

    /**
     * Recomputes the small menu's end padding for the state it is about to take, mirrors it under
     * RTL and swaps the icon to match.
     */
    private void computeFabOffset(boolean isOpened) {
        if (fabMenuSmall != null) {
            computeFabPadding(isOpened);
            int paddingStart = fabMenuSmall.getPaddingStart();
            int paddingEnd = fabPadding;
            if (isRtl()) {
                paddingStart = fabPadding;
                paddingEnd = fabMenuSmall.getPaddingStart();
            }
            ImageView menuIconView = fabMenuSmall.getMenuIconView();
            if (menuIconView != null) {
                menuIconView.setImageResource(isOpened ? R.drawable.vector_ic_fab_menu : R.drawable.vector_ic_fab_menu_small);
            }
            fabMenuSmall.setPadding(paddingStart, fabMenuSmall.getPaddingTop(), paddingEnd, fabMenuSmall.getPaddingBottom());
        }
    }

    /**
     * A Today inner page was selected: back on its first page the dialog chain restarts, as on a
     * return to the Today tab.
     */
    public void onFragmentNotify() {
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0 && currentPageIndex() == 0) {
            clearDialogFlags(-1);
            scheduleTabCheck();
        }
    }

    /**
     * Launches ProfileActivity while StepUtils.isSetProfile is true; checkDialogs and several
     * gates stay idle under the same condition.
     */
    private void showProfileIfNeeded() {
        if (StepUtils.isSetProfile(this)) {
            ProfileActivity.launch(this, 0);
        }
    }

    /**
     * Jumps to the report tab and opens the achievement. dialogFlags is set to 1024 directly, so
     * the chain stays blocked until CLOSE_ACHIEVEMENT clears that bit.
     */
    private void openAchievement(int achievementId) {
        lastTabIndex = null;
        selectTab(tabLayout, 1);
        achievementPending = false;
        dialogFlags = 1024;
        GetAchievementActivity.launchByCode(this, achievementId);
    }

    /**
     * Rating gate (256). After a purchase (rateFromRemoveAds) it waits for the Today tab and shows
     * at most one purchase-triggered prompt, recorded in a stored flag; otherwise it runs once per
     * onCreate through checkRateDialog. rateFromCreate is consumed in both paths.
     */
    private boolean checkShowRate() {
        boolean shown = false;
        if (!resumed) {
            return false;
        }
        if (fullAdShown) {
            return false;
        }
        if (rateDialogShown) {
            return false;
        }
        if (rateFromRemoveAds) {
            if (!rateFromCreate) {
                return false;
            }
            if (tabLayout == null || tabLayout.getSelectedTabPosition() != 0) {
                return false;
            }
            if (!AppConfig.allowsRating(this)) {
                rateFromRemoveAds = false;
                return false;
            }
            rateFromCreate = false;
            if (rateFromRemoveAds && AppConfig.allowsRating(this)) {
                if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
                    boolean rateShowed = StepUtils.getBooleanPref(this, "key_complete_remove_ads_showed_rate");
                    rateFromRemoveAds = false;
                    if (!rateShowed) {
                        if (!StepUtils.shouldShowRate(this)) {
                            return false;
                        }
                        // The stored flag is written after the attempt, whether or not a prompt
                        // actually opened.
                        shown = RateState.showRate(this, "time");
                        StepUtils.saveBoolean(this, "key_complete_remove_ads_showed_rate", true);
                    }
                    return shown;
                }
            }
        } else {
            Log.i("MainActivity-", "checkShowRate:mRateFromOnCreate: " + rateFromCreate);
            if (!rateFromCreate) {
                return false;
            }
            rateFromCreate = false;
        }
        Log.i("MainActivity-", "checkShowRate: \u68c0\u67e5\u8bc4\u661f");
        return checkRateDialog(this);
    }

    /**
     * Chooses the bottom ad's state. On the Today tab, when mode differs from the current page of
     * a TodayPrepareFragment or TodayPlanFragment, a hidden bar hides the ad and a visible one
     * uses the dark gray background; every other case uses adBannerBg. A background on ad_root
     * that already carries a tag is left alone.
     */
    private void updateBannerVisibility(int tabIndex, int mode, boolean hidden) {
        if (adContainer != null && !StepUtils.isAdRemoved(this)) {
            int background = R.drawable.bg_ad_native_banner_darkgray;
            int defaultBackground = adBannerBg;
            boolean otherPage;
            if (tabIndex == 0 && mode > 0) {
                if (fragmentList != null && fragmentList.size() > 0) {
                    BaseTabFragment fragment = fragmentList.get(0);
                    if (!(fragment instanceof TodayFragment2)) {
                        boolean isPrepare = fragment instanceof TodayPrepareFragment;
                        otherPage = true;
                        if (isPrepare ? mode == ((TodayPrepareFragment) fragment).getSavedPage()
                                : !(fragment instanceof TodayPlanFragment) || mode == ((TodayPlanFragment) fragment).getSelectedPosition()) {
                            otherPage = false;
                        }
                    } else {
                        otherPage = false;
                    }
                } else {
                    otherPage = false;
                }
            } else {
                otherPage = false;
            }
            if (tabIndex == 0 && otherPage) {
                if (hidden) {
                    background = 0;
                }
            } else {
                background = defaultBackground;
            }
            LinearLayout container = adContainer;
            if (background == 0) {
                container.setVisibility(View.INVISIBLE);
            } else {
                container.setVisibility(bottomAdVisibility);
                adContainer.startLayoutAnimation();
                View adRoot = adContainer.findViewById(R.id.ad_root);
                if (adRoot != null && adRoot.getTag() == null) {
                    adRoot.setBackgroundResource(background);
                }
            }
        }
    }

    /**
     * Counts app opens to decide when to ask for a rating; the prompt shows only when the adjusted
     * count is 3 or 7. Example: stored 2, not first open, gives 3 and a prompt. With an
     * achievement just reached under the new rule, stored 1 becomes 2 then jumps to 3, and stored
     * 4 becomes 5 then 7, once per run. The first open only clears the first-open flag; from 8 on,
     * only an achievement can lead to checkHistoryRate.
     */
    public static boolean checkRateDialog(ShadowActivity activity) {
        if (fullAdShown) {
            return false;
        }
        if (!StepUtils.shouldShowRate(activity)) {
            return false;
        }
        if (rateDialogShown) {
            return false;
        }
        int count = StepUtils.getOpenTimes(activity);
        boolean skip = true;
        if (count < 8) {
            if (!StepUtils.isFirstOpen(activity)) {
                count++;
                if (AppConfig.isNewRate(activity)) {
                    UvTracker.trackOnceWithLabel(activity, TrackEvent.Uv_NewRate, AnalyticsEvent.Uv_NewRate_New);
                    if (GetAchievementActivity.rateEnabled) {
                        if (!achievementRated) {
                            if (count < 3) {
                                count = 3;
                            } else if (count > 3 && count < 7) {
                                count = 7;
                            }
                            achievementRated = true;
                            skip = false;
                        } else {
                            // A second achievement in the same run undoes this open's increment
                            // and shows nothing.
                            count--;
                            skip = true;
                        }
                        GetAchievementActivity.rateEnabled = false;
                        StepUtils.intPref(activity, "data_ach_rated", 1, 0);
                    } else {
                        // Without an achievement, 7 is held at 6 until an achievement-driven
                        // rating was recorded, so the second prompt waits for one.
                        if (count == 7 && StepUtils.intPref(activity, "data_ach_rated", null, 0) == 0) {
                            count = 6;
                        }
                        skip = false;
                    }
                } else {
                    UvTracker.trackOnceWithLabel(activity, TrackEvent.Uv_NewRate, AnalyticsEvent.Uv_NewRate_Old);
                    skip = false;
                }
                StepUtils.setOpenTimes(activity, count);
                // Reaching 3 or 7 marks the current history milestone as seen, so checkHistoryRate
                // does not ask again for it.
                if (count == 3 || count == 7) {
                    int reachedIndex = AchievementData.load(activity, 3).getReachedIndex();
                    if (1 == reachedIndex) {
                        StepUtils.intPref(activity, "key_history_reached_idx1_showed", 1, 0);
                    } else if (2 == reachedIndex) {
                        StepUtils.intPref(activity, "key_history_reached_idx2_showed", 1, 0);
                    }
                }
            } else {
                StepUtils.setFirstOpen(activity, false);
            }
        } else {
            if (GetAchievementActivity.rateEnabled) {
                GetAchievementActivity.rateEnabled = false;
                return checkHistoryRate(activity);
            }
            skip = false;
        }
        if (!skip && (count == 3 || count == 7)) {
            return RateState.showRate(activity, "time");
        }
        return false;
    }

    /**
     * Scroll report from a fragment: a nonzero hide makes the ad invisible; otherwise, unless
     * state is 1, the ad returns with its layout animation.
     */
    private void updateBannerOnScroll(int state, int hide) {
        if (tabLayout.getSelectedTabPosition() == 0 && adContainer != null && !StepUtils.isAdRemoved(this)) {
            if (hide != 0) {
                adContainer.setVisibility(View.INVISIBLE);
            } else if (state != 1) {
                adContainer.setVisibility(bottomAdVisibility);
                adContainer.scheduleLayoutAnimation();
            }
        }
    }

    /**
     * paused comes from the base activity. The pending flag is consumed even when the
     * report is not due.
     */
    private boolean showDailyReportDialog() {
        if (paused) {
            return false;
        }
        if (dailyReportPending) {
            dailyReportPending = false;
            // The due check runs after the flag was cleared, so a report not due today is not
            // retried until the flag is set again.
            if (shouldShowDailyReport()) {
                showDailyReport();
                return true;
            }
        }
        return false;
    }

    /**
     * Restyles the Today screen for inner page mode on the Today tab only. Mode 0 is the default
     * page; modes 1 and 2 end either in the daily style (bg_daily, tab bar per hidden) or in the
     * plan style (plan_bg, dark bars, main FAB hidden). Mode 1 while hidden hides the tab bar and
     * snack area, shows the background group and, for non-subscribers, logs IAP show events once.
     * Other modes only set the navigation colour and the ad.
     */
    private void updateTodayStyle(int mode, boolean hidden, boolean force) {
        if (tabLayout.getSelectedTabPosition() != 0) {
            return;
        }
        tabHidden = hidden;
        tabMode = mode;
        int navColor = R.color.blue_2a589d;
        if (mode != 0) {
            int tabVisibility;
            // break daily jumps to the shared daily-style code after the labelled block; paths
            // that reach the end of the block return with the plan style.
            daily: {
                if (mode != 1) {
                    if (mode != 2) {
                        ViewHelper.applyNavigationBarColor(this, navColor);
                        updateBannerVisibility(tabLayout.getSelectedTabPosition(), mode, hidden);
                        return;
                    }
                    if (hidden || TodayPlanFragment.extraPageIndex == 2) {
                        ViewHelper.applyStatusBarColor(this, R.color.colorPrimaryDark);
                        tabVisibility = hidden ? View.INVISIBLE : View.VISIBLE;
                        break daily;
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    snackContainer.setVisibility(View.VISIBLE);
                    rootLayout.setBackgroundResource(R.drawable.plan_bg);
                    backgroundGroup.setVisibility(View.INVISIBLE);
                } else if (hidden) {
                    if (!ExerciseStateManager.getInstance(this).isSubscribed()) {
                        UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_ProbLoss, AnalyticsEvent.IAP_PLoss_Type);
                        TrackEvent event;
                        AnalyticsEvent label;
                        if (AppConfig.isYearOnly(this)) {
                            event = TrackEvent.IAP_PayFirstJustYear;
                            label = AnalyticsEvent.IAP_PayFirstJYear_Show;
                        } else {
                            event = TrackEvent.IAP_PayFirst;
                            label = AnalyticsEvent.IAP_Pay1_Show;
                        }
                        UvTracker.trackOnceWithLabel(this, event, label);
                    }
                    tabLayout.setVisibility(View.INVISIBLE);
                    snackContainer.setVisibility(View.INVISIBLE);
                    backgroundGroup.setVisibility(View.VISIBLE);
                } else {
                    if (force || TodayPlanFragment.extraPageIndex == 1) {
                        ViewHelper.applyStatusBarColor(this, R.color.colorPrimaryDark);
                        tabVisibility = hidden ? View.INVISIBLE : View.VISIBLE;
                        break daily;
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    snackContainer.setVisibility(View.VISIBLE);
                    rootLayout.setBackgroundResource(R.drawable.plan_bg);
                    backgroundGroup.setVisibility(View.INVISIBLE);
                }
                backgroundGroup.updatePreLayout(rootLayout);
                ViewHelper.applyStatusBarColor(this, R.color.dark_t_1);
                navColor = R.color.dark_16131c;
                fabMenu.setVisibility(View.INVISIBLE);
                updateFabVisibility(true);
                ViewHelper.applyNavigationBarColor(this, navColor);
                updateBannerVisibility(tabLayout.getSelectedTabPosition(), mode, hidden);
                return;
            }
            tabLayout.setVisibility(tabVisibility);
            snackContainer.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(R.drawable.bg_daily);
            backgroundGroup.setVisibility(View.INVISIBLE);
            backgroundGroup.updatePreLayout(rootLayout);
            // The daily style also records that the daily page was checked, in a stored flag and
            // through markDailyChecked.
            StepUtils.booleanPref(this, "key_has_check_daily", Boolean.TRUE, false);
            markDailyChecked();
            navColor = R.color.blue_1a5cab;
            fabMenu.setVisibility(View.INVISIBLE);
            updateFabVisibility(true);
        } else {
            ViewHelper.applyStatusBarColor(this, R.color.colorPrimaryDark);
            int tabVisibility = hidden ? View.INVISIBLE : View.VISIBLE;
            tabLayout.setVisibility(tabVisibility);
            snackContainer.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(R.drawable.bg);
            backgroundGroup.setVisibility(View.INVISIBLE);
            backgroundGroup.updatePreLayout(rootLayout);
            if (hasListPage()) {
                fabMenu.setVisibility(View.INVISIBLE);
                updateFabVisibility(!isFirstPageEmpty());
            } else {
                fabMenu.setVisibility(View.VISIBLE);
                updateFabVisibility(true);
            }
        }
        ViewHelper.applyNavigationBarColor(this, navColor);
        updateBannerVisibility(tabLayout.getSelectedTabPosition(), mode, hidden);
    }

    /**
     * Permission gate (1). On Q and later, a missing activity recognition permission is requested
     * with code 300; an already granted one sends the data request still owed after a settings
     * trip. The flag is consumed, so one pass asks at most once.
     */
    private boolean requestActivityPermission() {
        if (!resumed) {
            return false;
        }
        if (permissionCheckPending) {
            permissionCheckPending = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    permissionRequested = true;
                    requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 300);
                    reqDataPending = false;
                    return true;
                }
                if (reqDataPending) {
                    reqDataPending = false;
                    sendRequestDataBroadcast();
                }
            }
        }
        return false;
    }

    /**
     * Notification gate (8192), evaluated once per instance, Android O and later with
     * notifications off. The first evaluation records today's date; the prompt then waits at least
     * one day and shows at most twice. Example: first seen on day 0, shown on day 1 (count 1, date
     * reset), shown once more at least a day later (count 2), never after.
     */
    private boolean showOpenNotificationDialog() {
        if (!resumed) {
            return false;
        }
        if (!notifyCheckEnabled) {
            return false;
        }
        if (notifyChecked) {
            return false;
        }
        notifyChecked = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Logger.areNotificationsEnabled(this)) {
            long firstDate = StepUtils.longPref(this, "key_first_date_8notify_record", null, 0L);
            if (0L == firstDate) {
                firstDate = StepUtils.longPref(this, "key_first_date_8notify_record", DateUtils.todayMillis(), 0L);
                Log.e("MainActivity-", "\u6253\u5f00\u901a\u77e5-\u9996\u6b21\u8bb0\u5f55\u65f6\u95f4: " + firstDate);
            }
            if (!Logger.areNotificationsEnabled(this) && DateUtils.daysBetween(firstDate, DateUtils.todayMillis()) >= 1) {
                int showCount = StepUtils.intPref(this, "key_req_notify_showcount", null, 0);
                if (showCount >= 2) {
                    return false;
                }
                new OpenNotificationDialog(this).show();
                notifyRequested = true;
                int newCount = showCount + 1;
                StepUtils.intPref(this, "key_req_notify_showcount", newCount, 0);
                if (newCount == 1) {
                    StepUtils.longPref(this, "key_first_date_8notify_record", DateUtils.todayMillis(), 0L);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Queries owned purchases; either remove-ads product id counts as purchased. The result goes
     * to handlePurchaseResult, which also resets the stored flag when none is found. Failures
     * record their billingStatus and disconnect the client.
     */
    private void queryPurchases() {
        billingManager.queryPurchases(this, new PurchaseQueryCallback() {
            @Override
            public void onQueryFailed(String message) {
                MainActivity activity = MainActivity.this;
                activity.billingStatus = 1;
                activity.destroyBillingManager();
                Log.i("IAP", "queryPurchase:onQueryFailed");
            }

            @Override
            public void onQueryResult(ArrayList<Purchase> list) {
                MainActivity.this.billingStatus = 10;
                if (list != null) {
                    Log.d("IAP", "queryPurchase onPurchasesUpdated " + list);
                }
                boolean removed = false;
                if (list != null) {
                    for (Purchase purchase : list) {
                        List<String> products = purchase.getProducts();
                        if (products != null && products.size() > 0) {
                            String product = products.get(0);
                            if ("com.kaixin.zouzou.removeads".equals(product) || "com.kaixin.zouzou.removeads.second".equals(product)) {
                                removed = true;
                            }
                        }
                    }
                }
                MainActivity.this.handlePurchaseResult(removed);
            }

            @Override
            public void onInitFailed(String message) {
                Log.i("IAP", "queryPurchase:initFailed");
                MainActivity activity = MainActivity.this;
                activity.billingStatus = -100;
                activity.destroyBillingManager();
            }
        });
    }

    /**
     * Checked on the Today tab only. A ribbon flag that can be consumed opens NewRecordActivity
     * and counts as shown; a flag that was set but not consumed plays the cheer and confetti
     * unless goal ribbons were already shown, and returns false so the chain goes on.
     */
    private boolean checkNewRecord() {
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
            boolean hasRibbon = StepUtils.getFlag(this, StepUtils.dayKey, "_source_ribbon") > 0;
            if (StepUtils.consumeFlag(this, StepUtils.dayKey, "_source_ribbon")) {
                StepUtils.startActivitySafe(this, new Intent(this, NewRecordActivity.class));
                return true;
            }
            if (!hasRibbon) {
                return false;
            }
            if (StepUtils.checkGoalRibbonsShown(this, true)) {
                return false;
            }
            playCheerSound();
            showConfetti();
        }
        return false;
    }

    /**
     * The dotted menu icon marks a FAB never opened; the first toggle on either menu records the
     * click, restores the plain icon and drops the listener.
     */
    private void resetFabIcon(boolean small) {
        if (!StepUtils.isButtonClicked(this, "_button_main_fab")) {
            StepUtils.setButtonClicked(this, "_button_main_fab");
            FloatingActionMenu menu;
            if (!small) {
                fabMenu.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu);
                menu = fabMenu;
            } else {
                fabMenuSmall.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu_small);
                menu = fabMenuSmall;
            }
            menu.setOnMenuToggleListener(null);
        }
    }

    /**
     * Screens more than twice as tall as wide get a 66 dp toolbar. Example: 2340 × 1080 gives
     * 2.17.
     */
    private void initToolbar() {
        toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
        if (ScreenUtils.getHeight(this) * 1.0F / ScreenUtils.getWidth(this) > 2.0F) {
            toolbar.getLayoutParams().height = ScreenUtils.dp2px(this, 66.0F);
        }
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        syncIcon = (ImageView) toolbar.findViewById(R.id.iv_sync);
    }

    private void updatePlanList() {
        // Gender 0 selects the female plan list.
        PlanStore.get().setFemale(StepUtils.getGender(this) == 0);
    }

    /**
     * Reports hot items of the selected daily page, once per instance. The page is taken only when
     * the selected index is not 0 and at least two pages exist.
     */
    private void markDailyChecked() {
        if (1 == coachTipState) {
            coachTipState = 2;
            DailyAnalytics.markDailyChecked(this);
            if (fragmentList != null && fragmentList.size() > 0) {
                DailyIndexFragment dailyFragment = null;
                BaseTabFragment fragment = fragmentList.get(0);
                List pages;
                int selected;
                if (fragment instanceof TodayFragment2) {
                    TodayFragment2 stepFragment = (TodayFragment2) fragment;
                    pages = stepFragment.getPages();
                    selected = stepFragment.getSelectedPageArg();
                    if (selected != 0 && pages != null && pages.size() >= 2) {
                        dailyFragment = (DailyIndexFragment) pages.get(selected);
                    }
                } else if (fragment instanceof TodayPrepareFragment) {
                    TodayPrepareFragment prepareFragment = (TodayPrepareFragment) fragment;
                    pages = prepareFragment.getFragments();
                    selected = prepareFragment.getSavedPage();
                    if (selected != 0 && pages != null && pages.size() >= 2) {
                        dailyFragment = (DailyIndexFragment) pages.get(selected);
                    }
                } else if (fragment instanceof TodayPlanFragment) {
                    TodayPlanFragment planFragment = (TodayPlanFragment) fragment;
                    pages = planFragment.getPages();
                    selected = planFragment.getSelectedPosition();
                    if (selected != 0 && pages != null && pages.size() >= 2) {
                        dailyFragment = (DailyIndexFragment) pages.get(selected);
                    }
                }
                if (dailyFragment != null) {
                    dailyFragment.reportHotItems();
                }
            }
        }
    }

    private void resetSteps() {
        StepUtils.resetTodayData(this);
    }

    /**
     * Drops the delayed ad check; the reference is cleared only when the tab layout exists to
     * remove it from.
     */
    private void cancelPendingDelay() {
        Runnable task = tabResetTask;
        if (task != null) {
            if (tabLayout != null) {
                tabLayout.removeCallbacks(task);
                tabResetTask = null;
            }
        }
    }

    /**
     * Retry restarts the purchase with purchaseRequested set; cancel clears it. BadTokenException
     * from a window already gone is caught.
     */
    private void showPurchaseFailed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.purchased_failed_title);
            builder.setMessage(R.string.purchased_failed);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    MainActivity activity = MainActivity.this;
                    activity.purchaseRequested = true;
                    activity.startPurchase();
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    MainActivity.this.purchaseRequested = false;
                }
            });
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void clickFabMenu() {
        FloatingActionMenu menu = fabMenuSmall;
        if (menu != null) {
            menu.toggle(menu.isAnimated());
        }
    }

    /**
     * Signs out of Firebase and revokes Drive access when a user or account exists; mainSyncing
     * stays true until revocation completes. The stored account is cleared and the settings list
     * refreshed right away, and a re-offer of the backup guide is armed when that feature is on.
     */
    private void revokeGoogleDrive() {
        DriveSyncHandler.releaseInstance();
        WeakReference<MainActivity> reference = new WeakReference<>(this);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String account = StepUtils.getGoogleDriveAccount(this);
        if (auth.getCurrentUser() != null || !TextUtils.isEmpty(account)) {
            auth.signOut();
            DriveSyncHandler.buildDriveClient(this, account).revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    MainActivity activity = reference.get();
                    if (activity != null) {
                        activity.mainSyncing = false;
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                        GoogleFitSync fitHelper = MainActivity.this.googleFitHelper;
                        if (fitHelper != null) {
                            fitHelper.disconnect();
                        }
                    }
                }
            });
            mainSyncing = true;
        }
        if (AppConfig.isBackupGuideEnabled(this)) {
            enableBackupReguide();
        }
        StepUtils.putStringPref(this, "key_google_drive_account_name", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
    }

    private boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Reuses one dialog; its two actions come back as local broadcasts handled in ActionReceiver.
     */
    private void showSettingsPermissionDialog() {
        if (goToSettingsDialog == null) {
            goToSettingsDialog = new GoToSettingsDialog(this, "ACTION_LOCAL_BROADCAST_GOTO_SETTINGS_ACTIVITY_PERMISSION",
                    "ACTION_LOCAL_BROADCAST_NO_ACTIVITY_PERMISSION_CLOSE");
        }
        if (!goToSettingsDialog.isShowing()) {
            goToSettingsDialog.show();
        }
    }

    /**
     * Tab selection that ignores a null layout and out-of-range indices.
     */
    private static void selectTab(TabLayout layout, int index) {
        if (layout == null) {
            return;
        }
        TabLayout.Tab tab = layout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Message 22, 1 s after start: with auto backup on and a Drive account stored, at most one
     * backup a day starts. If the stored backup date or the last sync falls on today, nothing
     * happens; otherwise today is stored and DriveSyncService starts.
     */
    private void checkAutoBackup() {
        if (!AppConfig.isAutoBackupEnabled(this)) {
            return;
        }
        if (TextUtils.isEmpty(StepUtils.getGoogleDriveAccount(this))) {
            return;
        }
        long backupDate = StepUtils.longPref(this, "key_auto_backup_date", null, 0L);
        long lastSyncTime = StepUtils.getLongPrefSafe(this, "key_last_sync_time", 0L);
        Calendar calendar = Calendar.getInstance();
        long today = DateUtils.startOfDay(calendar.getTimeInMillis());
        if (today != backupDate) {
            calendar.setTimeInMillis(lastSyncTime);
            backupDate = DateUtils.startOfDay(calendar.getTimeInMillis());
        }
        if (today != backupDate) {
            StepUtils.longPref(this, "key_auto_backup_date", today, 0L);
            startService(new Intent(this, DriveSyncService.class));
        }
    }

    /**
     * Reschedules every reminder.
     */
    private void cleanUpCache() {
        ReminderUtils.rescheduleAll(this);
    }

    /**
     * 1 is View.LAYOUT_DIRECTION_RTL.
     */
    private boolean isRtl() {
        return 1 == getResources().getConfiguration().getLayoutDirection();
    }

    /**
     * Looks up the remove-ads product, the second id when configured, and launches the purchase
     * for the first result. A failure message containing BillingManager's text for -2 opens
     * GpUpdateDialog; other failures and an empty result apply no purchase. Failures disconnect
     * the client.
     */
    private void queryRemoveAdsProduct() {
        String productId = AppConfig.useSecondProduct(this) ? "com.kaixin.zouzou.removeads.second" : "com.kaixin.zouzou.removeads";
        billingManager.querySkuDetails(this, productId, "inapp", new SkuDetailsCallback() {
            @Override
            public void onQueryFailed(String message) {
                Log.e("IAP", "onQueryResult: ");
                if (message != null && message.contains(BillingManager.getErrorMessage(-2))) {
                    MainActivity.this.showGpUpdate();
                } else {
                    MainActivity activity = MainActivity.this;
                    activity.billingStatus = 2;
                    activity.handlePurchaseResult(false);
                }
                MainActivity.this.destroyBillingManager();
            }

            @Override
            public void onInitFailed(String message) {
                Log.i("IAP", "onQueryResult: ");
                MainActivity activity = MainActivity.this;
                activity.billingStatus = -100;
                activity.handlePurchaseResult(false);
                MainActivity.this.destroyBillingManager();
            }

            @Override
            public void onQueryResult(List<ProductDetails> list) {
                MainActivity.this.billingStatus = 200;
                if (list != null && list.size() > 0) {
                    MainActivity.this.launchPurchase(list.get(0));
                } else {
                    MainActivity.this.handlePurchaseResult(false);
                }
            }
        });
    }

    /**
     * Runs 1.5 s after onCreate through a ContextTask and uses the context it receives.
     */
    private static void initReminders(Context context) {
        ReminderUtils.rescheduleAll(context);
        StepUtils.recordWeekUsage(context, "\u559d\u6c34", false);
        StepUtils.recordWeekUsage(context, "BMI", false);
        StepUtils.recordWeekUsage(context, "\u4f53\u91cd", false);
    }

    /**
     * Closes both menus first and passes adShown on to the screen it opens.
     */
    private void openAchievementList(boolean adShown) {
        fabMenu.close(false);
        clickFabMenu();
        if (AppConfig.isAchievementListEnabled(this)) {
            AchievementListActivity.startWithAds(this, 13, adShown);
        } else {
            RecordsContainerActivity.launch(this, true, adShown);
        }
    }

    /**
     * Starts the billing flow for the product. Success records 300 and applies the purchase;
     * failure or setup failure applies no purchase; the client disconnects in each case.
     */
    private void launchPurchase(ProductDetails details) {
        ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
        billingManager.purchase(this, list, new PurchaseCallback() {
            @Override
            public void onPurchaseFailed(String message) {
                Log.e("IAP", "onPurchaseFailed: " + message);
                MainActivity activity = MainActivity.this;
                activity.billingStatus = 3;
                activity.handlePurchaseResult(false);
                MainActivity.this.destroyBillingManager();
            }

            @Override
            public void onPurchaseSuccess() {
                Log.d("IAP", "onPurchaseSuccess: ");
                MainActivity activity = MainActivity.this;
                activity.billingStatus = 300;
                activity.handlePurchaseResult(true);
                MainActivity.this.destroyBillingManager();
            }

            @Override
            public void onInitFailed(String message) {
                Log.e("IAP", "initFailed: ");
                MainActivity activity = MainActivity.this;
                activity.billingStatus = -100;
                activity.handlePurchaseResult(false);
                MainActivity.this.destroyBillingManager();
            }
        });
    }

    /**
     * Runs the full-screen ad check after the delay, then drops the reference; an existing
     * runnable is reposted rather than rebuilt.
     */
    private void scheduleTabReset(long delay) {
        if (tabLayout != null) {
            if (tabResetTask == null) {
                tabResetTask = new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.checkAndShowDialogs(false);
                        MainActivity.this.tabResetTask = null;
                    }
                };
            }
            tabLayout.postDelayed(tabResetTask, delay);
        }
    }

    /**
     * Asks the first tab's fragment to select its main page, per fragment type.
     */
    private void refreshFirstPage() {
        if (fragmentList != null && fragmentList.size() > 0) {
            BaseTabFragment fragment = fragmentList.get(0);
            if (fragment instanceof TodayFragment2) {
                ((TodayFragment2) fragment).selectTodayPage();
            } else if (fragment instanceof TodayPrepareFragment) {
                ((TodayPrepareFragment) fragment).selectDailyPage();
            } else if (fragment instanceof TodayPlanFragment) {
                ((TodayPlanFragment) fragment).selectPlanPage();
            }
        }
    }

    /**
     * End padding for the small menu. Open: margin + mini/2 − normal/2. Closed: margin − ((normal
     * − mini)/2 + 4 dp). Example with margin 63 px, mini 120 px, normal 168 px and 4 dp = 12 px:
     * open 123 − 84 = 39, closed 63 − 36 = 27.
     */
    private void computeFabPadding(boolean isOpened) {
        int margin = getResources().getDimensionPixelSize(R.dimen.cm_dp_21);
        float miniSize = getResources().getDimension(R.dimen.fab_size_mini);
        float normalSize = getResources().getDimension(R.dimen.fab_size_normal);
        float start;
        float offset;
        if (isOpened) {
            start = margin + miniSize / 2.0F;
            offset = normalSize / 2.0F;
        } else {
            offset = (normalSize - miniSize) / 2.0F + ScreenUtils.dp2px(this, 4.0F);
            start = margin;
        }
        fabPadding = (int) (start - offset);
    }

    /**
     * Disconnects the billing client; called after each billing answer and in onDestroy.
     */
    private void destroyBillingManager() {
        Log.d("Main", "destroyBillingManager " + billingManager);
        BillingManager manager = billingManager;
        if (manager != null) {
            manager.disconnect();
        }
    }

    /**
     * Debug builds only.
     */
    private void openDebugAddStep() {
        if (DebugFlags.DEBUG) {
            StepUtils.requestServiceUpdate(this);
            StepUtils.startActivitySafe(this, new Intent(this, DebugAddStepActivity.class));
        }
    }

    /**
     * The report is due when the profile screen is not pending, no report is up, reminders are on,
     * none was shown today, and yesterday had steps unless the config skips empty days.
     */
    private boolean shouldShowDailyReport() {
        boolean needsProfile = StepUtils.isSetProfile(this);
        boolean show = false;
        if (needsProfile) {
            return false;
        }
        boolean reminderOn = StepUtils.getBooleanSafe(this, "key_reminder_switch", true);
        long lastShowTime = StepUtils.getLongPrefSafe(this, "key_last_show_daily_report_time", 0L);
        int yesterdaySteps = StepUtils.getYesterdaySteps(this);
        Log.d("ShowReportDialog", "yesterday Steps: " + yesterdaySteps);
        boolean hasSteps = !(yesterdaySteps == 0 && AppConfig.skipEmptyReport(this));
        return !dailyReportShowing && reminderOn && !DateUtils.isSameDayMillis(lastShowTime, System.currentTimeMillis()) && hasSteps ? true : show;
    }

    /**
     * Turns the notification setting on if it is off and clears the running state before
     * finishing.
     */
    private void quitApp(boolean closeMenu) {
        CrashLogger.get().log(this, "main doQuit");
        if (closeMenu) {
            fabMenu.close(true);
            clickFabMenu();
        }
        if (!StepUtils.isNotificationOn(this)) {
            StepUtils.setNotification(this, true);
        }
        StepUtils.setRunning(this, false);
        finish();
    }

    /**
     * Invite-mode rating dialog, created once and reused.
     */
    private void showInviteBillingDialog() {
        if (feedbackRatingDialog == null) {
            feedbackRatingDialog = new FeedbackRatingDialog(this, null);
        }
        if (!feedbackRatingDialog.isShowing()) {
            feedbackRatingDialog.setMode(FeedbackRatingDialog.MODE_INVITE);
            feedbackRatingDialog.show();
        }
    }

    /**
     * Arms one re-offer of the backup guide for users at achievement level 5 or more, unless a
     * count is already stored (default -1).
     */
    private void enableBackupReguide() {
        AchievementData data = AchievementData.load(this, 0);
        if (data != null && data.level >= 5 && StepUtils.intPref(this, "key_backup_reguide_count", null, -1) < 0) {
            StepUtils.intPref(this, "key_backup_reguide_count", 1, -1);
        }
    }

    /**
     * Subscribers fetch an image zip. When startDownload returns true the downloader is not kept;
     * otherwise it downloads and installs, and stays referenced so onSaveInstanceState can store
     * its state until message 32769 clears it.
     */
    private void initAds(Bundle savedInstanceState) {
        if (ExerciseStateManager.getInstance(this).isSubscribed()) {
            zipDownloader = new FirebaseZipDownloader("assets/images_3.zip", "images.zip", 2);
            if (zipDownloader.startDownload(this, mainHandler, savedInstanceState)) {
                zipDownloader = null;
            } else {
                zipDownloader.downloadAndInstall(this);
            }
        }
    }

    /**
     * Drops any delayed check so the ad is not offered twice, then shows it.
     */
    private void showFullScreenAd() {
        cancelPendingDelay();
        showFullAdIfReady(this);
    }

    /**
     * Loads the full-screen ad and preloads AdLoader, only when nothing is loaded yet.
     */
    private void initFullScreenAd() {
        BaseFullAd manager = FullScreenAdManager.getInstance(this);
        if (!manager.loaded) {
            manager.load(this);
            AdLoader.get().preload(this);
        }
    }

    /**
     * Looks up every view used later; the small menu starts hidden.
     */
    private void bindViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.root);
        backgroundGroup = (Group) findViewById(R.id.group_bg);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        bottomTabHolder = findViewById(R.id.v_bottom_tab_holder);
        contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fam_menu);
        fabMenuSmall = (FloatingActionMenu) findViewById(R.id.fam_menu_small);
        fabMenuSmall.setVisibility(View.GONE);
        badgesFab = (FloatingActionButton) findViewById(R.id.fab_badges);
        historyFab = (FloatingActionButton) findViewById(R.id.fab_historys);
        resetFab = (FloatingActionButton) findViewById(R.id.fab_reset);
        quitFab = (FloatingActionButton) findViewById(R.id.fab_quit);
        badgesSmallFab = (FloatingActionButton) findViewById(R.id.fab_badges_small);
        historySmallFab = (FloatingActionButton) findViewById(R.id.fab_historys_small);
        resetSmallFab = (FloatingActionButton) findViewById(R.id.fab_reset_small);
        quitSmallFab = (FloatingActionButton) findViewById(R.id.fab_quit_small);
        snackContainer = (LinearLayout) findViewById(R.id.ll_snack_container);
        bottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_container);
        funnyContainer = (FrameLayout) findViewById(R.id.fl_funny);
        alphaCover = findViewById(R.id.view_alpha_cover);
    }

    /**
     * Spotlights the first tab's daily entry, 10 dp around it, and records the invite as shown.
     */
    private void showDailyInvite() {
        int offset = (int) ScreenUtils.dpToPx(10.0F);
        if (fragmentList != null && fragmentList.size() > 0) {
            BaseTabFragment fragment = fragmentList.get(0);
            View entryView = null;
            if (fragment instanceof TodayFragment2) {
                entryView = ((TodayFragment2) fragment).getSelectedTabView();
            } else if (fragment instanceof TodayPrepareFragment) {
                entryView = ((TodayPrepareFragment) fragment).getDailyTabView();
            } else if (fragment instanceof TodayPlanFragment) {
                entryView = ((TodayPlanFragment) fragment).getExtraTabView();
            }
            if (entryView != null) {
                showDailyInviteTip(entryView, offset);
                StepUtils.intPref(this, "key_daily_showed_invited_dialog", 1, 0);
                EventTracker.logEvent(this, "\u8001\u7528\u6237\u9080\u8bf7\u5f39\u7a97\u5c55\u793a", "");
            }
        }
    }

    /**
     * When a guide takes the user's attention while the notification prompt could still come, its
     * start date moves to today so it waits another day.
     */
    private void recordNotifyDelay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Logger.areNotificationsEnabled(this) && notifyCheckEnabled
                && StepUtils.intPref(this, "key_req_notify_showcount", null, 0) < 2) {
            StepUtils.longPref(this, "key_first_date_8notify_record", DateUtils.todayMillis(), 0L);
            Log.e("MainActivity-",
                    "\u5148\u5c55\u793a\u4e86\u6743\u9650\u5f15\u5bfc\uff0c\u6b21\u65e5\u518d\u68c0\u67e5\u901a\u77e5\u5f39\u7a97-: ");
        }
    }

    private void openHistory(boolean adShown) {
        fabMenu.close(false);
        clickFabMenu();
        RecordsContainerActivity.launch(this, false, adShown);
    }

    /**
     * Normal path: invite ready and not a debug request. Debug path: daily page allowed in a debug
     * build.
     */
    private void maybeShowDailyInvite(boolean debug) {
        if (StepUtils.isDailyInviteReady(this) && !debug || debug && StepUtils.canShowDailyPage(this) && DebugFlags.DEBUG) {
            showDailyInvite();
        }
    }

    /**
     * Days counted inclusively, so a first date of today gives 1. Day 7 and day 15 labels are
     * logged once each.
     */
    private void logNewPageShown() {
        int days = DateUtils.daysBetween(StepUtils.getFirstDate(this), DateUtils.todayMillis()) + 1;
        TrackEvent event = TrackEvent.Uv_TodayNewPage;
        UvTracker.trackOnceWithLabel(this, event, AnalyticsEvent.Uv_TNP_UserNew);
        UvTracker.trackLabeled(this, event, AnalyticsEvent.Pv_TNP_OpenNew);
        AnalyticsEvent label;
        if (days == 7) {
            label = AnalyticsEvent.Uv_TNP_Open7New;
        } else {
            if (days != 15) {
                return;
            }
            label = AnalyticsEvent.Uv_TNP_Open15New;
        }
        UvTracker.trackOnceWithLabel(this, event, label);
    }

    /**
     * Does nothing while ads are removed.
     */
    public static void showFullAdIfReady(ShadowActivity activity) {
        if (!StepUtils.isAdRemoved(activity)) {
            FullScreenAdManager.getInstance(activity).maybeShow(activity);
        }
    }

    /**
     * Exact alarm request gate (16): opens the system permission screen when an exact alarm is
     * needed but not allowed.
     */
    private boolean requestExactAlarm() {
        if (StepUtils.needsExactAlarm(this) && !Logger.canScheduleExactAlarms(this)) {
            webGuideSkip = true;
            StepUtils.requestServiceUpdate(this);
            Logger.requestExactAlarmPermission(this);
            return true;
        }
        return false;
    }

    /**
     * Created once; CloseCallback keeps only the application context.
     */
    private DialogAdManager.DialogListener buildQuitAdList() {
        if (dialogCloser == null) {
            dialogCloser = new CloseCallback(this);
        }
        return dialogCloser;
    }

    /**
     * Only while resumed; the dialog is shown on the UI thread.
     */
    private void showGpUpdate() {
        if (resumed) {
            if (gpUpdateDialog == null) {
                gpUpdateDialog = new GpUpdateDialog(this);
            }
            runOnUiThread(() -> showGpUpdateDialog());
        }
    }

    /**
     * Reached from 8 opens on, after an achievement: one rating prompt per history milestone index
     * 1 or 2, guarded by stored keys.
     */
    private static boolean checkHistoryRate(ShadowActivity activity) {
        if (AppConfig.allowsRating(activity) && !StepUtils.isRateStarClicked(activity, null)) {
            int reachedIndex = AchievementData.load(activity, 3).getReachedIndex();
            String key;
            if (1 == reachedIndex) {
                key = "key_history_reached_idx1_showed";
                if (StepUtils.intPref(activity, "key_history_reached_idx1_showed", null, 0) != 0) {
                    return false;
                }
            } else {
                if (2 != reachedIndex) {
                    return false;
                }
                key = "key_history_reached_idx2_showed";
                if (StepUtils.intPref(activity, "key_history_reached_idx2_showed", null, 0) != 0) {
                    return false;
                }
            }
            StepUtils.intPref(activity, key, 1, 0);
            return RateState.showRate(activity, "time");
        }
        return false;
    }

    /**
     * Returns the managed instance when its class matches, else the given fragment.
     */
    private static BaseTabFragment findOrCreateFragment(FragmentManager fragmentManager, BaseTabFragment fragment,
            Class<? extends BaseFragment> fragmentClass) {
        Fragment existing = fragmentManager.findFragmentByTag(fragment.getFragmentTag());
        return fragmentClass.isInstance(existing) ? (BaseTabFragment) existing : fragment;
    }

    /**
     * The report hides the bottom ad while up; dismissal clears bit 2, clears dailyReportShowing
     * and restores the ad.
     */
    private void showDailyReport() {
        try {
            currentDialog = new DailyReportDialog(this);
            currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    MainActivity activity = MainActivity.this;
                    activity.adEnabled = false;
                    LinearLayout container = activity.adContainer;
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                }
            });
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MainActivity.this.dailyReportShowing = false;
                    MainActivity activity = MainActivity.this;
                    activity.adEnabled = true;
                    activity.clearDialogFlags(2);
                    LinearLayout container = activity.adContainer;
                    if (container != null) {
                        container.setVisibility(activity.bottomAdVisibility);
                    }
                }
            });
            currentDialog.show();
            dailyReportShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries every gate up to and including gate, with no other gate filter.
     */
    private void requestDialog(int gate) {
        checkDialogs(gate, -1);
    }

    /**
     * Analytics page label per tab 0 to 3, with a fallback label for other indices.
     */
    private String pageTitle(int index) {
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        return "\u4e3b\u754c\u9762";
                    }
                    return "\u4e3b\u754c\u9762-\u8bbe\u7f6e\u9875\u9762";
                }
                return "\u4e3b\u754c\u9762-\u5065\u5eb7\u9875";
            }
            return "\u4e3b\u754c\u9762-Report\u9875\u9762";
        }
        return "\u4e3b\u754c\u9762-Today\u9875\u9762";
    }

    /**
     * Asks for confirmation before resetting today's data.
     */
    private void confirmReset() {
        fabMenu.close(true);
        clickFabMenu();
        MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(this);
        builder.content(R.string.reset_step_confirm_content).negativeText(R.string.btn_cancel).positiveText(R.string.reset).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                MainActivity.this.resetSteps();
            }
        });
        builder.show();
    }

    // Walks the gate bits from lowest to highest (up to the highest bit of maxGate) and stops at the first dialog shown.
    private void checkDialogs(int maxGate, int gates) {
        if (!resumed) {
            return;
        }
        if (!canCheckDialogs) {
            return;
        }
        if (StepUtils.isSetProfile(this)) {
            return;
        }
        // maxGate 2048 gives 2047 | 2048 = 4095, so bits 1 to 2048 are tried; 0 or less keeps -1
        // and the loop runs all 31 bits.
        int mask = -1;
        if (maxGate > 0) {
            mask = maxGate - 1 | maxGate;
        }
        // One prompt at a time: any recorded bit ends the pass here.
        if (dialogFlags > 0) {
            return;
        }
        if (isAnyDialogShowing()) {
            return;
        }
        if (showSyncProgress) {
            return;
        }
        for (int i = 0; i < 31; i++) {
            int bit = 1 << i;
            if (bit > mask) {
                break;
            }
            if ((gates & bit) != 0) {
                boolean shown;
                // A gate that throws counts as not shown; the error is logged unless the activity
                // is going away.
                try {
                    switch (bit) {
                        case 1:
                            shown = requestActivityPermission();
                            break;
                        case 2:
                            shown = showDailyReportDialog();
                            break;
                        case 4:
                            shown = showExactAlarmDialog();
                            break;
                        case 8:
                            shown = showFirstGuide();
                            break;
                        case 16:
                            shown = requestExactAlarm();
                            break;
                        case 32:
                            shown = showKillGuide();
                            break;
                        case 128:
                            shown = showPolicyUpdate();
                            break;
                        case 256:
                            shown = checkShowRate();
                            if (shown) {
                                // A rating prompt also disables the feedback prompt for this run.
                                dialogCheckEnabled = false;
                            }
                            break;
                        case 512:
                            shown = showRecordDialog();
                            break;
                        case 1024:
                            shown = showAchievementDialog();
                            break;
                        case 2048:
                            shown = showInviteDialogPending();
                            break;
                        case 4096:
                            shown = showGuideDialog();
                            break;
                        case 8192:
                            shown = showOpenNotificationDialog();
                            break;
                        case 16384:
                            shown = showFeedbackPrompt();
                            break;
                        case 32768:
                            shown = showFirstEditStepsTip(bit);
                            break;
                        case 65536:
                            shown = showKilledEditStepsTip(bit);
                            break;
                        default:
                            shown = false;
                            break;
                    }
                } catch (Throwable e) {
                    shown = false;
                    if (!isDestroyed() && !isFinishing()) {
                        Logger.logThrowable(e);
                    }
                }
                // The first shown prompt ends the pass; its dismissal path has to clear this bit
                // before later gates can run.
                if (shown) {
                    dialogFlags = bit;
                    dialogCount++;
                    Logger.logDebug("MainActivity", "checkDialog showing " + bit);
                    return;
                }
            }
        }
    }

    /**
     * True hides the small menu and cover; false shows them with the computed end padding,
     * mirrored under RTL.
     */
    private void updateFabVisibility(boolean hideSmall) {
        if (hideSmall) {
            fabMenuSmall.setVisibility(View.GONE);
            alphaCover.setVisibility(View.GONE);
        } else {
            fabMenuSmall.setVisibility(View.VISIBLE);
            alphaCover.setVisibility(View.VISIBLE);
            if (fabPadding == 0) {
                computeFabPadding(false);
            }
            int paddingStart = fabMenuSmall.getPaddingStart();
            int paddingEnd = fabPadding;
            if (isRtl()) {
                paddingStart = fabPadding;
                paddingEnd = fabMenuSmall.getPaddingStart();
            }
            fabMenuSmall.setPadding(paddingStart, fabMenuSmall.getPaddingTop(), paddingEnd, fabMenuSmall.getPaddingBottom());
        }
    }

    /**
     * Error snackbars are suppressed while the profile screen is due.
     */
    private void showSyncStatus(boolean success, int source, boolean auto, String action) {
        if (!success && StepUtils.isSetProfile(this)) {
            return;
        }
        SnackbarPresenter presenter = snackbarPresenter;
        if (presenter != null) {
            presenter.showSnackbar(success, source, auto, action);
        }
    }

    /**
     * Stored state of the first notification check on O and later: 0 unchecked, 1 off at first
     * check, 2 found on. Once 2, notification prompts stay disabled in every later run.
     */
    private void checkNotifyFirst() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int state = StepUtils.intPref(this, "first_check_8notify", null, 0);
            Integer newState;
            if (state == 0) {
                if (!Logger.areNotificationsEnabled(this)) {
                    newState = 1;
                } else {
                    notifyCheckEnabled = false;
                    newState = 2;
                }
            } else {
                if (2 == state) {
                    notifyCheckEnabled = false;
                    return;
                }
                if (!Logger.areNotificationsEnabled(this)) {
                    return;
                }
                notifyCheckEnabled = false;
                newState = 2;
            }
            StepUtils.intPref(this, "first_check_8notify", newState, 0);
        }
    }

    /**
     * Starts DriveSyncService with its source; a profile-started backup also turns on the sync
     * icon, and the next dialog pass waits longer.
     */
    private void startDriveSync(String from) {
        if ("FROM_PROFILE".equals(from)) {
            showSyncProgress = true;
        }
        longDelayPending = true;
        DriveSyncHandler.getInstance(this);
        Intent intent = new Intent(this, DriveSyncService.class);
        intent.putExtra("from", from);
        startService(intent);
    }

    /**
     * Full-screen ad check around user actions; nothing happens when ads are removed. In preload
     * mode a ready ad shows at once, or, when beforeAction, only the delayed check is cancelled.
     * In counting mode each ready check advances the count: state 2 starts a load, and only state
     * 3 or more on the Today tab goes on. Returns true only when a path reaches the end with a
     * ready ad; callers pass it to the screen they open.
     */
    private boolean checkAndShowDialogs(boolean beforeAction) {
        boolean adFree = StepUtils.isAdRemoved(this);
        boolean shown = false;
        if (adFree) {
            return false;
        }
        FullScreenAdManager manager = FullScreenAdManager.getInstance(this);
        if (manager.consumeReady()) {
            if (AppConfig.isAdPreloadMode(this)) {
                if (!resumed) {
                    return shown;
                }
                if (beforeAction) {
                    cancelPendingDelay();
                } else {
                    showFullScreenAd();
                }
            } else {
                int state = manager.updateClickCount(Boolean.TRUE);
                if (state == 2) {
                    FullScreenAdManager.getInstance(this).load(this);
                }
                if (state < 3 || !resumed) {
                    return shown;
                }
                if (tabLayout == null || tabLayout.getSelectedTabPosition() != 0) {
                    return shown;
                }
                if (beforeAction) {
                    cancelPendingDelay();
                } else {
                    showFullScreenAd();
                }
            }
            shown = true;
        } else {
            manager.updateClickCount(Boolean.FALSE);
        }
        return shown;
    }

    private void checkAchievements() {
        AchievementHelper.check(this, null);
    }

    /**
     * Restore after data loss; the service gets the FROM_LOST source.
     */
    private void startDriveRestore() {
        longDelayPending = true;
        DriveSyncHandler.getInstance(this);
        Intent intent = new Intent(this, DriveSyncService.class);
        intent.putExtra("from", "FROM_LOST");
        startService(intent);
    }

    private void broadcastActionClicked() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ACTION_CLICKED"));
    }

    /**
     * Initialises the app components once per process, then reloads downloaded daily content if a
     * download ever succeeded and the language is not masked.
     */
    private void initDailyResources() {
        MyApp app = (MyApp) getApplicationContext();
        if (!app.exploreInitialized) {
            app.initComponents();
            app.exploreInitialized = true;
        }
        boolean languageBlocked = StepUtils.isMaskLang(this);
        if (0L != StepUtils.longPref(this, "key_download_success_date", null, 0L) && !languageBlocked) {
            WorkoutDataCache.INSTANCE.clear();
            try {
                ConfigUpdater.reload(getApplicationContext());
                ResourceState.setRoot(ResourceFiles.getExploreDataDir(getApplicationContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored while a Fit sync runs.
     */
    private void handleGoogleFitToAuth(boolean connect) {
        GoogleFitSync fitHelper = googleFitHelper;
        if (fitHelper != null && !fitHelper.syncing) {
            if (connect) {
                fitHelper.initFitnessClient();
            } else {
                fitHelper.disableGoogleFit();
            }
        }
    }

    /**
     * The first call sends the trigger broadcast; later calls record an impression.
     */
    private void triggerInnerAds() {
        PromoAd ad = innerAd;
        if (ad != null) {
            if (ad.showStartTime < -1L) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS"));
            } else {
                ad.recordImpression(this);
            }
        }
    }

    /**
     * Routes launch and notification intents. A reason extra carries a category in bits 8 to 11
     * and a value in the low byte. Example: 0x405 gives category 0x400 (1024) and achievement id
     * 5; 0x202 gives category 512 with reminder type 2, the water page. Tab jumps are posted on
     * the tab layout so they run after the current work.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        dailyReportShowing = false;
        String action = intent.getAction();
        int reason = intent.getIntExtra("bundle_key_reason", 0);
        if ("ACTION_SHOW_NOTIFICATION".equals(action)) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.selectNotificationTab(SettingType.NOTIFICATION);
                }
            });
        } else if (!intent.getBooleanExtra("key_from_reminder", false)) {
            if (intent.getBooleanExtra("key_from_reminder_daily_exercise", false)) {
                if (intent.getBooleanExtra("KEY_IS_FROM_NOTIFICATION", false)) {
                    CrashLogger.get().debug("MainActivity-", "\u70b9\u51fb daily \u901a\u77e5");
                    ErrorLogger.trackEventWithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u70b9\u51fbdaily-exercise\u63d0\u9192",
                            null);
                }
                if (tabLayout != null) {
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.lastTabIndex = null;
                            MainActivity.selectTab(MainActivity.this.tabLayout, 0);
                            MainActivity.this.refreshFirstPage();
                        }
                    });
                }
            } else {
                // 256 nearly reached goal, 512 health reminder (also cancels notification 8), 768
                // Today daily page, 1024 achievement.
                int category = reason & 0xf00;
                if (category == 256) {
                    StepUtils.checkNearlyGoal(this, 0, 1);
                    ErrorLogger.trackEventWithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u70b9\u51fb\u5373\u5c06\u8fbe\u6807",
                            null);
                } else if (category != 512) {
                    if (category != 768) {
                        if (category == 1024) {
                            int achievementId = reason & 0xff;
                            ErrorLogger.trackEventWithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u70b9\u51fb\u6210\u5c31" + achievementId,
                                    null);
                            if (tabLayout != null) {
                                tabLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.this.openAchievement(achievementId);
                                    }
                                });
                            }
                        }
                    } else {
                        if (tabLayout != null) {
                            tabLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.selectTodayTab();
                                }
                            });
                        }
                    }
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(8);
                    }
                    int reminderType = reason & 0xff;
                    if (tabLayout != null && StepUtils.isWaterTracker(this, null)) {
                        if (reminderType != 1) {
                            if (reminderType == 2) {
                                tabLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.this.selectHealthTab(SettingType.HEALTH_WATER);
                                    }
                                });
                            }
                        } else {
                            tabLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.selectHealthTab(null);
                                }
                            });
                        }
                    }
                }
            }
        }
        // Shortcut or from-main flag: opens the default training target when it is within the
        // records, else the Today daily page. Example: defaultTarget 3 with 5 records opens
        // zero-based index 2.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_CREATE_SHORTCUT)
                || intent.getIntExtra("bundle_key_main_from", 0) == 1) {
            List<TrainingRecord> records = WorkoutUtils.getWorkoutsByLevel(this, WorkoutUtils.getPlanGoal(this));
            int target = TrainingRecord.defaultTarget;
            if (target > 0 && target <= records.size()) {
                ContainerActivity.start(this, 1, TrainingRecord.defaultTarget - 1);
            } else {
                if (tabLayout != null) {
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.selectTodayTab();
                        }
                    });
                }
            }
            ErrorLogger.trackEventWithLabel(this, "tracker\u9875", "\u684c\u9762\u5feb\u6377\u65b9\u5f0f", "");
        }
    }

    /**
     * True when the first fragment has at least two inner pages and a page other than 0 selected.
     */
    private boolean isSecondTabOk() {
        boolean ok = false;
        if (fragmentList != null && fragmentList.size() > 0) {
            BaseTabFragment fragment = fragmentList.get(0);
            if (fragment instanceof TodayFragment2) {
                TodayFragment2 stepFragment = (TodayFragment2) fragment;
                List pages = stepFragment.getPages();
                if (pages == null || pages.size() < 2 || stepFragment.getSelectedPageArg() == 0) {
                    return ok;
                }
            } else if (fragment instanceof TodayPrepareFragment) {
                TodayPrepareFragment prepareFragment = (TodayPrepareFragment) fragment;
                List pages = prepareFragment.getFragments();
                if (pages == null || pages.size() < 2 || prepareFragment.getSavedPage() == 0) {
                    return ok;
                }
            } else {
                if (!(fragment instanceof TodayPlanFragment)) {
                    return ok;
                }
                TodayPlanFragment planFragment = (TodayPlanFragment) fragment;
                List pages = planFragment.getPages();
                if (pages == null || pages.size() < 2 || planFragment.getSelectedPosition() == 0) {
                    return ok;
                }
            }
            ok = true;
        }
        return ok;
    }

    /**
     * Hides the confetti and stops it gracefully while it still emits.
     */
    private void hideKonfetti() {
        View view = konfettiView;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        KonfettiView confetti = konfettiView;
        if (confetti != null && confetti.isActive()) {
            konfettiView.stopGracefully();
        }
    }

    /**
     * Lets other screens run the ad check with beforeAction true through the weak reference; false
     * once the screen is gone.
     */
    public static boolean checkDialogsStatic() {
        WeakReference<MainActivity> reference = activityRef;
        if (reference != null) {
            MainActivity activity = reference.get();
            if (activity != null) {
                return activity.checkAndShowDialogs(true);
            }
        }
        return false;
    }

    /**
     * True when the first fragment reports page type 0 and has at least one inner page.
     */
    private boolean hasListPage() {
        boolean hasList = false;
        if (fragmentList != null && fragmentList.size() > 0) {
            BaseTabFragment fragment = fragmentList.get(0);
            if (fragment instanceof TodayFragment2) {
                TodayFragment2 stepFragment = (TodayFragment2) fragment;
                List pages = stepFragment.getPages();
                if (stepFragment.getPageType() != 0 || pages == null || pages.size() <= 0) {
                    return hasList;
                }
            } else if (fragment instanceof TodayPrepareFragment) {
                TodayPrepareFragment prepareFragment = (TodayPrepareFragment) fragment;
                List pages = prepareFragment.getFragments();
                if (prepareFragment.getPageType() != 0 || pages == null || pages.size() <= 0) {
                    return hasList;
                }
            } else {
                if (!(fragment instanceof TodayPlanFragment)) {
                    return hasList;
                }
                TodayPlanFragment planFragment = (TodayPlanFragment) fragment;
                List pages = planFragment.getPages();
                if (planFragment.getPageType() != 0 || pages == null || pages.size() <= 0) {
                    return hasList;
                }
            }
            hasList = true;
        }
        return hasList;
    }

    private void initBilling() {
        queryPurchases();
    }

    /**
     * Arms the achievement gate (1024).
     */
    private void requestStatusUpdate() {
        achievementPending = true;
        if (!todayStarted) {
            requestDialog(1024);
        }
    }

    /**
     * On resume in counting mode: a ready ad whose count state is 2 starts loading.
     */
    private void checkSyncReminder() {
        if (!AppConfig.isAdPreloadMode(this) && !StepUtils.isAdRemoved(this)) {
            FullScreenAdManager manager = FullScreenAdManager.getInstance(this);
            if (manager.consumeReady() && manager.updateClickCount(null) == 2) {
                manager.load(this);
            }
        }
    }

    /**
     * Startup services in order. Handler messages: 8 sets up TTS now, 9 checks TTS data after 100
     * ms, 22 checks auto backup and 42 opens the edit-steps tip window after 1 s. The storage
     * check runs on its own thread.
     */
    private void initPrimaryServices() {
        StepUtils.clearAllCaches();
        checkAchievements();
        ExerciseStateManager.getInstance(this).recordInstallTime(this);
        purchaseHelper = new PurchaseHelper(this, new PurchaseHelper.ErrorCallback() {
            @Override
            public void onFailure() {
                Log.i("MainActivity-", "MyIabHelper setupFailed: ");
                // Stores 0 as the pay status only when none was ever stored.
                if (-1 == StepUtils.intPref(MainActivity.this, "key_daily_save_pay_status", null, -1)) {
                    StepUtils.intPref(MainActivity.this, "key_daily_save_pay_status", 0, -1);
                }
            }
        });
        purchaseHelper.setListener(new PurchaseHelper.EmptyListener() {
            @Override
            public void onPurchaseSuccess() {
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
            }

            @Override
            public void onQueryDone() {
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
                AppConfig.isIapEnabled(MainActivity.this);
                // On the first finished query, stores 1 for a subscriber and 0 otherwise, only
                // while unset (-1).
                if (-1 == StepUtils.intPref(MainActivity.this, "key_daily_save_pay_status", null, -1)) {
                    int premium = ExerciseStateManager.getInstance(MainActivity.this).isSubscribed() ? 1 : 0;
                    Log.i("MainActivity-",
                            "onQueryFinish \u5b58\u50a8\u7b2c\u4e00\u6b21\u83b7\u53d6\u7684\u4ed8\u8d39\u72b6\u6001: "
                            + premium);
                    StepUtils.intPref(MainActivity.this, "key_daily_save_pay_status", premium, -1);
                }
            }
        });
        StepUtils.initAdId(this);
        PolicyHelper.Config config = new PolicyHelper.Config();
        config.url = "https://ads.sample-host.example/pedometer";
        config.appInfo = AppInfo.get(this);
        config.debug = false;
        PolicyHelper.init(this, config);
        AppConfig.resetRemoteConfig(this);
        snackbarPresenter = new SnackbarPresenter(snackContainer);
        StepUtils.notifyConfigChanged(this);
        googleFitHelper = new GoogleFitSync(this);
        QuitAdHelper.preload(this);
        if (!StepUtils.initSteps(this)) {
            Logger.logDebug("InitStepList", "from main init false");
            // When the step list is not ready, it loads asynchronously and reminders are
            // rescheduled.
            StepCache.getInstance(this).initAsync(this, mainHandler);
            ReminderUtils.rescheduleAll(this);
        }
        mainHandler.sendEmptyMessage(8);
        mainHandler.sendEmptyMessageDelayed(9, 100L);
        mainHandler.sendEmptyMessageDelayed(22, 1000L);
        mainHandler.sendEmptyMessageDelayed(42, 1000L);
        SessionTracker.start(this);
        checkStorage();
    }

    private void requestBackupGuide() {
        backupGuidePending = true;
        if (!todayStarted) {
            requestDialog(4096);
        }
    }

    /**
     * Free storage is measured off the main thread; too little sends message 37 through the
     * handler to arm the memory-low gate.
     */
    private void checkStorage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                float freeSpace = new StorageInfo().getFreeStorageMb();
                if (freeSpace < AppConfig.getMinReqDataMemory(MainActivity.this)) {
                    MainActivity.this.mainHandler.sendEmptyMessage(37);
                    ErrorLogger.trackEventWithLabel(MainActivity.this, "\u5185\u90e8\u7a7a\u95f4\u68c0\u6d4b",
                            "\u9996\u9875\u68c0\u6d4b\u70b9", "" + freeSpace);
                }
            }
        }).start();
    }

    /**
     * Builds the tabs. The selection listener is registered before tabs are added, and TabLayout
     * selects the first tab added, so showPage(0) runs during the loop below. Both receivers
     * registered here are unregistered in onDestroy.
     */
    private void initFragments() {
        ViewHelper.resetTabPadding(this, tabLayout);
        tabStyler = new TabStyler();
        fragmentList = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        tabLayout.addOnTabSelectedListener(tabStyler);
        BaseTabFragment fragment = switchFirstPage(fragmentManager, null);
        logNewPageShown();
        // Only TodayPrepareFragment gets the layout listener on the bottom container; onDestroy
        // removes it.
        if (fragment instanceof TodayPrepareFragment) {
            MarkBadge listener = layoutChangeListener = new MarkBadge();
            bottomContainer.addOnLayoutChangeListener(listener);
        }
        ReportFragment2 reportFragment = new ReportFragment2();
        fragmentList.add(findOrCreateFragment(fragmentManager, reportFragment, ReportFragment2.class));
        HealthFragment healthFragment = new HealthFragment();
        fragmentList.add(findOrCreateFragment(fragmentManager, healthFragment, HealthFragment.class));
        SettingsFragment2 settingsFragment = new SettingsFragment2();
        fragmentList.add(findOrCreateFragment(fragmentManager, settingsFragment, SettingsFragment2.class));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                MainActivity.this.onTabReselected(tab.getPosition());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainActivity.this.showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        for (BaseTabFragment tabFragment : fragmentList) {
            tabLayout.addTab(TabStyler.createTab(this, tabLayout, tabFragment));
        }
        fabMenu.setClosedOnTouchOutside(true);
        fabMenuSmall.setClosedOnTouchOutside(true);
        // Dotted icons stay until the first toggle of either menu.
        if (!StepUtils.isButtonClicked(this, "_button_main_fab")) {
            fabMenu.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu_with_dot);
            fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762",
                            "menu" + (opened ? "\u6253\u5f00" : "\u5173\u95ed"), null);
                    MainActivity.this.resetFabIcon(false);
                }
            });
            fabMenuSmall.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu_with_dot_small);
            fabMenuSmall.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762",
                            "menu_small" + (opened ? "\u6253\u5f00" : "\u5173\u95ed"), null);
                    MainActivity.this.resetFabIcon(true);
                }
            });
        }
        // The small menu's padding is recomputed for the state it is about to take before it
        // toggles.
        fabMenuSmall.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.computeFabOffset(!fabMenuSmall.isOpened());
                fabMenuSmall.toggle(fabMenuSmall.isAnimated());
            }
        });
        badgesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762", "\u6210\u5c31\u6309\u94ae", null);
                MainActivity activity = MainActivity.this;
                // The ad check runs before the screen opens; its result tells the screen whether
                // an ad came.
                activity.openAchievementList(activity.checkAndShowDialogs(true));
            }
        });
        historyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762", "\u5386\u53f2\u6309\u94ae", null);
                MainActivity activity = MainActivity.this;
                activity.openHistory(activity.checkAndShowDialogs(true));
            }
        });
        resetFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762", "\u91cd\u7f6e\u6309\u94ae", null);
                MainActivity.this.confirmReset();
                MainActivity.this.broadcastActionClicked();
            }
        });
        quitFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762", "\u9000\u51fa\u6309\u94ae", null);
                // The first quit asks for confirmation; once key_quit_used is stored the app quits
                // directly.
                if (StepUtils.getBooleanSafe(MainActivity.this, "key_quit_used", false)) {
                    MainActivity.this.quitApp(true);
                } else {
                    MainActivity.this.fabMenu.close(true);
                    MainActivity.this.clickFabMenu();
                    new QuitConfirmDialog(MainActivity.this).show();
                }
            }
        });
        badgesSmallFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762s", "\u6210\u5c31\u6309\u94ae", null);
                MainActivity activity = MainActivity.this;
                activity.openAchievementList(activity.checkAndShowDialogs(true));
            }
        });
        historySmallFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762s", "\u5386\u53f2\u6309\u94ae", null);
                MainActivity activity = MainActivity.this;
                activity.openHistory(activity.checkAndShowDialogs(true));
            }
        });
        resetSmallFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762s", "\u91cd\u7f6e\u6309\u94ae", null);
                MainActivity.this.confirmReset();
                MainActivity.this.broadcastActionClicked();
            }
        });
        quitSmallFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.trackEventWithValue(MainActivity.this, "\u70b9\u51fb", "\u4e3b\u754c\u9762s", "\u9000\u51fa\u6309\u94ae", null);
                if (StepUtils.getBooleanSafe(MainActivity.this, "key_quit_used", false)) {
                    MainActivity.this.quitApp(true);
                } else {
                    MainActivity.this.fabMenu.close(true);
                    MainActivity.this.clickFabMenu();
                    new QuitConfirmDialog(MainActivity.this).show();
                }
            }
        });
        // Receiver for app-wide status, timezone and list refresh actions.
        statusReceiver = new StatusReceiver();
        IntentFilter intentFilter = new IntentFilter("com.kaixin.zouzou.BROADCAST_STATUS");
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_REFRESH_LIST");
        intentFilter.addAction("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_ONCE_KILLED");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_NOTIFY_REG_FAIL");
        registerReceiver(statusReceiver, intentFilter);
        // Local receiver for in-app events from fragments, dialogs and services.
        actionReceiver = new ActionReceiver();
        IntentFilter localFilter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ACTION_CLICKED");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_RATE_CLOSED");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_GOOGLE_DATA_LOST");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_GOOGLE_REVOKE_ACCESS");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_PG_CLOSED");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_TO_AUTH");
        localFilter.addAction("com.kaixin.zouzou.action.SYNC_RESULT");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CLOSE_MAIN");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_MEMORY_LOW_CLOSE");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS_FAIL");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_SHOW_RATE");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_TODAY_FRAGMENT_STARTED");
        localFilter.addAction("com.kaixin.zouzouACTION_LOCAL_BROADCAST_DAILY_INDEX_FRAGMENT_STARTED");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOAL_ACHIEVED");
        localFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NEW_RECORD");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_CLOSE_ACHIEVEMENT");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_START_TYPE_ACHIEVEMENT");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_CLEAR_MAIN_SYNC_STATUS");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_DRIVE_NO_DATA");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE");
        localFilter.addAction("com.kaixin.zouzou.DEBUG_ACTION_LOCAL_BROADCAST_DAILY_INVITE_DIALOG");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_NO_ACTIVITY_PERMISSION_CLOSE");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_GOTO_SETTINGS_ACTIVITY_PERMISSION");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_REQ_ACTIVITY_PERMISSION");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_SHOW_DAILY_PAGE");
        localFilter.addAction("ACTION_LOCAL_BROADCAST_EDIT_STEPS_VIEW_READY");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, localFilter);
        applyScreenLayout();
    }

    /**
     * Re-arms the first guide and tries only gate 8.
     */
    private void requestRecordDialogWeb() {
        firstGuideCheck = true;
        checkDialogs(1073741824, 8);
    }

    /**
     * Replaces any confetti view, removing every view with the ribbon id first. Particles stream
     * for 2 s at 200 when the screen is over 720 px wide, else 100.
     */
    public void showConfetti() {
        View oldView = konfettiView;
        if (oldView != null) {
            ViewGroup parent = (ViewGroup) oldView.getParent();
            if (parent != null) {
                parent.removeView(konfettiView);
            }
        }
        konfettiView = new KonfettiView(this);
        konfettiView.setId(R.id.main_ribbon_id);
        while (true) {
            View olderView = rootLayout.findViewById(R.id.main_ribbon_id);
            if (olderView == null) {
                break;
            }
            rootLayout.removeView(olderView);
        }
        rootLayout.addView(konfettiView);
        ViewGroup.LayoutParams layoutParams = konfettiView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        konfettiView.build().addColors(getResources().getColor(R.color.lt_yellow),
                getResources().getColor(R.color.lt_orange),
                getResources().getColor(R.color.lt_purple),
                getResources().getColor(R.color.lt_pink)).setDirection(0.0, 359.0)
                .setSpeed(4.0F, 9.0F).setFadeOutEnabled(true).setTimeToLive(1800L).addShapes(Shape.RECT, Shape.CIRCLE).addSizes(new Size(12, 6.0F))
                .setPosition(-50.0F, getResources().getDisplayMetrics().widthPixels + 50.0F, -50.0F, -50.0F)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
        ConfettiHelper.removeOnFinish(konfettiView);
    }

    /**
     * Result codes from fragments: 1 title, 2 click by view id, 4 plan goal, 6 select tab, 100,
     * 200 and 300 Today style (hidden, plain, forced), 101 ad on scroll, 333 hide toolbar on
     * Today, 1000 data request, 4097 SHOW_FIX_ISSUE broadcast.
     */
    @Override
    public void onResult(BaseFragment.ResultHolder result) {
        int code = result.code;
        if (code != 1) {
            int dayType = 0;
            if (code != 2) {
                if (code != 4) {
                    if (code != 6) {
                        if (code != 200) {
                            if (code != 300) {
                                if (code != 333) {
                                    if (code != 1000) {
                                        if (code != 4097) {
                                            if (code != 100) {
                                                if (code == 101) {
                                                    Object data = result.data;
                                                    if (data instanceof int[]) {
                                                        int[] values = (int[]) data;
                                                        if (values.length > 1) {
                                                            updateBannerOnScroll(values[0], values[1]);
                                                        }
                                                    }
                                                }
                                            } else {
                                                updateTodayStyle((Integer) result.data, true, false);
                                            }
                                        } else {
                                            LocalBroadcastManager.getInstance(this)
                                                    .sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE"));
                                        }
                                    } else {
                                        sendRequestDataBroadcast();
                                    }
                                } else {
                                    if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
                                        toolbar.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                updateTodayStyle((Integer) result.data, false, true);
                            }
                        } else {
                            updateTodayStyle((Integer) result.data, false, false);
                        }
                    } else {
                        int tabIndex = (Integer) result.data;
                        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
                        if (tab != null) {
                            tab.select();
                        }
                    }
                } else {
                    SettingType settingType = SettingType.fromOrdinal((Integer) result.data);
                    switch (settingType) {
                        case PLAN_GOAL_WEIGHT:
                            // Each plan goal maps to a packed day type for PlanPrepareActivity;
                            // other settings pass 0.
                            dayType = WorkoutUtils.packValue(0, 0, 1, 1);
                            break;
                        case PLAN_GOAL_FIT:
                            dayType = WorkoutUtils.packValue(0, 0, 1, 2);
                            break;
                        case PLAN_GOAL_RELAX:
                            dayType = WorkoutUtils.packValue(0, 0, 1, 3);
                            break;
                        case PLAN_GOAL_SLEEP:
                            dayType = WorkoutUtils.packValue(0, 0, 1, 4);
                            break;
                        default:
                            break;
                    }
                    PlanPrepareActivity.start(this, 1, dayType);
                }
            } else {
                switch ((Integer) result.data) {
                    case R.id.iv_funny:
                        funnyAd = new FunnyNativeAd(this, new FinishCallback() {
                            @Override
                            public void onFinish() {
                                MainActivity activity = MainActivity.this;
                                NativeAdHolder ad = activity.funnyAd;
                                if (ad != null) {
                                    ad.dismissNativeAd(activity);
                                    MainActivity.this.funnyAd = null;
                                }
                            }
                        });
                        funnyAd.showNativeAd(this, funnyContainer, true);
                        break;
                    case R.id.root_dailyaverage:
                        ReportDetailActivity.start(this,
                                new ChartModel(this, StepCache.getStepList(), false, System.currentTimeMillis(), 1, 0), 0, false);
                        break;
                    case R.id.step_text:
                    case R.id.tv_goal:
                        openDebugAddStep();
                        break;
                    default:
                        break;
                }
            }
        } else if (actionBar != null) {
            Object data = result.data;
            if (data instanceof Integer) {
                setTitleRes((Integer) data);
            }
        }
    }

    @Override
    public String getPageName() {
        if (tabLayout != null) {
            return pageTitle(tabLayout.getSelectedTabPosition());
        }
        return "\u4e3b\u754c\u9762";
    }

    @Override
    protected boolean shouldBroadcastOnFinish() {
        return false;
    }

    /**
     * Needs a positive billingStatus; otherwise the failure dialog opens straight away.
     */
    public void startPurchase() {
        Log.d("Main", "purchaseThroughBillingManager ");
        if (billingStatus > 0) {
            purchaseRequested = true;
            queryRemoveAdsProduct();
        } else {
            mainHandler.sendEmptyMessage(11);
        }
    }

    @Override
    public void onMessage(Message message) {
        int what = message.what;
        // Message 22 is the auto backup check; 32769 with arg1 above 100 drops the zip downloader.
        if (what != 22) {
            if (what != 32769) {
                switch (what) {
                    case 8:
                        TtsManager.getInstance(this).attachContext(this);
                        TtsManager.getInstance(this).setupTts(TTSConfigActivity.class);
                        TtsPrefs.INSTANCE.setTtsCanUse(true);
                        if (TtsManager.getLanguageTag(this).equals("")) {
                            String language = LanguageUtils.getLanguageCode(this).replace("_", "-");
                            TtsPrefs.INSTANCE.setVoiceLanguage(language);
                        }
                        break;
                    // Message 9 checks TTS engine data after setup from message 8.
                    case 9: {
                        TtsManager engine = TtsManager.getInstance(this);
                        engine.checkEngineDataOnStart(this);
                        engine.checkTtsDataIfNeeded(this);
                        break;
                    }
                    case 10:
                        // Preload mode: reload the full-screen ad when it is reported ready.
                        if (AppConfig.isAdPreloadMode(this) && FullScreenAdManager.getInstance(this).consumeReady() && !StepUtils.isAdRemoved(this)) {
                            FullScreenAdManager.getInstance(this).load(this);
                        }
                        break;
                    case 11:
                        showPurchaseFailed();
                        break;
                    case 12:
                        Toast.makeText(this, getString(R.string.purchased_success), Toast.LENGTH_LONG).show();
                        StepUtils.setRemoveAds(this, true);
                        hideAdsIfPaid();
                        break;
                    case 35:
                        if (getApplication() instanceof MyApp) {
                            ((MyApp) getApplication()).onUserAgreed();
                        }
                        break;
                    case 36:
                        requestDailyReport();
                        break;
                    case 37:
                        requestMemoryLowDialog();
                        break;
                    case 38:
                        requestDialog(1073741824);
                        break;
                    case 39:
                        CourseDownloadUtil.downloadDaily(getApplicationContext(), new ConfigUpdater.UpdateListener() {
                            @Override
                            public void onError(String error) {
                                MainActivity.this.mainHandler.obtainMessage(41, Integer.valueOf(0)).sendToTarget();
                            }

                            @Override
                            public void onFinished(boolean hasUpdate) {
                                MainActivity.this.mainHandler.obtainMessage(41, Integer.valueOf(1)).sendToTarget();
                            }
                        });
                        break;
                    // Message 40: the daily invite waits while any chain prompt, the daily report
                    // or the startup rating is pending, retrying every 1.1 s and replacing older
                    // copies.
                    case 40:
                        if (dialogFlags <= 0 && !dailyReportPending && !rateFromCreate) {
                            maybeShowDailyInvite(false);
                            break;
                        }
                        mainHandler.removeMessages(40);
                        mainHandler.sendEmptyMessageDelayed(40, 1100L);
                        return;
                    // Message 41: 0 broadcasts download failure; 1 stores the first success date,
                    // reloads content and broadcasts success 600 ms later.
                    case 41: {
                        Object obj = message.obj;
                        if (obj instanceof Integer) {
                            Integer state = (Integer) obj;
                            if (state.intValue() == 0) {
                                LocalBroadcastManager.getInstance(this)
                                        .sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_ZIP_DOWNLOAD_FAILED"));
                            } else if (1 == state.intValue()) {
                                if (0L == StepUtils.longPref(this, "key_download_success_date", null, 0L)) {
                                    StepUtils.longPref(this, "key_download_success_date", DateUtils.todayMillis(), 0L);
                                }
                                ConfigUpdater.reload(getApplicationContext());
                                ResourceState.setRoot(ResourceFiles.getExploreDataDir(getApplicationContext()));
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocalBroadcastManager.getInstance(MainActivity.this)
                                                .sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_ZIP_DOWNLOAD_SUCCESS"));
                                    }
                                }, 600L);
                            }
                        }
                        break;
                    }
                    case 42:
                        // Timer half of the edit-steps preconditions; the other half comes from
                        // the EDIT_STEPS_VIEW_READY broadcast, and whichever arrives second opens
                        // the tip.
                        editStepsTimerDone = true;
                        checkDialogs(1073741824, 98304);
                        break;
                    default:
                        break;
                }
            } else if (message.arg1 > 100) {
                zipDownloader = null;
            }
        } else {
            checkAutoBackup();
        }
    }

    /**
     * A null target detaches the spotlight. A visible target gets the overlay with the invite
     * card; every action on it closes the overlay, and the daily button also opens the daily page.
     */
    public void showDailyInviteTip(View target, int offset) {
        if (target == null) {
            ScreenCoverView cover = coverView;
            if (cover != null) {
                cover.detach();
                coverView = null;
            }
            return;
        }
        if (target.getVisibility() == View.VISIBLE) {
            ScreenCoverView cover = coverView;
            if (cover == null) {
                coverView = new ScreenCoverView(this);
                coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.this.coverView.detach();
                        MainActivity.this.coverView = null;
                    }
                });
            } else {
                cover.detach();
            }
            coverView.highlight(target, DimenUtil.dpToPx(this, offset));
            coverView.setWidthPercent(0.888);
            View view = LayoutInflater.from(this).inflate(R.layout.daily_invite_dialog, coverView, false);
            ImageView imgDailyCoach = (ImageView) view.findViewById(R.id.iv_daily_coach);
            ((TextView) view.findViewById(R.id.tv_daily_desc))
                    .setText(getString(R.string.free_exercise_arrived_des) + "\n"
                    + getString(R.string.pls_find_dis, new Object[]{getString(R.string.daily)}));
            ((TextView) view.findViewById(R.id.tv_daily_title))
                    .setText(Html.fromHtml(getResources().getString(R.string.free_exercise_arrived)));
            imgDailyCoach.setImageResource(StepUtils.getGender(this) == 0 ? R.drawable.img_coach_female : R.drawable.img_coach_male);
            // Clicking the highlighted entry also closes the spotlight.
            target.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    MainActivity.this.showDailyInviteTip(null, 0);
                }
            });
            view.findViewById(R.id.tv_daily_get).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.showDailyInviteTip(null, 0);
                }
            });
            view.findViewById(R.id.btn_daily).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.showDailyInviteTip(null, 0);
                    MainActivity.this.refreshFirstPage();
                    EventTracker.logEvent(MainActivity.this, "\u8001\u7528\u6237\u9080\u8bf7\u5f39\u7a97\u67e5\u770b", "");
                }
            });
            coverView.setTipView(view, DimenUtil.dpToPx(this, 10.0F), DimenUtil.dpToPx(this, 16.0F));
            coverView.attachTo(getWindow());
        }
    }

    /**
     * Result routing. Request 0 is the profile screen: back-pressed resets open and time counters,
     * marks the profile and finishes; cancel reopens the profile while still due; other results
     * hand this activity to the Drive helper. 1002 and 1003 go to TTS. Unprocessed results go to
     * Drive, then Google Fit, then super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("MainActivity", "onActivityResult req " + requestCode + ", result " + resultCode);
        DriveSyncHandler driveHelper = DriveSyncHandler.getInstance(null);
        boolean processed = false;
        if (requestCode != 0) {
            if (requestCode == 1002 || requestCode == 1003) {
                processed = TtsManager.getInstance(this).onEngineActivityResult(this, requestCode, resultCode, data);
                LanguageUtils.wrap(this);
                Logger.logDebug("MainActivity", "onActivityResult checkTTSFinished, get processed" + processed);
            }
        } else {
            if (resultCode == ProfileActivity.RESULT_BACK_PRESSED) {
                StepUtils.setOpenTimes(this, 0);
                StepUtils.setStartTime(this, 0L);
                StepUtils.setResetTime(this, 0L);
                StepUtils.setProfileSet(this, true);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                showProfileIfNeeded();
            } else if (driveHelper != null) {
                driveHelper.setActivity(this);
            }
            processed = true;
            Logger.logDebug("MainActivity", "onActivityResult Profile processed");
        }
        if (!processed && driveHelper != null) {
            processed = driveHelper.handleActivityResult(requestCode, resultCode, data);
            Logger.logDebug("MainActivity", "onActivityResult GoogleDriveSync, get " + processed);
        }
        if (!processed) {
            GoogleFitSync fitHelper = googleFitHelper;
            if (fitHelper != null) {
                processed = fitHelper.handleActivityResult(requestCode, resultCode, data);
                Logger.logDebug("MainActivity", "onActivityResult GoogleFitSignIn, get " + processed);
            }
        }
        if (!processed) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Setup order matters here; each call below relies on what earlier calls built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        editStepsCounter = 0;
        destroyed = false;
        started = true;
        CrashReporter.getInstance().logBreadcrumb(this, "MainActivity onCreate");
        FullScreenAdManager.markInitialized(this);
        // FullScreenAdManager is marked initialized before the base class runs.
        super.onCreate(savedInstanceState);
        freshStart = savedInstanceState == null;
        if (savedInstanceState != null) {
            savedTabIndex = savedInstanceState.getInt("last_selected", -1);
        }
        activityRef = new WeakReference<>(this);
        // The handler is created before initPrimaryServices and initAds, which post to it.
        mainHandler = new SafeHandler<>(this);
        setContentView(R.layout.activity_main);
        currentLanguage = LanguageUtils.getSelectedLocale(this).getLanguage();
        Log.d("Main", "Main onCreate pid: " + android.os.Process.myPid() + ", bundle " + savedInstanceState);
        firstLaunch = true;
        // Allows one startup rating check and resets the per-run rating and feedback state.
        rateFromCreate = true;
        achievementRated = false;
        rateDialogShown = false;
        dialogCheckEnabled = true;
        pageChangeCount = 0;
        checkNotifyFirst();
        // Views come before services: initPrimaryServices gives SnackbarPresenter the
        // snackContainer that bindViews sets.
        bindViews();
        initPrimaryServices();
        StepUtils.isNewStartDay(this, true);
        // The toolbar comes before fragments: adding the first tab calls showPage, which uses the
        // toolbar and action bar.
        initToolbar();
        initDailyResources();
        initFragments();
        // Only a fresh start handles the launch intent.
        if (freshStart) {
            handleIntent(getIntent());
        }
        // Before Android O the profile launch is posted to run after the current work.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.showProfileIfNeeded();
                }
            });
        } else {
            showProfileIfNeeded();
        }
        initBilling();
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.checkRateAfterPurchase();
            }
        });
        deferredInitTask = new Runnable() {
            @Override
            public void run() {
                MainActivity.this.cleanUpCache();
            }
        };
        tabLayout.postDelayed(deferredInitTask, 1000L);
        tabLayout.postDelayed(new ContextTask(this) {
            @Override
            public void run(Context context) {
                MainActivity.initReminders(context);
            }
        }, 1500L);
        StepUtils.initVersionInfo(this);
        initAds(savedInstanceState);
        if (!StepUtils.isFirstOpen(this)) {
            mainHandler.sendEmptyMessage(10);
        }
        // A needed guide tries gates 1 to 8 right away.
        if (ConfigManager.getInstance(this).needsGuide(this, false)) {
            requestDialog(8);
        }
        // The daily report is armed for the first chain pass.
        dailyReportPending = true;
        if (!StepUtils.isFreshInstall(this)) {
            if (StepUtils.getBooleanPref(this, "key_google_fit_authed")) {
                StepUtils.startShadowService(this, GoogleFitService.class);
            }
        } else {
            StepUtils.setFreshInstall(this, false);
        }
        // Message 35 after 800 ms tells MyApp the user agreed.
        mainHandler.sendEmptyMessageDelayed(35, 800L);
        AchievementData.init(this);
        if (AppConfig.isAbDailyFullAd(this)) {
            if (!StepUtils.isMaskLang(this)) {
                Log.i("MainActivity-",
                        "AB \u5230daily\u6a21\u5757\u4e14\u4e0d\u662f\u5c4f\u853d\u7684\u8bed\u8a00\uff0c\u7b49\u5f85\u4e0b\u8f7d\u9996\u9875\u8d44\u6e90: ");
                // Daily content download starts after 4 s through message 39.
                mainHandler.sendEmptyMessageDelayed(39, 4000L);
            }
            UvTracker.trackOnceWithLabel(this, TrackEvent.Uv_AbDailyData, AnalyticsEvent.UV_AbDaily);
            EventTracker.logEvent(this, "\u6982\u7387\u5230\u7684\u7528\u6237\u6253\u5f00\u4ea7\u54c1\u9891\u6b21", "");
        }
        if (StepUtils.isOldUser(this) && StepUtils.canShowDailyPage(this)) {
            DailyData.refreshUsedCountMap(this);
        }
        PermissionUtil.hasStoragePermission(this);
        ErrorLogger.logOpen(this, "openMain", "");
        initFullScreenAd();
    }

    /**
     * Releases everything onCreate and later calls set up.
     */
    @Override
    protected void onDestroy() {
        destroyBillingManager();
        super.onDestroy();
        Runnable task = deferredInitTask;
        if (task != null) {
            tabLayout.removeCallbacks(task);
            deferredInitTask = null;
        }
        LinearLayout container = bottomContainer;
        if (container != null) {
            container.removeOnLayoutChangeListener(layoutChangeListener);
        }
        PurchaseHelper helper = purchaseHelper;
        if (helper != null) {
            helper.setListener(null);
            try {
                purchaseHelper.release();
            } catch (Throwable e) {
            }
            purchaseHelper = null;
        }
        VisibilityRunnable runnable = visibilityRunnable;
        if (runnable != null) {
            // Clearing the view means a commit callback still queued touches nothing.
            runnable.configure(null, View.VISIBLE);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        actionReceiver = null;
        unregisterReceiver(statusReceiver);
        statusReceiver = null;
        QuitAdHelper.releaseQuitAd();
        NativeAdHolder ad = funnyAd;
        if (ad != null) {
            ad.dismissNativeAd(this);
            funnyAd = null;
        }
        Handler fitHandler = googleFitHelper;
        if (fitHandler != null) {
            fitHandler.removeCallbacksAndMessages(null);
            googleFitHelper = null;
        }
        SoundPool pool = soundPool;
        if (pool != null) {
            pool.release();
            soundPool = null;
        }
        PromoAd.recycleBitmaps();
        notifyRequested = false;
        awaitingActivityPerm = false;
        // Re-arms the permission gate and clears permission and notification state for the next
        // instance.
        permissionCheckPending = true;
        destroyed = true;
        dismissAllDialogs();
    }

    /**
     * Back key order: close the funny ad; off Today, go to Today and check ads after 1 s; on an
     * inner Today page, return to page 0; then swallow the key while an ad shows or the screen is
     * paused; otherwise the quit dialog, or default handling when a chain dialog is up or no quit
     * dialog opens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NativeAdHolder ad = funnyAd;
            BaseTabFragment fragment = null;
            if (ad != null) {
                ad.dismissNativeAd(this);
                funnyAd = null;
                return true;
            }
            skipTabChange = true;
            if (fragmentList != null && fragmentList.size() > 0) {
                fragment = fragmentList.get(0);
            }
            if (tabLayout != null && tabLayout.getSelectedTabPosition() != 0) {
                selectTab(tabLayout, 0);
                scheduleTabReset(1000L);
                return true;
            }
            if (fragment != null && fragment.getIntArg("page_selected", 0) != 0) {
                fragment.putIntArg("page_selected", 0);
                return true;
            }
            cancelPendingDelay();
            if (FullScreenAdManager.getInstance(this).isShowing()) {
                return true;
            }
            if (!resumed) {
                return true;
            }
            Dialog dialog = currentDialog;
            if (dialog != null && dialog.isShowing() || !QuitAdHelper.showQuitDialog(this, buildQuitAdList())) {
                return super.onKeyDown(keyCode, event);
            }
            // The quit dialog is up, so a queued chain pass (message 38) is cancelled.
            Handler handler = mainHandler;
            if (handler != null) {
                handler.removeMessages(38);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Skipped on the first launch, when startup already checked achievements.
        if (!firstLaunch) {
            checkAchievements();
        }
        try {
            handleIntent(intent);
            Set<String> categories = intent.getCategories();
            // A launcher intent restarts GoogleFitService when Fit was authorised.
            if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                Log.d("Main", "Back from home");
                if (StepUtils.getBooleanPref(this, "key_google_fit_authed")) {
                    StepUtils.startShadowService(this, GoogleFitService.class);
                }
            }
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(this, e);
            ErrorLogger.error(this, "MainOnNewIntent", e, false);
        }
    }

    @Override
    protected void onPause() {
        // resumed is cleared before the base class runs so gates stop at once.
        resumed = false;
        super.onPause();
        foreground = false;
        stopInnerAds();
        removeOverlayCallbacks();
        if (StepUtils.isNotificationOn(this)) {
            try {
                sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY")
                        .setPackage("com.kaixin.zouzou"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        hideKonfetti();
    }

    /**
     * The Drive helper gets the result first; otherwise the permission gate's handler, then super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DriveSyncHandler driveHelper = DriveSyncHandler.getInstance(null);
        boolean processed;
        if (driveHelper != null) {
            processed = driveHelper.onPermissionResult(this, requestCode, permissions, grantResults);
        } else {
            processed = false;
        }
        if (!processed && !handlePermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each resume re-arms the goal and achievement gates, restores a saved tab and decides whether
     * the chain may run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webGuideSkip = false;
        if (DebugFlags.REMINDER_TEST) {
            ReminderUtils.setAlarm(this, 15, 1000L);
            ReminderUtils.setAlarm(this, 27, 1000L);
        }
        resumed = true;
        foreground = true;
        updateSyncIcon();
        checkSyncReminder();
        onResumeCheckBilling();
        checkActivityPermission();
        checkNotificationSettings();
        levelDialogCheck = true;
        achievementPending = true;
        if (fragmentList != null && fragmentList.size() > 0) {
            refreshFragments();
            if (tabLayout != null) {
                int selectedTabPosition = tabLayout.getSelectedTabPosition();
                if (selectedTabPosition >= 0 && selectedTabPosition < fragmentList.size()) {
                    setTitleRes(fragmentList.get(selectedTabPosition).getPageType());
                }
            }
        }
        int savedIndex = savedTabIndex;
        if (savedIndex >= 0) {
            if (tabLayout != null) {
                selectTab(tabLayout, savedIndex);
                savedTabIndex = -1;
            }
        }
        // A workout recovery screen means no prompts on this resume.
        if (WorkoutCache.getWorkoutCache(this) != null) {
            canCheckDialogs = !showWorkoutRecovery();
        } else {
            canCheckDialogs = true;
        }
        if (canCheckDialogs) {
            postDialogCheck(29);
        }
        LinearLayout container = adContainer;
        if (container != null) {
            // The ad stays hidden while the report is up or the tab bar is hidden in mode 1.
            container.setVisibility(!dailyReportShowing && (!tabHidden || tabMode != 1) ? bottomAdVisibility : View.GONE);
        }
        firstLaunch = false;
    }

    /**
     * Saves the selected tab and the downloader's state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabLayout != null) {
            outState.putInt("last_selected", tabLayout.getSelectedTabPosition());
        }
        FirebaseZipDownloader downloader = zipDownloader;
        if (downloader != null) {
            downloader.saveState(outState);
        }
    }

    public boolean isGoogleFitPending() {
        GoogleFitSync fitHelper = googleFitHelper;
        return fitHelper != null && fitHelper.syncing;
    }

    /**
     * Records the promo ad's display as one show.
     */
    public void stopInnerAds() {
        PromoAd ad = innerAd;
        if (ad != null) {
            ad.recordShowOnce(this);
        }
    }

    /**
     * Dispatches local broadcasts by action; each branch returns after its work.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ACTION_CLICKED".equals(action)) {
                MainActivity.this.checkAndShowDialogs(false);
            } else {
                if ("ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED".equals(action)) {
                    MainActivity.this.scheduleTabReset(1000L);
                } else if (!"ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED".equals(action)) {
                    if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_RATE_CLOSED".equals(action)) {
                        MainActivity.this.onRateClosed();
                        return;
                    }
                    if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE".equals(action)) {
                        MainActivity.this.requestFixIssueDialog();
                        return;
                    }
                    if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_PG_CLOSED".equals(action)) {
                        // Permission guide closed: clear its bits, queue the tips, then try gates
                        // up to 16.
                        MainActivity.this.onGuideClosed();
                        MainActivity.this.requestDialog(16);
                        return;
                    }
                    if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY".equals(action)) {
                        if (MainActivity.this.webGuideSkip) {
                            return;
                        }
                        MainActivity.this.requestRecordDialogWeb();
                        return;
                    }
                    if ("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP".equals(action)) {
                        String from = intent.getStringExtra("from");
                        MainActivity.this.startDriveSync(from);
                        return;
                    }
                    if ("ACTION_LOCAL_BROADCAST_GOOGLE_DATA_LOST".equals(action)) {
                        MainActivity.this.startDriveRestore();
                        return;
                    }
                    if ("ACTION_LOCAL_BROADCAST_GOOGLE_REVOKE_ACCESS".equals(action)) {
                        MainActivity.this.revokeGoogleDrive();
                        return;
                    }
                    if (!"com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT".equals(action)) {
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action)) {
                            MainActivity.this.showSyncStatus(false, intent.getIntExtra("source", 0),
                                    intent.getBooleanExtra("auto", true), "ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
                            return;
                        }
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOAL_ACHIEVED".equals(action)
                                || "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NEW_RECORD".equals(action)) {
                            MainActivity.this.requestRecordDialog();
                            return;
                        }
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS".equals(action)) {
                            MainActivity.this.showSyncStatus(true, intent.getIntExtra("source", 0),
                                    intent.getBooleanExtra("auto", true), null);
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_CLEAR_MAIN_SYNC_STATUS".equals(action)) {
                            MainActivity.this.mainSyncing = false;
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_DRIVE_NO_DATA".equals(action)) {
                            new NoDataDialog(MainActivity.this).show();
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_START_TYPE_ACHIEVEMENT".equals(action)) {
                            AchievementContainerActivity.start(context, intent.getIntExtra("type", 0));
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_CLOSE_ACHIEVEMENT".equals(action)) {
                            MainActivity.this.clearDialogFlags(1024);
                            if (AppConfig.isBackupGuideEnabled(context)) {
                                MainActivity.this.showSourceGuide(context);
                            }
                            return;
                        }
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED".equals(action)) {
                            MainActivity.this.showGoogleFitConnected();
                            return;
                        }
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_TO_AUTH".equals(action)) {
                            boolean connect = intent.getBooleanExtra("key_google_fit_to_connect", false);
                            MainActivity.this.handleGoogleFitToAuth(connect);
                            return;
                        }
                        if ("com.kaixin.zouzou.action.SYNC_RESULT".equals(action)) {
                            int status = intent.getIntExtra("google_fit_sync_status", 1);
                            if (status != 0 && status < 0) {
                                Toast.makeText(context,
                                        StepUtils.getBooleanPref(context, "key_google_fit_authed") ? R.string.sync_failed
                                        : R.string.drive_sync_failed, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CLOSE_MAIN".equals(action)) {
                            QuitAdHelper.hideQuitAd(MainActivity.this);
                            MainActivity.this.finish();
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_MEMORY_LOW_CLOSE".equals(action)) {
                            MainActivity.this.finish();
                            return;
                        }
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS_FAIL".equals(action)) {
                            MainActivity.this.prepareInnerAd();
                            return;
                        }
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN".equals(action)) {
                            MainActivity.this.planRefreshPending = true;
                            MainActivity.this.refreshFragments();
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_SHOW_RATE".equals(action)) {
                            MainActivity activity = MainActivity.this;
                            // A rating prompt from this broadcast opens only while resumed and
                            // records bit 256 itself.
                            if (activity.resumed && MainActivity.checkRateDialog(activity)) {
                                MainActivity.this.dialogFlags = 256;
                                MainActivity.dialogCheckEnabled = false;
                            }
                            return;
                        }
                        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM".equals(action)) {
                            MainActivity.this.hideAdsIfPaid();
                            MainActivity.this.initAds(null);
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)) {
                            MainActivity.this.requestStatusUpdate();
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_TODAY_FRAGMENT_STARTED".equals(action)) {
                            MainActivity activity = MainActivity.this;
                            // Only the first start runs the full pass; later starts are ignored.
                            if (activity.todayStarted) {
                                activity.todayStarted = false;
                                activity.requestDialog(1073741824);
                            }
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX".equals(action)) {
                            MainActivity.this.fixIssuePending = false;
                            MainActivity.this.killGuidePending = true;
                            return;
                        }
                        if ("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE".equals(action)) {
                            MainActivity.this.updatePlanList();
                            return;
                        }
                        if ("com.kaixin.zouzouACTION_LOCAL_BROADCAST_DAILY_INDEX_FRAGMENT_STARTED".equals(action)) {
                            MainActivity.this.mainHandler.sendEmptyMessage(40);
                            return;
                        }
                        // NO_ACTIVITY_PERMISSION_CLOSE clears bit 1 and falls through to quit;
                        // FIRST_CLICK_QUIT quits directly.
                        if (!"ACTION_LOCAL_BROADCAST_NO_ACTIVITY_PERMISSION_CLOSE".equals(action)) {
                            if ("ACTION_LOCAL_BROADCAST_REQ_ACTIVITY_PERMISSION".equals(action)) {
                                MainActivity.this.clearDialogFlags(1);
                                MainActivity.this.permissionCheckPending = true;
                                MainActivity.this.requestDialog(1);
                                return;
                            }
                            // Settings trip: clear bit 1, re-arm the gate, owe a data request and
                            // check the result on return.
                            if ("ACTION_LOCAL_BROADCAST_GOTO_SETTINGS_ACTIVITY_PERMISSION".equals(action)) {
                                StepUtils.openAppSettings(context);
                                MainActivity.this.clearDialogFlags(1);
                                MainActivity.this.permissionCheckPending = true;
                                MainActivity.this.reqDataPending = true;
                                MainActivity.this.awaitingActivityPerm = true;
                                return;
                            }
                            if ("ACTION_LOCAL_BROADCAST_SHOW_DAILY_PAGE".equals(action)) {
                                MainActivity.selectTab(MainActivity.this.tabLayout, 0);
                                MainActivity.this.refreshFirstPage();
                                return;
                            }
                            if ("ACTION_LOCAL_BROADCAST_EDIT_STEPS_VIEW_READY".equals(action)) {
                                MainActivity activity = MainActivity.this;
                                activity.editStepsViewReady = true;
                                activity.checkDialogs(1073741824, 98304);
                                return;
                            }
                            if ("com.kaixin.zouzou.DEBUG_ACTION_LOCAL_BROADCAST_DAILY_INVITE_DIALOG".equals(action)
                                    && DebugFlags.DEBUG) {
                                MainActivity.this.mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.this.maybeShowDailyInvite(true);
                                    }
                                }, 800L);
                            }
                            return;
                        }
                        MainActivity.this.clearDialogFlags(1);
                    }
                    MainActivity.this.quitApp(false);
                    return;
                }
                MainActivity.this.clearDialogFlags(-1);
            }
        }
    }

    /**
     * BROADCAST_STATUS itself does nothing; timezone changes reset the date cache, list or config
     * refreshes reload the step cache, and the others map to their gates or the sync icon.
     */
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getExtras();
            if (!"com.kaixin.zouzou.BROADCAST_STATUS".equals(action)) {
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    DateUtils.resetCache();
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_NOTIFY_REG_FAIL".equals(action)) {
                    MainActivity.this.permissionCheckPending = true;
                    MainActivity.this.requestDialog(1);
                } else if (!"com.kaixin.zouzou.ACTION_BROADCAST_REFRESH_LIST".equals(action)
                        && !"com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG".equals(action)) {
                    if ("com.kaixin.zouzou.ACTION_BROADCAST_ONCE_KILLED".equals(action)) {
                        Logger.logDebug("KillCheck", "got killed status");
                        MainActivity.this.requestFixIssueDialog();
                    } else if ("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
                        MainActivity.this.updateSyncIcon();
                    }
                } else {
                    Logger.logDebug("InitStepList", "from main action " + action);
                    StepCache.getInstance(MainActivity.this.getApplicationContext())
                            .initAsync(MainActivity.this.getApplicationContext(), MainActivity.this.mainHandler);
                }
            }
        }
    }

    /**
     * Sets a view's visibility when run; configure replaces both, and a null view makes run do
     * nothing.
     */
    static class VisibilityRunnable implements Runnable {
        private View view;
        private int visibility;

        public void configure(View v, int flag) {
            view = v;
            visibility = flag;
        }

        @Override
        public void run() {
            View target = view;
            if (target != null) {
                target.setVisibility(visibility);
            }
        }
    }

    /**
     * Quit-ad listener that keeps only the application context; exiting closes the main screen
     * through a local broadcast.
     */
    static class CloseCallback implements DialogAdManager.DialogListener {
        Context context;

        public CloseCallback(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void onExit() {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CLOSE_MAIN"));
        }

        @Override
        public void onCancel() {
            // Staying in the app needs nothing from the main screen.
        }
    }
}
