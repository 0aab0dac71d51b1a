/*
 * Defines how one confetti particle is painted into a size-by-size square at the canvas origin.
 * The rectangle and oval singletons draw straight with the given Paint. DrawableShape scales a
 * Drawable to the square's width and centers it vertically by its aspect ratio, then either tints
 * it with the paint's color or copies only the paint's alpha. The interface constants expose the
 * two singletons.
 */
package confetti.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public interface ParticleShape {

  ParticleShape.Marker marker = new ParticleShape.Marker((DefaultConstructorMarker)null);
  ParticleShape.RectShape RECT = ParticleShape.RectShape.INSTANCE;
  ParticleShape.OvalShape OVAL = ParticleShape.OvalShape.INSTANCE;

  void draw(Canvas canvas, Paint paint, float size);

  public static final class DrawableShape implements ParticleShape {
    private final Drawable drawable;
    private final boolean tint;
    private final float aspectRatio;

    public DrawableShape(Drawable drawable, boolean tint) {
      Intrinsics.checkNotNullParameter(drawable, "drawable");
      this.drawable = drawable;
      this.tint = tint;
      float ratio;
      // A reported size of -1 means the drawable has none. If both sides lack one the ratio is 1,
      // a square; if only one side lacks one the ratio is 0 and the drawable gets zero height.
      // Otherwise the ratio is height over width, so a 48-wide, 24-high image gives 0.5.
      if (this.drawable.getIntrinsicHeight() == -1 && this.drawable.getIntrinsicWidth() == -1) {
        ratio = 1.0F;
      } else if (this.drawable.getIntrinsicHeight() == -1 || this.drawable.getIntrinsicWidth() == -1) {
        ratio = 0.0F;
      } else {
        ratio = (float)this.drawable.getIntrinsicHeight() / this.drawable.getIntrinsicWidth();
      }

      this.aspectRatio = ratio;
    }

    /**
     * Bit 1 of mask keeps the current drawable and bit 2 keeps the current tint, then copy builds
     * a new shape.
     */
    public static ParticleShape.DrawableShape copy$default(ParticleShape.DrawableShape shape, Drawable drawable, boolean tint, int mask, Object unused) {
      if ((mask & 1) != 0) {
        drawable = shape.drawable;
      }

      if ((mask & 2) != 0) {
        tint = shape.tint;
      }

      return shape.copy(drawable, tint);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float size) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      Intrinsics.checkNotNullParameter(paint, "paint");
      // SRC_IN with the paint color recolors the drawable's visible pixels. Without tint, only the
      // paint's alpha is carried over. Either way the shared drawable itself is changed on each
      // draw.
      if (this.tint) {
        this.drawable.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN);
      } else {
        this.drawable.setAlpha(paint.getAlpha());
      }

      // For example, size 40 and ratio 0.5 give a height of 20 and a top of 10, so the bounds are
      // (0, 10, 40, 30).
      int heightPx = (int)(this.aspectRatio * size);
      int top = (int)((size - heightPx) / 2.0F);
      this.drawable.setBounds(0, top, (int)size, top + heightPx);
      this.drawable.draw(canvas);
    }

    public final ParticleShape.DrawableShape copy(Drawable drawable, boolean tint) {
      Intrinsics.checkNotNullParameter(drawable, "drawable");
      return new ParticleShape.DrawableShape(drawable, tint);
    }

    public final Drawable getDrawable() {
      return this.drawable;
    }

    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof ParticleShape.DrawableShape) {
          ParticleShape.DrawableShape that = (ParticleShape.DrawableShape)other;
          if (Intrinsics.areEqual(this.drawable, that.drawable) && this.tint == that.tint) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }

    public int hashCode() {
      // Hashes the drawable, or 0 if it is null, times 31, plus 1 when tinted, which agrees with
      // equals.
      int zero = 0;
      Drawable currentDrawable = this.drawable;
      int result;
      if (currentDrawable != null) {
        result = currentDrawable.hashCode();
      } else {
        result = 0;
      }

      result *= 31;
      boolean tinted = this.tint;
      int tintHash = zero;
      if (tinted) {
        tintHash = 1;
      }

      return result + tintHash;
    }

    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("DrawableShape(drawable=");
      builder.append(this.drawable);
      builder.append(", tint=");
      builder.append(this.tint);
      builder.append(")");
      return builder.toString();
    }
  }

  public static final class OvalShape implements ParticleShape {
    public static final OvalShape INSTANCE = new OvalShape();

    /**
     * One RectF is reused by every oval draw, and its bounds are reset before each use.
     */
    private static final RectF tempRect = new RectF();

    private OvalShape() {
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float size) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      Intrinsics.checkNotNullParameter(paint, "paint");
      RectF rect = tempRect;
      rect.set(0.0F, 0.0F, size, size);
      canvas.drawOval(rect, paint);
    }
  }

  public static final class Marker {
    private Marker() {
    }

    public Marker(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }

  public static final class RectShape implements ParticleShape {

    public static final RectShape INSTANCE = new RectShape();

    private RectShape() {
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float size) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      Intrinsics.checkNotNullParameter(paint, "paint");
      // Fills the whole square from the origin to size on both axes.
      canvas.drawRect(0.0F, 0.0F, size, size, paint);
    }
  }
}
