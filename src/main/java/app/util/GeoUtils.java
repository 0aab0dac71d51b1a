/*
 * Geodesic helpers on a sphere, plus polyline encoding and simplification. Distances chain
 * haversin, haversineSum, haversineAngle, centralAngle and distanceMeters: the work is done in
 * radians and scaled by 6371009 m at the end. encodePolyline and decodePolyline convert between
 * point lists and text by storing latitude and longitude as integer deltas at 1e-5 degree, five
 * bits per character. simplifyPolyline projects points to a plane and picks split candidates with
 * lineThrough and lineValue. It then checks each candidate in metres with crossTrackDistance
 * before keeping it.
 */
package app.util;

import app.model.GeoPoint;
import app.model.GeoRect;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GeoUtils {

    /**
     * Inverts haversin: for h = sin²(θ/2) it returns θ = 2·asin(√h), the central angle in radians.
     */
    static double haversineAngle(double x) {
        return 2 * Math.asin(Math.sqrt(x));
    }

    static double angularDistance(GeoPoint p1, GeoPoint p2) {
        return centralAngle(
                Math.toRadians(p1.latitude),
                Math.toRadians(p1.longitude),
                Math.toRadians(p2.latitude),
                Math.toRadians(p2.longitude)
        );
    }

    /**
     * Example: two equator points one degree of longitude apart give about 0.017453 rad, so about
     * 111195 m.
     */
    private static double distanceMeters(GeoPoint p1, GeoPoint p2) {
        return angularDistance(p1, p2) * 6371009;
    }

    /**
     * Writes a, b and c of the line a·x + b·y + c = 0 into coeffs[0..2], and both given points
     * give zero. If p1 equals p2, all three coefficients are zero, so lineValue returns 0 for
     * every point.
     */
    public static void lineThrough(double[] p1, double[] p2, double[] coeffs) {
        coeffs[2] = p1[0] * p2[1] - p1[1] * p2[0];
        coeffs[0] = -p2[1] + p1[1];
        coeffs[1] = p2[0] - p1[0];
    }

    // Decodes an encoded polyline and passes each point to the callback
    public static boolean decodePolyline(String polyline, PointCallback pointCallback) {
        Logger.trace();
        boolean res = true;
        int len = polyline.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        // Each point is two variable-length values, latitude then longitude, each a delta added to
        // the running integer totals lat and lng.
        while (index < len) {
            int latResult = 1;
            int latShift = 0;
            try {
                while (true) {
                    // Subtracting 64 and starting the result at 1 cancel out across the steps: a
                    // continuation character yields 31 or more, and a final one yields less.
                    // Example: "g@?" gives latResult 1 + 39 + 0 = 40, so lat += 20, then lngResult
                    // 0, so the callback gets (0.0002, 0.0).
                    int nextByte = polyline.charAt(index++) - 63 - 1;
                    latResult += nextByte << latShift;
                    latShift += 5;
                    if (nextByte < 0x1f) {
                        break;
                    }
                }
                // A set low bit means negative, and ~(r >> 1) undoes the sign folding done in
                // encodeSignedValue.
                lat += ((latResult & 1) != 0 ? ~(latResult >> 1) : (latResult >> 1));
                int lngResult = 1;
                int lngShift = 0;
                while (true) {
                    int nextByte = polyline.charAt(index++) - 63 - 1;
                    lngResult += nextByte << lngShift;
                    lngShift += 5;
                    if (nextByte < 0x1f) {
                        break;
                    }
                }
                lng += ((lngResult & 1) != 0 ? ~(lngResult >> 1) : (lngResult >> 1));
                pointCallback.onPoint(lat * 1e-5, lng * 1e-5);
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
                break;
            }

        }
        return res;
    }

    /**
     * Returns decodePolyline's result; on failure the list keeps the points decoded so far.
     */
    public static boolean decodePolylineInto(String polyline, List<GeoPoint> pointArray) {
        return decodePolyline(polyline, new PointCallback<List<GeoPoint>>(pointArray) {
            @Override
            public void onPoint(double lat, double lon) {
                target.add(new GeoPoint(lat, lon));
            }
        });
    }

    private static double centralAngle(double lat1, double lon1, double lat2, double lon2) {
        double lonDiff = lon1 - lon2;
        return haversineAngle(haversineSum(lat1, lat2, lonDiff));
    }

    /**
     * u is the position of point's projection along inf–sup, taken in a flat plane of latitude and
     * longitude in radians. At or below 0 the distance is measured to inf, and at or above 1 to
     * sup.
     */
    public static double crossTrackDistance(GeoPoint point, GeoPoint inf,
                                            GeoPoint sup) {
        if (inf.equals(sup)) {
            return distanceMeters(sup, point);
        }
        double px = Math.toRadians(point.latitude);
        double py = Math.toRadians(point.longitude);
        double p2x = Math.toRadians(inf.latitude);
        double p2y = Math.toRadians(inf.longitude);
        double p3x = Math.toRadians(sup.latitude);
        double p3y = Math.toRadians(sup.longitude);
        double dx = p3x - p2x;
        double dy = p3y - p2y;
        double dxp = px - p2x;
        double dyp = py - p2y;
        // Example: inf (0,0), sup (0,2) and point (1,1) give u = 0.5, so the last call measures
        // from (1,1) to (0,1), about 111 km.
        double u = (dxp * dx + dyp * dy) / (dx * dx + dy * dy);

        // NaN arises when dx and dy are both zero, giving 0/0.
        if (Double.isNaN(u)) {
            return distanceMeters(sup, point);
        }

        if (u <= 0) {
            return distanceMeters(point, inf);
        }
        if (u >= 1) {
            return distanceMeters(point, sup);
        }
        return distanceMeters(
                new GeoPoint(point.latitude - inf.latitude, point.longitude - inf.longitude),
                new GeoPoint((sup.latitude - inf.latitude) * u, u * (sup.longitude - inf.longitude)));
    }

    /**
     * For coefficients from lineThrough this equals |AB| times the signed perpendicular distance.
     * Example: with the line through (0,0) and (2,0), point (1,3) gives 6. The scale is the same
     * for every point of one segment, so comparing absolute values finds the farthest point.
     */
    public static double lineValue(double[] point, double[] coeffs) {
        return coeffs[2] + (point[0] * coeffs[0]) + (point[1] * coeffs[1]);
    }

    /**
     * Each coordinate is rounded to 1e-5 degree and written as a delta from the previous point,
     * the first from 0, latitude first. An empty list gives an empty string.
     */
    public static String encodePolyline(List<GeoPoint> p) {
        StringBuffer buf = new StringBuffer();
        long plat = 0L;
        long plon = 0L;

        for (GeoPoint loc : p) {
            long lat = Math.round(loc.latitude * 1e5);
            long lon = Math.round(loc.longitude * 1e5);
            long dy = lat - plat;
            long dx = lon - plon;
            encodeSignedValue(dy, buf);
            encodeSignedValue(dx, buf);
            plat = lat;
            plon = lon;
        }
        return buf.toString();
    }

    public static void encodeSignedValue(long value, StringBuffer buf) {
        // Folds the sign into the low bit, so 3 becomes 6 and −1 becomes 1. It then emits 5-bit
        // groups low first, adding 0x20 to every group but the last and 63 to each. Example: 20 →
        // 40 → characters 103 and 64.
        long temp = (value < 0) ? ~(value << 1) : (value << 1);
        while (temp >= 32) {
            int part = (int) ((temp & 0x1f) | 0x20);
            buf.append(Character.toChars(part + 63));
            temp >>= 5;
        }
        buf.append(Character.toChars((int) temp + 63));
    }

    static double haversin(double x) {
        double sinHalfX = Math.sin(x * 0.5);
        return sinHalfX * sinHalfX;
    }

    static double haversineSum(double lat1, double lat2, double diffLng) {
        return haversin(lat1 - lat2) + haversin(diffLng) * Math.cos(lat1) * Math.cos(lat2);
    }

    /**
     * An empty list makes get(0) throw, and a single point counts as closed.
     */
    public static boolean isClosedRing(List<GeoPoint> p) {
        return p.get(0).equals(p.get(p.size() - 1));
    }

    // Douglas-Peucker simplification; also fills outBound with the bounds of the kept points
    public static List<GeoPoint> simplifyPolyline(List<GeoPoint> plist,
                                                  double sdTolerance, GeoRect outBound) {

        // An empty list or a non-positive tolerance returns plist itself with outBound untouched;
        // other input returns a new list. sdTolerance is compared with crossTrackDistance, so it
        // is in metres.
        int nOrigPoints = plist.size();
        if (nOrigPoints < 1) {
            return plist;
        }

        if (sdTolerance <= 0) {
            return plist;
        }

        // The last point of a closed ring is swapped for a copy nudged by 1e-11 degree, so the two
        // ends are no longer equal. The original is restored before the result is built, so plist
        // must be mutable and changes during the call.
        boolean closedRing = isClosedRing(plist);
        GeoPoint closingPoint = null;

        if (closedRing) {
            closingPoint = plist.get(plist.size() - 1);
            plist.remove(plist.size() - 1);
            plist.add(new GeoPoint(closingPoint.latitude + 1e-11, closingPoint.longitude + 1e-11));
        }

        GeoRect rect = new GeoRect();
        GeoPoint ptFirst = plist.get(0);
        rect.setToPoint(ptFirst.longitude, ptFirst.latitude);

        for (int i = 1; i < nOrigPoints; i++) {
            GeoPoint pt = plist.get(i);
            rect.expandToInclude(pt.longitude, pt.latitude);
        }

        // dx1 and dx2 are the box widths in metres along its top and bottom edges, and dy is its
        // height along the centre longitude.
        rect.snapToGrid();
        float dx1 = (float) distanceMeters(new GeoPoint(rect.top, rect.left), new GeoPoint(rect.top, rect.right));
        float dx2 = (float) distanceMeters(new GeoPoint(rect.bottom, rect.left), new GeoPoint(rect.bottom, rect.right));
        float dy = (float) distanceMeters(new GeoPoint(rect.top, rect.centerLongitude()), new GeoPoint(rect.bottom, rect.centerLongitude()));

        PointProjector pr = new PointProjector(rect, dx1, dx2, dy);
        // Projected coordinates are interleaved, with x at 2·i and y at 2·i + 1.
        float[] ptsProj = new float[2 * nOrigPoints];

        for (int i = 0; i < nOrigPoints; i++) {
            float[] projPt = pr.project(plist.get(i));
            ptsProj[2 * i] = projPt[0];
            ptsProj[2 * i + 1] = projPt[1];
        }

        Stack<int[]> workList = new Stack<>();
        // A nonzero entry marks a kept point: 1.0 for both ends and the measured distance for
        // split points. With one point, both writes hit index 0.
        double[] pointKeepTable = new double[nOrigPoints];
        pointKeepTable[0] = 1.0;
        pointKeepTable[nOrigPoints - 1] = 1.0;

        // Each work item is a pair of end indexes. The interior point farthest from a segment in
        // the plane is measured in metres on the real points. Beyond tolerance it is kept and both
        // halves are pushed, and processing order does not change which points are kept.
        if (nOrigPoints > 2) {
            workList.push(new int[]{0, nOrigPoints - 1});
            double[] ptA = new double[2];
            double[] ptB = new double[2];
            double[] coeffAB = new double[3];
            int i_far = 0;

            while (workList.size() > 0) {
                int[] seg = workList.pop();
                ptA[0] = ptsProj[2 * seg[0]];
                ptA[1] = ptsProj[2 * seg[0] + 1];
                ptB[0] = ptsProj[2 * seg[1]];
                ptB[1] = ptsProj[2 * seg[1] + 1];

                lineThrough(ptA, ptB, coeffAB);
                double max_lv = 0.0;
                i_far = seg[0];
                for (int i = seg[0] + 1; i < seg[1]; i++) {
                    // ptA is reused as the probe point once the segment's coefficients are
                    // computed.
                    ptA[0] = ptsProj[2 * i];
                    ptA[1] = ptsProj[2 * i + 1];
                    double lv = lineValue(ptA, coeffAB);
                    if (lv < 0) lv = -lv;

                    if (lv > max_lv) {
                        max_lv = lv;
                        i_far = i;
                    }
                }

                // i_far stays at seg[0], which measures zero, if no interior point lies off the
                // line; a two-point segment has no interior.
                double mddm = crossTrackDistance(plist.get(i_far), plist.get(seg[0]), plist.get(seg[1]));

                if (mddm > sdTolerance) {
                    pointKeepTable[i_far] = mddm;
                    workList.push(new int[]{seg[0], i_far});
                    workList.push(new int[]{i_far, seg[1]});
                }
            }
        }

        if (closedRing) {
            plist.remove(plist.size() - 1);
            plist.add(closingPoint);
        }

        // Kept points stay in their original order. outBound is reset to the first kept point
        // before expanding, which drops its earlier contents.
        ArrayList<GeoPoint> result = new ArrayList<>();
        int i = 0;
        for (GeoPoint pt : plist) {
            if (pointKeepTable[i] != 0.0) {
                result.add(pt);
                if (result.size() == 1) {
                    outBound.set(pt.longitude, pt.latitude, pt.longitude, pt.latitude);
                } else {
                    outBound.expandToInclude(pt.longitude, pt.latitude);
                }
            }
            i++;
        }
        outBound.snapToGrid();
        return result;
    }

    /**
     * Receives decoded points; target is handed in at construction for subclasses to fill, as
     * decodePolylineInto does with its list.
     */
    public static abstract class PointCallback<T> {
        final T target;

        public PointCallback(T target) {
            this.target = target;
        }

        public abstract void onPoint(double lat, double lng);
    }
}
