// Part of the Google Maps stand-in (play-services-maps, not served here): lets MapView read how
// the lines and markers it draws look, which the real classes keep inside the map service.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class MarkerAccess {
    private MarkerAccess() {
    }

    public static int color(Polyline line) {
        return line.color;
    }

    public static float width(Polyline line) {
        return line.width;
    }

    public static float rotation(Marker marker) {
        return marker.rotation;
    }

    public static float zIndex(Marker marker) {
        return marker.zIndex;
    }

    public static Bitmap bitmap(Marker marker) {
        return marker.icon != null ? marker.icon.bitmap : null;
    }

    public static float anchorU(Marker marker) {
        return marker.anchorU;
    }

    public static float anchorV(Marker marker) {
        return marker.anchorV;
    }
}
