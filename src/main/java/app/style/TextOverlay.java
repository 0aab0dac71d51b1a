/*
 * Mutable holder for a text string and its styling values, with text starting empty and size
 * starting at 14.
 */
package app.style;

import android.graphics.Typeface;

public class TextOverlay {
    public String text = "";
    public Typeface typeface;

    public float letterSpacing;
    public float lineSpacing;
    public int color;

    public float textSize = 14;

    /**
     * Position as a fraction of the image width and height; a negative value is measured from the
     * right or bottom edge.
     */
    public float xRatio;
    public float yRatio;
}
