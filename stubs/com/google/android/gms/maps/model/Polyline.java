// Stand-in for Google Maps' Polyline (not served here): a line on the map; changes redraw the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real line, this one has no remove, setColor or setWidth.
 */
public final class Polyline {
    List<LatLng> points;
    final float width;
    final int color;
    boolean visible = true;
    private final Runnable onChange;

    public Polyline(PolylineOptions options, Runnable onChange) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }
}
