package app.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp to pixels and reads the screen size from the context's display metrics.
 */
public class DensityUtils {

    /**
     * Rounds to the nearest pixel, so 10dp at density 2.75 gives 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
