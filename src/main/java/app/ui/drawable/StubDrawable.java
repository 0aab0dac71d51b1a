/*
 * A Drawable that draws nothing and ignores alpha and color filters; its getOpacity returns 0, and
 * it also implements the DrawableFeature interface.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import graphics.DrawableFeature;

public class StubDrawable extends Drawable implements DrawableFeature {

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
