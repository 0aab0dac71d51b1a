/*
 * A mutable settings holder for one confetti emission: fade-out, time to live, rotation,
 * acceleration, start delay and density-independent speed. equals and hashCode both cover all six
 * fields. Only fadeOut and timeToLive have setters, so those two can change after a config is
 * built, and its hash changes with them.
 */
package confetti.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConfettiConfig {

  private boolean fadeOut;
  private long timeToLive;
  private boolean rotate;
  private boolean accelerate;
  private long delay;
  private boolean speedDensityIndependent;

  public ConfettiConfig() {
    // Mask 63 is 1+2+4+8+16+32, so every argument passed here is ignored. The result is fadeOut
    // false, timeToLive 2000, rotate true, accelerate true, delay 0 and speedDensityIndependent
    // true.
    this(false, 0L, false, false, 0L, false, 63, null);
  }

  public ConfettiConfig(boolean fadeOut, long timeToLive, boolean rotate, boolean accelerate, long delay,
                        boolean speedDensityIndependent) {
    this.fadeOut = fadeOut;
    this.timeToLive = timeToLive;
    this.rotate = rotate;
    this.accelerate = accelerate;
    this.delay = delay;
    this.speedDensityIndependent = speedDensityIndependent;
  }

  // Every parameter whose bit is set in mask takes its default value.
  public ConfettiConfig(boolean fadeOut, long timeToLive, boolean rotate, boolean accelerate, long delay,
                        boolean speedDensityIndependent, int mask, DefaultConstructorMarker marker) {
    // For example, mask 2 keeps every given argument except timeToLive, which becomes 2000.
    this((mask & 1) != 0 ? false : fadeOut,
            (mask & 2) != 0 ? 2000L : timeToLive,
            (mask & 4) != 0 ? true : rotate,
            (mask & 8) != 0 ? true : accelerate,
            (mask & 16) != 0 ? 0L : delay,
            (mask & 32) != 0 ? true : speedDensityIndependent);
  }

  public final boolean getAccelerate() {
    return this.accelerate;
  }

  public final long getDelay() {
    return this.delay;
  }

  public final boolean getFadeOut() {
    return this.fadeOut;
  }

  public final boolean getRotate() {
    return this.rotate;
  }

  public final boolean getSpeedDensityIndependent() {
    return this.speedDensityIndependent;
  }

  /**
   * True for the same instance, or for another ConfettiConfig whose six fields all match.
   */
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof ConfettiConfig) {
        ConfettiConfig that = (ConfettiConfig)other;
        if (this.fadeOut == that.fadeOut
                && this.timeToLive == that.timeToLive
                && this.rotate == that.rotate
                && this.accelerate == that.accelerate
                && this.delay == that.delay
                && this.speedDensityIndependent == that.speedDensityIndependent) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public final long getTimeToLive() {
    return this.timeToLive;
  }

  public final void setFadeOut(boolean fadeOut) {
    this.fadeOut = fadeOut;
  }

  public final void setTimeToLive(long timeToLive) {
    this.timeToLive = timeToLive;
  }

  /**
   * A multiply-by-31 chain over the fields in declaration order, with each boolean counted as 1 or
   * 0, so configs that are equal always hash alike.
   */
  public int hashCode() {
    int flag = this.fadeOut ? 1 : 0;
    int result = (flag * 31 + Long.hashCode(this.timeToLive)) * 31;
    flag = this.rotate ? 1 : 0;
    result = (result + flag) * 31;
    flag = this.accelerate ? 1 : 0;
    result = (result + flag) * 31 + Long.hashCode(this.delay);
    result *= 31;
    flag = this.speedDensityIndependent ? 1 : 0;
    return result + flag;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ConfettiConfig(fadeOut=");
    builder.append(this.fadeOut);
    builder.append(", timeToLive=");
    builder.append(this.timeToLive);
    builder.append(", rotate=");
    builder.append(this.rotate);
    builder.append(", accelerate=");
    builder.append(this.accelerate);
    builder.append(", delay=");
    builder.append(this.delay);
    builder.append(", speedDensityIndependent=");
    builder.append(this.speedDensityIndependent);
    builder.append(")");
    return builder.toString();
  }
}
