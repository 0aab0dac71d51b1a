// Stand-in for Google Maps' Marker (not served here): a marker on the map; changes redraw the map.
package com.google.android.gms.maps.model;

/**
 * Only position, rotation, visibility and removal are offered; the real marker also has title,
 * tag, alpha and icon setters.
 */
public final class Marker {
    LatLng position;
    final BitmapDescriptor icon;
    float rotation;
    boolean visible = true;
    final float zIndex;
    final float anchorU;
    final float anchorV;
    private final Runnable onChange;
    private final Runnable onRemove;

    public Marker(MarkerOptions options, Runnable onChange, Runnable onRemove) {
        this.position = options.position;
        this.zIndex = options.zIndex;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.onRemove = onRemove;
        this.icon = options.icon;
        this.rotation = options.rotation;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChange.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    /** Takes the marker off the map. */
    public void remove() {
        onRemove.run();
    }
}
