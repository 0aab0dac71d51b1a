package app.functional;

/**
 * Marker type that typed markers extend.
 */
public interface AdRegionConfig {
}
