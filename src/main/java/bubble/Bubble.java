package bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

/**
 * One particle of a burst: a bitmap that flies from the centre of the bounds towards its end
 * point, shrinking and fading out as the animation fraction goes from 0 to 1.
 */
public abstract class Bubble {
    protected static final Random random = new Random();

    private final Bitmap bitmap;
    private final float startX, startY, endX, endY;
    private final float size;
    private final RectF dst = new RectF();

    protected Bubble(Bitmap bitmap, Rect bounds, float size, float reach) {
        this.bitmap = bitmap;
        this.size = size;
        startX = bounds.exactCenterX();
        startY = bounds.exactCenterY();
        // Each particle leaves in its own direction, covering up to reach times half the bounds.
        double angle = random.nextDouble() * Math.PI * 2;
        float distance = (0.3f + 0.7f * random.nextFloat()) * reach * Math.min(bounds.width(), bounds.height()) / 2f;
        endX = startX + (float) Math.cos(angle) * distance;
        endY = startY + (float) Math.sin(angle) * distance;
    }

    public void draw(Canvas canvas, Paint paint, float runtime) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float x = startX + (endX - startX) * runtime;
        float y = startY + (endY - startY) * runtime;
        float half = size * (1f - 0.5f * runtime) / 2f;
        dst.set(x - half, y - half, x + half, y + half);
        int alpha = paint.getAlpha();
        paint.setAlpha((int) (255 * (1f - runtime)));
        canvas.drawBitmap(bitmap, null, dst, paint);
        paint.setAlpha(alpha);
    }

    /**
     * A random bitmap of the pool, or null when the pool has none.
     */
    protected static Bitmap pick(app.view.BitmapLoader pool) {
        int count = pool.getCount();
        return count == 0 ? null : pool.getBitmap(random.nextInt(count));
    }
}
