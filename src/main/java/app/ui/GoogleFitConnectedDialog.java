/*
 * Shows a small confirmation that Google Fit is connected; both of its buttons only dismiss it,
 * and touching outside also closes it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

public class GoogleFitConnectedDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    public GoogleFitConnectedDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_google_fit_connected, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(view);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel_button || id == R.id.tv_confirm_button) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // Sizing the window to wrap content in both directions and replacing its background
            // with the no_color resource makes the inflated layout set the dialog's size and look,
            // instead of the default window frame.
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
