/*
 * Draws a stroked path plus up to three bitmaps centred on given points, with the last one
 * rotated. setIcons loads the bitmaps, setStroke styles the line, and setShape supplies the
 * geometry and requests a redraw. onDraw draws an icon only when both its point and its bitmap are
 * set.
 */
package spotlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.util.BitmapCache;

public class HighlightView extends View {
    private Path path;
    /**
     * Point arrays are read as [x, y]; arrowPoint also uses index 2 as a rotation in degrees.
     */
    private float[] leftIconPoint;
    private float[] rightIconPoint;
    private float[] arrowPoint;

    private Paint pathPaint;
    private Paint bitmapPaint;

    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private Bitmap arrowIcon;

    /**
     * Canvas shift applied before drawing; setShape resets both values to 0.
     */
    private int offsetX;
    private int offsetY;

    public HighlightView(Context context) {
        this(context, null);
    }

    public HighlightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint = new Paint();
    }

    /**
     * A zero id leaves that icon unchanged. Nothing is invalidated here, so new icons show on the
     * next redraw.
     */
    public void setIcons(Context context, int leftIcon, int rightIcon, int arrowIcon) {
        if (leftIcon != 0) {
            this.leftIcon = BitmapCache.getBitmapById(context, leftIcon);
        }
        if (rightIcon != 0) {
            this.rightIcon = BitmapCache.getBitmapById(context, rightIcon);
        }
        if (arrowIcon != 0) {
            this.arrowIcon = BitmapCache.getBitmapById(context, arrowIcon);
        }
    }

    /**
     * Keeps the given arrays by reference, so later edits to them show on the next draw.
     */
    public void setShape(final Path path, final float[] leftIconPoint, final float[] rightIconPoint, final float[] arrowPoint) {
        this.path = path;
        this.leftIconPoint = leftIconPoint;
        this.rightIconPoint = rightIconPoint;
        this.arrowPoint = arrowPoint;
        this.offsetX = offsetY = 0;
        this.invalidate();
    }

    /**
     * Doesn't invalidate; the new stroke takes effect on the next draw.
     */
    public void setStroke(final int color, final float strokeWidth) {
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, offsetY);
        if (path != null) {
            canvas.drawPath(path, pathPaint);
        }
        if (leftIconPoint != null && leftIcon != null) {
            // Subtracting half the bitmap size centres the bitmap on the point; the halves use
            // integer division.
            canvas.drawBitmap(leftIcon, leftIconPoint[0] - leftIcon.getWidth() / 2, leftIconPoint[1] - leftIcon.getHeight() / 2, bitmapPaint);
        }
        if (rightIconPoint != null && rightIcon != null) {
            canvas.drawBitmap(rightIcon, rightIconPoint[0] - rightIcon.getWidth() / 2, rightIconPoint[1] - rightIcon.getHeight() / 2, bitmapPaint);
        }

        if (arrowPoint != null && arrowIcon != null) {
            // The rotation comes after the two icons, so only the arrow turns, about its own
            // point; restore undoes both the rotation and the offset.
            canvas.rotate(arrowPoint[2], arrowPoint[0], arrowPoint[1]);
            canvas.drawBitmap(arrowIcon, arrowPoint[0] - arrowIcon.getWidth() / 2, arrowPoint[1] - arrowIcon.getHeight() / 2, bitmapPaint);
        }
        canvas.restore();
    }
}
