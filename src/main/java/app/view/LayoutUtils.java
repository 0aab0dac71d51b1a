/*
 * Builds FrameLayout parameters from sizes in dp. Each nonnegative size is converted to pixels,
 * while negative values such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged.
 */
package app.view;

import android.content.Context;
import android.widget.FrameLayout;

public class LayoutUtils {

    public static FrameLayout.LayoutParams createLayoutParams(Context context, int width, float height) {
        width = toPixelSize(context, width);
        int param1 = toPixelSize(context, height);
        return new FrameLayout.LayoutParams(width, param1);
    }

    private static int dpToPixels(Context context, float dpToConvert) {
        return DensityUtils.dpToPx(context, dpToConvert);
    }

    private static int toPixelSize(Context context, float inputSize) {
        // Only nonnegative sizes are converted, so -2 stays -2; the cast truncates any fractional
        // input.
        inputSize = inputSize < 0 ? inputSize : dpToPixels(context, inputSize);
        return (int) inputSize;
    }
}
