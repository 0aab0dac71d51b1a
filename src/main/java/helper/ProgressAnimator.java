package helper;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Animates the text size of the countdown numbers.
 */
public class ProgressAnimator {

    /** Grows the text from one pixel size to another over the first half second. */
    public static ValueAnimator createTextSizeAnimator(final TextView textView, float fromPx, float toPx) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromPx, toPx);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }
}
