package util;

import android.app.Activity;
import android.content.Context;

import feedback.FeedbackRatingDialog;
import share.ShareHelper;

/**
 * The rate prompts. state is 1 while a store rating the app asked for is under way, else 0.
 */
public class RateState {
    public static int state = 0;

    /**
     * Shows the rating invite over an activity that is still alive; returns whether it was shown.
     * source names what asked for it.
     */
    public static boolean showRate(Context context, String source) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        FeedbackRatingDialog dialog = new FeedbackRatingDialog(context, null);
        dialog.setMode(FeedbackRatingDialog.MODE_INVITE);
        dialog.show();
        return true;
    }

    /**
     * Opens the app's store page for a rating.
     */
    public static boolean showGoogleRate(Activity activity, String source) {
        ShareHelper.openAppStore(activity, activity.getPackageName());
        return true;
    }

    /**
     * The in-app review flow needs Play's review library, which the app does not have, so there is
     * nothing to show and the caller falls back to its own prompt.
     */
    public static boolean showInAppRate(Activity activity, String source) {
        return false;
    }
}
