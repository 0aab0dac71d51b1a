/*
 * Bottom sheet that shows the linked backup account and its last sync time, and offers three
 * buttons: open the data-lost dialog, request access revocation by local broadcast, or cancel. The
 * constructor binds the five text views, fills them from stored preferences and registers this
 * dialog as their click listener. Each handled click logs two tracking events and then closes the
 * sheet. onStop then broadcasts a main-dialog-dismissed action, except after the data-lost path,
 * where a second dialog takes over.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.ErrorLogger;
import app.util.StepUtils;

import com.kaixin.zouzou.R;

public class BackupSettingDialog extends androidx.appcompat.app.AlertDialog implements
        View.OnClickListener {

    TextView titleView;
    TextView descriptionView;
    TextView dataLostView;
    TextView logoutView;
    TextView cancelView;
    /**
     * Set only by the data-lost click, and never reset, so onStop holds back the dismissed
     * broadcast for this instance from then on.
     */
    boolean dataLostClicked = false;

    public BackupSettingDialog(Context context) {
        super(context, R.style.BottomUpDialog);
        View root = LayoutInflater.from(context).inflate(
                R.layout.dialog_backup_setting, null);
        bindViews(root);
        setupData(context);
        setView(root);
    }

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tv_title);
        descriptionView = (TextView) root.findViewById(R.id.tv_description);
        dataLostView = (TextView) root.findViewById(R.id.tv_data_lost);
        logoutView = (TextView) root.findViewById(R.id.tv_logout);
        cancelView = (TextView) root.findViewById(R.id.tv_cancel);
    }

    /**
     * Fixed page label passed to both the page-view event and the click events, so they group
     * under one page.
     */
    private String getPageName() {
        return "\u5907\u4efd\u8bbe\u7f6e\u5f39\u7a97";
    }

    private void setupData(Context context) {
        // Both values come from stored preferences, and the sync time falls back to 0 when absent;
        // how 0 is shown is left to StepUtils.formatLastSync.
        final String accountName = StepUtils.getStringPref(context, "key_google_drive_account_name");
        titleView.setText(accountName);
        final long lastSync = StepUtils.getLongPrefSafe(context, "key_last_sync_time", 0L);
        descriptionView.setText(StepUtils.formatLastSync(context, lastSync));
        dataLostView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The context comes from the clicked view, and each case logs a labelled event plus a
        // sampled click event under this page's name.
        final Context context = v.getContext();
        switch (v.getId()){
            case R.id.tv_data_lost:
                // 数据丢失了
                dataLostClicked = true;
                new DataLostDialog(context).show();
                ErrorLogger.trackEventWithLabel(context,
                        "\u8bbe\u7f6e\u9875\u5907\u4efd\u6062\u590d",
                        "Dast lost\uff1f\u70b9\u51fb\u6570",
                        "");
                ErrorLogger.trackEventSample10(context,
                        "\u70b9\u51fb",
                        getPageName(),
                        "\u6570\u636e\u4e22\u5931\u4e86", null);
                break;
            case R.id.tv_logout:
                // 注销
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                        "ACTION_LOCAL_BROADCAST_GOOGLE_REVOKE_ACCESS"));
                ErrorLogger.trackEventWithLabel(context,
                        "\u8bbe\u7f6e\u9875\u5907\u4efd\u6062\u590d",
                        "Log out \u70b9\u51fb\u6570",
                        "");
                ErrorLogger.trackEventSample10(context,
                        "\u70b9\u51fb",
                        getPageName(),
                        "\u6ce8\u9500", null);
                break;
            case R.id.tv_cancel:
                // 取消
                ErrorLogger.trackEventWithLabel(context,
                        "\u8bbe\u7f6e\u9875\u5907\u4efd\u6062\u590d",
                        "Cancel \u70b9\u51fb\u6570",
                        "");
                ErrorLogger.trackEventSample10(context,
                        "\u70b9\u51fb",
                        getPageName(),
                        "\u53d6\u6d88", null);
                break;
        }
        // Each break falls through to here, so any of the three buttons closes the sheet.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page view is logged on every start, so showing the same instance again counts again.
        // The window then spans the full width, wraps its height, sits at the bottom and uses the
        // no_color background.
        ErrorLogger.trackPageSample10(getContext(), getPageName());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 已打开数据丢失弹窗时不发送关闭广播
        if (!dataLostClicked) {
            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED"));
        }
    }
}
