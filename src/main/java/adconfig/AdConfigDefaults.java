/*
 * Factory methods that build a new AdConfig on each call, so a caller can change the result
 * without affecting later defaults.
 */
package adconfig;

public final class AdConfigDefaults {
  public static final AdConfig startConfig() {
    return new AdConfig(true, -1, 10800000L, 1800000L);
  }

  public static final AdConfig dailyConfig() {
    return new AdConfig(true, -1, 10800000L, 1800000L);
  }

  /**
   * Splash starts disabled with count 1, unlike the other two placements.
   */
  public static final AdConfig splashConfig() {
    return new AdConfig(false, 1, 43200000L, 1800000L);
  }
}
