/*
 * Walks the user through setting up a plan, one fragment per step, inside a single container. Step
 * screens are numbered 0 to 3: goals, time, time-range steps and progress. The plan is an int that
 * the fragments build up through onResult, and WorkoutUtils packs each choice into it.
 * resolveLevel turns that int into the screen to show, and back navigation steps down the same
 * way. Entering a screen also reports a purchase-funnel event for users who are not subscribed.
 * Finishing the activity broadcasts plan and settings refreshes, unless the confirm path already
 * sent them.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import app.core.AppConfig;
import app.exercise2.ExerciseStateManager;
import app.model.SettingType;
import app.today.BaseFragment;
import app.today.PlanGoalsFragment;
import app.today.PlanProgressFragment;
import app.today.SelectTimeFragment;
import app.today.TimeRangeStepFragment;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;

public class PlanPrepareActivity extends BaseActivity implements BaseFragment.ResultListener {
    private Toolbar toolbar;
    private ActionBar actionBar;

    ViewGroup rootView;
    /**
     * Always set by setupFragment during onCreate, so getPageName must not be called before then.
     */
    BaseFragment currentFragment;
    /**
     * Starting step from the key_type extra: 0 opens the goals screen; any other value opens the
     * time screen. Back navigation never goes below this step.
     */
    int planType = 0;
    int planValue = 0;
    /**
     * Set only when the user confirms the plan, so that finish() does not send the refresh
     * broadcasts a second time.
     */
    boolean planSet;
    /**
     * The activity keeps updating this one bundle and hands it to every step fragment it creates;
     * it holds bundle_key_type and bundle_key_value.
     */
    Bundle args = new Bundle(4);
    /**
     * Raised to the deepest screen index reached, never lowered.
     */
    int fragmentIndex = 0;
    /**
     * True when no plan goal is saved yet (the stored value is 0); it decides which funnel events
     * launchIapFlow reports.
     */
    boolean firstPlan;

    @Override
    protected int getThemeColor() {
        return R.color.dark_16131c;
    }

    @Override
    public String getPageName() {
        // Delegates to whichever step fragment is showing.
        return currentFragment.getPageName();
    }

    /**
     * Returns false; finish() sends its own refresh broadcasts through notifyPlanChanged.
     */
    @Override
    protected boolean shouldBroadcastOnFinish() {
        return false;
    }

    @Override
    public void finish() {
        // Broadcasts before the superclass finishes, so listeners refresh even when the user
        // cancels.
        notifyPlanChanged();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Lets the fragment, then the step history, consume the back press; RESULT_CANCELED is set
        // only when the activity itself is closing.
        if (!handleBackStep()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_step);

        Intent intent = getIntent();
        planType = intent.getIntExtra("key_type", 0);
        planValue = intent.getIntExtra("key_value", 0);

        args.putInt("bundle_key_type", planType);
        args.putInt("bundle_key_value", planValue);

        // loadPlanGoal must run before setupFragment, because setupFragment may call
        // launchIapFlow, which reads firstPlan.
        bindViews();
        loadPlanGoal();
        setupFragment();
    }

    private void bindViews() {
        rootView = (ViewGroup) findViewById(R.id.root);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    }

    private void loadPlanGoal() {
        int goal = StepUtils.intPref(this, "key_plan_goal", null, 0);
        firstPlan = goal == 0;
    }


    private void setupFragment() {
        // The toolbar is installed as the action bar before getSupportActionBar reads it. Titles
        // are blanked, and the up arrow uses the custom back icon.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        setTitle("");

        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        // Entry at a non-zero type goes straight to the time screen (index 1) and reports funnel
        // step 1.
        if (planType == 0) {
            currentFragment = new PlanGoalsFragment();
            fragmentIndex = 0;
        } else {
            currentFragment = new SelectTimeFragment();
            fragmentIndex = 1;
            launchIapFlow(1);

        }

        currentFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fl_container, currentFragment);
        // commitAllowingStateLoss lets the replacement go through even if the activity state has
        // already been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true when back was handled inside the activity. When the fragment does not consume
     * it and resolveLevel returns an index above planType, the previous screen is shown. For
     * example, index 3 with planType 1 shows screen 2; index 1 with planType 1 returns false.
     */
    private boolean handleBackStep() {
        if (currentFragment != null && currentFragment.handleBackNav())
            return true;
        int index = WorkoutUtils.resolveLevel(planValue, 6, true);
        if (index > planType) {
            planValue = showStepFragment(index - 1, planValue, args);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Up is routed through the same step-back logic. Only when nothing is left to step back
        // does it finish and return true; otherwise the superclass result is returned.
        if (item.getItemId() == android.R.id.home) {
            result = handleBackStep();
            if (!result) {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void notifyPlanChanged() {
        // Skipped after confirmation, because onResult has already sent these broadcasts.
        if (!planSet) {
            Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            intent = new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Both entry points build the same intent, carrying the plan type and value as extras.
     */
    public static void start(Context context, int planType, int planValue) {
        StepUtils.startActivitySafe(context, buildIntent(context, planType, planValue));
    }

    public static void startForResult(ShadowActivity context, Fragment fragment, int planType, int planValue, int requestCode) {
        StepUtils.startFragmentForResult(context, fragment, buildIntent(context, planType, planValue), requestCode);
    }

    // Reports the purchase funnel step for the given plan screen unless the user is subscribed
    private void launchIapFlow(int type) {
        // Subscribed users trigger no funnel events.
        boolean st = ExerciseStateManager.getInstance(this).isSubscribed();
        if (st) {
            return;
        }

        TrackEvent trackId;
        AnalyticsEvent trackAid;
        // On a first plan, screens 1 and 3 each also report a fixed plan-loss label first, then
        // the pay event chosen by AppConfig.allowsRating; screen 2 reports plan-loss only. On a
        // plan change, only screens 1 and 3 report. Every other type returns with nothing
        // recorded.
        if (firstPlan) {
            switch (type) {
                case 1:
                    UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_ProbLoss, AnalyticsEvent.IAP_PLoss_Time);
                    if (AppConfig.allowsRating(this)) {
                        trackId = TrackEvent.IAP_PayFirstJustYear;
                        trackAid = AnalyticsEvent.IAP_PayFirstJYear_Enter;
                    } else {
                        trackId = TrackEvent.IAP_PayFirst;
                        trackAid = AnalyticsEvent.IAP_Pay1_Enter;
                    }
                    break;
                case 2:
                    trackId = TrackEvent.IAP_ProbLoss;
                    trackAid = AnalyticsEvent.IAP_PLoss_Number;
                    break;
                case 3:
                    UvTracker.trackOnceWithLabel(this, TrackEvent.IAP_ProbLoss, AnalyticsEvent.IAP_PLoss_Ready);
                    if (AppConfig.allowsRating(this)) {
                        trackId = TrackEvent.IAP_PayFirstJustYear;
                        trackAid = AnalyticsEvent.IAP_PayFirstJYear_Finish;
                    } else {
                        trackId = TrackEvent.IAP_PayFirst;
                        trackAid = AnalyticsEvent.IAP_Pay1_Finish;
                    }
                    break;
                default:
                    return;
            }
        } else {
            switch (type) {
                case 1:
                    trackId = TrackEvent.IAP_PlanChangePay;
                    trackAid = AnalyticsEvent.IAP_PlanChgPay_Enter;
                    break;
                case 3:
                    trackId = TrackEvent.IAP_PlanChangePay;
                    trackAid = AnalyticsEvent.IAP_PlanChgPay_Finish;
                    break;
                default:
                    return;
            }
        }
        UvTracker.trackOnceWithLabel(this, trackId, trackAid);
    }

    /**
     * Marks the step in the value with setAlphaBits and stores the result in args. It reports the
     * funnel event for the step, then replaces the container with that step's fragment. The new
     * value is returned so the caller can keep planValue in sync.
     */
    private int showStepFragment(int type, int curValue, Bundle args) {
        int result = WorkoutUtils.setAlphaBits(curValue, type);
        args.putInt("bundle_key_value", result);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        launchIapFlow(type);
        switch (type) {
            case 0:
                currentFragment = new PlanGoalsFragment();
                break;
            case 1:
                currentFragment = new SelectTimeFragment();
                break;
            case 2:
                currentFragment = new TimeRangeStepFragment();
                break;
            case 3:
                currentFragment = new PlanProgressFragment();
                break;
        }

        currentFragment.setArguments(args);
        transaction.replace(R.id.fl_container, currentFragment);
        transaction.commitAllowingStateLoss();

        return result;
    }

    protected static Intent buildIntent(Context context, int planType, int planValue) {
        Intent intent = new Intent(context, PlanPrepareActivity.class);
        intent.putExtra("key_type", planType);
        intent.putExtra("key_value", planValue);
        return intent;
    }

    @Override
    public void onResult(BaseFragment.ResultHolder result) {
        // Codes from fragments: 2 is a button press that confirms the plan, 4 is a setting choice
        // that advances the wizard, and 7 saves the goal.
        switch (result.code) {
            case 2:
                if (result.data instanceof Integer && (Integer) result.data == R.id.tv_button) {
                    // Non-subscribers are sent to a title-less container screen: screen 5 when the
                    // wizard began past the goals step, otherwise screen 7 tagged with the
                    // plan-change pay event.
                    boolean pro = ExerciseStateManager.getInstance(this).isSubscribed();
                    if (!pro) {
                        if (planType != 0)
                            TitleLessContainerActivity.start(this, 5);
                        else {
                            TitleLessContainerActivity.start(this, 7, TrackEvent.IAP_PlanChangePay.ordinal());
                        }
                    }

                    Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    intent = new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                    // planSet is set before finish(), so notifyPlanChanged does not repeat the two
                    // broadcasts above. The plan-set broadcast is sent after finish() is called.
                    planSet = true;
                    setResult(RESULT_OK);
                    finish();

                    intent = new Intent("ACTION_LOCAL_BROADCAST_PLAN_SET");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                break;
            case 4:
                if (result.data instanceof Integer) {
                    SettingType type = SettingType.fromOrdinal((Integer) result.data);
                    // The value is read back from args rather than planValue; showStepFragment
                    // keeps both in sync.
                    int currentValue = args.getInt("bundle_key_value", 0);
                    // Goal choices pack 1 to 4 with arguments (0, 1), time choices pack 1 to 3
                    // with (1, 2), and step-count choices pack 1 to 3 with (2, 3). Any other
                    // setting type leaves the value unchanged.
                    switch (type) {
                        case PLAN_GOAL_WEIGHT:
                            currentValue = WorkoutUtils.packValue(currentValue, 0, 1, 1);
                            break;
                        case PLAN_GOAL_FIT:
                            currentValue = WorkoutUtils.packValue(currentValue, 0, 1, 2);
                            break;
                        case PLAN_GOAL_RELAX:
                            currentValue = WorkoutUtils.packValue(currentValue, 0, 1, 3);
                            break;
                        case PLAN_GOAL_SLEEP:
                            currentValue = WorkoutUtils.packValue(currentValue, 0, 1, 4);
                            break;
                        case PLAN_STEP_TIME_1:
                            currentValue = WorkoutUtils.packValue(currentValue, 1, 2, 1);
                            break;
                        case PLAN_STEP_TIME_2:
                            currentValue = WorkoutUtils.packValue(currentValue, 1, 2, 2);
                            break;
                        case PLAN_STEP_TIME_3:
                            currentValue = WorkoutUtils.packValue(currentValue, 1, 2, 3);
                            break;
                        case PLAN_STEP_NUMBER_1:
                            currentValue = WorkoutUtils.packValue(currentValue, 2, 3, 1);
                            break;
                        case PLAN_STEP_NUMBER_2:
                            currentValue = WorkoutUtils.packValue(currentValue, 2, 3, 2);
                            break;
                        case PLAN_STEP_NUMBER_3:
                            currentValue = WorkoutUtils.packValue(currentValue, 2, 3, 3);
                            break;
                    }
                    // The next screen is derived from the updated value, so choosing a goal moves
                    // forward through whatever screen resolveLevel returns.
                    int screenIndex = WorkoutUtils.resolveLevel(currentValue, 6, true);
                    if (fragmentIndex < screenIndex)
                        fragmentIndex = screenIndex;
                    planValue = showStepFragment(screenIndex, currentValue, args);
                }
                break;
            case 7:
                // Strips the alpha bits from the current plan value and passes the result under
                // the key_plan_goal key that loadPlanGoal reads.
                int tmpGoal = WorkoutUtils.clearAlpha(planValue);
                StepUtils.intPref(this, "key_plan_goal",
                        tmpGoal, 0);
                break;
        }
    }
}
