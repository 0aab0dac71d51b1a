/*
 * Contract for building an array of bubbles from a bounds rectangle.
 */
package shapes;

import android.graphics.Rect;

import bubble.Bubble;

public interface ShapeFactory {
    Bubble[] createShapes(Rect bounds);
}
