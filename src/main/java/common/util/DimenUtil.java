/*
 * Converts between dp and pixels using the display density and gives the screen width in dp; all
 * methods are static.
 */
package common.util;

import android.content.Context;

import app.view.DensityUtils;
import kotlin.jvm.internal.Intrinsics;

public final class DimenUtil {

    public static final DimenUtil INSTANCE = new DimenUtil();


    private DimenUtil() {
    }

    public static final int dpToPx(Context context, float dpValue) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static final int pxToDp(Context context, float pxValue) {
        Intrinsics.checkNotNullParameter(context, "context");
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static final int screenWidthDp(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return pxToDp(context, DensityUtils.getScreenWidth(context));
    }
}
