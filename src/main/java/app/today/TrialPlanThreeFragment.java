/*
 * Full-screen paywall with one free-trial offer bought as product 6. onCreateView reports code 8,
 * binds views, logs the user-info analytics event and fills the texts; onPageShown logs again and
 * refreshes the cancel-anytime line with the current price. Confirm sends result 9 with 6, close
 * calls sendRefresh. In languages without a trial, the trial wording gives way to a continue
 * button and premium titles, and the third title is hidden.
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
import app.core.AppConfig;
import app.util.StepUtils;
import app.util.WorkoutUtils;
import billing.PurchaseHelper;

public class TrialPlanThreeFragment extends BaseTitleFragment implements View.OnClickListener {

    // 新的首次付费订阅营销页
    private int trialDays = 7;

    TextView title1View;
    TextView title2View;
    TextView title3View;
    TextView confirmButton;
    TextView descView;
    ImageView closeButton;

    String confirmText;

    @Override
    public String getPageName() {
        return "新首次付费订阅";
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public CharSequence getTitleText(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        View view = inflater.inflate(R.layout.frag_plan_trials3, container, false);
        sendResult(8, null);
        bindViews(view);
        trackPlanView(ctx);
        setupViews(ctx);
        return view;
    }


    private void bindViews(View root) {
        title1View = root.findViewById(R.id.tv_title1);
        title2View = root.findViewById(R.id.tv_title2);
        title3View = root.findViewById(R.id.tv_title3);
        confirmButton = root.findViewById(R.id.tv_confirm);
        closeButton = root.findViewById(R.id.iv_close);
        descView = root.findViewById(R.id.tv_desc);
    }

    private void trackPlanEvent(Context ctx) {
        // Returns early when UvTracker reports true for this event with empty key and label and
        // both flags false, before the full key is built.
        if (UvTracker.trackOnceWithPrefs(ctx, TrackEvent.PL_UserInfo, "", "", false, false)) {
            return;
        }
        String trackKey = "PL#";
        int gender = StepUtils.getGenderValue(ctx);
        // A non-zero gender value gives 女, zero gives 男, so the key reads "PL#女-" or "PL#男-"
        // followed by the event label.
        if (gender != 0) {
            trackKey = trackKey + "女";
        } else {
            trackKey = trackKey + "男";
        }
        trackKey = trackKey + '-' + TrackEvent.PL_UserInfo.label;
        // Reads key_plan_goal (default 0), and the label joins its three ranges as "目标选择" + range
        // 0 + "-" + range 1 + "-频次" + range 2.
        int level = StepUtils.intPref(ctx, "key_plan_goal", null, 0);
        String trackLabel = "目标选择" + WorkoutUtils.getRangeLabel(level, 0)
                + "-" + WorkoutUtils.getRangeLabel(level, 1)
                + "-频次" + WorkoutUtils.getRangeLabel(level, 2);
        UvTracker.trackOnceWithPrefs(ctx, TrackEvent.PL_UserInfo, trackKey, trackLabel, true, true);
    }
    private void trackPlanView(Context ctx) {
        trackPlanEvent(ctx);
    }

    private void setupViews(Context ctx) {
        WorkoutUtils.applyTextViewStateX(title1View, true);
        WorkoutUtils.applyTextViewStateX(title2View, true);
        WorkoutUtils.applyTextViewStateX(title3View, true);
        WorkoutUtils.applyTextViewStateX(confirmButton, true);

        // With trialDays 7 the button text is filled with "7"; a no-trial language replaces it
        // below.
        confirmText = ctx.getString(R.string.start_free_trial, String.valueOf(trialDays));
        if (AppConfig.isNoTrialLang(ctx)) {
            confirmText = ctx.getString(R.string.btn_continue);
            title1View.setText(R.string.choice_of_millions_of_users);
            title2View.setText(R.string.get_premium);
            title3View.setVisibility(View.GONE);
        }

        confirmButton.setText(confirmText);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        updateCancelText(ctx);
    }

    private void updateCancelText(Context ctx) {
        String text2 = PurchaseHelper.getPriceText(ctx, 6);
        // Fills the cancel-anytime text with the trial days and the price text of product 6.
        descView.setText(ctx.getString(R.string.free_trial_cancel_anytime, trialDays + "", text2));
    }
    @Override
    public void onPageShown() {
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        trackPlanView(ctx);
        updateCancelText(ctx);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_confirm) {
            sendResult(9, 6);
        } else if (id == R.id.iv_close) {
            sendRefresh();
        }
    }
}
