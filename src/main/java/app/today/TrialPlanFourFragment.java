/*
 * Full-screen paywall offering a yearly and a monthly card, with a day, hour, minute and second
 * countdown. onCreateView reports code 8 to the host, binds views, builds the save-percent texts
 * from PurchaseHelper price micros, then selects the yearly card, sets click handlers and starts
 * the countdown. onPageShown recomputes the savings and rebinds the cards. selectedPlan holds the
 * same index passed to PurchaseHelper for that plan's price (7 yearly, 5 monthly); confirm sends
 * it with result code 9, and close calls sendRefresh.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import java.util.Arrays;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;

import app.core.AppConfig;
import app.ui2.SafeHandler;
import app.ui3.PlanCardHolder;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.WorkoutUtils;
import billing.PurchaseHelper;

public class TrialPlanFourFragment extends BaseTitleFragment implements View.OnClickListener, SafeHandler.MessageListener {

    /**
     * -1 until setupViews picks 7; confirm ignores any value other than 7 or 5.
     */
    private int selectedPlan = -1;
    /**
     * Sized to StepUtils.TIME_UNITS_MS; updateCountdown shows entries 0 to 3 as day, hour, minute
     * and second.
     */
    private int[] timeParts = new int[StepUtils.TIME_UNITS_MS.length];
    /**
     * Read from preference key_trial2_check_date with a default of 0, and passed with
     * ContainerActivity.trialWindowMillis to fillTimeParts.
     */
    private long checkDate;
    SafeHandler<TrialPlanFourFragment> countdownHandler;

    TextView title1View;
    TextView subtitleView;
    TextView confirmButton;
    TextView dayView;
    TextView hourView;
    TextView minView;
    TextView secView;

    TextView dayLabelView;
    TextView hourLabelView;
    TextView minLabelView;
    TextView title4View;

    View confirmLayout;
    ImageView closeButton;

    View yearlyLayout;
    View monthlyLayout;

    PlanCardHolder yearlyCard;
    PlanCardHolder monthlyCard;

    String yearlySaveText;
    String monthlySaveText;

    @Override
    public String getPageName() {
        return "新首次未付费弹窗营销页";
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
        Context ctx = inflater.getContext();
        View view = inflater.inflate(R.layout.frag_plan_trials4, container, false);
        sendResult(8, null);
        bindViews(view);
        computeSavePercents(ctx);
        setupViews(ctx);
        return view;
    }


    private void bindViews(View root) {
        title1View = root.findViewById(R.id.tv_title1);
        subtitleView = root.findViewById(R.id.tv_title2);
        confirmButton = root.findViewById(R.id.tv_confirm);

        dayView = root.findViewById(R.id.tv_data_day);
        hourView = root.findViewById(R.id.tv_data_hour);
        minView = root.findViewById(R.id.tv_data_min);
        secView = root.findViewById(R.id.tv_data_sec);

        dayLabelView = root.findViewById(R.id.tv_label_day);
        hourLabelView = root.findViewById(R.id.tv_label_hour);
        minLabelView = root.findViewById(R.id.tv_label_min);
        // Despite its name this is the seconds label.
        title4View = root.findViewById(R.id.tv_label_sec);

        confirmLayout = root.findViewById(R.id.v_confirm);
        closeButton = root.findViewById(R.id.iv_close);

        yearlyLayout = root.findViewById(R.id.l_pay_yearly);
        monthlyLayout = root.findViewById(R.id.l_pay_monthly);
        yearlyCard = new PlanCardHolder(yearlyLayout, R.id.l_pay_yearly);
        monthlyCard = new PlanCardHolder(monthlyLayout, R.id.l_pay_monthly);
    }

    /**
     * Each saving is (base - price) / base in float, e.g. base 100,000,000 and yearly 40,000,000
     * micros give 0.6, formatted with 0 decimals. A base of 0 yields an infinite or NaN fraction,
     * not an exception, because the division is done in float.
     */
    private void computeSavePercents(Context ctx) {
        long discountBase;
        // The yearly base is product 6 when rating is allowed, else product 1; updatePriceLabels
        // strikes through the same product's price.
        if (AppConfig.allowsRating(ctx)) {
            discountBase = PurchaseHelper.getPriceMicros(ctx, 6);
        } else {
            discountBase = PurchaseHelper.getPriceMicros(ctx, 1);
        }
        long yearlyPrice = PurchaseHelper.getPriceMicros(ctx, 7);
        float yearlyDiscount = 1f * (discountBase - yearlyPrice) / discountBase;
        yearlySaveText = ctx.getString(R.string.save_percent, StepUtils.formatPercent(ctx, yearlyDiscount, 0));

        // The monthly saving compares product 5 against product 0.
        discountBase = PurchaseHelper.getPriceMicros(ctx, 0);
        long monthlyPrice = PurchaseHelper.getPriceMicros(ctx, 5);
        float monthlyDiscount = 1f * (discountBase - monthlyPrice) / discountBase;
        monthlySaveText = ctx.getString(R.string.save_percent, StepUtils.formatPercent(ctx, monthlyDiscount, 0));
    }

    private void setupViews(Context ctx) {
        WorkoutUtils.applyTextViewStateX(title1View, true);
        WorkoutUtils.applyTextViewStateX(subtitleView, true);
        WorkoutUtils.applyTextViewStateX(confirmButton, true);

        WorkoutUtils.applyTextViewStateX(dayView, false);
        WorkoutUtils.applyTextViewStateX(hourView, false);
        WorkoutUtils.applyTextViewStateX(minView, false);
        WorkoutUtils.applyTextViewStateX(secView, false);

        WorkoutUtils.applyTextViewStateX(dayLabelView, true);
        WorkoutUtils.applyTextViewStateX(hourLabelView, true);
        WorkoutUtils.applyTextViewStateX(minLabelView, true);
        WorkoutUtils.applyTextViewStateX(title4View, true);

        confirmLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Both holders get the chosen layout's id, as in onClick, so the yearly card starts
        // selected to match selectedPlan 7.
        yearlyCard.select(R.id.l_pay_yearly);
        monthlyCard.select(R.id.l_pay_yearly);
        selectedPlan = 7;

        yearlyLayout.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);

        checkDate = StepUtils.longPref(ctx, "key_trial2_check_date", null, 0L);
        countdownHandler = new SafeHandler<>(this);
        // The first tick runs at once so the fields are filled before the first one-second wait.
        countdownHandler.sendEmptyMessage(1);

        updatePriceLabels(ctx);
    }

    private void updateCountdown() {
        // While fillTimeParts reports time left, the next tick is queued in one second; otherwise
        // the fields drop to zeros and the chain ends.
        boolean visible = StepUtils.fillTimeParts(checkDate, ContainerActivity.trialWindowMillis, timeParts);
        if (visible) {
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            Arrays.fill(timeParts, 0);
        }

        // Locale.ENGLISH keeps ASCII digits whatever the device locale; 5 becomes "05".
        dayView.setText(String.format(Locale.ENGLISH, "%02d", timeParts[0]));
        hourView.setText(String.format(Locale.ENGLISH, "%02d", timeParts[1]));
        minView.setText(String.format(Locale.ENGLISH, "%02d", timeParts[2]));
        secView.setText(String.format(Locale.ENGLISH, "%02d", timeParts[3]));
    }
    private void updatePriceLabels(Context ctx) {
        // The struck-through original price uses the same condition and products (6 or 1) as the
        // yearly saving base.
        CharSequence originalPrice = PlanCardHolder.strikeThrough(AppConfig.allowsRating(ctx) ? PurchaseHelper.getPriceText(ctx, 6) : PurchaseHelper.getPriceText(ctx, 1));
        String price12 = PurchaseHelper.getPriceText(ctx, 7);
        // Builds "1 " plus the localized year word, in the locale from LanguageUtils.
        String duration = String.format(LanguageUtils.resolveLocale(ctx), "1 %s", ctx.getString(R.string.year));
        yearlyCard.bind(duration, price12, originalPrice, yearlySaveText);

        // The monthly card shows product 0 struck through and product 5 as the price.
        originalPrice = PlanCardHolder.strikeThrough(PurchaseHelper.getPriceText(ctx, 0));
        price12 = PurchaseHelper.getPriceText(ctx, 5);
        duration = String.format(LanguageUtils.resolveLocale(ctx), "1 %s", ctx.getString(R.string.month));
        monthlyCard.bind(duration, price12, originalPrice, monthlySaveText);
    }

    @Override
    public void onPageShown() {
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        // The savings are recomputed before the cards are rebound, so text and price come from the
        // same PurchaseHelper values.
        computeSavePercents(ctx);
        updatePriceLabels(ctx);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Context ctx = view.getContext();
        switch (id) {
            case R.id.v_confirm:
                // Confirm does nothing unless a plan is chosen.
                if (selectedPlan == 7 || selectedPlan == 5) {
                    sendResult(9, selectedPlan);
                }
                break;
            case R.id.iv_close:
                sendRefresh();
                break;
            case R.id.l_pay_yearly:
                yearlyCard.select(id);
                monthlyCard.select(id);
                selectedPlan = 7;
                break;
            case R.id.l_pay_monthly:
                yearlyCard.select(id);
                monthlyCard.select(id);
                selectedPlan = 5;
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending ticks so updateCountdown does not run after the view is torn down.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                updateCountdown();
                break;
        }
    }

}
