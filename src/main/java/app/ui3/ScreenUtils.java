package app.ui3;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, as the display metrics of the context report it.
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
}
