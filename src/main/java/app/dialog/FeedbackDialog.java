/*
 * Builds a plain Dialog from the feedback_dialog layout with the window dim given at creation. OK
 * reports onConfirm and then dismisses, and the dismissal reaches the listener's onDismiss through
 * the fragment's own onDismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.kaixin.zouzou.R;

/**
 * Asks before a photo is added to the feedback; OK confirms, and the listener hears when the
 * dialog goes away either way.
 */
public class FeedbackDialog extends DialogFragment {

    public interface Listener {
        void onConfirm();

        void onDismiss();
    }

    /**
     * Set only by newInstance and kept in plain fields, not in arguments; a fragment the system
     * recreates has dim 0 and no listener.
     */
    private float dimAmount;
    private Listener listener;

    public static FeedbackDialog newInstance(float dimAmount, Listener listener) {
        FeedbackDialog dialog = new FeedbackDialog();
        dialog.dimAmount = dimAmount;
        dialog.listener = listener;
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, "FeedbackDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        View content = LayoutInflater.from(requireContext()).inflate(R.layout.feedback_dialog, null);
        content.findViewById(R.id.feedback_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                // After onConfirm, dismissing leads to the onDismiss override, so the listener
                // hears both calls in that order.
                dismiss();
            }
        });
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment handles its own dismissal first; the listener runs afterwards.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
