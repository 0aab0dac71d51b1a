/*
 * Non-cancelable dialog that asks the user to accept a new step goal. The title shows the current
 * goal from StepUtils.getGoal and the proposed value, and a bold line shows the current goal plus
 * 1000. Both buttons pass the choice to StepUtils.handleNotNow, log an event and dismiss. onStop
 * broadcasts the main-dialog-dismissed action.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import java.util.Locale;

import app.util.ErrorLogger;
import app.util.StepUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NewGoalDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    public NewGoalDialog(Context context, int newGoal) {
        super(context, R.style.PopUpDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_new_goal, null);

        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.tv_title);

        TextView tvNewGoal = (TextView) view.findViewById(R.id.tv_new_goal);

        int goal = StepUtils.getGoal(context);
        // newGoal is used only in this title, formatted as a string.
        title.setText(context.getString(R.string.dialog_set_new_goal_title, String.valueOf(goal), String.valueOf(newGoal)));

        // Locale.ENGLISH keeps ASCII digits; with a goal of 6000 this yields <b>7000</b> followed
        // by the steps string.
        String html = String.format(Locale.ENGLISH, "<b>%d</b> %s", goal + 1000, context.getString(R.string.steps));
        tvNewGoal.setText(StepUtils.fromHtmlCompat(html));

        setView(view);
        // Back and outside touches do nothing, so the user can close the dialog only with the
        // buttons.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_button:
                // Cancel passes false and confirm passes true; the handling itself is in
                // StepUtils.
                StepUtils.handleNotNow(getContext(), false);
                ErrorLogger.trackEventSample1(getContext(), "点击", "设置新目标弹窗", "取消",
                        null);
                break;
            case R.id.tv_confirm_button:
                StepUtils.handleNotNow(getContext(), true);
                ErrorLogger.trackEventSample1(getContext(), "点击", "设置新目标弹窗", "确定",
                        null);
                break;
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED"));
    }
}
