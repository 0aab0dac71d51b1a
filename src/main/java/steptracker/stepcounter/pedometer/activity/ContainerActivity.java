/*
 * Hosts a single fragment page chosen by the integer under "key_type" in the launching intent. The
 * pages cover training info and settings, speech and sound settings, stretch list, intro, done and
 * quit pages, a report, settings, and several purchase pages. Callers build the intent through
 * start or putPayExtras, which pack the matching "key_extra" payload that onCreate unpacks into
 * fragment arguments. Fragments talk back through onResult, which sets the title, closes the page,
 * creates the PurchaseHelper or starts a purchase. For purchase pages onCreate picks one set of
 * analytics events, and the click, success, failure, back and close handlers all report through
 * those shared fields, keyed by the product index saved in pageIndex.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AfterCdPayEvents;
import app.analytics.AnalyticsEvent;
import app.analytics.CdPayEvents;
import app.analytics.CdPayJYearEvents;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;

import app.core.AppConfig;

import app.exercise2.ExerciseStateManager;

import app.today.BaseFragment;
import app.today.BaseTitleFragment;
import app.today.PlanPayDoneFragment;
import app.today.PlanTrialsFragment;
import app.today.ReportFragment;
import app.today.SettingsFragment;
import app.today.SoundSettingFragment;
import app.today.StretchDoneFragment;
import app.today.StretchIntroFragment;
import app.today.StretchListFragment;
import app.today.StretchQuitFragment;
import app.today.TrainingInfoFragment;
import app.today.TrainingSettingsFragment;
import app.today.TrialPlanFourFragment;
import app.today.TrialPlanThreeFragment;
import app.today.TrialPlanTwoFragment;
import app.today.TtsSettingsFragment;

import app.ui.GpUpdateDialog;

import app.util.StepUtils;
import app.util.ViewHelper;
import app.util.WorkoutUtils;

import billing.BillingProducts;
import billing.PurchaseHelper;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import steptracker.stepcounter.pedometer.BaseActivity;

import app.download.ExploreLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Acts as listener for both the hosted fragment's results and the purchase helper's callbacks, so
 * the page and the billing flow both report back here; containerType and fragment are fixed in
 * onCreate and read later by the back, close and destroy handlers.
 */
public class ContainerActivity extends BaseActivity implements BaseFragment.ResultListener, PurchaseHelper.PurchaseListener {
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Screen type read from "key_type"; it stays 0 until onCreate. Values 5 and 7 select the
     * purchase-specific tracking in onBackPressed, trackCloseClick and onDestroy.
     */
    private int containerType = 0;
    /**
     * The page shown. onCreate sets it for every accepted type and finishes on any other, so
     * setupActionBar, which runs only after that, calls it without a null check.
     */
    private BaseTitleFragment fragment = null;
    /**
     * Created only by result code 8 from the fragment; until then purchaseProduct does nothing.
     * Its listener is cleared and the helper released in onDestroy.
     */
    protected PurchaseHelper fragmentHelper;
    /**
     * Created lazily by showLoading and reused on later calls.
     */
    private GpUpdateDialog loadingDialog;
    /**
     * Product index of the last accepted purchase click (result code 9). onPurchaseSuccess and
     * trackPayFailure read it so the outcome is labelled with the same slot the click used.
     */
    int pageIndex;
    /**
     * Set when the type-5 page is opened.
     */
    boolean fromProbLoss = false;

    //统计
    TrackEvent currentPayScene = null;
    /**
     * Pay scene as passed in by the caller, kept because onCreate may replace currentPayScene with
     * a countdown or after-countdown scene; onPurchaseSuccess uses this original value to pick the
     * purchase class event.
     */
    TrackEvent lastPayScene = null;
    /**
     * Per-scene event tables chosen in onCreate. Each is indexed by slot 0 or 1 derived from the
     * product index, and a null table, or one with fewer than two entries, makes the handlers skip
     * that event.
     */
    AnalyticsEvent[] clickEvents = null;
    AnalyticsEvent[] successEvents = null;
    AnalyticsEvent[] failEvents = null;
    /**
     * Side tables are set only in the countdown and after-countdown branches and are recorded
     * alongside clickEvents and successEvents; there is no failure counterpart, so trackPayFailure
     * never uses them.
     */
    AnalyticsEvent[] sideClickEvents = null;
    AnalyticsEvent[] sideSuccessEvents = null;
    /**
     * Back and close events are set only in the plain per-scene branches, so countdown and
     * after-countdown pages record neither; showIapEvent is recorded once at the end of the scene
     * mapping.
     */
    AnalyticsEvent backEvent = null;
    AnalyticsEvent closeEvent = null;
    AnalyticsEvent showIapEvent = null;

    /**
     * Fixed tables. The first-pay tables have three slots (Month, Year and Life names) indexed
     * directly by product index 0 to 2; every other table has two, slot 0 holding the Year-named
     * event and slot 1 the Life-named one.
     */
    AnalyticsEvent[] payFirstClickEvents = {AnalyticsEvent.IAP_Pay1_ClickMonth, AnalyticsEvent.IAP_Pay1_ClickYear, AnalyticsEvent.IAP_Pay1_ClickLife};
    AnalyticsEvent[] planPayClickEvents = {AnalyticsEvent.IAP_PlanPay_ClickYear, AnalyticsEvent.IAP_PlanPay_ClickLife};
    AnalyticsEvent[] planPaySuccessEvents = {AnalyticsEvent.IAP_PlanPay_SucYear, AnalyticsEvent.IAP_PlanPay_SucLife};
    AnalyticsEvent[] planPayFailEvents = {AnalyticsEvent.IAP_PlanPay_FailYear, AnalyticsEvent.IAP_PlanPay_FailLife};
    AnalyticsEvent[] strEntryPayClickEvents = {AnalyticsEvent.IAP_StrEtyPay_ClickYear, AnalyticsEvent.IAP_StrEtyPay_ClickLife};
    AnalyticsEvent[] strEntryPaySuccessEvents = {AnalyticsEvent.IAP_StrEtyPay_SucYear, AnalyticsEvent.IAP_StrEtyPay_SucLife};
    AnalyticsEvent[] strEntryPayFailEvents = {AnalyticsEvent.IAP_StrEtyPay_FailYear, AnalyticsEvent.IAP_StrEtyPay_FailLife};
    AnalyticsEvent[] strListPayClickEvents = {AnalyticsEvent.IAP_StrListPay_ClickYear, AnalyticsEvent.IAP_StrListPay_ClickLife};
    AnalyticsEvent[] strListPaySuccessEvents = {AnalyticsEvent.IAP_StrListPay_SucYear, AnalyticsEvent.IAP_StrListPay_SucLife};
    AnalyticsEvent[] strListPayFailEvents = {AnalyticsEvent.IAP_StrListPay_FailYear, AnalyticsEvent.IAP_StrListPay_FailLife};
    AnalyticsEvent[] calEntryPayClickEvents = {AnalyticsEvent.IAP_CalEtyPay_ClickYear, AnalyticsEvent.IAP_CalEtyPay_ClickLife};
    AnalyticsEvent[] calEntryPaySuccessEvents = {AnalyticsEvent.IAP_CalEtyPay_SucYear, AnalyticsEvent.IAP_CalEtyPay_SucLife};
    AnalyticsEvent[] calEntryPayFailEvents = {AnalyticsEvent.IAP_CalEtyPay_FailYear, AnalyticsEvent.IAP_CalEtyPay_FailLife};
    AnalyticsEvent[] calListPayClickEvents = {AnalyticsEvent.IAP_CalListPay_ClickYear, AnalyticsEvent.IAP_CalListPay_ClickLife};
    AnalyticsEvent[] calListPaySuccessEvents = {AnalyticsEvent.IAP_CalListPay_SucYear, AnalyticsEvent.IAP_CalListPay_SucLife};
    AnalyticsEvent[] calListPayFailEvents = {AnalyticsEvent.IAP_CalListPay_FailYear, AnalyticsEvent.IAP_CalListPay_FailLife};
    AnalyticsEvent[] planChangePayClickEvents = {AnalyticsEvent.IAP_PlanChgPay_ClickYear, AnalyticsEvent.IAP_PlanChgPay_ClickLife};
    AnalyticsEvent[] planChangePaySuccessEvents = {AnalyticsEvent.IAP_PlanChgPay_SucYear, AnalyticsEvent.IAP_PlanChgPay_SucLife};
    AnalyticsEvent[] planChangePayFailEvents = {AnalyticsEvent.IAP_PlanChgPay_FailYear, AnalyticsEvent.IAP_PlanChgPay_FailLife};
    AnalyticsEvent[] settingPayClickEvents = {AnalyticsEvent.IAP_SettingPay_ClickYear, AnalyticsEvent.IAP_SettingPay_ClickLife};
    AnalyticsEvent[] settingPaySuccessEvents = {AnalyticsEvent.IAP_SettingPay_SucYear, AnalyticsEvent.IAP_SettingPay_SucLife};
    AnalyticsEvent[] settingPayFailEvents = {AnalyticsEvent.IAP_SettingPay_FailYear, AnalyticsEvent.IAP_SettingPay_FailLife};
    AnalyticsEvent[] payFirstSuccessEvents = {AnalyticsEvent.IAP_Pay1_SucMonth, AnalyticsEvent.IAP_Pay1_SucYear, AnalyticsEvent.IAP_Pay1_SucLife};
    AnalyticsEvent[] payFirstFailEvents = {AnalyticsEvent.IAP_Pay1_FailMonth, AnalyticsEvent.IAP_Pay1_FailYear, AnalyticsEvent.IAP_Pay1_FailLife};

    /**
     * The layout may have no toolbar; setupActionBar checks for null before installing it.
     */
    private void findToolbar() {
        toolbar = findViewById(R.id.toolbar);
    }

    private void initPlaceholder() {
    }

    /**
     * Must run after setContentView and after fragment is chosen: it installs the toolbar as the
     * action bar, sets the up arrow, and passes the fragment's full-screen flag to ViewHelper
     * together with the ad layout id.
     */
    private void setupActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Without a toolbar this falls back to any action bar the theme provides; the up arrow is
        // configured only when one exists.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (isDarkBackArrow()) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
            }
        }

        ViewHelper.removeViewById(this, R.id.ad_layout, fragment.isFullScreen());
    }

    /**
     * Subclasses return true to use the white back arrow icon.
     */
    protected boolean isDarkBackArrow() {
        return false;
    }

    /**
     * Guards against showing a dialog that is already visible when showLoading is called
     * repeatedly.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing while the paused flag from the base activity is set; otherwise creates the
     * dialog on first use and posts the show through runOnUiThread.
     */
    public void showLoading() {
        if (!paused) {
            if (loadingDialog == null) {
                loadingDialog = new GpUpdateDialog(this);
            }
            runOnUiThread(() -> showLoadingDialog());
        }
    }

    /**
     * Length of the trial window: 60 * 60 * 1000 = 3,600,000 ms, one hour. It is public and
     * mutable, so a change affects every later isInTrial2Window check.
     */
    public static int trialWindowMillis = 60 * 60 * 1000;

    /**
     * True only in weekly-plan-only configuration while the current time lies in [checkDate,
     * checkDate + trialWindowMillis); a stored date of 0 means the window has not started.
     * Example: checkDate 1,000,000 gives true from 1,000,000 through 4,599,999 and false from
     * 4,600,000.
     */
    public static boolean isInTrial2Window(Context context) {
        if (!AppConfig.isWeeklyPlanOnly(context)) return false;
        long checkDate = StepUtils.longPref(context, "key_trial2_check_date", null, 0L);
        long now = System.currentTimeMillis();
        return checkDate > 0L && now >= checkDate && now < checkDate + trialWindowMillis;
    }

    /**
     * Launches this activity with the type and payload packed by putPayExtras; extra must be of
     * the class that method expects for the type.
     */
    public static void start(Context context, int type, Object extra) {
        Intent intent = new Intent(context, ContainerActivity.class);
        putPayExtras(context, intent, type, extra);
        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * Handles fragment requests by code: 1 sets the title, 5 closes the page, 9 buys a product, 8
     * creates the purchase helper. Any other code is ignored.
     */
    @Override
    public void onResult(BaseFragment.ResultHolder result) {
        switch (result.code) {
            case 1:
                if (actionBar != null) {
                    String text;
                    // The title may arrive as a string resource id or as any object, and null
                    // gives an empty title. The text receives the typeface span named by
                    // R.string.roboto_medium and is applied to both the window and the action bar.
                    if (result.data instanceof Integer) {
                        text = getString((Integer) result.data);
                    } else {
                        text = result.data != null ? result.data.toString() : "";
                    }
                    Spanned title = StepUtils.applyTypefaceSpan(text, getString(R.string.roboto_medium));
                    setTitle(title);
                    actionBar.setTitle(title);
                }
                break;
            case 5:
                // Close is tracked before finish while the scene fields are still set.
                trackCloseClick();
                finish();
                break;
            case 9:
                // Non-Integer data is ignored. Indices outside productIds are dropped before
                // pageIndex changes, so a bad request leaves the previous index in place for later
                // success or failure tracking.
                if (result.data instanceof Integer) {
                    int index = (Integer) result.data;
                    if (index < 0 || index >= BillingProducts.productIds.length) return;
                    pageIndex = index;
                    switch (index) {
                        case 0:
                        case 1:
                        case 2:
                            // Indices 0 to 2 index the three-slot first-pay table directly.
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirst, payFirstClickEvents[index]);
                            break;
                        case 3:
                        case 4:
                            // Index 3 uses slot 0 and index 4 slot 1 of the scene tables; for
                            // example index 4 records clickEvents[1] and sideClickEvents[1].
                            int i = index == 3 ? 0 : 1;
                            if (clickEvents != null && clickEvents.length >= 2)
                                UvTracker.trackOnceWithLabel(this, currentPayScene, clickEvents[i]);
                            if (sideClickEvents != null && sideClickEvents.length >= 2)
                                UvTracker.trackOnceWithLabel(this, currentPayScene, sideClickEvents[i]);
                            break;
                        case 5:
                        case 7:
                            // Here 7 maps to slot 0 and 5 to slot 1, so index 5 records
                            // clickEvents[1].
                            i = index == 7 ? 0 : 1;
                            if (clickEvents != null && clickEvents.length >= 2)
                                UvTracker.trackOnceWithLabel(this, currentPayScene, clickEvents[i]);
                            if (sideClickEvents != null && sideClickEvents.length >= 2)
                                UvTracker.trackOnceWithLabel(this, currentPayScene, sideClickEvents[i]);
                            break;
                        case 6:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirstJustYear, AnalyticsEvent.IAP_PayFirstJYear_ClickYear);
                            break;
                    }
                    // In no-trial languages index 3 is swapped for 9 and 6 for 8 just before the
                    // product lookup. This happens after tracking and after pageIndex is saved, so
                    // analytics keep the original index: index 3 buys productIds[9] but its
                    // success is still tracked as index 3.
                    if (AppConfig.isNoTrialLang(this)) index = index == 3 ? 9 : index == 6 ? 8 : index;
                    // Needs result code 8 to have created the helper first; otherwise no purchase
                    // starts and no callback follows.
                    purchaseProduct(BillingProducts.productIds[index]);
                }
                break;
            case 8:
                // A second code 8 keeps the existing helper.
                initFragmentHelper();
                break;
        }
    }

    @Override
    public void onPurchaseSuccess() {
        switch (pageIndex) {
            case 0:
            case 1:
            case 2:
                UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirst, payFirstSuccessEvents[pageIndex]);
                break;
            case 3:
            case 4:
                int i = pageIndex == 3 ? 0 : 1;
                // Scene events need currentPayScene, while the class event below uses
                // lastPayScene, the caller's original scene.
                if (currentPayScene != null) {
                    if (successEvents != null && successEvents.length >= 2)
                        UvTracker.trackOnceWithLabel(this, currentPayScene, successEvents[i]);
                    if (sideSuccessEvents != null && sideSuccessEvents.length >= 2)
                        UvTracker.trackOnceWithLabel(this, currentPayScene, sideSuccessEvents[i]);
                }
                // Entry and list variants of the same stretch scene share one class event,
                // numbered 1 to 6; any other scene records none.
                if (lastPayScene != null) {
                    switch (lastPayScene) {
                        case IAP_StrEntryPay:
                        case IAP_StrListPay:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_1_Suc);
                            break;
                        case IAP_StrEntryPay2:
                        case IAP_StrListPay2:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_2_Suc);
                            break;
                        case IAP_StrEntryPay3:
                        case IAP_StrListPay3:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_3_Suc);
                            break;
                        case IAP_StrEntryPay4:
                        case IAP_StrListPay4:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_4_Suc);
                            break;
                        case IAP_StrEntryPay5:
                        case IAP_StrListPay5:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_5_Suc);
                            break;
                        case IAP_StrEntryPay6:
                        case IAP_StrListPay6:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_6_Suc);
                            break;
                    }
                }
                break;
            case 5:
            case 7:
                // Same mapping as in onResult: 7 to slot 0 and 5 to slot 1.
                i = pageIndex == 7 ? 0 : 1;
                if (currentPayScene != null) {
                    if (successEvents != null && successEvents.length >= 2)
                        UvTracker.trackOnceWithLabel(this, currentPayScene, successEvents[i]);
                    if (sideSuccessEvents != null && sideSuccessEvents.length >= 2)
                        UvTracker.trackOnceWithLabel(this, currentPayScene, sideSuccessEvents[i]);
                }
                if (lastPayScene != null) {
                    switch (lastPayScene) {
                        case IAP_StrEntryPay:
                        case IAP_StrListPay:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_1_Suc);
                            break;
                        case IAP_StrEntryPay2:
                        case IAP_StrListPay2:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_2_Suc);
                            break;
                        case IAP_StrEntryPay3:
                        case IAP_StrListPay3:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_3_Suc);
                            break;
                        case IAP_StrEntryPay4:
                        case IAP_StrListPay4:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_4_Suc);
                            break;
                        case IAP_StrEntryPay5:
                        case IAP_StrListPay5:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_5_Suc);
                            break;
                        case IAP_StrEntryPay6:
                        case IAP_StrListPay6:
                            UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PurchaseClass, AnalyticsEvent.IAP_Purchase_Class_6_Suc);
                            break;
                    }
                }
                break;
            case 6:
                // Index 6 records only the just-year success event, with no class event.
                UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirstJustYear, AnalyticsEvent.IAP_PayFirstJYear_SucYear);
                break;
        }

        TitleLessContainerActivity.start(this, 6);
        setResult(RESULT_OK);
        finish();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
    }

    @Override
    public void onPurchaseError() {
        trackPayFailure();
    }

    @Override
    public void onBillingUnavailable() {
        trackPayFailure();
    }

    @Override
    public void onQueryDone() {
        if (fragment != null) {
            fragment.onPageShown();
        }
    }

    private void initFragmentHelper() {
        if (fragmentHelper == null) {
            fragmentHelper = new PurchaseHelper(this);
            fragmentHelper.setListener(this);
        }
    }

    /**
     * No-op while fragmentHelper is null.
     */
    private void purchaseProduct(String productId) {
        if (fragmentHelper != null) {
            fragmentHelper.startPurchase(this, productId);
        }
    }

    @Override
    protected int getThemeColor() {
        return R.color.dark_16131c;
    }

    @Override
    public String getPageName() {
        // Uses the fragment's page name for tracking; the fallback covers the time before onCreate
        // sets the fragment.
        return fragment != null ? fragment.getPageName() : "ContainerActivity";
    }

    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the fragment shows its menu, returning false passes the item on to the fragments
        // instead of finishing.
        if (fragment != null && fragment.isMenuShown()) return false;
        // The up arrow closes the page without the back or close tracking done in onBackPressed
        // and trackCloseClick.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; if it consumes it, nothing is tracked and the
        // activity stays open.
        if (fragment == null || !fragment.handleBackNav()) {
            switch (containerType) {
                // Type 7 records the scene's back event, set only in the plain per-scene branches.
                // Type 5 records the back event of whichever first-pay page onCreate chose, using
                // the same allowsRating test.
                case 7:
                    if (currentPayScene != null && backEvent != null) {
                        UvTracker.trackOnceWithLabel(this, currentPayScene, backEvent);
                    }
                    break;
                case 5:
                    if (AppConfig.allowsRating(this)) {
                        UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirstJustYear, AnalyticsEvent.IAP_PayFirstJYear_Back);
                    } else {
                        UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirst, AnalyticsEvent.IAP_Pay1_Back);
                    }
                    break;
            }
            // The cancelled result is set before super finishes the activity, so the caller
            // receives it.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Mirrors the click mapping: 0 to 2 index payFirstFailEvents directly, 3 and 4 map to slots 0
     * and 1, 7 and 5 to slots 0 and 1, and 6 uses the just-year event. Countdown and
     * after-countdown scenes leave failEvents null, so they record nothing here.
     */
    public void trackPayFailure() {
        switch (pageIndex) {
            case 0:
            case 1:
            case 2:
                UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirst, payFirstFailEvents[pageIndex]);
                break;
            case 3:
            case 4:
                int i = pageIndex == 3 ? 0 : 1;
                if (currentPayScene != null && failEvents != null && failEvents.length >= 2)
                    UvTracker.trackOnceWithLabel(this, currentPayScene, failEvents[i]);
                break;
            case 5:
            case 7:
                i = pageIndex == 7 ? 0 : 1;
                if (currentPayScene != null && failEvents != null && failEvents.length >= 2)
                    UvTracker.trackOnceWithLabel(this, currentPayScene, failEvents[i]);
                break;
            case 6:
                UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirstJustYear, AnalyticsEvent.IAP_PayFirstJYear_FailYear);
                break;
        }
    }

    /**
     * Reached through result code 5; picks the close event the same way onBackPressed picks the
     * back event.
     */
    void trackCloseClick() {
        switch (containerType) {
            case 7:
                if (currentPayScene != null && closeEvent != null) {
                    UvTracker.trackOnceWithLabel(this, currentPayScene, closeEvent);
                }
                break;
            case 5:
                if (AppConfig.allowsRating(this)) {
                    UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirstJustYear, AnalyticsEvent.IAP_PayFirstJYear_Close);
                } else {
                    UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirst, AnalyticsEvent.IAP_Pay1_Close);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        setIntent(intent);

        // Defaults to -1 when absent, which falls to the default branch and finishes.
        containerType = intent.getIntExtra("key_type", -1);
        Bundle args = new Bundle();
        // These flags are set only by type 7 and read by the scene mapping below; every other type
        // leaves them false.
        boolean justYear = false;
        boolean inTrialWindow = false;
        boolean weeklyPlanOnly = false;
        switch (containerType) {
            case 1:
                fragment = new TrainingInfoFragment();
                // A missing payload defaults to -1 and is still passed to the fragment.
                int workoutPos = intent.getIntExtra("key_extra", -1);
                args.putInt("workout_data_pos", workoutPos);
                fragment.setArguments(args);
                break;
            case 2:
                fragment = new TrainingSettingsFragment();
                boolean from = intent.getBooleanExtra("key_extra", false);
                args.putBoolean("workout_setting_from_workout", from);
                fragment.setArguments(args);
                break;
            case 3:
                fragment = new TtsSettingsFragment();
                args.putBoolean("key_extra", intent.getBooleanExtra("key_extra", false));
                fragment.setArguments(args);
                break;
            case 5:
                // Type 5 always records the probable-loss show event. It then shows
                // TrialPlanFourFragment when ratings are allowed and PlanTrialsFragment otherwise;
                // trackCloseClick and onBackPressed repeat the same test to pick matching events.
                UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_ProbLoss, AnalyticsEvent.IAP_PLoss_ShowIap);
                fromProbLoss = true;
                if (AppConfig.allowsRating(this)) {
                    UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirstJustYear, AnalyticsEvent.IAP_PayFirstJYear_ShowIap);
                    fragment = new TrialPlanFourFragment();
                } else {
                    UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_PayFirst, AnalyticsEvent.IAP_Pay1_ShowIap);
                    fragment = new PlanTrialsFragment();
                }
                break;
            case 6:
                fragment = new PlanPayDoneFragment();
                break;
            case 9:
                fragment = new StretchListFragment();
                int type = intent.getIntExtra("key_extra", 0);
                args.putInt("type", type);
                fragment.setArguments(args);
                break;
            case 10:
                fragment = new StretchIntroFragment();
                int[] introData = intent.getIntArrayExtra("key_extra");
                // Arguments are attached only when the array holds at least three values, read as
                // stretch, workout and type in that order; a shorter or missing array leaves the
                // fragment without arguments.
                if (introData != null && introData.length >= 3) {
                    args.putInt("stretch", introData[0]);
                    args.putInt("workout", introData[1]);
                    args.putInt("type", introData[2]);
                    fragment.setArguments(args);
                }
                break;
            case 11:
                fragment = new StretchDoneFragment();
                float[] doneData = intent.getFloatArrayExtra("key_extra");
                // Needs at least two values, time then kcal; otherwise the fragment gets no
                // arguments.
                if (doneData != null && doneData.length >= 2) {
                    args.putFloat("time", doneData[0]);
                    args.putFloat("kcal", doneData[1]);
                    fragment.setArguments(args);
                }
                break;
            case 12:
                fragment = new StretchQuitFragment();
                int[] quitData = intent.getIntArrayExtra("key_extra");
                // The whole array is passed as segment_data, but only when it holds at least two
                // values.
                if (quitData != null && quitData.length >= 2) {
                    args.putIntArray("segment_data", quitData);
                    fragment.setArguments(args);
                }
                break;
            case 13:
                fragment = new ReportFragment();
                break;
            case 14:
                fragment = new SettingsFragment();
                break;
            case 8:
                fragment = new SoundSettingFragment();
                break;
            case 7:
                // The scene index comes from the caller's "key_extra"; lastPayScene keeps this
                // value even when the mapping below replaces currentPayScene.
                currentPayScene = TrackEvent.fromIndex(intent.getIntExtra("key_extra", -1));
                lastPayScene = currentPayScene;
                // Inside the trial window TrialPlanThreeFragment is shown and justYear follows
                // allowsRating; outside it weeklyPlanOnly decides which branch the mapping below
                // takes.
                if (isInTrial2Window(this)) {
                    fragment = new TrialPlanThreeFragment();
                    justYear = AppConfig.allowsRating(this);
                    inTrialWindow = true;
                } else {
                    weeklyPlanOnly = AppConfig.isWeeklyPlanOnly(this);
                    fragment = new TrialPlanTwoFragment();
                }
                break;
            default:
                finish();
                return;
        }

        // Only type 7 sets currentPayScene, so this block runs only for it. Resetting the tables
        // first keeps the handlers silent for any table a branch does not set. Each scene has
        // three branches, countdown (inside the window), after-countdown (weekly plan only) and
        // plain per-scene events; the first two replace currentPayScene.
        if (currentPayScene != null) {
            failEvents = null;
            backEvent = null;
            closeEvent = null;
            clickEvents = null;
            successEvents = null;
            switch (currentPayScene) {
                case IAP_StrEntryPay:
                case IAP_StrEntryPay2:
                case IAP_StrEntryPay3:
                case IAP_StrEntryPay4:
                case IAP_StrEntryPay5:
                case IAP_StrEntryPay6:
                    if (inTrialWindow) {
                        if (justYear) {
                            currentPayScene = TrackEvent.IAP_CountDownPayJustYear;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_JYear_All_Show;
                            clickEvents = CdPayJYearEvents.cdPayJYearStrEntryClickEvents;
                            successEvents = CdPayJYearEvents.cdPayJYearStrEntrySucEvents;
                            sideClickEvents = CdPayJYearEvents.cdPayJYearAllClickEvents;
                            sideSuccessEvents = CdPayJYearEvents.cdPayJYearAllSucEvents;
                        } else {
                            currentPayScene = TrackEvent.IAP_CountDownPay;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_All_Show;
                            clickEvents = CdPayEvents.cdPayStrEntryClickEvents;
                            successEvents = CdPayEvents.cdPayStrEntrySucEvents;
                            sideClickEvents = CdPayEvents.cdPayAllClickEvents;
                            sideSuccessEvents = CdPayEvents.cdPayAllSucEvents;
                        }
                    } else {
                        if (weeklyPlanOnly) {
                            currentPayScene = TrackEvent.IAP_AfterCDPay;
                            showIapEvent = AnalyticsEvent.IAP_After_CdPay_All_Show;
                            clickEvents = AfterCdPayEvents.afterCdPayStrEntryClickEvents;
                            successEvents = AfterCdPayEvents.afterCdPayStrEntrySucEvents;
                            sideClickEvents = AfterCdPayEvents.afterCdPayAllClickEvents;
                            sideSuccessEvents = AfterCdPayEvents.afterCdPayAllSucEvents;
                        } else {
                            showIapEvent = AnalyticsEvent.IAP_StrEtyPay_ShowIap;
                            clickEvents = strEntryPayClickEvents;
                            successEvents = strEntryPaySuccessEvents;
                            failEvents = strEntryPayFailEvents;
                            backEvent = AnalyticsEvent.IAP_StrEtyPay_Back;
                            closeEvent = AnalyticsEvent.IAP_StrEtyPay_Close;
                        }
                    }
                    break;
                // List, calendar-entry and calendar-list scenes set only the side tables in the
                // countdown and after-countdown branches, so clickEvents and successEvents stay
                // null and only side events are recorded for them.
                case IAP_StrListPay:
                case IAP_StrListPay2:
                case IAP_StrListPay3:
                case IAP_StrListPay4:
                case IAP_StrListPay5:
                case IAP_StrListPay6:
                    if (inTrialWindow) {
                        if (justYear) {
                            currentPayScene = TrackEvent.IAP_CountDownPayJustYear;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_JYear_All_Show;
                            sideClickEvents = CdPayJYearEvents.cdPayJYearAllClickEvents;
                            sideSuccessEvents = CdPayJYearEvents.cdPayJYearAllSucEvents;
                        } else {
                            currentPayScene = TrackEvent.IAP_CountDownPay;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_All_Show;
                            sideClickEvents = CdPayEvents.cdPayAllClickEvents;
                            sideSuccessEvents = CdPayEvents.cdPayAllSucEvents;
                        }
                    } else {
                        if (weeklyPlanOnly) {
                            currentPayScene = TrackEvent.IAP_AfterCDPay;
                            showIapEvent = AnalyticsEvent.IAP_After_CdPay_All_Show;
                            sideClickEvents = AfterCdPayEvents.afterCdPayAllClickEvents;
                            sideSuccessEvents = AfterCdPayEvents.afterCdPayAllSucEvents;
                        } else {
                            showIapEvent = AnalyticsEvent.IAP_StrListPay_ShowIap;
                            clickEvents = strListPayClickEvents;
                            successEvents = strListPaySuccessEvents;
                            failEvents = strListPayFailEvents;
                            backEvent = AnalyticsEvent.IAP_StrListPay_Back;
                            closeEvent = AnalyticsEvent.IAP_StrListPay_Close;
                        }
                    }
                    break;
                case IAP_PlanEntryPay:
                    if (inTrialWindow) {
                        if (justYear) {
                            currentPayScene = TrackEvent.IAP_CountDownPayJustYear;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_JYear_All_Show;
                            clickEvents = CdPayJYearEvents.cdPayJYearPlanClickEvents;
                            successEvents = CdPayJYearEvents.cdPayJYearPlanSucEvents;
                            sideClickEvents = CdPayJYearEvents.cdPayJYearAllClickEvents;
                            sideSuccessEvents = CdPayJYearEvents.cdPayJYearAllSucEvents;
                        } else {
                            currentPayScene = TrackEvent.IAP_CountDownPay;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_All_Show;
                            clickEvents = CdPayEvents.cdPayPlanClickEvents;
                            successEvents = CdPayEvents.cdPayPlanSucEvents;
                            sideClickEvents = CdPayEvents.cdPayAllClickEvents;
                            sideSuccessEvents = CdPayEvents.cdPayAllSucEvents;
                        }
                    } else {
                        if (weeklyPlanOnly) {
                            currentPayScene = TrackEvent.IAP_AfterCDPay;
                            showIapEvent = AnalyticsEvent.IAP_After_CdPay_All_Show;
                            clickEvents = AfterCdPayEvents.afterCdPayPlanClickEvents;
                            successEvents = AfterCdPayEvents.afterCdPayPlanSucEvents;
                            sideClickEvents = AfterCdPayEvents.afterCdPayAllClickEvents;
                            sideSuccessEvents = AfterCdPayEvents.afterCdPayAllSucEvents;
                        } else {
                            showIapEvent = AnalyticsEvent.IAP_PlanPay_ShowIap;
                            clickEvents = planPayClickEvents;
                            successEvents = planPaySuccessEvents;
                            failEvents = planPayFailEvents;
                            backEvent = AnalyticsEvent.IAP_PlanPay_Back;
                            closeEvent = AnalyticsEvent.IAP_PlanPay_Close;
                        }
                    }
                    break;
                case IAP_CalEntryPay:
                    if (inTrialWindow) {
                        if (justYear) {
                            currentPayScene = TrackEvent.IAP_CountDownPayJustYear;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_JYear_All_Show;
                            sideClickEvents = CdPayJYearEvents.cdPayJYearAllClickEvents;
                            sideSuccessEvents = CdPayJYearEvents.cdPayJYearAllSucEvents;
                        } else {
                            currentPayScene = TrackEvent.IAP_CountDownPay;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_All_Show;
                            sideClickEvents = CdPayEvents.cdPayAllClickEvents;
                            sideSuccessEvents = CdPayEvents.cdPayAllSucEvents;
                        }
                    } else {
                        if (weeklyPlanOnly) {
                            currentPayScene = TrackEvent.IAP_AfterCDPay;
                            showIapEvent = AnalyticsEvent.IAP_After_CdPay_All_Show;
                            sideClickEvents = AfterCdPayEvents.afterCdPayAllClickEvents;
                            sideSuccessEvents = AfterCdPayEvents.afterCdPayAllSucEvents;
                        } else {
                            showIapEvent = AnalyticsEvent.IAP_CalEtyPay_ShowIap;
                            clickEvents = calEntryPayClickEvents;
                            successEvents = calEntryPaySuccessEvents;
                            failEvents = calEntryPayFailEvents;
                            backEvent = AnalyticsEvent.IAP_CalEtyPay_Back;
                            closeEvent = AnalyticsEvent.IAP_CalEtyPay_Close;
                        }
                    }
                    break;
                case IAP_CalListPay:
                    if (inTrialWindow) {
                        if (justYear) {
                            currentPayScene = TrackEvent.IAP_CountDownPayJustYear;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_JYear_All_Show;
                            sideClickEvents = CdPayJYearEvents.cdPayJYearAllClickEvents;
                            sideSuccessEvents = CdPayJYearEvents.cdPayJYearAllSucEvents;
                        } else {
                            currentPayScene = TrackEvent.IAP_CountDownPay;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_All_Show;
                            sideClickEvents = CdPayEvents.cdPayAllClickEvents;
                            sideSuccessEvents = CdPayEvents.cdPayAllSucEvents;
                        }
                    } else {
                        if (weeklyPlanOnly) {
                            currentPayScene = TrackEvent.IAP_AfterCDPay;
                            showIapEvent = AnalyticsEvent.IAP_After_CdPay_All_Show;
                            sideClickEvents = AfterCdPayEvents.afterCdPayAllClickEvents;
                            sideSuccessEvents = AfterCdPayEvents.afterCdPayAllSucEvents;
                        } else {
                            showIapEvent = AnalyticsEvent.IAP_CalListPay_ShowIap;
                            clickEvents = calListPayClickEvents;
                            successEvents = calListPaySuccessEvents;
                            failEvents = calListPayFailEvents;
                            backEvent = AnalyticsEvent.IAP_CalListPay_Back;
                            closeEvent = AnalyticsEvent.IAP_CalListPay_Close;
                        }
                    }
                    break;
                case IAP_PlanChangePay:
                    if (inTrialWindow) {
                        if (justYear) {
                            currentPayScene = TrackEvent.IAP_CountDownPayJustYear;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_JYear_All_Show;
                            clickEvents = CdPayJYearEvents.cdPayJYearChangeClickEvents;
                            successEvents = CdPayJYearEvents.cdPayJYearChangeSucEvents;
                            sideClickEvents = CdPayJYearEvents.cdPayJYearAllClickEvents;
                            sideSuccessEvents = CdPayJYearEvents.cdPayJYearAllSucEvents;
                        } else {
                            currentPayScene = TrackEvent.IAP_CountDownPay;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_All_Show;
                            clickEvents = CdPayEvents.cdPayChangeClickEvents;
                            successEvents = CdPayEvents.cdPayChangeSucEvents;
                            sideClickEvents = CdPayEvents.cdPayAllClickEvents;
                            sideSuccessEvents = CdPayEvents.cdPayAllSucEvents;
                        }
                    } else {
                        if (weeklyPlanOnly) {
                            currentPayScene = TrackEvent.IAP_AfterCDPay;
                            showIapEvent = AnalyticsEvent.IAP_After_CdPay_All_Show;
                            clickEvents = AfterCdPayEvents.afterCdPayChangeClickEvents;
                            successEvents = AfterCdPayEvents.afterCdPayChangeSucEvents;
                            sideClickEvents = AfterCdPayEvents.afterCdPayAllClickEvents;
                            sideSuccessEvents = AfterCdPayEvents.afterCdPayAllSucEvents;
                        } else {
                            showIapEvent = AnalyticsEvent.IAP_PlanChgPay_ShowIap;
                            clickEvents = planChangePayClickEvents;
                            successEvents = planChangePaySuccessEvents;
                            failEvents = planChangePayFailEvents;
                            backEvent = AnalyticsEvent.IAP_PlanChgPay_Back;
                            closeEvent = AnalyticsEvent.IAP_PlanChgPay_Close;
                        }
                    }
                    break;
                case IAP_SettingPay:
                    if (inTrialWindow) {
                        if (justYear) {
                            currentPayScene = TrackEvent.IAP_CountDownPayJustYear;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_JYear_All_Show;
                            clickEvents = CdPayJYearEvents.cdPayJYearSettingClickEvents;
                            successEvents = CdPayJYearEvents.cdPayJYearSettingSucEvents;
                            sideClickEvents = CdPayJYearEvents.cdPayJYearAllClickEvents;
                            sideSuccessEvents = CdPayJYearEvents.cdPayJYearAllSucEvents;
                        } else {
                            currentPayScene = TrackEvent.IAP_CountDownPay;
                            showIapEvent = AnalyticsEvent.IAP_CdPay_All_Show;
                            clickEvents = CdPayEvents.cdPaySettingClickEvents;
                            successEvents = CdPayEvents.cdPaySettingSucEvents;
                            sideClickEvents = CdPayEvents.cdPayAllClickEvents;
                            sideSuccessEvents = CdPayEvents.cdPayAllSucEvents;
                        }
                    } else {
                        if (weeklyPlanOnly) {
                            currentPayScene = TrackEvent.IAP_AfterCDPay;
                            showIapEvent = AnalyticsEvent.IAP_After_CdPay_All_Show;
                            clickEvents = AfterCdPayEvents.afterCdPaySettingClickEvents;
                            successEvents = AfterCdPayEvents.afterCdPaySettingSucEvents;
                            sideClickEvents = AfterCdPayEvents.afterCdPayAllClickEvents;
                            sideSuccessEvents = AfterCdPayEvents.afterCdPayAllSucEvents;
                        } else {
                            showIapEvent = AnalyticsEvent.IAP_SettingPay_ShowIap;
                            clickEvents = settingPayClickEvents;
                            successEvents = settingPaySuccessEvents;
                            failEvents = settingPayFailEvents;
                            backEvent = AnalyticsEvent.IAP_SettingPay_Back;
                            closeEvent = AnalyticsEvent.IAP_SettingPay_Close;
                        }
                    }
                    break;
                // Used when onDestroy reopens the page after a type-5 close. It skips the window
                // test and relies on justYear, which can only be true when the window check above
                // passed; otherwise it reports the plain countdown scene.
                case IAP_CdFromClose:
                    if (justYear) {
                        currentPayScene = TrackEvent.IAP_CountDownPayJustYear;
                        showIapEvent = AnalyticsEvent.IAP_CdPay_JYear_All_Show;
                        clickEvents = CdPayJYearEvents.cdPayJYearFirstClickEvents;
                        successEvents = CdPayJYearEvents.cdPayJYearFirstSucEvents;
                        sideClickEvents = CdPayJYearEvents.cdPayJYearAllClickEvents;
                        sideSuccessEvents = CdPayJYearEvents.cdPayJYearAllSucEvents;
                    } else {
                        currentPayScene = TrackEvent.IAP_CountDownPay;
                        showIapEvent = AnalyticsEvent.IAP_CdPay_All_Show;
                        clickEvents = CdPayEvents.cdPayFirstClickEvents;
                        successEvents = CdPayEvents.cdPayFirstSucEvents;
                        sideClickEvents = CdPayEvents.cdPayAllClickEvents;
                        sideSuccessEvents = CdPayEvents.cdPayAllSucEvents;
                    }
                    break;
            }
            // The show event is recorded under the scene as replaced above; a scene with no
            // matching branch leaves showIapEvent null and records nothing.
            if (showIapEvent != null) UvTracker.trackOnceWithLabel(this, currentPayScene, showIapEvent);
        }

        // The layout must exist before findToolbar runs, and setupActionBar needs the fragment
        // chosen above.
        setContentView(getLayoutId());

        findToolbar();
        initPlaceholder();
        setupActionBar();
        // The chosen fragment replaces whatever fl_container holds.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Closing the type-5 page without a subscription starts the trial window. The check date
        // is stored only when none is saved (0), so later closes keep the first date. Because the
        // current time is not before a date just stored, isInTrial2Window is true at once in
        // weekly-plan-only mode, and the countdown pay page opens as type 7, followed by a
        // plan-list update broadcast.
        if (containerType == 5 && !ExerciseStateManager.getInstance(this).isSubscribed()) {
            if (0 == StepUtils.longPref(this, "key_trial2_check_date", null, 0)) {
                StepUtils.longPref(this, "key_trial2_check_date", System.currentTimeMillis(), 0);
            }
            if (isInTrial2Window(this)) {
                Intent intent = new Intent(this, DialogContainerActivity.class);
                // The scene is passed as its enum ordinal, the Integer payload type 7 expects.
                putPayExtras(this, intent, 7, TrackEvent.IAP_CdFromClose.ordinal());
                StepUtils.startActivitySafe(this, intent);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
            }
        }

        // The listener is cleared before release, so no billing callback reaches the finishing
        // activity; any exception is logged and super.onDestroy still runs.
        try {
            if (fragmentHelper != null) {
                fragmentHelper.setListener(null);
                fragmentHelper.release();
                fragmentHelper = null;
            }
        } catch (Exception e) {
            ExploreLog.log("Exception " + e.toString());
        }
        super.onDestroy();
    }

    /**
     * Packs the type and its payload. The payload must match the type or the cast throws
     * ClassCastException: Boolean for 2 and 3, Integer for 1, 7 and 9. Arrays for 10 to 12 are
     * added only when their class matches, and every other type stores extra.toString() when extra
     * is non-null. Returns the same intent.
     */
    protected static Intent putPayExtras(Context context, Intent intent, int type, Object extra) {
        // Any context that is not a ShadowActivity gets FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when an activity is started from a non-activity context.
        if (!(context instanceof ShadowActivity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_type", type);
        switch (type) {
            case 2:
            case 3:
                intent.putExtra("key_extra", (Boolean) extra);
                break;
            case 1:
                // Type 1 also resets WorkoutUtils.syncFlag before sharing the Integer handling of
                // types 7 and 9.
                WorkoutUtils.syncFlag = false;
                // fall through
            case 7:
            case 9:
                intent.putExtra("key_extra", (Integer) extra);
                break;
            case 11:
                if (extra instanceof float[])
                    intent.putExtra("key_extra", (float[]) extra);
                break;
            case 10:
            case 12:
                if (extra instanceof int[]) intent.putExtra("key_extra", (int[]) extra);
                break;
            default:
                if (extra != null) intent.putExtra("key_extra", extra.toString());
                break;
        }

        return intent;
    }

}
