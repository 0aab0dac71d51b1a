/*
 * Shows a full-screen subscription offer with monthly, yearly and lifetime plans, with the yearly
 * plan selected at start. onCreateView binds the views, computes how much the yearly price saves
 * against twelve monthly payments, then wires the clicks and fills the price rows. onPageShown
 * repeats the rate and price steps with the current prices. Plan clicks change the shared
 * selectedPlan index and switch the confirm label between the trial and premium texts, while the
 * confirm and close buttons report to the host through sendResult and sendRefresh.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import billing.PurchaseHelper;
import app.core.AppConfig;
import app.ui3.PlanViewHolder;
import app.util.StepUtils;
import app.util.WorkoutUtils;

public class PlanTrialsFragment extends BaseTitleFragment implements View.OnClickListener {
    TextView titleView1;
    TextView titleView2;
    ImageView closeButton;
    TextView discountLabel;
    View monthlyView;
    View yearlyView;
    View lifetimeView;
    PlanViewHolder monthlyOption;
    PlanViewHolder yearlyOption;
    PlanViewHolder lifetimeOption;
    TextView confirmButton;
    /**
     * Fraction saved by the yearly plan against twelve monthly payments, written by
     * computeDiscountRate and read by updatePrices for the discount label.
     */
    float discountRate;
    private int trialDays = 7;
    /**
     * Chosen plan: 0 monthly, 1 yearly, 2 lifetime; it stays -1 until setupListeners selects the
     * yearly plan.
     */
    private int selectedPlan = -1;
    /**
     * Confirm label used while the yearly plan is selected; it is built in setupListeners, so
     * onClick and updatePrices rely on that having run.
     */
    String trialButtonText;
    String premiumButtonText;

    private void trackPlanInfo(Context context) {
        TrackEvent event = TrackEvent.PL_UserInfo;
        // The first call runs with both flags false, and its result decides what happens next;
        // only when it returns false is the detailed label built and a second call made with both
        // flags true.
        if (!UvTracker.trackOnceWithPrefs(context, event, "", "", false, false)) {
            // The prefix depends only on whether the stored gender value is non-zero.
            String info = StepUtils.getGenderValue(context) != 0 ? "PL#女" : "PL#男";
            info = info + '-' + event.label;
            // The saved goal defaults to 0 when nothing is stored; the same goal value is turned
            // into three range labels by passing selectors 0, 1 and 2.
            int goal = StepUtils.intPref(context, "key_plan_goal", null, 0);
            String level = WorkoutUtils.getRangeLabel(goal,0);
            String duration = WorkoutUtils.getRangeLabel(goal,1);
            String freq = WorkoutUtils.getRangeLabel(goal,2);
            UvTracker.trackOnceWithPrefs(context, event, info, "目标选择" + level + "-" + duration + "-频次" + freq, true, true);

        }
    }

    private void bindViews(View root) {
        titleView1 = root.findViewById(R.id.tv_title1);
        titleView2 = root.findViewById(R.id.tv_title2);
        confirmButton = root.findViewById(R.id.tv_confirm);
        closeButton = root.findViewById(R.id.iv_close);
        discountLabel = root.findViewById(R.id.tv_discount);
        monthlyView = root.findViewById(R.id.l_pay_monthly);
        yearlyView = root.findViewById(R.id.l_pay_yearly);
        lifetimeView = root.findViewById(R.id.l_pay_lifetime);
        monthlyOption = new PlanViewHolder(monthlyView, R.id.l_pay_monthly);
        yearlyOption = new PlanViewHolder(yearlyView, R.id.l_pay_yearly);
        lifetimeOption = new PlanViewHolder(lifetimeView, R.id.l_pay_lifetime);
    }

    private void computeDiscountRate(Context context) {
        long monthlyPrice = PurchaseHelper.getPriceMicros(context, 0) * 12L;
        long yearlyPrice = PurchaseHelper.getPriceMicros(context, 1);
        long discount = monthlyPrice - yearlyPrice;
        // Prices are in micros, so the rate has no unit. A monthly price of 10,000,000 gives
        // 120,000,000 per year; a yearly price of 60,000,000 then leaves a discount of 60,000,000
        // and a rate of 0.5.
        discountRate = (float)discount * 1.0f / monthlyPrice;

        // Tracking runs on every rate computation, so it also runs from onPageShown; the check
        // inside trackPlanInfo decides whether anything is sent.
        trackPlanInfo(context);
    }

    private void setupListeners(Context context) {
        WorkoutUtils.applyTextViewStateX(titleView1, true);
        WorkoutUtils.applyTextViewStateX(titleView2, true);
        WorkoutUtils.applyTextViewStateX(confirmButton, true);

        // The trial label embeds the trial day count, which is 7 unless trialDays is changed.
        trialButtonText = context.getString(R.string.start_free_trial, String.valueOf(trialDays));
        premiumButtonText = context.getString(R.string.get_premium);

        // For languages flagged as having no trial, the yearly label becomes a plain continue text
        // and both titles are replaced.
        if (AppConfig.isNoTrialLang(context)) {
            trialButtonText = context.getString(R.string.btn_continue);
            titleView1.setText(R.string.choice_of_millions_of_users);
            titleView2.setText(R.string.get_premium);
        }
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Every holder receives the yearly id, so all three rows start in the yearly-selected
        // state, matching selectedPlan = 1 below.
        monthlyOption.select(R.id.l_pay_yearly);
        yearlyOption.select(R.id.l_pay_yearly);
        lifetimeOption.select(R.id.l_pay_yearly);
        selectedPlan = 1;

        monthlyView.setOnClickListener(this);
        yearlyView.setOnClickListener(this);
        lifetimeView.setOnClickListener(this);

        // This must run after the texts above are set, since it picks the confirm label from
        // selectedPlan.
        updatePrices(context);
    }

    private void updatePrices(Context context) {
        if (selectedPlan == 1)
            confirmButton.setText(trialButtonText);
        else
            confirmButton.setText(premiumButtonText);
        // The discount text is built from discountRate, so computeDiscountRate has to run before
        // this.
        CharSequence label = PlanViewHolder.buildPriceText(context, R.string.save_percent, discountRate);
        discountLabel.setText(label);

        CharSequence monthlyPrice = PlanViewHolder.buildSuffixText(context, PurchaseHelper.getPriceText(context, 0));
        monthlyOption.bind(context.getString(R.string.pay_monthly), monthlyPrice, context.getString(R.string.per_month));

        // The yearly row shows its price spread per month and uses the same per-month suffix as
        // the monthly row.
        CharSequence yearlyPrice = PlanViewHolder.buildSuffixText(context, PurchaseHelper.getYearlyPriceOnMonth(context, 1));
        yearlyOption.bind(context.getString(R.string.pay_yearly), yearlyPrice, context.getString(R.string.per_month));

        CharSequence lifetimePrice = PlanViewHolder.buildSuffixText(context, PurchaseHelper.getPriceText(context, 2));
        // The lifetime row shows its full price with a one-payment suffix instead of a per-month
        // one.
        lifetimeOption.bind(context.getString(R.string.life_time), lifetimePrice, context.getString(R.string.rain_one_payment));
    }

    @Override
    public CharSequence getTitleText(Context context) {
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.frag_plan_trials, container, false);
        // Result code 8 is sent with no payload before any view is bound.
        sendResult(8, null);

        bindViews(root);
        // This runs before setupListeners because updatePrices, reached from there, reads
        // discountRate.
        computeDiscountRate(context);
        setupListeners(context);
        return root;
    }

    @Override
    public String getPageName() {
        return "首次付费订阅";
    }

    @Override
    public void onPageShown() {
        // Nothing is refreshed while the fragment is detached from its activity.
        Context context = getActivity();
        if (context == null)
            return;
        // The prices are read again each time the page is shown, then the discount label and all
        // three rows are refreshed.
        computeDiscountRate(context);
        updatePrices(context);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Context context = view.getContext();

        // Close asks the host to refresh instead of sending a result.
        if (id == R.id.iv_close) {
            sendRefresh();
            return;
        }
        if (id == R.id.tv_confirm) {
            // only the monthly (0) and yearly (1) plans are forwarded
            if (selectedPlan >= 0 && selectedPlan < 2)
                sendResult(9, selectedPlan);
            return;
        }
        // Each plan row passes the clicked id to all three holders so they switch together; only
        // the yearly row gets the trial label.
        if (id == R.id.l_pay_monthly) {
            monthlyOption.select(id);
            yearlyOption.select(id);
            lifetimeOption.select(id);
            confirmButton.setText(premiumButtonText);
            selectedPlan = 0;
            return;
        }
        if (id == R.id.l_pay_yearly) {
            monthlyOption.select(id);
            yearlyOption.select(id);
            lifetimeOption.select(id);
            confirmButton.setText(trialButtonText);
            selectedPlan = 1;
            return;
        }
        if (id == R.id.l_pay_lifetime) {
            monthlyOption.select(id);
            yearlyOption.select(id);
            lifetimeOption.select(id);
            confirmButton.setText(premiumButtonText);
            selectedPlan = 2;
        }
    }
}
