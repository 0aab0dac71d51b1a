/*
 * Runs a daily workout session on top of BaseExerciseActivity, supplying the player, fragments and flip
 * transition the base class asks for, and turning its immersive hooks into orientation unlocks.
 * onCreate stores the source type and start type in the shared BaseExerciseActivity.info before
 * super.onCreate, and the intro fragment, finish and the done page read them from there. When
 * tryFinishExercise is called, an interstitial ad may be shown once after a 400 ms delay, and the
 * done page follows either way. finish sends app-scoped broadcasts about the finished session.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.kaixin.zouzou.R;

import app.ad.splash.DailyFullAd;

import animation.FlipAnimation;

import app.exercise.BaseExerciseActivity;
import app.workout.RecentWorkoutHelper;

import com.cylalor.workouthelper.vo.WorkoutVo;
import com.zaldadex.workout.data.model.Workout;

import workout.WorkoutData;

import bundle.BundleUtils;

import config.FeatureFlags;

import events.ReadyEvent;
import events.ControlEvent;
import events.SettingsEvent;
import events.BaseEvent;

import app.exercise.ActionInfoFragment;
import app.exercise.BaseExerciseFragment;
import app.exercise.ReadyFragment;
import app.exercise.RestFragment;

import fragment.DailyRestFragment;
import app.rest.DoActionFragment;
import app.rest.WorkoutActionFragment;

import kotlin.jvm.internal.Intrinsics;

import launcher.ActivityLauncher;

import app.actionplayer.ActionPlayer;
import app.actionplayer.LegacyActionPlayer;
import app.actionplayer.LottieActionPlayer;

import app.ui3.ScreenUtils;

import app.workout4.AnalyticsHelper;
import app.workout4.RestBannerAdManager;

import kotlin.Pair;
import kotlin.TuplesKt;

import app.util.CrashLogger;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.ViewHelper;

import workout.WorkoutUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExerciseActivity extends BaseExerciseActivity {
    private final String logTag = "DailyExerciseActivity-";
    private boolean resumed;
    /**
     * Counts ad attempts; once it is non-zero, waitThenFinish goes straight to the done page, so
     * the ad is tried at most once per activity.
     */
    private int retryCount;
    public Map<Integer, View> viewCache = new LinkedHashMap();

    private final void waitThenFinish() {
        DailyFullAd ad = DailyFullAd.getInstance(this);
        // Any unmet condition skips the ad: not ready, either cooldown not passed, or an earlier
        // attempt.
        if (!ad.canShow(this) || !DailyFullAd.hasCooldownPassed(this) || retryCount != 0 || !DailyFullAd.isRequestCooldownPassed(this)) {
            showDonePage();
            return;
        }

        retryCount++;
        // After 400 ms on the main thread the ad is shown, and its close callback leads to
        // onExerciseDone.
        new Handler(Looper.getMainLooper()).postDelayed(() -> runAfterDelay(ad, ExerciseActivity.this), 400);
    }

    private static void runAfterDelay(DailyFullAd ad, ExerciseActivity activity) {
        ad.show(activity, () -> onExerciseDone(ad, activity));
    }

    /**
     * Runs when the ad closes: it notifies the ad, clears its shared instance, then shows the done
     * page.
     */
    private static void onExerciseDone(DailyFullAd ad, ExerciseActivity activity) {
        ad.destroy(activity);
        ad.clearInstance();
        activity.showDonePage();
    }

    /**
     * Finishes this activity, which sends its broadcasts, and opens DailyExerciseDoneActivity with
     * the session totals; 300 s of action and 60 s of rest, for example, give total_time 360. Both
     * branches pass the same extras, and the non-plan branch also counts completions that began
     * with a direct start.
     */
    private final void showDonePage() {
        finish();
        Log.e(this.logTag, "finalDonePage: " + "结束页");
        int actionTime = this.session.getExerciseTime();
        int restTime = this.session.getRestTime();
        double calories = this.session.getCalories();
        int totalTime = actionTime + restTime;
        BaseExerciseActivity.StartInfo info = BaseExerciseActivity.info;
        if (Intrinsics.areEqual(info.getFromType(), "type_from_plan")) {
            ActivityLauncher.start(this, DailyExerciseDoneActivity.class, new Pair[]{
                    TuplesKt.to("type_from", info.getFromType()),
                    TuplesKt.to("total_time", totalTime),
                    TuplesKt.to("total_calories", calories),
                    TuplesKt.to("workout_id", this.getWorkoutId())});
        } else {
            // 直接开始锻炼的用户完成课程数
            if (info.getClickStartType() == 1) {
                AnalyticsHelper.trackDailyCourseDetail(this, "直接开始锻炼的用户完成课程数", "");
            }
            ActivityLauncher.start(this, DailyExerciseDoneActivity.class, new Pair[]{
                    TuplesKt.to("type_from", info.getFromType()),
                    TuplesKt.to("total_time", totalTime),
                    TuplesKt.to("total_calories", calories),
                    TuplesKt.to("workout_id", this.getWorkoutId())});
        }
    }

    private long getWorkoutId() {
        return getIntent().getLongExtra("EXTRA_WORKOUT_ID", 0L);
    }

    @Override
    protected WorkoutData createSession() {
        WorkoutVo workoutVo = (WorkoutVo) getIntent().getSerializableExtra("EXTRA_WORKOUT_VO");
        return workoutVo == null ? null : new WorkoutData(this, workoutVo, 0);
    }

    /**
     * After the last action the finished workout goes into the history, then the done page
     * follows.
     */
    @Override
    protected void onStepChanged(boolean finish) {
        if (finish) {
            long end = System.currentTimeMillis();
            int exerciseTime = session.getExerciseTime();
            int restTime = session.getRestTime();
            RecentWorkoutHelper.saveWorkout(new Workout(getWorkoutId(), getIntent().getIntExtra("EXTRA_WORKOUT_DAY", 0),
                    end - (exerciseTime + restTime) * 1000L, end, exerciseTime, restTime,
                    session.getCurrentIndex(), session.actionList.size(), session.getCalories()));
            tryFinishExercise();
        }
    }

    private final void recordStartCount() {
        String key = "key_daily_start_count";
        // Passes the inner call's result plus one to the outer call, raising the daily start count
        // stored under this key by one.
        StepUtils.intPrefCache(this, key, StepUtils.intPrefCache(this, key, null, 0) + 1, 0);
    }

    @Override
    protected boolean keepPreviousFragment() {
        return false;
    }

    @Override
    protected ActionPlayer createPresenter() {
        // Lottie is used when its flag is on; the legacy player is used otherwise.
        return FeatureFlags.isLottieMode() ? new LottieActionPlayer(this) : new LegacyActionPlayer(this);
    }

    @Override
    protected BaseExerciseFragment createNormalFragment() {
        return new DoActionFragment();
    }

    @Override
    protected Animation createTransitionAnimation(boolean enter, int switchDirection) {
        return FlipAnimation.create(switchDirection, enter, 600L);
    }

    @Override
    protected ActionInfoFragment createWatchFragment() {
        return new WorkoutActionFragment();
    }

    @Override
    protected ReadyFragment createIntroFragment() {
        app.rest.ReadyFragment readyFragment = new app.rest.ReadyFragment();
        // The intro fragment receives the source type as an argument through M1.
        readyFragment.setArguments(BundleUtils.of(TuplesKt.to("type_from", BaseExerciseActivity.info.getFromType())));
        return readyFragment;
    }

    @Override
    protected RestFragment createRestFragment() {
        return new DailyRestFragment();
    }

    @Override
    protected boolean isTimerEnabled() {
        return false;
    }

    @Override
    public void finish() {
        Log.i(this.logTag, "ExerciseActivity finish: ");
        setResult(RESULT_OK);
        // Plan sessions skip the recent-daily check broadcast; the finish broadcast is sent for
        // every source. setPackage limits both to this app's package.
        if (!Intrinsics.areEqual("type_from_plan", BaseExerciseActivity.info.getFromType())) {
            Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CHECK_DAILY_SHOW_RECENTLY");
            intent.setPackage("com.kaixin.zouzou");
            sendBroadcast(intent);
        }

        Intent intent2 = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CHECK_DAILY_EXERCISE_FINISH");
        intent2.setPackage("com.kaixin.zouzou");
        sendBroadcast(intent2);

        super.finish();
    }

    @Override
    protected boolean shouldHideStatusBar() {
        return false;
    }

    @Override
    protected void enableImmersiveMode() {
        WorkoutUtils.setOrientationLocked(false, this);
    }

    @Override
    protected void enterFullscreen() {
        WorkoutUtils.setOrientationLocked(false, this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the full-screen ad is displayed, so the ad flow can still reach
        // the done page.
        if (DailyFullAd.getInstance(this).isShowing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without an intent the activity finishes before super.onCreate runs.
        if (getIntent() == null) {
            finish();
            return;
        }
        WorkoutUtils.setWindowFlags(getWindow());
        BaseExerciseActivity.StartInfo info = BaseExerciseActivity.info;
        String fromType = getIntent().getStringExtra("type_from");
        // A missing type_from is stored as the empty string, which finishes the activity just
        // below.
        info.setFromType(fromType == null ? "" : fromType);
        info.setClickStartType(getIntent().getIntExtra("click_start_type", 0));
        Log.i(this.logTag, "from: " + info.getFromType());
        if (TextUtils.isEmpty(info.getFromType())) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            LanguageUtils.wrap(this);
            super.onCreate(savedInstanceState);
            if (Intrinsics.areEqual(info.getFromType(), "type_from_daily") && info.getClickStartType() == 1) {
                AnalyticsHelper.trackDailyCourseDetail(this, "点击Start直接开始锻炼用户数", "");
            }
            if (Intrinsics.areEqual(info.getFromType(), "type_from_daily")) {
                recordStartCount();
            }
            ViewHelper.applyNavigationBarColorIfSupported(this, Intrinsics.areEqual("type_from_daily", info.getFromType()) ? R.color.blue_1a5cab : R.color.dark_16131c);
        }
    }

    @Override
    protected void onDestroy() {
        // The rest banner is released together with the activity.
        super.onDestroy();
        CrashLogger.getInstance().logError("RestBannerAds", "页面销毁，销毁广告");
        RestBannerAdManager.getInstance().release(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the newest extras.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // resumed gates banner loading in onSwitchFragEvent.
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onSwitchFragEvent(BaseEvent switchFragEvent) {
        super.onSwitchFragEvent(switchFragEvent);
        // Only control events that arrive while the activity is resumed load the rest banner;
        // show-page and back events do nothing extra here.
        if (switchFragEvent instanceof SettingsEvent) {
        } else if (switchFragEvent instanceof ReadyEvent) {
        } else if ((switchFragEvent instanceof ControlEvent) && this.resumed) {
            RestBannerAdManager.getInstance().loadBanner(this);
        }
    }

    public void tryFinishExercise() {
        this.waitThenFinish();
    }
}
