/*
 * A mutable 2D float vector. add and addScaled change this instance in place; for example, (1, 2)
 * with addScaled((3, 4), 0.5) becomes (2.5, 4). equals uses Float.compare, so NaN matches NaN and
 * 0.0 differs from -0.0, which agrees with the floatToIntBits hash.
 */
package confetti.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Vector {

  private float x;
  private float y;

  public Vector() {
    // Mask 3 sets both bits, so this gives (0, 0).
    this(0.0F, 0.0F, 3, (DefaultConstructorMarker)null);
  }

  public Vector(float x, float y) {
    this.x = x;
    this.y = y;
  }

  // Every coordinate whose bit is set in mask defaults to zero.
  public Vector(float x, float y, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? 0.0F : x, (mask & 2) != 0 ? 0.0F : y);
  }


  public final void add(Vector v) {
    Intrinsics.checkNotNullParameter(v, "v");
    this.x += v.x;
    this.y += v.y;
  }

  public final void addScaled(Vector v, float factor) {
    Intrinsics.checkNotNullParameter(v, "v");
    this.x += v.x * factor;
    this.y += v.y * factor;
  }

  public final float getX() {
    return this.x;
  }

  public final float getY() {
    return this.y;
  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof Vector) {
        Vector that = (Vector)other;
        if (Float.compare(this.x, that.x) == 0 && Float.compare(this.y, that.y) == 0) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    return Float.floatToIntBits(this.x) * 31 + Float.floatToIntBits(this.y);
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Vector(x=");
    builder.append(this.x);
    builder.append(", y=");
    builder.append(this.y);
    builder.append(")");
    return builder.toString();
  }
}
