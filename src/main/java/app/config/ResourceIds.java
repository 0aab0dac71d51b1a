package app.config;

/**
 * Holds a style resource id.
 */
public final class ResourceIds {

    /**
     * A compiled resource id; it is valid only for the build it was generated with.
     */
    public static final int styleRes =
            2131952285;
}
