package bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import app.view.BitmapLoader;
import app.view.DensityUtils;

/**
 * Large particle: 16 to 32 dp wide, flying up to 1.0 of the half-bounds from the centre.
 */
public class LargeBubble extends Bubble {

    private LargeBubble(Bitmap bitmap, Rect bounds, float size) {
        super(bitmap, bounds, size, 1.0f);
    }

    public static LargeBubble create(BitmapLoader pool, Rect bounds, Context context) {
        float size = DensityUtils.dpToPx(context, 16 + random.nextInt(32 - 16 + 1));
        return new LargeBubble(pick(pool), bounds, size);
    }
}
