package spotlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Overlay that draws the live walk route in screen pixels: a stroked path from the start point
 * through each added point, and an arrow at the last point turned to the current bearing. Drawing
 * is shifted by offsetX and offsetY so the route follows the map while the camera moves.
 */
public class TrackView extends View {
    private final Path path = new Path();
    private final Path arrow = new Path();
    private final Paint pathPaint;
    private final Paint arrowPaint;

    private boolean started;
    private float lastX;
    private float lastY;
    private float rotation;

    private int offsetX;
    private int offsetY;

    public TrackView(Context context) {
        this(context, null);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setColor(0xFF1A73E8);
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(0xFFE53935);
        // An arrow pointing up (bearing 0, north), 16dp long, centred on the origin.
        float half = 8 * density;
        arrow.moveTo(0, -half);
        arrow.lineTo(half * 0.7f, half);
        arrow.lineTo(0, half * 0.5f);
        arrow.lineTo(-half * 0.7f, half);
        arrow.close();
    }

    /**
     * Replaces the route with the given screen points; the last one carries the arrow.
     */
    public void setPath(List<Point> points, float bearing) {
        path.reset();
        started = false;
        for (Point point : points) {
            if (!started) {
                path.moveTo(point.x, point.y);
                started = true;
            } else {
                path.lineTo(point.x, point.y);
            }
            lastX = point.x;
            lastY = point.y;
        }
        rotation = bearing;
        offsetX = offsetY = 0;
        invalidate();
    }

    /**
     * Starts a new route at point.
     */
    public void setStartPoint(Point point, float bearing) {
        path.reset();
        path.moveTo(point.x, point.y);
        started = true;
        lastX = point.x;
        lastY = point.y;
        rotation = bearing;
        offsetX = offsetY = 0;
        invalidate();
    }

    /**
     * Extends the route by a pixel delta from its last point; redraws only when draw is set.
     */
    public void addPoint(float dx, float dy, float bearing, boolean draw) {
        if (!started) {
            return;
        }
        lastX += dx;
        lastY += dy;
        path.lineTo(lastX, lastY);
        rotation = bearing;
        if (draw) {
            invalidate();
        }
    }

    /**
     * Shifts the drawing by how far the map moved the last projected point.
     */
    public void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
        invalidate();
    }

    public void reset() {
        path.reset();
        started = false;
        offsetX = offsetY = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.drawPath(path, pathPaint);
        canvas.translate(lastX, lastY);
        canvas.rotate(rotation);
        canvas.drawPath(arrow, arrowPaint);
        canvas.restore();
    }
}
