/*
 * Shows a bottom-anchored, full-width dialog that offers to recover lost data or to send feedback.
 * Construction logs a display event, and each onStart logs a page event under the same label.
 * Confirm sends a local recovery broadcast, and cancel opens the feedback screen. Either button
 * dismisses the dialog, and onStop broadcasts the main-dialog-dismissed action unless feedback was
 * opened.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.util.ErrorLogger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;

public class DataLostDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    TextView titleView;
    TextView descView;
    TextView confirmButton, cancelButton;
    /**
     * Set only by the feedback button and read in onStop, where it suppresses the dismissed
     * broadcast.
     */
    boolean feedbackOpened = false; // 是否打开了反馈界面

    public DataLostDialog(Context context) {
        super(context, R.style.BottomUpDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_data_lost_intro, null);
        bindViews(view);
        setListeners(context);

        setView(view);
        ErrorLogger.trackEventWithLabel(context, "设置页备份恢复", "Data lost？弹窗展示数", "");
    }

    private void bindViews(View parent) {
        confirmButton = (TextView) parent.findViewById(R.id.tv_confirm_button);
        cancelButton = (TextView) parent.findViewById(R.id.tv_cancel);
        titleView = (TextView) parent.findViewById(R.id.tv_title);
        descView = (TextView) parent.findViewById(R.id.tv_desc);
    }

    /**
     * Shared by the click events and the page event in onStart so both report under one label.
     */
    private String getEventLabel() {
        return "数据丢失了弹窗";
    }

    private void setListeners(Context context) {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();

        String page;
        switch (view.getId()) {
            case R.id.tv_confirm_button:
                // Only receivers registered with LocalBroadcastManager in this process get this
                // action.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_GOOGLE_DATA_LOST"));
                ErrorLogger.trackEventWithLabel(context, "设置页备份恢复", "Recover data 点击数", "");
                page = "恢复数据";
                ErrorLogger.trackEventSample10(context, "点击", getEventLabel(), page, null);
                break;
            case R.id.tv_cancel:
                // Set before the activity starts, so the flag is already true when this dialog's
                // onStop runs.
                feedbackOpened = true;
                MyFeedbackActivity.Companion.start(context, "dataLost");
                ErrorLogger.trackEventWithLabel(context, "设置页备份恢复", " Feedback点击数", "");
                page = "反馈";
                ErrorLogger.trackEventSample10(context, "点击", getEventLabel(), page, null);
                break;
        }
        // Views other than the two buttons skip the switch and still dismiss.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLogger.trackPageSample10(getContext(), getEventLabel());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Back also ends up here, so the broadcast goes out unless the feedback button was used.
        if (!feedbackOpened) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED"));
        }
    }
}
