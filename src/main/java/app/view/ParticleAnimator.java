/*
 * A ValueAnimator running from 0 to 1 over 1024 ms, whose current value is passed to each Bubble
 * that the ShapeFactory creates for the given bounds. The owner calls draw on each frame, and
 * nothing is drawn until start has been called.
 */
package app.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import bubble.Bubble;

import shapes.ShapeFactory;

public class ParticleAnimator extends ValueAnimator {
    private ShapeFactory factory;
    private Bubble[] particles;
    private Paint paint;


    public ParticleAnimator(ShapeFactory factory, Rect bounds, Paint paint) {
        super();
        this.factory = factory;
        /* set start and end */
        this.setFloatValues(0, 1);
        this.setDuration(1024);
        this.paint = paint;
        particles = factory.createShapes(bounds);
    }

    public void draw(Canvas canvas) {
        if (!this.isStarted()) {

            return;
        }
        // The cast to Float holds because setFloatValues configured the animator with float
        // values.
        float runtime = (Float) getAnimatedValue();
        for (Bubble particle : particles) {
            particle.draw(canvas, paint, runtime);
        }
    }

}
