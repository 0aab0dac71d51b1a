package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels with the display metrics of a context.
 */
public class DensityUtil {

    /** Pixels of dp, rounded to the nearest whole pixel. */
    public static int dpToPx(float dp, Context context) {
        return Math.round(toPx(dp, context));
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(dp, context);
    }

    public static int dpToPxInt(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(dp, context);
    }

    /** Pixels of dp, unrounded. */
    public static float toPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
