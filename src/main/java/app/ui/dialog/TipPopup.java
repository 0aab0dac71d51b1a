/*
 * Non-focusable popup that spans the parent's width, wraps its content's height and shows a
 * message from the tip_view_popup layout; setMessage replaces that text.
 */
package app.ui.dialog;

import com.kaixin.zouzou.R;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;


public class TipPopup extends PopupWindow {

    public TipPopup(Context context) {
        super(context);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside don't dismiss it, and it takes no focus.
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        // Fully transparent background, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        LayoutInflater in = LayoutInflater.from(context);
        View view = in.inflate(R.layout.tip_view_popup, null, false);
        setContentView(view);
    }

    public void setMessage(String message) {
        TextView tv = getContentView().findViewById(R.id.tip_view_message);
        tv.setText(message);
    }
}
