/*
 * Shows a launch screen that either waits for a splash ad or plays an entry animation, then opens
 * MainActivity at most once per instance. onCreate picks one flow through startSplashFlow: the
 * splash-ad flow requests an ad from SplashAdManager and queues a MSG_TIMEOUT, while the animated
 * flow queues MSG_GO_MAIN or MSG_CHECK_AD on the SafeHandler. Ad callbacks, handler messages and
 * onResume all end in tryGoMain or onAdReady, which share the mainLaunched and pendingLaunch flags
 * so that a launch requested while paused waits for the next resume. A background thread compares
 * cached step counts with stored records and logs any drops.
 */
package steptracker.stepcounter.pedometer.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.ad.splash.AdEventListener;
import app.ad.splash.BannerAdManager;
import app.ad.splash.BaseFullAd;
import app.ad.splash.FullScreenAdManager;
import app.ad.splash.SplashAdManager;

import app.model.UsageProfile;

import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.SplashAdPolicy;
import app.util.StepUtils;

import app.core.AppConfig;
import app.core.DateUtils;
import app.core.StepCache;
import app.core.StepDao;

import app.ui2.SafeHandler;

import adconfig.FullAdConfigUtil;

import config.FeatureFlags;

import app.util2.Logger;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.MainActivity;

public class SplashActivity extends BaseActivity implements SplashAdManager.AdStateListener, SafeHandler.MessageListener
{
    private final int MSG_GO_MAIN = 0;
    private final int MSG_TIMEOUT = 1;  // 广告加载超时
    private final int MSG_CHECK_AD = 2;
    /**
     * Overwritten by whichever flow runs, and also sets the length of the entry animation in
     * startAnimation.
     */
    private long         splashDurationMs = 4800;
    /**
     * Set only when MSG_TIMEOUT fires with no ad shown or loaded; after that, a late onAdLoaded
     * goes straight to main instead of showing the ad.
     */
    private boolean      timeoutReached    = false;     // 是否已达到超时
    private boolean      adShown          = false; //主动拉的是否展示
    private boolean      mainLaunched     = false; // 外界点击跳转等 防止反复重复跳转
    /**
     * Every branch of onResume requires this to be false, so the first resume after create does
     * nothing except clear it.
     */
    private boolean      firstResume2      = true; // 第一次不接受启动，从launch过来的跳转
    /**
     * Raised before each show call and checked for zero, so only the first of loadSplashAd,
     * onAdLoaded or MSG_CHECK_AD starts a show.
     */
    private int          adRequestState    = 0; // 防止重复展示广告
    /**
     * Set by tryGoMain while paused; onResume sees it and retries the launch.
     */
    private boolean      pendingLaunch     = false;
    /**
     * Cleared before each splash ad request and set in onAdLoaded; once set, a later MSG_TIMEOUT
     * is ignored.
     */
    private boolean      adLoadRequested   = false;
    private ImageView    iconView;
    private TextView     titleView;
    private TextView     subtitleView;

    private AnimatorSet      animatorSet;
    private SafeHandler<SplashActivity> handler;
    /**
     * Cleared in onDestroy only while it still points to this instance, so a newer instance keeps
     * its reference.
     */
    public  static WeakReference<SplashActivity> instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppConfig.resetRemoteConfig(this);

        // A null bundle means a fresh start rather than a restore. The handler is still null at
        // this point, so only the ad listeners are cleared here.
        if (savedInstanceState == null) {
            MainActivity.started = false;
            clearCallbacks();
        }
        instance = new WeakReference<>(this);
        handler = new SafeHandler<>(this);
        initViews();

        // The thread gets only a weak reference to the application and calls a static method, so
        // it holds no reference to the activity.
        final WeakReference<Context> appRef = new WeakReference<>(getApplication());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = appRef.get();
                if (appContext == null) {
                    return;
                }
                checkStepReminders(appContext);
            }
        }).start();

        StepUtils.initAdId(this);
    }

    @Override
    public String getPageName(){
        return "启动页";
    }

    private void initViews() {
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_1);
        subtitleView = findViewById(R.id.tv_2);
        // startSplashFlow runs from here, after the views are found, because startAnimation uses
        // all three of them.
        subtitleView.setText(getResources().getString(R.string.start_page_subtitle));
        startSplashFlow();
    }

    private void startSplashFlow() {
        if (SplashAdPolicy.canShowSplash(this)) {
            startFullScreenFlow();
            return;
        }
        startAnimatedFlow();
    }

    private void startFullScreenFlow() {
        // A negative configured timeout keeps the 4800 ms default; in debug builds a non-negative
        // stored value overrides both.
        long duration = FullAdConfigUtil.instance.getSplashConfig(this).getTimeout();
        if (duration >= 0) {
            splashDurationMs = duration;
        }
        if (FeatureFlags.debugMode){
            int tempTime = StepUtils.intPrefCache(this, "spalsh_timeout", null, -1);
            if (tempTime  >= 0) {
                splashDurationMs = tempTime;
            }
        }
        try {
            Log.d("SplashAD", "加载全屏：超时时间为 = " + splashDurationMs);
            loadSplashAd();
            startAnimation();
            StepUtils.shouldShowSplashAnim(this, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            tryGoMain();
        }
    }

    private void loadSplashAd() {
        // If an ad is already cached and no show has started, it is shown at once and no timeout
        // is queued; if it cannot be shown, resetAd closes it and goes to main.
        if (SplashAdManager.getInstance().isAdValid(this) && adRequestState == 0) {
            adRequestState += 1;
            SplashAdManager.getInstance().showIfReady(this, shown -> {
                if (shown) {
                    adShown = true;
                    hideViews();
                } else {
                    resetAd();
                }
            });
            return;
        }
        // Otherwise a new request is made with this activity as listener, and MSG_TIMEOUT fires
        // after splashDurationMs if no ad has loaded by then.
        adLoadRequested = false;
        SplashAdManager.getInstance().showSplashAd(this, this);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, splashDurationMs);
        }
    }

    private void startAnimatedFlow() {
        // Starts at 2000 ms, replaced by a non-negative remote value and then by a non-negative
        // debug value.
        splashDurationMs = 2000;
        long tempTime = AppConfig.getSplashAnimTime(this);
        if (tempTime >= 0) {
            splashDurationMs = tempTime;
        }
        if (FeatureFlags.debugMode){
            int duration = StepUtils.intPrefCache(this, "splashAnimTime", null, -1);
            if (duration >= 0) {
                splashDurationMs = duration;
            }
        }

        BaseFullAd baseFullAd = FullScreenAdManager.getInstance(this);
        boolean showFull = false;
        // The full-screen ad path is taken only when splash ads are disabled, the full ad can show
        // and is not already loaded, shouldShow allows it, and ads are not removed.
        if (!SplashAdPolicy.isSplashEnabled(this) && baseFullAd.canShow(this) && !baseFullAd.loaded) {
            if (FullScreenAdManager.shouldShow(this) && !StepUtils.isAdRemoved(this)) {
                showFull = true;
            }
        }

        if (showFull) {
            startAnimation();
            // Only MSG_CHECK_AD is queued, at half the duration (2000 ms gives 1000 ms); no
            // MSG_GO_MAIN is queued, so leaving depends on the ad callbacks or onResume.
            handler.sendEmptyMessageDelayed(MSG_CHECK_AD, (long) (splashDurationMs * 0.5));
        } else if (StepUtils.shouldShowSplashAnim(this, null)) {
            startAnimation();
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, splashDurationMs);
        } else {
            // No animation at all: scheduleNext decides the exit, and the current time is not
            // recorded.
            scheduleNext();
            return;
        }

        StepUtils.shouldShowSplashAnim(this, System.currentTimeMillis());
    }

    /**
     * Returns true only when no profile is set, the reminder switch is on, no report was shown
     * today, ads are not removed and pro mode is on.
     */
    private boolean shouldShowReport(){
        if (StepUtils.isSetProfile(this)){
            return false;
        }
        boolean enable = StepUtils.getBooleanSafe(this, "key_reminder_switch", true);
        long last = StepUtils.getLongPrefSafe(this, "key_last_show_daily_report_time", 0);
        boolean today = DateUtils.isSameDayMillis(last, System.currentTimeMillis());
        if (!enable || today){
            return false;
        }

        if (StepUtils.isAdRemoved(this)){
            return false;
        }

        if (!AppConfig.isProMode(this)){
            return false;
        }
        return true;
    }

    /**
     * When the report applies, main opens after the configured delay; otherwise it opens at once.
     */
    private void scheduleNext() {
        if (shouldShowReport() && handler != null) {
            long delay = AppConfig.getAbDailyReportSplashDelay(this);
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, delay);
        } else {
            tryGoMain();
        }
    }

    private void startAnimation() {
        try {
            if (splashDurationMs <= 0) {
                return;
            }
            // Worked values: 4800 gives 3000, 4000 gives 2640, 2000 gives 1700, and 200 gives
            // -100, which the next line clamps to 0.
            long effectiveMs = splashDurationMs >= 4800 ? 3000 : (splashDurationMs > 3000
                    ? (long) (splashDurationMs * 0.66) : splashDurationMs - 300);
            long safe = effectiveMs >= 0 ? effectiveMs : 0;
            // At 3000 ms, iconMs is 1669 and textMs is 730, so the sequence runs 200 + 1669 + 730
            // + 730 = 3329 ms.
            final long iconMs = (long) (safe * 0.55664);
            final long textMs = (long) (safe * 0.24336);

            // Keeps the icon small during the first 200 ms alpha fade, before the scale animator
            // takes over.
            iconView.setScaleX(0.4f);
            iconView.setScaleY(0.4f);
            PropertyValuesHolder iconHolderx = PropertyValuesHolder.ofFloat("scaleX", 0.4f, 1.2f, 1f);
            PropertyValuesHolder iconHoldery = PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1.2f, 1f);

            PropertyValuesHolder textHolder = PropertyValuesHolder.ofFloat("translationY", 100f, 0f);
            // The same holders are shared by the title and subtitle animators, so both get the
            // same slide and fade.
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.2f, 1f);

            ObjectAnimator iconFade = ObjectAnimator.ofPropertyValuesHolder(iconView, alphaHolder).setDuration(200);
            ObjectAnimator iconScale = ObjectAnimator.ofPropertyValuesHolder(iconView, iconHolderx,
                    iconHoldery).setDuration(iconMs);

            ObjectAnimator titleAnim = ObjectAnimator.ofPropertyValuesHolder(titleView, textHolder,
                    alphaHolder).setDuration(textMs);
            ObjectAnimator subAnim = ObjectAnimator.ofPropertyValuesHolder(subtitleView, textHolder,
                    alphaHolder).setDuration(textMs);

            // Any set that is still running is cancelled before the field is replaced.
            cancelAnimation();
            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playSequentially(iconFade, iconScale, titleAnim, subAnim);
            animatorSet.start();
            //提前加载Banner
            BannerAdManager.getInstance().loadBanner(this, null);
        } catch (Exception e) {
            // If building the animation fails, the text is forced fully opaque so it stays
            // readable.
            titleView.setAlpha(1f);
            subtitleView.setAlpha(1f);
        }
    }

    private void cancelAnimation() {
        try {
            if (animatorSet != null && animatorSet.isStarted()) {
                animatorSet.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing all pending messages stops a queued launch or timeout from firing after teardown.
     */
    private void clearCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        SplashAdManager.getInstance().clearListener();
        FullScreenAdManager.getInstance(this).clearListener();

        Log.e("SplashAD", "clearMsgListen ");
    }

    @Override
    protected void onDestroy() {
        Log.e("SplashAD", "onDestroy: ");
        clearCallbacks();
        if (instance != null && instance.get() == this) {
            instance = null;
        }
        super.onDestroy();
        cancelAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("SplashAD", "onBackPressed: ");
        finish();

    }

    @Override
    public void onMessage(android.os.Message msg) {
        // MSG_TIMEOUT is dropped once an ad is shown or loaded, because the ad callbacks drive the
        // exit from then on. Otherwise it falls through to MSG_GO_MAIN.
        switch(msg.what) {
            case MSG_TIMEOUT:
                if (adShown || adLoadRequested){
                    return;
                }
                timeoutReached = true;
                // 超时后继续跳转主页
            case MSG_GO_MAIN:
                tryGoMain();
                break;
            case MSG_CHECK_AD:
                // Skipped while paused or once a show has started; onResume queues this message
                // again if none is pending.
                if (super.paused || adRequestState != 0){
                    return;
                }
                adRequestState += 1;
                FullScreenAdManager.getInstance(this).showAdWithListener(this, new AdEventListener() {
                    @Override
                    public void onLoaded() {
                        // The views are hidden behind the ad and onAdReady queues a launch 100 ms
                        // later.
                        hideViews();
                        onAdReady();
                    }

                    @Override
                    public void onFailed() {
                        hideViews();
                        tryGoMain();
                    }

                    @Override
                    public void onClosed() {
                        hideViews();
                        // adShown lets the next onResume call onAdReady.
                        adShown = true;
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The checks run in order: a deferred launch, then a return from a shown ad, then the
        // splash-ad policy, then the full-screen ad path.
        if (pendingLaunch && !firstResume2) {
            tryGoMain();
            firstResume2 = false;
            return;
        }
        if (adShown && !firstResume2) {
            onAdReady();
            firstResume2 = false;
            return;
        }

        if (SplashAdPolicy.canShowSplash(this) && !firstResume2) {
            // Back in the foreground under the splash-ad policy, a loaded, valid ad is shown;
            // otherwise a new request is made and main opens immediately.
            if (!adShown && adLoadRequested && SplashAdManager.getInstance().isAdValid(this)) {
                SplashAdManager.getInstance().showIfReady(this, shown -> {
                    if (shown) {
                        adShown = true;
                        hideViews();
                    } else {
                        resetAd();
                    }
                });
            } else {
                adLoadRequested = false;
                SplashAdManager.getInstance().showSplashAd(this, this);
                tryGoMain();
            }
            firstResume2 = false;
            return;
        }

        if (!firstResume2 && !SplashAdPolicy.isSplashEnabled(this)) {
            BaseFullAd baseFullAd = FullScreenAdManager.getInstance(this);
            if (baseFullAd.canShow(this) && !adShown) {
                // Avoids queuing a second MSG_CHECK_AD while one is still pending.
                if (!handler.hasMessages(MSG_CHECK_AD)) {
                    handler.sendEmptyMessage(MSG_CHECK_AD);
                }
            } else {
                tryGoMain();
            }
        }
        firstResume2 = false;
    }

    private void hideViews() {
        if (iconView != null) {
            iconView.setVisibility(View.INVISIBLE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }
        if (subtitleView != null) {
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * mainLaunched stops repeated launches. While paused the launch is only marked pending, and
     * onResume calls this method again.
     */
    private void tryGoMain() {
        if (mainLaunched) {
            return;
        }
        if (super.paused) {
            pendingLaunch = true;
        } else {
            pendingLaunch = false;
            mainLaunched = true;
            openMainActivity();
        }
    }

    private void onAdReady() {
        if (mainLaunched) {
            return;
        }
        // With no MSG_GO_MAIN queued, one is queued 100 ms out and tryGoMain runs later. If one is
        // already queued, main opens at once without the paused check.
        if (handler != null && !handler.hasMessages(MSG_GO_MAIN)) {
            // 延迟一次再跳转主页
            handler.sendEmptyMessageDelayed(MSG_GO_MAIN, 100);
        } else {
            mainLaunched = true;
            openMainActivity();
        }
    }

    private void openMainActivity() {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // The extras of the launch intent are forwarded to MainActivity.
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded() {
        // After the timeout has already fired, a loaded ad is not shown.
        if (timeoutReached) {
            tryGoMain();
            return;
        }
        adLoadRequested = true;
        if (StepUtils.isAdRemoved(this)) {
            tryGoMain();
            return;
        }
        // While paused, the loaded ad waits; onResume shows it through showIfReady because
        // adLoadRequested is now set.
        if (super.paused) {
            return;
        }
        if (adRequestState != 0) {
            return;
        }
        adRequestState += 1;
        SplashAdManager.getInstance().showIfReady(this, shown -> {
            if (shown) {
                adShown = true;
                hideViews();
            } else {
                resetAd();
            }
        });
    }

    @Override
    public void onAdFailed() {
        tryGoMain();
    }

    @Override
    public void onAdDismissed() {
        onAdReady();
    }

    /**
     * Drops the listener before closing, so the close does not trigger onAdDismissed, then leaves
     * for main.
     */
    private void resetAd() {
        SplashAdManager.getInstance().clearListener();
        SplashAdManager.getInstance().closeAd(this);
        tryGoMain();
    }

    /**
     * Runs three checks, each logged at most once per date through a "sent" preference holding the
     * date key it was logged for. A null value is passed to read a preference and a date key to
     * write it.
     */
    private static void checkStepReminders(Context context) {
        int dateKey = StepUtils.intPrefCache(context, "key_today_date", null, 0);
        int todaySteps = StepUtils.intPrefCache(context, "key_today_step", null, 0);

        int yesterdayDateKey = StepUtils.intPrefCache(context, "key_yesterday_date", null, 0);
        int yesterdaySteps = StepUtils.intPrefCache(context, "key_yesterday_step", null, 0);
        String log = "today " + dateKey + ":" + todaySteps +
                ", yesterday " + yesterdayDateKey + ":" + yesterdaySteps + ";";
        int nowDay = (int) DateUtils.todayDateKey();
        // A stored count for today that is higher than the in-memory count means today's steps
        // went down.
        if (dateKey == nowDay && StepUtils.todaySteps < todaySteps) {
            int sent = StepUtils.intPrefCache(context, "key_today_sent", null, 0);
            if (sent != dateKey) {
                ErrorLogger.trackData(context, "今日步数发生降低");
                StepUtils.intPrefCache(context, "key_today_sent", dateKey, 0);
            }
        }

        // Runs only after the stored yesterday date has passed. A missing database row counts as
        // 0, so a stored 5000 against 3000 in the database is reported.
        if (nowDay > yesterdayDateKey) {
            if (yesterdayDateKey > 0) {
                int sent = StepUtils.intPrefCache(context, "key_yesterday_sent", null, 0);
                if (sent != yesterdayDateKey) {
                    UsageProfile usage = StepDao.queryByDate(context, yesterdayDateKey);
                    int yesterdayDbSteps = usage != null ? usage.getTotalCount() : 0;
                    if (yesterdayDbSteps < yesterdaySteps) {
                        ErrorLogger.trackData(context, "昨日步数发生降低");
                        // The sent flag is written only when a drop is logged, so yesterday is
                        // checked again on later launches until one is found.
                        StepUtils.intPrefCache(context, "key_yesterday_sent", yesterdayDateKey, 0);
                    }
                }
            }
        }

        int sent = StepUtils.intPrefCache(context, "key_3day_sent", null, 0);
        if (sent != nowDay && nowDay > 0) {
            long firstDate = StepUtils.getFirstDate(context);
            if (firstDate > 0) {
                // Applies only once the first recorded date is at least 3 days before today.
                long diff = DateUtils.daysBetweenKeys(firstDate, nowDay);
                if (diff >= 3) {
                    // The end key is yesterday and the start key is three days ago, so for a run
                    // on the 10th the range is the 7th to the 9th.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    long endKey = DateUtils.dateKey(calendar);
                    calendar.add(Calendar.DAY_OF_YEAR, -2);
                    long startKey = DateUtils.dateKey(calendar);
                    UsageProfile[] usageProfiles = StepDao.queryRange(context, startKey, endKey);
                    int totalSteps = 0;
                    if (usageProfiles != null && usageProfiles.length > 0) {
                        for (UsageProfile usageProfile : usageProfiles) {
                            if (usageProfile != null) {
                                totalSteps += usageProfile.getTotalCount();
                            }
                        }
                    }

                    // A total of zero is logged once for today.
                    if (totalSteps == 0) {
                        ErrorLogger.trackData(context, "最近3天步数为空");
                        StepUtils.intPrefCache(context, "key_3day_sent", nowDay, 0);
                    }
                }
            }
        }

        //看下之前的历史数据丢失了吗
        int dayCount = StepDao.countRecords(context);
        int cacheCount = StepCache.getStepList().size();
        int skipCount = StepCache.getSkippedCount();

        String cacheloss = "db count " + dayCount + ", cached " + cacheCount + ", skipped " + skipCount;
        // More database records than cached plus skipped entries starts an asynchronous reload and
        // appends the counts to the crash log.
        if (dayCount > cacheCount + skipCount){
            Logger.logDebug("InitStepList", "from splash ");
            cacheloss += ", start init " + StepCache.getInstance(context).initAsync(context, null);
            CrashLogger.getInstance().appendCrash(context, cacheloss);
        }
        Logger.logDebug("threadCheck", log + cacheloss);
    }
}
