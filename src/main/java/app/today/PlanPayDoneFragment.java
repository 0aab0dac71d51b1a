/*
 * Shows the full-screen payment-success page. onCreateView inflates the layout, binds the title
 * and confirm views, applies the enabled text state to both and registers the fragment as the
 * confirm click listener. It then sends the local refresh-plan broadcast, and tapping confirm
 * calls sendRefresh.
 */
package app.today;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.WorkoutUtils;

import com.kaixin.zouzou.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// 支付成功页（全屏简单页）
public class PlanPayDoneFragment extends BaseTitleFragment implements View.OnClickListener {

    TextView confirmButton;
    TextView titleView;
    private int requestCode = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.frag_plan_pay_done, container, false);
        bindViews(view);
        setupButtons(context);
        initExtras(context);
        // The broadcast goes out from onCreateView, so it is sent again each time this fragment's
        // view is recreated, not just once per payment.
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
        return view;
    }

    private void initExtras(Context context) {
    }

    // bind views
    private void bindViews(View view) {
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        titleView = (TextView) view.findViewById(R.id.tv_title);
    }

    // apply state/text updates
    private void setupButtons(Context context) {
        // Both views get the same true state; the title view is not clickable here.
        WorkoutUtils.applyTextViewState(titleView, true);
        WorkoutUtils.applyTextViewState(confirmButton, true);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm id is handled; clicks from any other view fall through and do nothing.
        int id = (view.getId());
        view.getContext();
        if (id == R.id.tv_confirm) {
            sendRefresh();
            return;
        }
    }

    @Override
    public CharSequence getTitleText(Context context) {
        // No title text is supplied for this page.
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public String getPageName() {
        return "付费成功";
    }
}
