package app.ui3;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, as the display metrics of the context report it, and dp conversions.
 */
public class ScreenUtils {

    public static int getWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The width of the device's display.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Converts dp to pixels with the density of the device's display.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A screen narrower than 360dp, where long labels need a smaller text size.
     */
    public static boolean isNarrowScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels / metrics.density < 360f;
    }

    /**
     * A device whose user has enlarged the font, where long chart labels do not fit.
     */
    public static boolean isTargetDevice(Context context) {
        return context.getResources().getConfiguration().fontScale > 1.0f;
    }
}
