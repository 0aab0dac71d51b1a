/*
 * Draws a circular progress indicator: a track arc, a progress arc of progress times sweepAngle
 * degrees starting at startAngle, and a dot where that arc ends. Once progress reaches 1 and a
 * drawable has been set through setProgressMaxRes, the drawable is drawn instead, scaled to the
 * view. Sizes are kept in dp fields and converted to pixel fields by updateDimensions, so changes
 * from setStrokeSizes need a later refresh(). onMeasure caches the measured size in viewWidth and
 * viewHeight and rebuilds the scale matrix and the diagonal gradient when that size changes;
 * onDraw reads all of this state.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.kaixin.zouzou.R;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import app.view.DensityUtils;

public final class CircleProgressView extends View {
    /**
     * gapWidth (dp) becomes ringRadius (px), the space kept between the view edge and the arc; it
     * is also the base of the end dot's radius.
     */
    private float gapWidth = 8.0f;
    private float ringRadius;
    private float trackWidthBase = 2.0f;
    private float trackStrokeWidth;
    /**
     * arcRadiusDp is the progress arc stroke width in dp and dotInset the dot stroke width in dp;
     * their px forms are progressStrokeWidth and dotStrokeWidth.
     */
    private float arcRadiusDp = 9.0f;
    private float progressStrokeWidth;
    private float dotInset = 3.5f;
    private float dotStrokeWidth;
    private int trackColor = Color.parseColor("#1affffff");
    private int progressColor = Color.parseColor("#0086ff");
    private int dotColor = Color.parseColor("#ffffff");
    private int gradientStart = Color.parseColor("#295FDA");
    private int gradientEnd = Color.parseColor("#038BFF");

    private final Paint arcPaint = new Paint();
    private final RectF arcRect = new RectF();

    /**
     * Angles follow Canvas.drawArc: degrees clockwise from the positive x axis, so 90 starts at
     * the bottom of the circle.
     */
    private int startAngle = 90;
    private float sweepAngle = 360.0f;

    /**
     * Kept within 0..1 by setProgress; multiplied by sweepAngle to give the length of the progress
     * arc.
     */
    private float progress;
    private boolean gradientEnabled;
    private LinearGradient gradient;
    private Matrix drawMatrix;
    private Drawable drawable;

    private int drawableWidth;
    private int drawableHeight;
    private int viewWidth;
    private int viewHeight;

    public Map<Integer, View> viewsById;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewsById = new LinkedHashMap<>();
        Object tag;
        // The resource track color replaces the field default before any preset runs, so preset
        // "3" passes it on to setGradientColors.
        trackColor = context.getResources().getColor(R.color.colorWeekGoalViewProgressBG);
        setWillNotDraw(false);
        // The View constructor has already read android:tag from the layout. Tag "2" gives only a
        // 3 dp white progress arc starting at the top, with zero track and dot widths. Tag "3"
        // gives a 280 degree gradient gauge that opens at the bottom. Any other tag keeps the
        // defaults.
        tag = getTag();
        if (Intrinsics.areEqual("2", tag)) {
            setColors(0, Color.WHITE, 0);
            setArcRange(-90, 360f);
            setStrokeSizes(0f, 3f, 0f, 0f);
        } else if (Intrinsics.areEqual("3", tag)) {
            // viewWidth is still 0 here, so no gradient is built yet; onMeasure creates one
            // because gradientEnabled is set.
            setGradientColors(trackColor, gradientStart,gradientEnd, 0);
            setArcRange(130, 280f);
            setStrokeSizes(9.35f, 9.35f, 0f, 0f);
            gradientEnabled = true;
        }
        // Must run after the presets so their dp sizes reach the px fields.
        updateDimensions();
    }

    // Resolves a desired size against a measure spec, capped at max.
    private final int parseScaleType(int value, int max, int measureSpec) {
        // Example with a value of 120: AT_MOST 100 gives 100, UNSPECIFIED gives 120, and EXACTLY
        // 200 gives 200 whatever the value.
        int result;
        int spec = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        switch (spec) {
            case MeasureSpec.UNSPECIFIED:
                result = Math.min(value, max);
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(Math.min(value, size), max);
                break;
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            default:
                result = value;
        }
        return result;
    }

    private final void updateDimensions() {
        Context context1 = getContext();
        ringRadius = DensityUtils.dpToPx(context1, gapWidth);
        progressStrokeWidth = DensityUtils.dpToPx(context1, arcRadiusDp);
        trackStrokeWidth = DensityUtils.dpToPx(context1, trackWidthBase);
        dotStrokeWidth = DensityUtils.dpToPx(context1, dotInset);
    }

    public final void refresh() {
        updateDimensions();
        // requestLayout runs onMeasure again, which also rebuilds the matrix and the gradient if
        // the size changed.
        requestLayout();
    }

    /**
     * Nothing here invalidates the view; the new range shows on the next draw.
     */
    public final void setArcRange(int start, float sweep) {
        startAngle = start;
        sweepAngle = sweep;
    }

    public final void setColors(int trackColorArg, int progressColorArg, int dotColorArg) {
        trackColor = trackColorArg;
        progressColor = progressColorArg;
        dotColor = dotColorArg;
        // Clearing gradientEnabled stops onMeasure from rebuilding a gradient, so the progress arc
        // uses the solid progressColor.
        gradientEnabled = false;
        gradient = null;
    }

    public final void setGradientColors(int trackColorArg, int gradientStartArg, int gradientEndArg, int dotColorArg) {
        trackColor = trackColorArg;
        gradientEnabled = true;
        // Compares against the old gradient colors before they are overwritten below. If the view
        // has no size yet, onMeasure builds the gradient later from the stored colors.
        if ((gradientStartArg != gradientStart || gradientEndArg != gradientEnd || gradient == null)
                && viewWidth != 0 && viewHeight != 0) {
            gradient = new LinearGradient(0, viewHeight, viewWidth, 0, gradientStartArg, gradientEndArg, Shader.TileMode.CLAMP);
        }
        gradientStart = gradientStartArg;
        gradientEnd = gradientEndArg;
        dotColor = dotColorArg;
    }

    // Sizes are in dp; they take effect on the next refresh().
    public final void setStrokeSizes(float trackW, float progressW, float radiusArg, float dotW) {
        trackWidthBase = trackW;
        arcRadiusDp = progressW;
        gapWidth = radiusArg;
        dotInset = dotW;
        // The gap is raised to at least half the progress stroke. For example, progressW 9.35 with
        // radiusArg 0 gives a gap of 4.675 dp, so the stroke, which reaches half its width beyond
        // the radius, stays inside the view.
        float half = 2;
        if (radiusArg < progressW / half) {
            gapWidth = progressW / half;
        }
    }

    public final int getMHeight$app_release() {
        return viewHeight;
    }

    public final int getMWidth$app_release() {
        return viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Falls back to the laid-out size when no measured size is cached, for example after the
        // size setters were given 0.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = CircleProgressView.this.getWidth();
            viewHeight = CircleProgressView.this.getHeight();
        }

        // Arc radius in px, truncated to an int: a 200 x 160 view with a ringRadius of 16 gives 80
        // - 16 - 1 = 63.
        int radius = (int) (Math.min(viewWidth, viewHeight) / 2 - ringRadius - (float) 1);
        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        // For example, progress 0.25 with sweepAngle 280 gives a 70 degree arc.
        float progressSweep = progress * sweepAngle;
        float trackWidth;
        float rad;
        float progressWidth;
        // At full progress with a drawable, the drawable replaces the arcs and the dot. drawMatrix
        // is null when the measured size already equals the drawable size.
        if (CircleProgressView.this.drawable != null && progress >= (float) 1) {
            if (drawMatrix != null) {
                canvas.concat(drawMatrix);
            }

            if (CircleProgressView.this.drawable != null) {
                CircleProgressView.this.drawable.draw(canvas);
            }
        } else {
            // One Paint is shared by the track, the progress arc and the dot, so each step resets
            // stroke width, color and shader before drawing.
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setAntiAlias(true);

            float start = startAngle;
            arcRect.set((float) (centerX - radius), (float) (centerY - radius), (float) (centerX + radius), (float) (centerY + radius));

            trackWidth = trackStrokeWidth;
            // A zero px width, as preset "2" sets for the track, skips that part entirely; the
            // same holds for the progress arc and the dot below.
            if (!(trackWidth == (float) 0)) {
                rad = sweepAngle;
                if (rad > (float) 0) {
                    arcPaint.setStrokeWidth(trackWidth);
                    arcPaint.setColor(trackColor);
                    // The shader is cleared so that a gradient left on the paint by the progress
                    // arc of an earlier frame does not color the track.
                    arcPaint.setShader((Shader) null);
                    arcPaint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawArc(arcRect, start, rad, false, arcPaint);
                }
            }

            progressWidth = progressStrokeWidth;
            if (!(progressWidth == (float) 0)) {
                if (progressSweep > (float) 0) {
                    arcPaint.setStrokeWidth(progressWidth);
                    arcPaint.setColor(progressColor);
                    // gradient is null when gradient mode is off, so the solid progressColor
                    // shows; when it is set, the shader overrides that color.
                    arcPaint.setShader((Shader) gradient);
                    arcPaint.setStrokeCap(Paint.Cap.ROUND);
                    canvas.drawArc(arcRect, start, progressSweep, false, arcPaint);
                }
            }

            // Dot at the end of the progress arc
            if (!(dotStrokeWidth == (float) 0)) {
                // No dot at full progress. Otherwise its center lies on the circle at start +
                // progressSweep; start 130 with a 70 degree sweep puts it at 200 degrees, left of
                // and slightly above the center.
                if (progress < (float)1) {
                    rad = progressSweep + start;
                    double xd = Math.cos(Math.toRadians((double)rad));
                    double cx = (double)centerX + xd * (double)radius;
                    double yd = Math.sin(Math.toRadians((double)rad));
                    double cy = (double)centerY + yd * (double)radius;
                    arcPaint.setStrokeWidth(dotStrokeWidth);
                    arcPaint.setColor(dotColor);
                    arcPaint.setShader((Shader)null);
                    // The dot radius is ringRadius minus dotInset, with dotInset converted to px
                    // (dotStrokeWidth).
                    canvas.drawCircle((float)((int)cx), (float)((int)cy), ringRadius - dotStrokeWidth, arcPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no drawable, the desired size is 0 and the view takes its suggested minimum through
        // resolveSizeAndState. With a drawable, its intrinsic size is the desired size, raised to
        // 1 when not positive.
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        boolean resizeWidth;
        boolean resizeHeight;
        int width;
        int height;
        if (CircleProgressView.this.drawable == null) {
            // With -1, the size check below never matches a measured size and the scaling branch
            // is skipped.
            drawableWidth = -1;
            drawableHeight = -1;
            resizeWidth = false;
            width = 0;
            height = 0;
            resizeHeight = false;
        } else {
            width = CircleProgressView.this.drawableWidth;
            height = CircleProgressView.this.drawableHeight;
            resizeHeight = true;
            if (width <= 0) {
                width = 1;
            }

            if (height <= 0) {
                height = 1;
            }

            // Any mode other than MeasureSpec.EXACTLY lets that axis follow
            // the drawable size.
            if (widthMode != View.MeasureSpec.EXACTLY) {
                resizeWidth = true;
            } else {
                resizeWidth = false;
            }

            if (heightMode == View.MeasureSpec.EXACTLY) {
                resizeHeight = false;
            }
        }

        int resolvedWidth;
        int resolvedHeight;
        // Example with a 120 x 80 drawable, width AT_MOST 100 and height EXACTLY 200: resizeWidth
        // is true, so the width becomes min(120, 100) = 100 and the height 200.
        if (!resizeWidth && !resizeHeight) {
            int maxWidth = Math.max(width, CircleProgressView.this.getSuggestedMinimumWidth());
            int maxHeight = Math.max(height, CircleProgressView.this.getSuggestedMinimumHeight());
            resolvedWidth = View.resolveSizeAndState(maxWidth, widthMeasureSpec, 0);
            resolvedHeight = View.resolveSizeAndState(maxHeight, heightMeasureSpec, 0);
        } else {
            resolvedWidth = parseScaleType(width, Integer.MAX_VALUE, widthMeasureSpec);
            resolvedHeight = parseScaleType(height, Integer.MAX_VALUE, heightMeasureSpec);
        }

        setMeasuredDimension(resolvedWidth, resolvedHeight);
        // Scale the max-progress drawable to the measured size
        if (drawableWidth == getMeasuredWidth() && drawableHeight == getMeasuredHeight()) {
            drawMatrix = null;
        } else if ((CircleProgressView.this.getMeasuredHeight() != viewHeight || CircleProgressView.this.getMeasuredWidth() != viewWidth || drawMatrix == null) && drawableWidth > 0 && drawableHeight > 0) {
            if (drawMatrix == null) {
                drawMatrix = new Matrix();
                drawMatrix.setScale((float) getMeasuredWidth() / drawableWidth, (float) getMeasuredHeight() / drawableHeight);
            } else if (drawMatrix != null) {
                drawMatrix.setScale((float) getMeasuredWidth() / drawableWidth, (float) getMeasuredHeight() / drawableHeight);
            }
        }

        if (!gradientEnabled) {
            gradient = null;
        } else {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            // The gradient runs from the bottom-left to the top-right corner of the measured
            // bounds. It is rebuilt only on a size change or when missing.
            if (measuredWidth != viewWidth || measuredHeight != viewHeight || gradient == null) {
                gradient = new LinearGradient(0, getMeasuredHeight(), getMeasuredWidth(), 0, gradientStart, gradientEnd, Shader.TileMode.CLAMP);
            }
        }

        // These writes must stay last, because the checks above compare against the previous
        // pass's size.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * Values set here are overwritten by the next onMeasure.
     */
    public final void setMHeight$app_release(int height) {
        viewHeight = height;
    }

    public final void setMWidth$app_release(int width) {
        viewWidth = width;
    }

    public final void setProgress(float value) {
        float clamped;
        // Clamps into 0..1, so 1.3 is stored as 1 and -0.2 as 0. postInvalidate lets this be
        // called off the UI thread.
        if (value < 0) {
            clamped = 0F;
        } else {
            clamped = value;
        }

        if (value > (float) 1) {
            clamped = 1F;
        }

        progress = clamped;
        CircleProgressView.this.postInvalidate();
    }

    public final void setProgressMaxRes(int resId) {
        Drawable drawable1 = ContextCompat.getDrawable(getContext(), resId);
        // An equal drawable is ignored. A new one is bounded to its intrinsic size, and a size
        // change clears drawMatrix so that onMeasure, run by requestLayout, builds a fresh scale.
        if (!Intrinsics.areEqual(drawable1, this.drawable)) {
            drawable = drawable1;
            if (drawable1 != null) {
                drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                int intrinsicWidth = drawable1.getIntrinsicWidth();
                int intrinsicHeight = drawable1.getIntrinsicHeight();
                if (intrinsicWidth != drawableWidth || intrinsicHeight != drawableHeight) {
                    drawableWidth = intrinsicWidth;
                    drawableHeight = intrinsicHeight;
                    drawMatrix = null;
                }
            }
            requestLayout();
            invalidate();
        }
    }
}
