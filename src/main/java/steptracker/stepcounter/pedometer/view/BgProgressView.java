/*
 * Draws a circular progress ring behind the children of a ConstraintLayout: a full track circle, a
 * progress arc starting at startAngle, and a round thumb at the arc's end. Sizes are kept in dp
 * and turned into px only by initDimensions, which the constructor calls after any tag-based
 * setup. setProgress clamps to 0..1 and redraws; onMeasure records the size onDraw uses to centre
 * the ring.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.DensityUtil;

public class BgProgressView extends ConstraintLayout {
    //外边距dp
    private float outerDp = 8;
    //轨道厚度dp
    private float trackDp = 2;
    //进度条厚度dp
    private float progressDp = 9;
    //滑块大小dp
    private float thumbDp = 3.5f;

    //进度条颜色
    private int progressColor = Color.parseColor("#0086ff");
    //滑块颜色
    private int thumbColor = Color.parseColor("#ffffff");
    //轨道颜色
    private int trackColor = Color.parseColor("#1affffff");

    //外边距px
    private float outerPx;
    //轨道厚度px
    private float trackPx;
    //进度条厚度px
    private float progressPx;
    //滑块大小px
    private float thumbPx;
    /**
     * One paint is reconfigured for each layer in turn.
     */
    private Paint paint;
    private RectF arcRect = new RectF();
    /**
     * Measured size; onDraw falls back to the canvas size while either is 0.
     */
    int viewWidth;
    int viewHeight;
    //进度 0 ~ 1
    private float progress = 0;
    //起始点角度,0表示在x正方向位置,正表示顺时针
    private int startAngle = 90;

    public BgProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        // A tag of "2" gives a plain white 3 dp arc from the top (-90°) with no track or thumb;
        // setSizes then raises the outer margin to 1.5 dp.
        if ("2".equals(this.getTag())) {
            setColors(0, 0xFFFFFFFF, 0);
            setStartAngle(-90);
            setSizes(0,3,0,0);
        }
        initDimensions();
    }

    private void initDimensions() {

        outerPx = DensityUtil.dpToPx(outerDp, getContext());
        progressPx = DensityUtil.dpToPx(progressDp, getContext());
        trackPx = DensityUtil.dpToPx(trackDp, getContext());
        thumbPx = DensityUtil.dpToPx(thumbDp, getContext());
    }

    /**
     * @param trackDp    轨道厚度dp
     * @param progressDp 进度条厚度dp
     * @param outerDp    外边距dp
     * @param thumbDp    滑块大小dp
     */
    public void setSizes(float trackDp, float progressDp, float outerDp, float thumbDp) {

        this.trackDp = trackDp;
        this.progressDp = progressDp;
        this.outerDp = outerDp;
        this.thumbDp = thumbDp;
        // Keeps the outer margin at least half the progress stroke so the stroke, centred on the
        // radius, stays inside the view; e.g. progress 9 dp with outer 2 dp gives outer 4.5 dp.
        if (outerDp < progressDp / 2) {
            this.outerDp = progressDp / 2;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (viewWidth == 0 || viewHeight == 0){
            viewWidth=canvas.getWidth();
            viewHeight=canvas.getHeight();
        }
        // Radius of the stroke's centre line, e.g. a 300×200 px view with outerPx 24 gives 100 -
        // 24 - 1 = 75.
        int r = (int) (Math.min(viewWidth, viewHeight) / 2 - outerPx - 1);
        int arcCenterX = viewWidth / 2;
        int arcCenterY = viewHeight / 2;
        //进度角度
        float sweepAngle = progress * 360;
        //终止角度
        float endAngle = startAngle + sweepAngle;
        // Angles grow clockwise because screen y points down; e.g. startAngle 90 (bottom) with
        // progress 0.25 sweeps 90° and ends at 180 (left).
        paint.setStyle(Paint.Style.STROKE);
        //画轨道
        if (trackColor != 0 && trackPx != 0) {
            // Reached only when both color and thickness are non-zero, so 0 in either hides a
            // layer. The ROUND cap set here stays on the paint for the arc below.
            paint.setStrokeWidth(trackPx);
            paint.setColor(trackColor);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawCircle(arcCenterX, arcCenterY, r, paint);
        }

        //画进度条
        if (progressColor != 0 && progressPx != 0) {
            paint.setStrokeWidth(progressPx);
            paint.setColor(progressColor);
            arcRect.set(
                    arcCenterX - r,
                    arcCenterY - r,
                    arcCenterX + r,
                    arcCenterY + r);
            // useCenter false draws an open arc rather than a pie slice.
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
        }

        //画滑块
        if (thumbPx != 0 && thumbColor != 0 && progress < 1) {
            // The thumb sits on the ring at endAngle, with the same clockwise convention as
            // drawArc; it is skipped once progress reaches 1.
            int thumbX = (int) (arcCenterX + r * Math.cos(Math.toRadians(endAngle)));
            int thumbY = (int) (arcCenterY + r * Math.sin(Math.toRadians(endAngle)));
            paint.setStrokeWidth(thumbPx);
            paint.setColor(thumbColor);
            // The thumb ring's outer edge lies at outerPx: its radius is outerPx less half its
            // stroke, both in px.
            canvas.drawCircle(thumbX, thumbY, outerPx - thumbPx / 2, paint);
        }

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth=getMeasuredWidth();
        viewHeight=getMeasuredHeight();

    }

    /**
     * 设置进度
     *
     * @param progress 进度 0 ~ 1
     */
    public void setProgress(float progress) {
        // Out-of-range values are clamped, e.g. 1.3 draws a full ring with no thumb.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        // postInvalidate lets this be called from threads other than the UI thread.
        postInvalidate();
    }

    public void setStartAngle(int angle) {
        // Neither this nor setColors redraws; the change shows on the next draw.
        this.startAngle = angle;
    }

    public void setColors(int trackColor, int progressColor, int thumbColor) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        this.thumbColor = thumbColor;
    }
}
