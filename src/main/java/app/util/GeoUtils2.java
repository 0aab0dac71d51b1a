/*
 * Computes great-circle distances and speeds from coordinates and filters location fixes.
 * distanceBetween cross-checks the platform distance against the local haversine formula.
 */
package app.util;

import android.location.Location;

/**
 ------------------------
 功能描述：距离计算工具、其他定位有关
 ------------------------
 */

public class GeoUtils2 {

    public static float distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        return haversineMeters(toRadians(lat1), toRadians(lon1), toRadians(lat2), toRadians(lon2));
    }

    /**
     * Takes radians and models the earth as a sphere of radius 6367000 m, so (0,0) to (0,1°) gives
     * about 111125 m.
     */
    public static float haversineMeters(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.sin((lon1 - lon2) * 0.5d);
        double b = Math.sin((lat1 - lat2) * 0.5d);
        double h = (b * b) + (Math.cos(lat1) * Math.cos(lat2) * a * a);
        return (float) (Math.atan2(Math.sqrt(h), Math.sqrt(1.0d - h)) * 2.0d * 6367000.0d);
    }


    /**
     * Returns the platform result unless it differs from the haversine value by more than one
     * metre; in that case the haversine value is returned.
     */
    public static float distanceBetween(Location a, Location b) {
        float distance = a.distanceTo(b);
        double longitude1 = a.getLongitude();
        double latitude1 = a.getLatitude();
        double longitude2 = b.getLongitude();
        double latitude2 = b.getLatitude();
        float meters = distanceMeters(latitude1, longitude1, latitude2, longitude2);
        //容忍一米误差
        return Math.abs(distance - meters) > 1 ? meters : distance;
    }

    public static double toRadians(double degree) {
        return (3.141592653589793d * degree) / 180.0d;
    }


    /**
     * durationMs is in milliseconds, so the result is in metres per second when distance is in metres, e.g.
     * 100 m over 20000 ms gives 5. A durationMs of 0 or less gives 0.
     */
    public static float speedOf(float distance, long durationMs) {
        if (durationMs > 0) return distance * 1000f / durationMs;
        return 0;
    }

    /**
     * Rejects fixes with a zero latitude or longitude. A fix with an altitude is accepted only
     * below 8900. A fix without one needs an accuracy under 40, so accuracy is not checked when an
     * altitude is present.
     */
    public static boolean isValidFix(Location location) {
        if (location.getLongitude() == 0 || location.getLatitude() == 0) return false;
        if ((location.hasAltitude() && location.getAltitude() < 8900)
                || (!location.hasAltitude() && location.getAccuracy() < 40)) return true;
        return false;
    }

}
