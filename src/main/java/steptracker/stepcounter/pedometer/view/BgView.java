/*
 * Shows one bitmap that the user can pan with one finger and pinch-zoom with two. drawMatrix is
 * the drawing transform; prepareDrawMatrix creates it lazily by adopting a matrix passed to
 * setDrawMatrix, or else by scaling the image to cover the view and centring it. Each gesture
 * snapshots drawMatrix into savedMatrix, and every move rebuilds drawMatrix from that snapshot, so
 * offsets and zoom ratios count from the gesture's start. translateMatrix clamps the offset so the
 * image's edges stay at or beyond the view's edges. scaleMatrix keeps the zoom between a cover fit
 * and two view widths.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class BgView extends View implements View.OnTouchListener {
    private final int modeNone = 0, modeOne = 1, modeZoom = 2, modeDrag = 3;
    private int touchMode = modeNone;


    private Bitmap image;
    //视图实际宽高
    int viewWidth,  viewHeight;


    float fitScale = 1,baseScale = 1;
    /**
     * midX/midY is the pinch pivot, downX/downY the drag start point, and startSpacing the finger
     * distance when the pinch began.
     */
    float midX, midY, downY, downX;
    double startSpacing;

    public BgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Filtering and antialiasing smooth the bitmap when it is scaled.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        setOnTouchListener(this);
    }


    /**
     * pendingMatrix waits for prepareDrawMatrix, which adopts it only while drawMatrix is null:
     * before the first draw or after resetDrawMatrix or setImage.
     */
    Matrix drawMatrix = null, pendingMatrix = null, savedMatrix = new Matrix();
    /**
     * Scratch buffer shared by scaleMatrix and translateMatrix.
     */
    float[] matrixValues = new float[9];

    private void prepareDrawMatrix() {
        if (drawMatrix == null && pendingMatrix != null) {
            // A zero-offset translate clamps the adopted matrix's offset to the view.
            this.translateMatrix(pendingMatrix, 0, 0);
            drawMatrix = pendingMatrix;
            pendingMatrix = null;
        }
        if (drawMatrix == null) {
            drawMatrix = new Matrix();
            drawMatrix.reset();
            if (image != null) {
                // Cover fit: the larger ratio fills both sides and the excess is centred
                // off-screen. E.g. view 1080×1920 and image 2000×2000 give max(0.54, 0.96) = 0.96,
                // dx = (1080 - 1920) / 2 = -420 and dy = 0.
                fitScale = Math.max(1f * viewWidth / image.getWidth(), 1f * viewHeight / image.getHeight());
                float dx = (viewWidth - image.getWidth() * fitScale) / 2;
                float dy = (viewHeight - image.getHeight() * fitScale) / 2;

                drawMatrix.postScale(fitScale, fitScale);
                drawMatrix.postTranslate(dx, dy);
            }
        }
    }

    private double spacing(MotionEvent event) {
        // Pixel distance between the first two pointers, with coordinates truncated to ints.
        int xi = Math.abs((int) event.getX(0) - (int) event.getX(1));
        int yi = Math.abs((int) event.getY(0) - (int) event.getY(1));
        double x = xi, y = yi;
        return Math.sqrt(x * x + y * y);
    }

    private void scaleMatrix(Matrix matrix, float scale, float mx, float my) {
        if (image == null) {
            return;
        }

        Log.d("share_log", "scale:" + scale);
        // Scaling about the pinch midpoint keeps that point fixed on screen before the clamps
        // below.
        matrix.postScale(scale, scale, mx, my);
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];

        Log.d("share_log", "scaleX1:" + scaleX);
        float minLength = Math.min(image.getWidth(), image.getHeight());
        // Scale is clamped so the image covers the view and its shorter side spans at most two
        // view widths. The lower bound wins when the two conflict.
        if (minLength * scaleX >= viewWidth * 2.0f) {
            scaleX = viewWidth * 2.0f / minLength;
        }
        // E.g. view 1080×1920 and image 1000×2000: cover = max(1.08, 0.96) = 1.08 and the upper
        // bound is 2160 / 1000 = 2.16.
        float coverScale = Math.max(viewWidth * 1.0f / image.getWidth(), viewHeight * 1.0f / image.getHeight());
        if (scaleX <= coverScale) {
            scaleX = coverScale;
        }
        // Both axes get scaleX, which assumes a uniform scale with no rotation; the offsets from
        // postScale are kept and then clamped by translateMatrix.
        matrixValues[Matrix.MSCALE_X] = scaleX;
        matrixValues[Matrix.MSCALE_Y] = scaleX;

        Log.d("share_log", "scaleX2:" + scaleX);
        matrix.setValues(matrixValues);
        translateMatrix(matrix, 0, 0);
    }

    private void translateMatrix(Matrix matrix, float dx, float dy) {
        if (image == null) {
            return;
        }


        matrix.postTranslate(dx, dy);
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        // transMinX is half the scaled image's overhang (negative when it is wider than the view).
        // The range [2·transMinX, 0] therefore runs from right edge aligned to left edge aligned.
        // E.g. view 1000 wide and image 500 at scale 3 give [-500, 0].
        float transMinX = (viewWidth - image.getWidth() * scaleX) / 2;
        float transMinY = (viewHeight - image.getHeight() * scaleY) / 2;
        
        if (transX >= 0) {
            transX = 0;
        }
        if (transX <= transMinX * 2) {
            transX = transMinX * 2;
        }
        if (transY >= 0) {
            transY = 0;
        }
        if (transY <= transMinY * 2) {
            transY = transMinY * 2;
        }
        matrixValues[Matrix.MTRANS_X] = transX;
        matrixValues[Matrix.MTRANS_Y] = transY;
        matrix.setValues(matrixValues);
    }

    PaintFlagsDrawFilter drawFilter = null;
    Paint paint;

    public void resetDrawMatrix() {
        drawMatrix = null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Runs after super.draw so the bitmap lands on top of the background.
        this.prepareDrawMatrix();
        Log.d("share_log", drawMatrix.toString());
        paint.reset();

        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        canvas.setDrawFilter(drawFilter);

        // A recycled bitmap is skipped, since drawing it would throw.
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, drawMatrix, paint);
        }

    }

    public Matrix getDrawMatrix() {
        // Returns a copy so callers cannot change the live matrix; null until a draw or touch
        // prepares one.
        return drawMatrix != null ? new Matrix(this.drawMatrix) : null;
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth=getMeasuredWidth();
        viewHeight=getMeasuredHeight();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without an image, every event is still consumed and no matrix is built.
        if (image == null) {
            return true;
        }
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        String act = "";

        prepareDrawMatrix();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                act = "ACTION_DOWN";

                // One finger starts a drag from the current matrix.
                savedMatrix.set(drawMatrix);

                downX = event.getX();
                downY = event.getY();
                touchMode = modeDrag;//拖拉图片
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == modeDrag) {
                    Log.d("share_log", "ACTION_MOVE-T");
                    // Each move restores the snapshot and applies the total offset from the down
                    // point, e.g. a finger 40 px right of downX shifts the image 40 px before
                    // clamping.
                    drawMatrix.set(savedMatrix);

                    float x = event.getX();
                    float y = event.getY();

                    translateMatrix(drawMatrix, x - downX, y - downY);

                } else if (touchMode == modeZoom) {
                    Log.d("share_log", "ACTION_MOVE-S");
                    drawMatrix.set(savedMatrix);

                    double endSpacing = spacing(event);
                    // Ratio of current to starting finger distance, e.g. 200 px growing to 300 px
                    // gives 1.5.
                    float scale = (float) (endSpacing / startSpacing);
                    scaleMatrix(drawMatrix, scale, midX, midY);
                }
                // Moves are consumed here without reaching the log below.
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                act = "ACTION_UP";
                // Any finger lifting ends the gesture; a finger still down does not drag until a
                // new ACTION_DOWN.
                savedMatrix.set(drawMatrix);

                downX = downY = 0;
                touchMode = modeNone;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                act = "ACTION_POINTER_DOWN";

                // A second finger switches to zoom from wherever the drag left the matrix.
                savedMatrix.set(drawMatrix);

                startSpacing = spacing(event);
                // This is the fingers' midpoint in view coordinates, used as the zoom pivot.
                midX = (event.getX(0) + event.getX(1)) / 2.0f;
                midY = (event.getY(0) + event.getY(1)) / 2.0f;
                touchMode = modeZoom;//放大、缩小图片
                break;

            default:
                return true;
        }
        Log.d("share_log", act);

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setDrawMatrix(Matrix matrix) {
        // Stored as pending; it replaces drawMatrix only once that is null.
        pendingMatrix = matrix;
        postInvalidate();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        // Clearing the matrix makes the next draw refit the new image.
        resetDrawMatrix();

        invalidate();
    }
}
