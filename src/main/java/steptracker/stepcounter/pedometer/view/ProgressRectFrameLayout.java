/*
 * A frame layout that draws a thin rectangular track around its children and a thick progress
 * stroke over it with rounded corners. The stroke starts near the top center and runs clockwise.
 * On each draw the perimeter is split into five legs, and segmentFraction turns the progress
 * fraction into how much of each leg to draw.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProgressRectFrameLayout extends FrameLayout {
    private int progressColor;
    private int trackColor;
    private int progressStrokeDp = 13;
    private int trackStrokeDp = 3;
    private int cornerDp = 6;

    private float progressPercent = 0;
    private final float density;

    /**
     * Integer division, so 13 / 4 gives 3 dp; the progress start is moved this far left of the top
     * center.
     */
    private int gapHalfDp = progressStrokeDp / 4;
    private Path trackPath = new Path();
    private Path progressPath = new Path();
    private Paint paint = new Paint();
    PathEffect cornerEffect;
    /**
     * Each leg's share of the perimeter: the right half of the top, the right edge, the bottom,
     * the left edge, and the left half of the top.
     */
    float[] segmentFractions = new float[5];

    public ProgressRectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressRectFrameLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        progressColor = Color.parseColor("#FFFFFF");
        trackColor = Color.parseColor("#16ffffff");
        cornerEffect = new CornerPathEffect(cornerDp * density);
        setWillNotDraw(false);
    }

    /**
     * Subtracts the shares of the earlier legs from value, then returns the part of this leg that
     * is covered, from 0 to 1. Example with shares 0.1875, 0.125, 0.375: for value 0.5, leg 2 gets
     * 0.5 − 0.1875 − 0.125 = 0.1875, and 0.1875 / 0.375 = 0.5.
     */
    private float segmentFraction(float value, int index) {
        if(index < 0 || index >= segmentFractions.length) {
            return 0; // illegal index
        }
        for (int j = 1; j < index + 1; j++) {
            value -= segmentFractions[j - 1];
        }
        if(value > segmentFractions[index]) {
            return 1;
        } else if(value > 0) {
            return value / segmentFractions[index];
        }
        return 0;
    }


    public float getProgressPercent() {
        return progressPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = canvas.getWidth();
        final int h = canvas.getHeight();

        // The shares add up to 1, so progressPercent is a fraction where 1 is a full loop. For
        // w=300 and h=100 the shares are 0.1875, 0.125, 0.375, 0.125 and 0.1875.
        segmentFractions[0] = .25f * w / (w + h);
        segmentFractions[1] = .5f * h / (w + h);
        segmentFractions[2] = 2 * segmentFractions[0];
        segmentFractions[3] = segmentFractions[1];
        segmentFractions[4] = segmentFractions[0];

        final float progressStroke = progressStrokeDp * density;
        final float gapHalf = gapHalfDp * density;
        trackPath.reset();
        progressPath.reset();

        // The track is inset by half the progress stroke so the thick stroke stays inside the
        // view.
        trackPath.moveTo(progressStroke / 2, progressStroke / 2);
        trackPath.rLineTo(w - progressStroke, 0);  // top edge
        trackPath.rLineTo(0, h - progressStroke);  // right edge
        trackPath.rLineTo(progressStroke - w, 0);  // bottom edge
        trackPath.close();  // left edge

        // Each leg is scaled by its fraction, so unreached legs add zero-length segments and the
        // path stops where the progress ends.
        progressPath.moveTo(w / 2 - gapHalf, progressStroke / 2);
        float sp = segmentFraction(progressPercent, 0);
        progressPath.rLineTo((w / 2 + gapHalf - progressStroke / 2) * sp, 0);  // right-top

        sp = segmentFraction(progressPercent, 1);
        progressPath.rLineTo(0, (h - progressStroke) * sp);  // right
        sp = segmentFraction(progressPercent, 2);
        progressPath.rLineTo((progressStroke - w) * sp, 0);  // bottom
        sp = segmentFraction(progressPercent, 3);
        progressPath.rLineTo(0, (progressStroke - h) * sp);  // left
        sp = segmentFraction(progressPercent, 4);
        progressPath.rLineTo((w / 2 + gapHalf - progressStroke) * sp, 0); // left-top


        // A single Paint draws both paths: first the thin track, then the thick progress stroke,
        // whose width and color are set between the two draws.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(cornerEffect);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(trackStrokeDp * density);
        paint.setColor(trackColor);
        canvas.drawPath(trackPath, paint);
        paint.setStrokeWidth(progressStroke);
        paint.setColor(progressColor);
        canvas.drawPath(progressPath, paint);
    }

    /**
     * Redraws only when the color actually changes.
     */
    public void setProgressColor(int color) {
        if(color != progressColor) {
            progressColor = color;
            postInvalidate();
        }
    }

    /**
     * Only stores the value; the new progress appears at the next onDraw.
     */
    public void setProgressPercent(float percent) {
        progressPercent = percent;
    }
}
