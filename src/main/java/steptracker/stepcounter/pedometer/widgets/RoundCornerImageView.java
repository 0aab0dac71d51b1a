/*
 * An image view that clips its drawing to a rounded rectangle, either on all four corners or on
 * the top two only. The radius and the top-only choice come from the rciv_radius and rciv_top_only
 * attributes. onSizeChanged rebuilds the clip path from the current radii, and onDraw clips to it
 * before drawing the image.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.kaixin.zouzou.R;

import app.ui3.ScreenUtils;

public class RoundCornerImageView extends AppCompatImageView {
    private float cornerRadius;
    private boolean topCornersOnly;
    private Path clipPath = new Path();
    private float[] radii;
    private RectF bounds;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        clipPath = new Path();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, defStyleAttr, 0);
        // Read as an int that defaults to 5, then converted with ScreenUtils.dpToPx; 1.5 px is
        // subtracted and a negative result is clamped to 0.
        float cornerRadiusDp = a.getInt(R.styleable.RoundCornerImageView_rciv_radius, 5);
        topCornersOnly = a.getBoolean(R.styleable.RoundCornerImageView_rciv_top_only, false);
        clipPath = new Path();

        cornerRadius = ScreenUtils.dpToPx(cornerRadiusDp) - 1.5f;
        if (cornerRadius < 0) {
            cornerRadius = 0f;
        }
        bounds = new RectF();
        updateRadii();
        a.recycle();
    }

    private void updateRadii() {
        // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so the
        // first four values round the top corners only.
        if (topCornersOnly) {
            radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        } else {
            radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
    }

    /**
     * Changes only the radii array; the new radius reaches the clip path the next time
     * onSizeChanged rebuilds it.
     */
    public void setCornerSize(int size) {
        cornerRadius = ScreenUtils.dpToPx(size) - 1.5f;
        if (cornerRadius < 0) {
            cornerRadius = 0f;
        }
        updateRadii();
    }
}
