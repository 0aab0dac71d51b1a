/*
 * Bottom dialog asking the user to back up data. Confirm sends a local backup broadcast tagged as
 * coming from this guide, cancel only logs, and either click then dismisses. Analytics events are
 * logged when the dialog is built, when it starts and on each click. onStop broadcasts that a main
 * dialog was dismissed, so listeners hear of every close.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.util.ErrorLogger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BackupGuideDialog extends AlertDialog implements View.OnClickListener {
    TextView confirmButton,cancelButton;
    TextView  titleView, descView;

    public BackupGuideDialog(Context context) {
        super(context, R.style.BottomUpDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_backup_guide, null);
        this.bindViews(view);
        setListeners(context);
        setView(view);
        // The display event fires at construction, so building the dialog counts even if show is
        // never called.
        ErrorLogger.trackEventWithLabel(context,"数据备份引导", "弹窗展示数","");
    }

    private void bindViews(View view) {
        confirmButton = view.findViewById(R.id.tv_confirm_button);
        cancelButton = view.findViewById(R.id.tv_cancel);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
    }
    /**
     * The same tag is used for the page event in onStart and for the click events.
     */
    private String getDialogTag(){
        return "没有备份弹窗";
    }

    private void setListeners(Context context) {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        int id = v.getId();
        String action ;
        // Each branch logs a sampled click event and a labeled event with its action name. A click
        // from any other view just dismisses.
        if (id == R.id.tv_cancel) {//取消
            ErrorLogger.trackEventSample10(context,"点击",this.getDialogTag(),"暂时不", null);
            action = "Cancel 数";
            ErrorLogger.trackEventWithLabel(context,"数据备份引导", action,"");
        } else if (id == R.id.tv_confirm_button) {//确定
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // see it. The "from" extra marks this guide as the source.
            Intent intent = new Intent("ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
            intent.putExtra("from", "FROM_GUIDE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            ErrorLogger.trackEventSample10(context,"点击",this.getDialogTag(),"现在备份", null);
            action = "点击 Backup Now 数";
            ErrorLogger.trackEventWithLabel(context,"数据备份引导", action,"");
        }

        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLogger.trackPageSample10(this.getContext(),getDialogTag());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.color.no_color);
            window.setBackgroundDrawable(drawable);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Sent however the dialog closed, whether by a button, the back key or dismiss from code.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED"));
    }
}
