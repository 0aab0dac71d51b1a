/*
 * Bottom sheet telling the user that no lost data was found, with one confirm button that closes
 * it. The constructor logs a display event, so the count reflects creation rather than showing.
 * onStart separately logs a page view on each start and docks the full-width window at the bottom.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.ErrorLogger;

import com.kaixin.zouzou.R;

public class NoDataDialog extends androidx.appcompat.app.AlertDialog implements
        View.OnClickListener {

    TextView titleView;
    TextView descriptionView;
    TextView confirmButton;

    public NoDataDialog(Context context) {
        super(context, R.style.BottomUpDialog);
        View root = LayoutInflater.from(context).inflate(
                R.layout.dialog_no_lost_data_found, null);
        bindViews(root);
        setupListeners(context);
        setView(root);
        ErrorLogger.trackEventWithLabel(context,
                "\u8bbe\u7f6e\u9875\u5907\u4efd\u6062\u590d",
                "No new data \u5f39\u7a97\u5c55\u793a\u6570",
                "");
    }

    private void bindViews(View root) {
        confirmButton = (TextView) root.findViewById(R.id.tv_confirm_button);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        descriptionView = (TextView) root.findViewById(R.id.tv_desc);
    }

    /**
     * Page label shared by the page-view event and the click event.
     */
    private String getPageName() {
        return "Drive\u65e0\u6570\u636e\u5f39\u7a97";
    }

    private void setupListeners(Context context) {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        switch (v.getId()){
            case R.id.tv_confirm_button:
                // 明白了
                ErrorLogger.trackEventSample10(context,
                        "\u70b9\u51fb",
                        getPageName(),
                        "\u660e\u767d\u4e86", null);
                break;
        }
        // Dismisses after any click routed here; the confirm button is the only view registered.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, so re-showing the same instance counts again. The window then
        // fills the width, wraps its height and sits at the bottom with the no_color background.
        ErrorLogger.trackPageSample10(getContext(), getPageName());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
