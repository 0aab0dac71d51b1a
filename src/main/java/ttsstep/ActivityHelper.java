package ttsstep;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Window setup of the guide, which draws its own dimmed background and slides its panel in and
 * out, so the system window background and transitions are turned off.
 */
public final class ActivityHelper {

    public static void configure(Activity activity, boolean transparent) {
        if (transparent) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static void attach(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }

    /** Called right after finish(), so the closing guide leaves without a transition. */
    public static void detach(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }
}
