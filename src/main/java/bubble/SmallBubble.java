package bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import app.view.BitmapLoader;
import app.view.DensityUtils;

/**
 * Small particle: 8 to 16 dp wide, flying up to 0.6 of the half-bounds from the centre.
 */
public class SmallBubble extends Bubble {

    private SmallBubble(Bitmap bitmap, Rect bounds, float size) {
        super(bitmap, bounds, size, 0.6f);
    }

    public static SmallBubble create(BitmapLoader pool, Rect bounds, Context context) {
        float size = DensityUtils.dpToPx(context, 8 + random.nextInt(16 - 8 + 1));
        return new SmallBubble(pick(pool), bounds, size);
    }
}
