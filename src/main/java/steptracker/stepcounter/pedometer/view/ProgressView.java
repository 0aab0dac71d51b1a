/*
 * Draws a ring-shaped progress arc whose length is given in degrees, with a filled dot at each end
 * so the arc looks round-capped. setStrokeAndSweep stores a stroke width in dp and a sweep angle
 * and requests a redraw. onMeasure records the view size, and onDraw uses it to fit the ring at
 * the top centre.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.kaixin.zouzou.R;

public class ProgressView extends View {

    private Paint paint = new Paint();
    RectF arcBounds = new RectF();
    private float density;
    private float strokeWidth = 14f;
    private int sweepAngle = 200;
    private int height;
    private int width;
    private int ringColor ;

    public ProgressView(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
        this.density = context.getResources().getDisplayMetrics().density;
        ringColor = context.getResources().getColor(R.color.green);
    }

    public ProgressView(Context context, AttributeSet paramAttributeSet,
            int paramInt) {
        super(context, paramAttributeSet, paramInt);
        this.density = context.getResources().getDisplayMetrics().density;
        ringColor = context.getResources().getColor(R.color.green);
    }

    /**
     * Places a dot of stroke diameter on the ring's centreline at angle degrees clockwise from
     * twelve o'clock: x = centre + r·sin and y = ring top + r·(1 − cos), so angle 0 lands at the
     * top and 90 at the right.
     */
    private void drawEndDot(Canvas canvas, float radius, float strokeWidth, int angle){
        // Switches the shared paint to fill. onDraw restores stroke style only at the start of the
        // next frame, so dots must be drawn after the arc.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) (width / 2 + radius * Math.sin(angle * Math.PI / 180.0D)), (float) (strokeWidth / 2 + radius * (1.0D - Math.cos(angle * Math.PI / 180.0D))), strokeWidth / 2, paint);
    }

    public void setStrokeAndSweep(float strokeWidth, int sweepAngle) {
        this.strokeWidth = strokeWidth;
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void onDraw(Canvas canvas) {


        float strokeWidth = this.strokeWidth * density;
        // Fits the ring inside the smaller side. For example, width 200, height 120 and 14 dp at
        // density 2 give a 28 px stroke, radius 46 and bounds 54,14 to 146,106.
        float radius = (Math.min(width, height) - strokeWidth) / 2F;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(null);
        paint.setColor(ringColor);

        arcBounds.set(width / 2F - radius, strokeWidth/2, width / 2F + radius, strokeWidth/2 + 2 * radius);

        // Sweeps of 10 or less are drawn as 10 degrees and sweeps of 350 or more as 350, which
        // keeps a visible arc and a visible gap between the end dots.
        if(sweepAngle<=10){
            canvas.drawArc(arcBounds, -90, 10, false, paint);
            drawEndDot(canvas, radius, strokeWidth, 0);
            drawEndDot(canvas, radius, strokeWidth, 10);

        }else if(sweepAngle>=350){
            canvas.drawArc(arcBounds, -90, 350, false, paint);
            drawEndDot(canvas, radius, strokeWidth, 0);
            drawEndDot(canvas, radius, strokeWidth, 350);
        }
        else {
            if(sweepAngle<=270){
                canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
                drawEndDot(canvas, radius, strokeWidth, 0);
            }else{
                // From 271 to 349 degrees the arc starts 10 degrees past the top and the start dot
                // moves with it. For example, 300 draws from -80 for 290 degrees and still ends at
                // 300.
                canvas.drawArc(arcBounds, -80, sweepAngle - 10, false, paint);
                drawEndDot(canvas, radius, strokeWidth, 10);
            }
            drawEndDot(canvas, radius, strokeWidth, sweepAngle);
        }

    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
