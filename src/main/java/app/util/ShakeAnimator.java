/*
 * Builds a horizontal shake animation for a view. The returned animator is not started, so the
 * caller must call start.
 */
package app.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.kaixin.zouzou.R;

public class ShakeAnimator {
    public static ObjectAnimator shake(View view) {
        int distance = view.getResources().getDimensionPixelOffset(R.dimen.dp_5);
        // translationX swings between minus and plus one dimension-resource distance at 16% steps,
        // from 10% to 90% of the run, starting and ending at rest. Over 500 ms that is one swing
        // about every 80 ms.
        Keyframe keyframe1 = Keyframe.ofFloat(0, 0);
        Keyframe keyframe2 = Keyframe.ofFloat(0.10f, -distance);
        Keyframe keyframe3 = Keyframe.ofFloat(0.26f, distance);
        Keyframe keyframe4 = Keyframe.ofFloat(0.42f, -distance);
        Keyframe keyframe5 = Keyframe.ofFloat(0.58f, distance);
        Keyframe keyframe6 = Keyframe.ofFloat(0.74f, -distance);
        Keyframe keyframe7 = Keyframe.ofFloat(0.90f, distance);
        Keyframe keyframe8 = Keyframe.ofFloat(1.00f, 0);
        PropertyValuesHolder pvh = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, keyframe1, keyframe2, keyframe3, keyframe4, keyframe5, keyframe6, keyframe7, keyframe8);
        return ObjectAnimator.ofPropertyValuesHolder(view, pvh).setDuration(500);
    }
}
