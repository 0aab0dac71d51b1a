/*
 * A full-screen overlay that darkens everything except a circle around a target view and draws a
 * curved arrow from its first child to that circle. The target's screen centre and radius come
 * from setTargetScreenInfo or from AC_VIEW_CHANGE local broadcasts, which a ViewLayoutWatcher
 * sends when the target's bounds change. Broadcasts are ignored until setTargetScreenInfo has set
 * a nonzero targetId, because TargetInfo.fromIntent rejects id 0. onLayout places the arrow anchor
 * and clears pathsBuilt, and buildPaths turns screen coordinates into local ones and caches both
 * paths for onDraw. The receiver is registered only while the view is attached to a window.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.TextUtilsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaixin.zouzou.R;

import java.util.Locale;

import app.ui2.ActionReceiver;

public class ScreenCoverWithArrow extends ConstraintLayout implements ActionReceiver.ActionListener {
    /**
     * Action string shared by toIntent, fromIntent, the receiver's filter and onLocalBroadcast.
     */
    public final static String AC_VIEW_CHANGE = "SCWAViewChangeAction";

    /**
     * linePaint strokes the arrow; innerPaint copies it with a thinner stroke for the circle
     * outline.
     */
    private Paint linePaint, innerPaint;
    private Path arrowPath;
    private Path holePath;
    /**
     * anchor is where the arrow starts, in this view's coordinates; focus is the hole centre in
     * the same coordinates.
     */
    private float anchorX, anchorY;
    private float focusX, focusY;
    private float radius, margin, arrowLength, minDistance;
    private int lineColor = 0xff2bbb67;
    private int shadeColor = 0xb3000000;
    private boolean pathsBuilt = false;
    /**
     * needsLocation marks screenX/screenY as fresh screen coordinates that buildPaths still has to
     * convert to local ones.
     */
    private boolean selectStart, hasTarget, needsLocation = false;
    private DisplayMetrics displayMetrics;
    int[] location = new int[2];
    float screenX, screenY;
    /**
     * Id of the watched view; broadcasts whose key_id differs are dropped.
     */
    private int targetId = 0;
    /**
     * Child whose image is swapped for an edit icon when the arrow cannot be drawn.
     */
    private int dialogIconId;
    private boolean showHole = true;

    public ScreenCoverWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Factor that scales vector (x, y) to length len, e.g. len 10 with (6, 8) gives 1.
     */
    private double ratioToLength(double len, double x, double y) {
        return len / Math.sqrt(x * x + y * y);
    }

    private void initialize(Context ctx) {
        Resources resources = ctx.getResources();
        displayMetrics = resources.getDisplayMetrics();
        // ViewGroups skip onDraw unless this flag is cleared, so without it neither the shade nor
        // the arrow would appear.
        setWillNotDraw(false);
        linePaint = new Paint();
        linePaint.setColor(this.lineColor);
        linePaint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.dp_5));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        innerPaint = new Paint(linePaint);
        innerPaint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.dp_3));
        this.minDistance = this.dpToPx(5f);
        this.arrowPath = new Path();
        this.holePath = new Path();
        this.radius = resources.getDimensionPixelSize(R.dimen.dp_30);
        this.margin = resources.getDimensionPixelSize(R.dimen.dp_15);
        this.arrowLength = resources.getDimensionPixelSize(R.dimen.dp_20);
        changeReceiver = new ActionReceiver<>(this);
    }

    // Builds the highlight circle around the focus point and a curved arrow from the anchor to it
    private void buildPaths() {
        // onDraw calls this every frame, so the paths are rebuilt only after onLayout or
        // setTargetScreenInfo clears the flag.
        if (!pathsBuilt) {
            pathsBuilt = true;
            arrowPath.reset();
            holePath.reset();
            // With no focus yet both paths stay empty; if showHole is still true, onDraw then
            // shades the whole view.
            if (needsLocation || this.focusX != 0 || this.focusY != 0) {
                if (needsLocation) {
                    needsLocation = false;
                    // Screen to local conversion needs this view's current screen offset, e.g.
                    // target (540, 900) with the view at (0, 72) gives focus (540, 828).
                    getLocationOnScreen(location);
                    focusX = screenX - location[0];
                    focusY = screenY - location[1];
                }
                holePath.addCircle(this.focusX, this.focusY, this.radius, Path.Direction.CW);
                float rbm = this.radius + this.margin;
                float dx = focusX - this.anchorX;
                float dy = focusY - this.anchorY;
                float xRange = Math.abs(dx);
                float yRange = Math.abs(dy);
                // Too close: with radius 90 and margin 45, rbm is 135 and the threshold is 360, so
                // dx 100 and dy 200 (sum 300) hides both the hole and the arrow.
                if (xRange + yRange < 2 * (this.margin + rbm) || yRange < rbm) {
                    showHole = false;
                    if (dialogIconId != 0 && findViewById(dialogIconId) instanceof AppCompatImageView)
                        ((AppCompatImageView) findViewById(this.dialogIconId)).setImageDrawable(
                                AppCompatResources.getDrawable(getContext(), R.drawable.drawable_edit_icon_with_bg));
                } else {
                    showHole = true;
                    // A floor of 10dp keeps the control offsets from collapsing to zero on a
                    // straight vertical or horizontal line.
                    xRange = Math.max(Math.abs(dx), this.dpToPx(10f));
                    yRange = Math.max(Math.abs(dy), this.dpToPx(10f));
                    // The start control moves horizontally away from the target and vertically
                    // toward it. The end control sits on the anchor's vertical side of the focus,
                    // so the curve bows outward.
                    float ctrlOffsetX = xRange / 2.0F;
                    float ctrlOffsetY = -yRange / 4.0F;
                    float ctrlOffsetXI = yRange / 8.0F;
                    if (this.anchorX < this.focusX) {
                        ctrlOffsetX *= -1;
                    }
                    if (this.anchorY < this.focusY) {
                        ctrlOffsetY *= -1;
                        ctrlOffsetXI *= -1;
                    }
                    float ctrlx = this.anchorX + ctrlOffsetX;
                    float ctrly = this.anchorY + ctrlOffsetY;
                    float ctrlxI = this.focusX + ctrlOffsetX;
                    float ctrlyI = this.focusY + ctrlOffsetXI;
                    // lratio places the start margin pixels from the anchor along its control
                    // direction, e.g. margin 45 with offset (-120, -80), length about 144, gives
                    // about 0.31. rratio places the end rbm from the focus, a margin outside the
                    // circle.
                    float lratio = (float) this.ratioToLength((double) this.margin, (double) ctrlOffsetX, (double) ctrlOffsetY);
                    float rratio = (float) this.ratioToLength((double) rbm, (double) ctrlOffsetX, (double) ctrlOffsetXI);
                    // Same as anchor plus lratio times the control offset.
                    float ex = lratio
                            * ctrlx
                            + (1.0F - lratio)
                            * this.anchorX;
                    float ey = lratio
                            * ctrly
                            + (1.0F - lratio)
                            * this.anchorY;
                    float exI = rratio
                            * ctrlxI
                            + (1.0F - rratio)
                            * this.focusX;
                    float eyI = rratio
                            * ctrlyI
                            + (1.0F - rratio)
                            * this.focusY;
                    this.arrowPath.moveTo(ex, ey);
                    // The control points shift the endpoints by the same offsets used to place
                    // them, so the curve leaves and enters along those directions.
                    this.arrowPath.cubicTo(ex + ctrlOffsetX,
                            ey + ctrlOffsetY,
                            exI + ctrlOffsetX,
                            eyI + ctrlOffsetXI,
                            exI,
                            eyI);
                    // value2/value1 = 0.6 sets how far each barb spreads sideways relative to its
                    // length.
                    float value1 = this.arrowLength;
                    float value2 = value1 * 0.6F;
                    // The end lies rbm from the focus, so this vector points at the focus with
                    // length about arrowLength.
                    float ldx = (focusX - exI) * value1 / rbm;
                    float ldy = (focusY - eyI) * value1 / rbm;
                    float ratio = (float) this.ratioToLength((double) value1, dx, dy);
                    // The head direction blends 20% of the straight anchor-to-focus direction with
                    // 80% of the local approach direction.
                    float lex1 = ratio * dx * 0.19999999F + ldx * 0.8F;
                    float ley1 = ratio * dy * 0.19999999F + ldy * 0.8F;
                    // With d = (lex1, ley1) and k = 0.6, the first barb offset is -d plus k times
                    // the perpendicular (ley1, -lex1). The second rLineTo goes from the tip by -d
                    // with the opposite perpendicular, drawing barb, tip, barb.
                    float lex2 = ley1 * value2 / value1 - lex1;
                    float ley2 = -lex1 * value2 / value1 - ley1;
                    arrowPath.moveTo(exI + lex2, eyI + ley2);
                    arrowPath.rLineTo(-lex2, -ley2);
                    arrowPath.rLineTo(-ley1 * value2 / value1 - lex1,
                            lex1 * value2 / value1 - ley1);
                }
            }
        }
    }

    /**
     * Reads the configuration locale, not the view's resolved layout direction; value 1 means
     * right-to-left.
     */
    public boolean isRtl() {
        Locale locale = this.getContext().getResources().getConfiguration().locale;
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == 1;
    }

    /**
     * Built in initialize and forwards broadcasts to onLocalBroadcast.
     */
    ActionReceiver<ScreenCoverWithArrow> changeReceiver;

    @Override
    public void onLocalBroadcast(Context ctx, String act, Intent info) {
        if (AC_VIEW_CHANGE.equals(act)) {
            TargetInfo t = TargetInfo.fromIntent(info, targetId);
            if (t != null) {
                setTargetScreenInfo(t);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(AC_VIEW_CHANGE);
        // A failed registration is only logged; the cover then relies on setTargetScreenInfo
        // alone.
        try {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(changeReceiver, filter);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(changeReceiver);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            buildPaths();
            if (showHole) {
                // Clipping out the hole before filling leaves the target visible; restore lets the
                // arrow and circle outline draw unclipped.
                canvas.save();
                canvas.clipPath(this.holePath, Region.Op.DIFFERENCE);
                canvas.drawColor(this.shadeColor);
                canvas.restore();
            }
            canvas.drawPath(this.arrowPath, this.linePaint);
            if (showHole)
                canvas.drawPath(this.holePath, this.innerPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int measuredWidth;
    private int measuredHeight;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View view = null;
        // With no children the anchor keeps its previous value, initially (0, 0).
        if (getChildCount() > 0)
            view = this.getChildAt(0);
        if (view != null) {
            // The arrow starts one third (RTL) or two thirds (LTR) along the first child's top edge
            if (isRtl()) {
                anchorX = 1 * view.getX() + view.getWidth() * 1 / 3f;
                anchorY = view.getY();
            }
            else {
                anchorX = view.getX() + view.getWidth() * 2 / 3f;
                anchorY = view.getY();
            }
            // The anchor may have moved, so the cached paths are rebuilt here, while the view has
            // a screen position for needsLocation.
            pathsBuilt = false;
            buildPaths();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height becomes EXACTLY with the same size, so a wrap_content cover still
        // fills the height it is offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY) : heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setDialogIconId(int dialogIconId) {
        this.dialogIconId = dialogIconId;
    }

    /**
     * Only the paint changes; the cached paths stay valid, so a redraw is enough.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
        postInvalidate();
    }

    public void setSelectStart(boolean selectStart) {
        this.selectStart = selectStart;
    }

    public void setTargetScreenInfo(TargetInfo info) {
        // One nonnegative coordinate is enough to accept the info. postInvalidate lets this be
        // called off the UI thread, and the target's radius replaces the dp_30 default.
        if (info != null && (info.centerX >= 0 || info.centerY >= 0)) {
            targetId = info.targetId;
            screenX = info.centerX;
            screenY = info.centerY;
            needsLocation = true;
            radius = info.radius;
            hasTarget = true;
            pathsBuilt = false;
            postInvalidate();
        }
    }

    public float dpToPx(float dp) {
        return dp * displayMetrics.density;
    }

    /**
     * Attached to the target view as a layout-change listener; it broadcasts only when its bounds
     * really change.
     */
    public static class ViewLayoutWatcher implements OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int offsetLeft = location[0];
                int offsetTop = location[1];
                TargetInfo info = new TargetInfo();
                info.targetId = v.getId();
                // Centre in screen pixels, with integer halving of width and height.
                info.centerX = offsetLeft + v.getWidth() / 2;
                info.centerY = offsetTop + v.getHeight() / 2;
                // Half the larger side, e.g. a 200x100 view gives 100.
                info.radius = 1f * Math.max(v.getWidth(), v.getHeight()) / 2;
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(info.toIntent());
            }
        }
    }

    /**
     * Carries a target's screen centre, radius and view id between sender and cover.
     */
    public static class TargetInfo {
        public int centerX, centerY, targetId;
        public float radius;

        public static TargetInfo fromIntent(Intent intent, int targetId) {
            if (intent == null) {
                return null;
            }
            // Rejects a foreign action, another view's id, or missing extras before reading any
            // values.
            if (!AC_VIEW_CHANGE.equals(intent.getAction()) || targetId != intent.getIntExtra("key_id", -1) || !intent.hasExtra("key_x") || !intent.hasExtra("key_y") || !intent.hasExtra("key_r")) {
                return null;
            }
            int targetCenterX = intent.getIntExtra("key_x", -1);
            int targetCenterY = intent.getIntExtra("key_y", -1);
            float radius = intent.getFloatExtra("key_r", (float) 0);
            // A zero targetId means the cover has no target yet, so nothing matches.
            if (targetCenterX < 0
                    || targetCenterY < 0
                    || targetId == 0
                    || radius == 0) {
                return null;
            }
            TargetInfo info = new TargetInfo();
            info.centerX = targetCenterX;
            info.centerY = targetCenterY;
            info.radius = radius;
            info.targetId = targetId;
            return info;
        }

        public static TargetInfo fromView(View v) {
            // Returns null when the view is missing or not VISIBLE, unlike ViewLayoutWatcher,
            // which does not check visibility.
            if (v == null || v.getVisibility() != View.VISIBLE)
                return null;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int offsetLeft = location[0];
            int offsetTop = location[1];
            TargetInfo info = new TargetInfo();
            info.centerX = offsetLeft + v.getWidth() / 2;
            info.centerY = offsetTop + v.getHeight() / 2;
            info.radius = 1f * Math.max(v.getWidth(), v.getHeight()) / 2;
            info.targetId = v.getId();
            return info;
        }

        public Intent toIntent() {
            // Extra keys must match the ones read by fromIntent.
            Intent intent = new Intent(AC_VIEW_CHANGE);
            intent.putExtra("key_id", this.targetId);
            intent.putExtra("key_x", this.centerX);
            intent.putExtra("key_y", this.centerY);
            intent.putExtra("key_r", this.radius);
            return intent;
        }
    }
}
