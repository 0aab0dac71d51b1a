/*
 * Fills a new array with twenty-five LargeBubble instances, each created from the bounds and from
 * the BitmapLoader and Context stored at construction; a fresh array is built on every call.
 */
package shapes;

import android.content.Context;
import android.graphics.Rect;

import app.view.BitmapLoader;

import bubble.Bubble;
import bubble.LargeBubble;

public class TwentyFiveShapeFactory implements ShapeFactory {
    private BitmapLoader pool;
    private Context context;

    public TwentyFiveShapeFactory(Context context, BitmapLoader pool) {

        this.pool = pool;
        this.context = context;
    }

    @Override
    public Bubble[] createShapes(Rect bounds) {
        Bubble[] arrObj = new Bubble[25];
        for (int i = 0; i < arrObj.length; i++) {
            arrObj[i] = LargeBubble.create(this.pool, bounds, this.context);
        }
        return arrObj;
    }
}
