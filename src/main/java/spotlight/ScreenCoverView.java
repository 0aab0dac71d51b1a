/*
 * Covers the window with a translucent mask that has a circular hole over a target view, plus an
 * optional tip view and a white triangle pointing from the hole toward it. highlight and
 * setTipView set the inputs. Measure, layout and the target's layout changes clear a built flag,
 * and rebuildPath, called from onMeasure and onDraw, then recomputes the hole, the arrow and the
 * tip position once. Touches inside the hole are not handled here.
 */
package spotlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import java.lang.ref.WeakReference;

import app.ui3.ScreenUtils;

public class ScreenCoverView extends ViewGroup implements View.OnLayoutChangeListener {

    private int width, height;

    private Path holePath, arrowPath;
    private float holeCenterX, holeCenterY, holeRadius;
    private Paint maskPaint, arrowPaint;

    /**
     * Held weakly so this view does not keep the target reachable.
     */
    private WeakReference<View> targetRef = null;
    /**
     * Half-width and height of the arrow triangle; the tip view starts where the triangle ends.
     */
    float arrowOffset;

    float arrowShift;
    private float radiusPadding = 0.0F;
    /**
     * True once rebuildPath has built the paths; setting it to false asks for a rebuild.
     */
    private boolean dirty = false;
    private double widthPercent = 0.888;
    /**
     * Gap between the hole edge and the arrow tip.
     */
    private float minGap = ScreenUtils.dpToPx(15.0F);

    public ScreenCoverView(final Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        maskPaint = new Paint();
        maskPaint.setColor(0x99000000);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arrowPaint = new Paint();
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arrowOffset = 16 * getResources().getDisplayMetrics().density;

        holePath = new Path();
        arrowPath = new Path();
    }

    private void detachTarget() {

        if (targetRef != null && targetRef.get() != null) {
            targetRef.get().removeOnLayoutChangeListener(this);
        }
        targetRef = null;
    }

    /**
     * An outer rectangle plus a circle under EVEN_ODD fill leaves the circle unpainted. If the
     * target is not visible on screen, it clears the flag and returns with only the rectangle, so
     * the next draw tries again.
     */
    private void rebuildPath() {
        if (dirty) {
            return;
        }

        dirty = true;
        holePath.reset();
        holePath.moveTo(0, 0);
        holePath.rLineTo(width, 0);
        holePath.rLineTo(0, height);
        holePath.rLineTo(-width, 0);
        holePath.close();

        if (targetRef != null) {
            final View view = targetRef.get();
            if (view != null) {
                Rect targetRect = new Rect();
                if (!view.getGlobalVisibleRect(targetRect)) {
                    dirty = false;
                    return;
                }

                Rect localRect = new Rect();
                getGlobalVisibleRect(localRect);

                // The radius is half the target's smaller side, with padding added only above
                // KitKat. Example: a 100x60 target gives 30 + padding.
                holeRadius = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                        ? Math.min(targetRect.width(), targetRect.height()) / 2
                        : Math.min(targetRect.width(), targetRect.height()) / 2 + radiusPadding;
                // Subtracts this view's own screen origin to turn screen coordinates into local
                // ones.
                holeCenterX = targetRect.centerX() - localRect.left;
                holeCenterY = targetRect.centerY() - localRect.top;
                holePath.addCircle(holeCenterX, holeCenterY, holeRadius, Path.Direction.CW);
                holePath.close();

                View tipView = null;
                if (getChildCount() > 0) {
                    tipView = getChildAt(0);
                }
                if (tipView != null) {

                    float minifiedDistance;
                    // Caps the distance to the room right of the hole: width 1080, centre 1070 and
                    // offset 48 give -14. A shift at least this large is reset to 0.
                    if (this.arrowOffset > width - holeCenterX - this.arrowOffset / 2) {
                        minifiedDistance = width - holeCenterX - this.arrowOffset / 2;
                    } else {
                        minifiedDistance = arrowOffset;
                    }

                    if (minifiedDistance <= arrowShift) {
                        arrowShift = 0;
                    }
                    // A hole in the lower half puts the arrow and tip above it (-1); otherwise
                    // they go below it (1).
                    int direction = holeCenterY > height / 2 ? -1 : 1;
                    int arrowDirection = holeCenterX < width / 2 ? -1 : 1;

                    // Example: centre y 300, radius 50, gap 30, placed below, gives 380.
                    float yStartArrow = holeCenterY + (holeRadius * direction) + minGap * direction;
                    int w = tipView.getMeasuredWidth();
                    int h = tipView.getMeasuredHeight();
                    // Centres the tip horizontally; above the hole its bottom meets the arrow
                    // base, and below it its top does.
                    int left = (width - w) / 2;
                    int top = (int) (direction == -1 ? yStartArrow - arrowOffset- h : yStartArrow + arrowOffset);
                    Log.i("ScreenCoverCenter-", "childWidth height: " + w + " - " + h);
                    tipView.layout(left, top, left + w, top + h);

                    arrowPath.reset();
                    arrowPath.moveTo(holeCenterX, yStartArrow);
                    // Draws a triangle that starts minGap off the hole's edge, with half-width and
                    // height both equal to arrowOffset. arrowDirection only mirrors the drawing
                    // order, so the same triangle results either way.
                    arrowPath.rLineTo(arrowOffset * 2 / 2 * arrowDirection, arrowOffset * direction );
                    arrowPath.rLineTo(arrowOffset * 2 * arrowDirection * -1, 0);
                    arrowPath.close();
                }
            }
        }

        holePath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void attachTo(Window window) {
        window.addContentView(
                this,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes itself from its parent, then stops listening to the target.
     */
    public void detach() {
        ViewParent parentGroup = getParent();
        if (parentGroup instanceof ViewGroup) {
            ((ViewGroup) parentGroup).removeView(this);
        }
        detachTarget();
    }

    /**
     * Replaces any previous target and listens for its layout changes; the hole is rebuilt on the
     * next measure or draw.
     */
    public void highlight(View view, float holeRadiusPadding) {

        detachTarget();
        targetRef = new WeakReference<>(view);
        view.addOnLayoutChangeListener(this);
        this.radiusPadding = holeRadiusPadding;
        dirty = false;
    }

    /**
     * Keeps a single child, which is the one measured and positioned.
     */
    public void setTipView(View tipView, float arrowOffset, float arrowShift) {
        removeAllViews();
        addView(tipView);

        this.arrowOffset = arrowOffset;
        this.arrowShift = arrowShift;
        dirty = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachTarget();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Exceptions from rebuilding or drawing are printed, and the frame ends without
        // rethrowing.
        try {
            rebuildPath();
            canvas.drawPath(holePath, maskPaint);
            canvas.drawPath(arrowPath, arrowPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Children are positioned in rebuildPath, not here; this only requests a rebuild.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        dirty = false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // The target moved or resized, so this requests a rebuild and a redraw; postInvalidate
        // also works off the UI thread.
        dirty = false;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        View child = null;
        if (getChildCount() > 0) {
            child = getChildAt(0);
        }

        if (child != null) {
            int childHeight = child.getMeasuredHeight();
            Log.i("ScreenCoverCenter-", "onMeasure: " + child.getMeasuredWidth() + " - " + childHeight);
            // The tip view gets exactly widthPercent of the width (1080 x 0.888 truncates to 959)
            // and at most the full height.
            child.measure(MeasureSpec.makeMeasureSpec((int) (width * widthPercent), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        dirty = false;
        // Rebuilds right away so the tip view is laid out with its new size.
        rebuildPath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pointerX = ev.getX();
        float pointerY = ev.getY();

        // Points inside or on the circle count: centre (200, 300), radius 50 and touch (230, 340)
        // give 900 + 1600 = 2500, so false is returned without calling super.
        boolean cancel = Math.pow(pointerX - holeCenterX, 2) + Math.pow(pointerY - holeCenterY, 2)
                <= Math.pow(holeRadius, 2);
        if (cancel) {

            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setWidthPercent(double widthPercent) {
        this.widthPercent = widthPercent;
    }
}
