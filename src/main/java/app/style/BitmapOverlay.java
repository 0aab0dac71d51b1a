/*
 * Mutable holder pairing a bitmap with x and y offsets; it has no behavior of its own.
 */
package app.style;

import android.graphics.Bitmap;

public class BitmapOverlay {
    public Bitmap bitmap;
    public float offsetX;
    public float offsetY;
}
