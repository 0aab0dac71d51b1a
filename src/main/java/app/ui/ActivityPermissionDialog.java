/*
 * Permission prompt built on BaseAlertDialog, which takes the layout id and has this class fill
 * the inflated view through bindContent. The window stretches across the screen width and sits at
 * the bottom.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

public class ActivityPermissionDialog extends BaseAlertDialog {
    public ActivityPermissionDialog(Context context, String actionName, String dialogName) {
        super(context, actionName, dialogName);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_activity_permission;
    }
    @Override
    protected void bindContent(View dialogView) {
        TextView tv = dialogView.findViewById(R.id.textView);
        if (tv != null) {
            String text = tv.getContext().getString(R.string.no_authorization_no_work);
            text = text.replace("<b>", "<font color = '#C61B2D'>").replace("</b>", "</font>");
            tv.setText(Html.fromHtml(text));
        }
        // tv_cancel_button is made INVISIBLE, so it still takes up its space in the layout.
        View confirmButton = dialogView.findViewById(R.id.tv_cancel_button);
        if (confirmButton != null) {
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window setup runs after super.onStart each time the dialog starts. The background comes
        // from the no_color resource.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.color.no_color);
            window.setBackgroundDrawable(drawable);
        }
    }
}
