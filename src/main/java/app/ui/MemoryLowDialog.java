/*
 * Bottom dialog warning that storage is low. It shows the free space and the space the app needs,
 * each with its number colored. Confirm opens a file manager and logs a click, and any click
 * dismisses. When the dialog stops it broadcasts a local close action, unless it was built as
 * silent.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.core.AppConfig;
import app.util.ErrorLogger;
import app.util.StepUtils;
import app.util.StorageInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MemoryLowDialog extends AlertDialog implements View.OnClickListener {
    TextView confirmButton, remainSpaceView, neededSpaceView;
    TextView titleView, descView;
    /**
     * Set from the isAutoClose argument. When true, onStop skips the close broadcast.
     */
    boolean silent = false;

    public MemoryLowDialog(Context context) {
        // Defaults to a non-silent dialog, so closing it broadcasts.
        this(context, false);
    }

    public MemoryLowDialog(Context context, boolean isAutoClose) {
        super(context, R.style.BottomUpDialog);
        this.silent = isAutoClose;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_memory_low, null);
        this.bindViews(view);
        bindSpaceInfo(context);
        setView(view);
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
    }

    private void bindViews(View view) {
        confirmButton = view.findViewById(R.id.tv_confirm_button);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        remainSpaceView = view.findViewById(R.id.tv_remain_space);
        neededSpaceView = view.findViewById(R.id.tv_needed_space);
    }

// 高亮文字中的某一部分

    private CharSequence highlightSpan(String fullText, String subString, int color) {
        // Only the first occurrence of subString gets the color. If it is missing, start and
        // length both become 0 and an empty span is set at the start. For example, "Remaining:
        // 512M" with "512M" colors indexes 11 to 15.
        SpannableString sp = new SpannableString(fullText);
        int start = 0;
        int length = 0;
        start = fullText.indexOf(subString);
        length = subString.length();
        if (start < 0) {
            start = length = 0;
        }
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        // The span sets only the color: a null family, normal style and size -1 leave the rest of
        // the text's appearance unchanged.
        sp.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, -1, colorStateList, null), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    private String getDialogTitle() {
        return "空间不足弹窗";

    }

    private void bindSpaceInfo(Context context) {
        // Only the confirm button gets a click listener, and it is set here.
        confirmButton.setOnClickListener(this);
        StorageInfo storageInfo = new StorageInfo();
        // The int cast truncates the free size to whole megabytes, so 1023.9 gives "1023M". That
        // same string is then searched for in the formatted text, so only the number is
        // highlighted.
        String remainSpace = (int) storageInfo.getFreeStorageMb() + "M";
        String neededSpace = AppConfig.getMinReqDataMemory(context) + "M";
        String remainSpaceString = context.getString(R.string.remaining_space, remainSpace);
        String neededSpaceString = context.getString(R.string.free_space_needed, neededSpace);
        CharSequence remainSpaceText = highlightSpan(remainSpaceString, remainSpace, 0xffff9b53);
        CharSequence neededSpaceText = highlightSpan(neededSpaceString, neededSpace, 0xff2bbb67);
        remainSpaceView.setText(remainSpaceText);
        neededSpaceView.setText(neededSpaceText);
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        int id = v.getId();
        if (id == R.id.tv_confirm_button) {
            StepUtils.openFileManager(context);
            ErrorLogger.trackEventSample10(context,"点击",getDialogTitle(),"去清理",null);
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sampled page event is logged each time the dialog starts, before the window is placed
        // at the bottom at full width.
        ErrorLogger.trackPageSample10(this.getContext(),getDialogTitle());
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
        // The local close broadcast goes out only for a non-silent dialog, on every stop.
        if (!silent) {
          LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_MEMORY_LOW_CLOSE"));
        }
    }
}
