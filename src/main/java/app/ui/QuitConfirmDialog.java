/*
 * Dialog that records a first quit by saving key_quit_used as true and sending the
 * FIRST_CLICK_QUIT local broadcast. The confirm button logs its click and records before
 * dismissing. Any other dismissal records in onDismiss, and quitClicked keeps the confirm path
 * from recording twice.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kaixin.zouzou.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.ErrorLogger;
import app.util.StepUtils;

public class QuitConfirmDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener,
        DialogInterface.OnDismissListener
{

    boolean quitClicked = false;

    public QuitConfirmDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_quit_safe, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        setView(view);
        // Back still cancels the dialog, which reaches onDismiss and records the quit as well.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    private void recordFirstQuit() {
        StepUtils.saveBoolean(getContext(), "key_quit_used", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_confirm_button) {
            ErrorLogger.trackEventWithValue(getContext(), "点击", "首次退出弹窗", "确定", null);
            // Set before dismiss() so that onDismiss, triggered by that dismissal, skips the
            // second recordFirstQuit call.
            quitClicked = true;
            recordFirstQuit();
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!quitClicked) {
            recordFirstQuit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Unlike the bottom dialogs, this one keeps the default gravity and wraps its content
            // in both directions.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
