/*
 * Shows a prompt whose positive button passes a rate answer and whose negative button passes a
 * feedback answer to the listener, and reports every way the dialog closes through onDismiss.
 */
package feedback;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.kaixin.zouzou.R;

/**
 * Asks whether the user enjoys the app and passes the answer on: rate, give feedback, or close.
 */
public class FeedbackDialog extends AlertDialog {

    public FeedbackDialog(Context context, final DialogListener listener) {
        super(context);
        setTitle(R.string.feedback_dialog_title);
        setMessage(context.getString(R.string.feedback_dialog_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.rate_us), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onRate();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.give_feedback), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onFeedback();
            }
        });
        // A button tap also dismisses an AlertDialog, so onDismiss follows onRate or onFeedback
        // and the listener hears two calls on those paths.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }
}
