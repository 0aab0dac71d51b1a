package app.util;

import android.graphics.Point;

import app.model.GeoPoint;
import app.model.GeoRect;

/**
 * Maps points of a latitude/longitude box onto a flat quadrilateral by bilinear interpolation:
 * either a trapezoid in metres (the box's top and bottom widths and its height) or the box's four
 * corners on the screen.
 */
public class PointProjector {

    private final double left;
    private final double top;
    private final double lonSpan;
    private final double latSpan;
    // Targets of the north-west, north-east, south-west and south-east corners.
    private final float nwX, nwY, neX, neY, swX, swY, seX, seY;

    /**
     * The box in metres: topWidth along its north edge, bottomWidth along its south edge, height
     * between them; both edges are centred on the same axis.
     */
    public PointProjector(GeoRect rect, float topWidth, float bottomWidth, float height) {
        left = rect.left;
        top = rect.top;
        lonSpan = rect.longitudeSpan();
        latSpan = rect.latitudeSpan();
        float width = Math.max(topWidth, bottomWidth);
        nwX = (width - topWidth) / 2;
        nwY = 0;
        neX = nwX + topWidth;
        neY = 0;
        swX = (width - bottomWidth) / 2;
        swY = height;
        seX = swX + bottomWidth;
        seY = height;
    }

    /** The box's corners and where they lie on the screen. */
    public PointProjector(GeoPoint sw, GeoPoint nw, GeoPoint ne, GeoPoint se,
                          Point swPx, Point nwPx, Point nePx, Point sePx) {
        left = sw.longitude;
        top = ne.latitude;
        double span = ne.longitude - sw.longitude;
        lonSpan = span < 0 ? span + 360 : span;
        latSpan = ne.latitude - sw.latitude;
        nwX = nwPx.x;
        nwY = nwPx.y;
        neX = nePx.x;
        neY = nePx.y;
        swX = swPx.x;
        swY = swPx.y;
        seX = sePx.x;
        seY = sePx.y;
    }

    /** The x and y of the point. */
    public float[] project(GeoPoint point) {
        double dLon = point.longitude - left;
        if (dLon < -180) {
            dLon += 360;
        }
        float u = lonSpan != 0 ? (float) (dLon / lonSpan) : 0f;
        float v = latSpan != 0 ? (float) ((top - point.latitude) / latSpan) : 0f;
        float topX = nwX + u * (neX - nwX);
        float topY = nwY + u * (neY - nwY);
        float bottomX = swX + u * (seX - swX);
        float bottomY = swY + u * (seY - swY);
        return new float[]{topX + v * (bottomX - topX), topY + v * (bottomY - topY)};
    }
}
