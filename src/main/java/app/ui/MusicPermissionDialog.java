/*
 * Dialog explaining the music permission, with the app name inserted into the prompt. Confirm
 * opens the notification settings screen and then dismisses, while cancel only dismisses.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.util.WorkoutUtils;

public class MusicPermissionDialog extends AlertDialog implements View.OnClickListener {
    public MusicPermissionDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_music_permission, null);
        //确定按钮
        View confirmButton = view.findViewById(R.id.tv_confirm_button);
        // Both buttons share onClick, which tells them apart by view id.
        confirmButton.setOnClickListener(this);
//取消按钮
        View cancelButton = view.findViewById(R.id.tv_cancel_button);
        cancelButton.setOnClickListener(this);
        TextView textView = view.findViewById(R.id.tv_prompt);
        // The app name resource fills the placeholder in the description string.
        String string = context.getString(R.string.music_permission_description, context.getString(R.string.app_name));
        textView.setText(string);
        setView(view);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm_button) {
            // Settings are opened with the button's context before the dialog is dismissed.
            WorkoutUtils.openNotificationSettings(v.getContext());
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Unlike the bottom dialogs, this window wraps its content in both directions and
            // keeps its default gravity.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.color.no_color);
            window.setBackgroundDrawable(drawable);
        }
    }
}
