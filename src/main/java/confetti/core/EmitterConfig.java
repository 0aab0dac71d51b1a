/*
 * Immutable size and mass for emitted particles. The constructor rejects a zero mass with
 * IllegalArgumentException. The size is stored in dp and converted to pixels on each request using
 * the system display density.
 */
package confetti.core;

import android.content.res.Resources;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EmitterConfig {

  private final float mass;

  private final int sizeInDp;

  public EmitterConfig(int sizeInDp, float mass) {
    this.sizeInDp = sizeInDp;
    this.mass = mass;
    boolean valid;
    // Only an exact zero fails; negative masses are accepted.
    if (this.mass != 0.0F) {
      valid = true;
    } else {
      valid = false;
    }

    if (!valid) {
      String message = "mass=" + mass + " must be != 0";
      throw new IllegalArgumentException(message.toString());
    }
  }

  // The mass takes its default value when bit 2 of mask is set.
  public EmitterConfig(int sizeInDp, float mass, int mask, DefaultConstructorMarker marker) {
    // For example, mask 2 replaces any given mass with 5.0.
    this(sizeInDp, (mask & 2) != 0 ? 5.0F : mass);
  }

  public final float getMass() {
    return this.mass;
  }

  /**
   * For example, 10 dp at a system density of 2.0 gives 20.0 px. The conversion uses system
   * resources, not an app context, and is recomputed on every call.
   */
  public final float getSizeInPx() {
    float sizeDp = (float)this.sizeInDp;

    Resources res = Resources.getSystem();
    Intrinsics.checkNotNullExpressionValue(res, "Resources.getSystem()");
    return res.getDisplayMetrics().density * sizeDp;

  }

  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof EmitterConfig) {
        EmitterConfig that = (EmitterConfig)other;
        if (this.sizeInDp == that.sizeInDp && Float.compare(this.mass, that.mass) == 0) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    // Combines sizeInDp and the float's bit pattern, which matches the Float.compare test in
    // equals.
    return this.sizeInDp * 31 + Float.floatToIntBits(this.mass);
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Size(sizeInDp=");
    builder.append(this.sizeInDp);
    builder.append(", mass=");
    builder.append(this.mass);
    builder.append(")");
    return builder.toString();
  }
}
