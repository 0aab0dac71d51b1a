// Stand-in for Google Maps' CameraUpdateFactory (not served here).
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only four of the real factory's methods are here; zoomIn, zoomOut, scrollBy, newLatLng and the
 * padding-only newLatLngBounds are absent.
 */
public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, w, h, d) -> position);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, w, h, d) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /** Centres the bounds and takes the largest zoom at which they fit width x height less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((current, w, h, d) -> {
            double unit = Projection.worldSize(0, d);
            PointF sw = Projection.toWorld(bounds.southwest, unit);
            PointF ne = Projection.toWorld(bounds.northeast, unit);
            double dx = Math.max(Math.abs(ne.x - sw.x), 1e-9);
            double dy = Math.max(Math.abs(sw.y - ne.y), 1e-9);
            double scale = Math.min(Math.max(width - 2 * padding, 1) / dx, Math.max(height - 2 * padding, 1) / dy);
            float zoom = (float) Math.min(MAX_ZOOM, Math.max(0, Math.log(scale) / Math.log(2)));
            return new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing);
        });
    }
}
