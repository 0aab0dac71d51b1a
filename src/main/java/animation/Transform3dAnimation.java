/*
 * Builds a per-frame transform from protected fields. Subclasses or callers set the rotation,
 * scale, translation, camera and alpha fields; applyTransformation interpolates alpha when a range
 * is set; applyMatrix turns the fields into the Transformation's matrix and alpha. initialize must
 * run first so width and height hold the view size used by the scale pivot math.
 */
package animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that applies a 3D rotation, scale, translation and alpha fade to the view.
 */
public class Transform3dAnimation extends Animation {

    private final Camera camera = new Camera();

    protected int width = 0;
    protected int height = 0;
    protected float alpha = 1.0f;
    protected float pivotX = 0.0f;
    protected float pivotY = 0.0f;
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float rotateX = 0.0f;
    protected float rotateY = 0.0f;
    protected float rotateZ = 0.0f;
    protected float translateX = 0.0f;
    protected float translateY = 0.0f;
    protected float translateZ = 0;
    protected float cameraX = 0.0f;
    protected float cameraY = 0.0f;
    protected float cameraZ = -8;

    /**
     * -1 in either bound means no range is set, so applyTransformation leaves alpha as it is.
     */
    private float fromAlpha = -1;
    private float toAlpha = -1;

    protected void applyMatrix(Transformation t) {
        final Matrix matrix = t.getMatrix();
        final float w = width;
        final float h = height;
        final float pivotX = this.pivotX;
        final float pivotY = this.pivotY;
        final float rotationX = this.rotateX;
        final float rotationY = this.rotateY;
        final float rotationZ = this.rotateZ;
        // With no rotation the camera step is skipped entirely, so translateZ and the camera
        // location then have no effect.
        if ((rotationX != 0) || (rotationY != 0) || (rotationZ != 0)) {
            final Camera camera = this.camera;
            camera.save();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                camera.setLocation(this.cameraX,this.cameraY,this.cameraZ); // API 12
            }
            final float translateZ = this.translateZ;
            if (translateZ != 0) camera.translate(0, 0, translateZ);
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Pre- and post-translating by the pivot makes the rotation turn around (pivotX,
            // pivotY) instead of the origin.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        if ((scaleX != 1.0f) || (scaleY != 1.0f)) {
            matrix.postScale(scaleX, scaleY);
            final float scaledWidth = w*scaleX;
            final float scaledHeight = h*scaleY;
            final float widthDiff = scaledWidth-w;
            final float heightDiff = scaledHeight-h;
            // postScale scales about the origin, and this shift moves the pivot back. Example: w
            // 100, pivotX 50, scaleX 2 gives widthDiff 100 and a shift of -50, so x 50 maps to 100
            // and then back to 50. Needs a nonzero size.
            matrix.postTranslate(-(pivotX/w)*widthDiff, -(pivotY/h)*heightDiff);
        }
        matrix.postTranslate(translateX, translateY);
        t.setAlpha(alpha);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear fade: going from 1 to 0, interpolatedTime 0.25 gives alpha 0.75.
        if (fromAlpha >= 0 && toAlpha >= 0) alpha = fromAlpha + (toAlpha-fromAlpha) * interpolatedTime;
    }

    public Transform3dAnimation setAlphaRange(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        return this;
    }

    /**
     * Stores the view size for applyMatrix's pivot math.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.width = width;
        this.height = height;
    }
}
