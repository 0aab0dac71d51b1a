/*
 * Fades a view in or out using Transform3dAnimation: each frame it picks the alpha range from
 * reversed, lets the base class interpolate it, then writes matrix and alpha into the
 * Transformation.
 */
package animation;

import android.view.animation.Transformation;

public class FlipAnimation extends Transform3dAnimation {

    protected final int axis;
    protected final boolean reversed;

    private FlipAnimation(int axis, boolean reversed, long durationMillis) {
        this.axis = axis;
        this.reversed = reversed;
        setDuration(durationMillis);
    }
    public static FlipAnimation create(int side, boolean right, long durationMillis) {
        return new FlipAnimation(side, right, durationMillis);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The range is set before the super call so this frame already uses it: true fades from 0
        // to 1, false from 1 to 0.
        if (reversed) {
            setAlphaRange(0f, 1f);
        } else {
            setAlphaRange(1f, 0f);
        }
        super.applyTransformation(interpolatedTime, t);
        applyMatrix(t);
    }
}
