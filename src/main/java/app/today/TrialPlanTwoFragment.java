/*
 * Full-screen paywall choosing between a yearly plan (product 3) and a lifetime purchase (product
 * 4). onCreateView reports code 8, binds views, builds save-percent texts and selects yearly;
 * onPageShown recomputes the savings and rebinds. Picking a plan switches the subtitle to its
 * saving text and the confirm button to the trial text (yearly) or the premium label (lifetime).
 * Confirm sends result 9 with the selected product, and close calls sendRefresh.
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

import app.core.AppConfig;
import app.ui3.PlanViewHolder;
import app.util.StepUtils;
import app.util.WorkoutUtils;
import billing.PurchaseHelper;

public class TrialPlanTwoFragment extends BaseTitleFragment implements View.OnClickListener {

    private int trialDays = 7;
    /**
     * -1 until setupViews picks 3; updatePriceLabels treats every value but 4 as yearly.
     */
    private int selectedPlan = -1;

    TextView title1View;
    TextView subtitleView;
    TextView confirmButton;
    ImageView closeButton;

    View yearlyLayout;
    View lifetimeLayout;
    PlanViewHolder yearlyOption;
    PlanViewHolder lifetimeOption;

    String premiumLabel;
    String trialButtonText;
    String yearlySaveText;
    String lifetimeSaveText;

    @Override
    public String getPageName() {
        return "首次未付费营销页";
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
        View view = inflater.inflate(R.layout.frag_plan_trials2, container, false);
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
        closeButton = root.findViewById(R.id.iv_close);

        yearlyLayout = root.findViewById(R.id.l_pay_yearly);
        lifetimeLayout = root.findViewById(R.id.l_pay_lifetime);
        yearlyOption = new PlanViewHolder(yearlyLayout, R.id.l_pay_yearly);
        lifetimeOption = new PlanViewHolder(lifetimeLayout, R.id.l_pay_lifetime);
    }

    private void computeSavePercents(Context ctx) {
        long discountBase;
        // With weekly-only pricing the yearly base is product 1 or 6; otherwise it is product 6
        // when rating is allowed, or 12 times product 0.
        if (AppConfig.isWeeklyPlanOnly(ctx)) {
            if (!AppConfig.allowsRating(ctx)) {
                discountBase = PurchaseHelper.getPriceMicros(ctx, 1);
            } else {
                discountBase = PurchaseHelper.getPriceMicros(ctx, 6);
            }
        } else {
            if (!AppConfig.allowsRating(ctx)) {
                // A year of monthly payments: 10,000,000 micros a month gives a base of
                // 120,000,000, so a yearly price of 60,000,000 saves 0.5.
                discountBase = 12L * PurchaseHelper.getPriceMicros(ctx, 0);
            } else {
                discountBase = PurchaseHelper.getPriceMicros(ctx, 6);
            }
        }
        long yearlyPrice = PurchaseHelper.getPriceMicros(ctx, 3);
        // The division is in float, so a base of 0 gives an infinite or NaN fraction, not an
        // exception.
        float yearlyDiscount = 1f * (discountBase - yearlyPrice) / discountBase;
        yearlySaveText = ctx.getString(R.string.save_percent, StepUtils.formatPercent(ctx, yearlyDiscount, 0));

        // The lifetime saving compares product 4 against product 2.
        discountBase = PurchaseHelper.getPriceMicros(ctx, 2);
        long lifetimePrice = PurchaseHelper.getPriceMicros(ctx, 4);
        float lifetimeDiscount = 1f * (discountBase - lifetimePrice) / discountBase;
        lifetimeSaveText = ctx.getString(R.string.save_percent, StepUtils.formatPercent(ctx, lifetimeDiscount, 0));
    }

    private void setupViews(Context ctx) {
        WorkoutUtils.applyTextViewStateX(title1View, true);
        WorkoutUtils.applyTextViewStateX(subtitleView, true);
        WorkoutUtils.applyTextViewStateX(confirmButton, true);

        trialButtonText = ctx.getString(R.string.start_free_trial, String.valueOf(trialDays));
        premiumLabel = ctx.getString(R.string.get_premium);
        if (AppConfig.isNoTrialLang(ctx)) {
            // Languages without a trial show the continue text on the yearly plan instead of the
            // trial text.
            trialButtonText = ctx.getString(R.string.btn_continue);
        }

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Both holders get the yearly id so the yearly option starts selected, matching
        // selectedPlan 3.
        yearlyOption.select(R.id.l_pay_yearly);
        lifetimeOption.select(R.id.l_pay_yearly);
        selectedPlan = 3;

        yearlyLayout.setOnClickListener(this);
        lifetimeLayout.setOnClickListener(this);
        updatePriceLabels(ctx);
    }

    private void updatePriceLabels(Context ctx) {
        // The subtitle and button follow the current plan, so a refresh from onPageShown keeps
        // them in line with the choice.
        if (selectedPlan == 4) {
            subtitleView.setText(lifetimeSaveText);
            confirmButton.setText(premiumLabel);
        } else {
            subtitleView.setText(yearlySaveText);
            confirmButton.setText(trialButtonText);
        }
        // The yearly row shows the per-month yearly price from getYearlyPriceOnMonth, with the
        // per-month suffix.
        CharSequence price12 = PlanViewHolder.buildSuffixText(ctx, PurchaseHelper.getYearlyPriceOnMonth(ctx, 3));
        yearlyOption.bind(
            ctx.getString(R.string.pay_12_month, String.valueOf(12)),
            price12,
            ctx.getString(R.string.per_month)
        );

        CharSequence lifetimeText = PlanViewHolder.buildSuffixText(ctx, PurchaseHelper.getPriceText(ctx, 4));
        lifetimeOption.bind(
            ctx.getString(R.string.life_time),
            lifetimeText,
            ctx.getString(R.string.rain_one_payment)
        );
    }

    @Override
    public void onPageShown() {
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        computeSavePercents(ctx);
        updatePriceLabels(ctx);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Context ctx = view.getContext();
        switch (id) {
            case R.id.tv_confirm:
                // Confirm does nothing unless a plan is chosen.
                if (selectedPlan == 3 || selectedPlan == 4) {
                    sendResult(9, selectedPlan);
                }
                break;
            case R.id.iv_close:
                sendRefresh();
                break;
            case R.id.l_pay_yearly:
                yearlyOption.select(id);
                lifetimeOption.select(id);
                // Sets the same subtitle and button text that updatePriceLabels gives the yearly
                // choice, so both paths agree.
                subtitleView.setText(yearlySaveText);
                confirmButton.setText(trialButtonText);
                selectedPlan = 3;
                break;
            case R.id.l_pay_lifetime:
                yearlyOption.select(id);
                lifetimeOption.select(id);
                subtitleView.setText(lifetimeSaveText);
                confirmButton.setText(premiumLabel);
                selectedPlan = 4;
                break;
        }
    }
}
