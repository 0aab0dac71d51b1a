/*
 * Builds alpha and vertical-slide animator sets for a view; callers get an unstarted AnimatorSet
 * and must start it themselves.
 */
package app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public   class AnimUtils {
    /**
     * Runs a 700 ms fade-in then a 300 ms fade-out alongside a 1000 ms translationY move, so both
     * branches end together. The move goes from screenHeight / 2 - heightDifference to
     * screenHeight, so 2000 and 200 give 800 to 2000, eased by the cubic curve.
     */
    public static AnimatorSet slideFadeIn(View view, float screenHeight, float heightDifference) {
        //渐变出现
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f})
                .setDuration(700);
        //渐变消失 (此时fadeOutAnimator和fradeInAnimator要顺序执行)
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f})
                .setDuration(300);
        //位移出现  变速动画
        Interpolator yInterpolator = androidx.core.view.animation.PathInterpolatorCompat.create(0.07f, 0.9f, 0.8f, 0.3f);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[]{screenHeight / 2 - heightDifference, screenHeight})
                .setDuration(1000);
        yAnimator.setInterpolator(yInterpolator);


        //渐变
        AnimatorSet animatorXSet = new AnimatorSet();
        animatorXSet.playSequentially(fadeInAnimator, fadeOutAnimator);
        // An interpolator set on an AnimatorSet is passed to its child animators, so both fades
        // run linearly.
        animatorXSet.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSetMore = new AnimatorSet();
        animatorSetMore.playTogether(animatorXSet, yAnimator);
        return animatorSetMore;
    }

    /**
     * Uses the same 1000 ms fade-in then fade-out as slideFadeIn, without any movement.
     */
    public static AnimatorSet fadeBlink(View view) {
        //渐变出现
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f})
                .setDuration(700);
        //渐变消失 (此时fadeOutAnimator和fradeInAnimator要顺序执行)
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f})
                .setDuration(300);
        AnimatorSet animatorXSet = new AnimatorSet();
        animatorXSet.playSequentially(fadeInAnimator, fadeOutAnimator);
        animatorXSet.setInterpolator(new LinearInterpolator());
        return animatorXSet;
    }

}
