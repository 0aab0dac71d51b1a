// Stand-in for Google Maps' TileOverlay (not served here): tiles drawn under the lines and markers.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    final TileProvider tileProvider;
    float transparency;
    private final Runnable onChange;

    public TileOverlay(TileOverlayOptions options, Runnable onChange) {
        this.tileProvider = options.tileProvider;
        this.transparency = options.transparency;
        this.onChange = onChange;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        onChange.run();
    }
}
