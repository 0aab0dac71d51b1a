/*
 * An image button that requires a press-and-hold: while the finger is down, a ring is drawn
 * clockwise around the image. A click is reported only if the finger lifts after the ring has
 * closed. The view runs itself as a Runnable every 30 ms, and onTouchEvent sets the direction and
 * speed of the ring.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class PressImageView extends AppCompatImageView implements Runnable {
    private int ringColor;
    private float ringWidthDp;
    private float density;
    private Paint ringPaint = new Paint();
    /**
     * sweepAngle is the drawn arc in degrees (0–360). sweepStep is how much each 30 ms tick adds:
     * 10 grows the ring (36 ticks, about 1.1 s, to close it), and negative values shrink it.
     */
    private int sweepAngle = 0;
    private int sweepStep = 0;
    RectF ringBounds = new RectF();


	public PressImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs,defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
		ringColor = Color.WHITE;
        ringWidthDp = 5;
	}

    private void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeCallbacks(this);
    }

    @Override
	public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            final int w = canvas.getWidth();
            final int h = canvas.getHeight();
            // The ring is inset by half the stroke width so the whole stroke stays inside the
            // view; it starts at the top (−90°) and runs clockwise.
            final float ringWidth = ringWidthDp * density;

            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            ringPaint.setStrokeWidth(ringWidth);
            ringPaint.setPathEffect(null);
            ringPaint.setColor(ringColor);
            ringBounds.set(
                    ringWidth / 2,
                    ringWidth / 2,
                    w - ringWidth / 2,
                    h - ringWidth / 2);

            canvas.drawArc(ringBounds, -90, sweepAngle, false, ringPaint);
	}


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sweepStep = 10;
                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving the view's bounds while the ring is growing makes it shrink at 20° per
                // tick; other moves return without touching the animation.
                if(sweepStep > 0 && (event.getX() < 0 || event.getX() > getWidth()
                        || event.getY() < 0 || event.getY() > getHeight())) {
                    sweepStep = -20;
                } else {
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                sweepStep = -10;
                break;

            case MotionEvent.ACTION_UP:
                // A lift with the ring closed clears the ring and clicks; an earlier lift makes
                // the ring shrink instead.
                if(sweepAngle == 360) {
                    this.removeCallbacks(this);
                    sweepStep = 0;
                    setSweepAngle(0);
                    performClick();
                    return true;
                } else {
                    sweepStep = -20;
                }
                break;

            default:
                return true;
        }
        // Removing any pending tick before posting keeps only one animation loop running.
        this.removeCallbacks(this);
        this.post(this);
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A visibility change resets the arc without redrawing, so the next draw starts with an
        // empty ring.
        sweepAngle = 0;
    }

    @Override
    public void run() {
        if(sweepStep != 0) {
            if((sweepAngle > 0 && sweepAngle < 360)
                    || (sweepAngle == 0 && sweepStep > 0)
                    || (sweepAngle == 360 && sweepStep < 0)) {
                this.postDelayed(this, 30);
            } else {
                if(sweepAngle < 0) {
                    sweepAngle = 0;
                } else if(sweepAngle > 360) {
                    sweepAngle = 360;
                }
                sweepStep = 0;
            }
            setSweepAngle(sweepAngle);
            sweepAngle += sweepStep;
        }
    }

    public void setRingColorResId(int resId) {
        ringColor = ContextCompat.getColor(getContext(), resId);
    }

    public void setRingWidth(float dp) {
        ringWidthDp = dp;
    }
}
