package feedback;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.kaixin.zouzou.R;

import share.ShareHelper;

/**
 * Invites the user to rate the app on its store page. The listener, when given, hears a rate or a
 * dismissal.
 */
public class FeedbackRatingDialog extends AlertDialog {
    /**
     * Rate mode: the dialog asks how the user likes the app.
     */
    public static final int MODE_RATE = 0;
    /**
     * Invite mode: the dialog asks for a store rating.
     */
    public static final int MODE_INVITE = 1;

    public FeedbackRatingDialog(final Context context, final DialogListener listener) {
        super(context);
        setTitle(R.string.rate_invite_title);
        setMessage(context.getString(R.string.rate_invite_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.rate_us), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareHelper.openAppStore(context, context.getPackageName());
                if (listener != null) {
                    listener.onRate();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.later), (OnClickListener) null);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Sets the title and text the mode asks with.
     */
    public void setMode(int mode) {
        Context context = getContext();
        if (mode == MODE_RATE) {
            setTitle(R.string.rate_mode_title);
            setMessage(context.getString(R.string.rate_mode_message));
        } else {
            setTitle(R.string.rate_invite_title);
            setMessage(context.getString(R.string.rate_invite_message));
        }
    }
}
