// Stand-in for Google Maps' Projection (not served here): Web Mercator from the camera, with
// 256 dp tiles, the camera target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /** The point in the whole world's pixels at zoom, x and y from 0 to worldSize. */
    static PointF toWorld(LatLng point, double worldSize) {
        double x = (point.longitude + 180.0) / 360.0 * worldSize;
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new PointF((float) x, (float) y);
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double size = worldSize(camera.zoom, density);
        PointF p = toWorld(location, size);
        PointF c = toWorld(camera.target, size);
        return new Point(Math.round(p.x - c.x + width / 2f), Math.round(p.y - c.y + height / 2f));
    }
}
