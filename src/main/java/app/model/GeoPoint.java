/*
 * Mutable latitude/longitude pair carrying accuracy and bearing, built from raw degrees, a
 * maps-library LatLng, or another point.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

public class GeoPoint
{
    public double latitude;
    public double longitude;
    public float accuracy;
    /** Direction of travel at the point, in degrees. */
    public float bearing;

    public GeoPoint(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GeoPoint(final LatLng lngLat) {
        this.latitude = lngLat.latitude;
        this.longitude = lngLat.longitude;
    }

    /**
     * Copies only the coordinates; accuracy and bearing of the new point start at 0.
     */
    public GeoPoint(final GeoPoint other) {
        this.latitude = other.latitude;
        this.longitude = other.longitude;
    }

    @Override
    public boolean equals(final Object another)
    {
        if (another instanceof GeoPoint)
        {
            final GeoPoint gp = (GeoPoint)another;
            // Bearing is not compared, and == on doubles treats NaN as unequal to itself and 0.0
            // as equal to -0.0.
            return gp.latitude == this.latitude && gp.longitude == this.longitude && gp.accuracy == this.accuracy;
        }
        return super.equals(another);
    }

    @Override
    public String toString()
    {
        return "{" + this.latitude + "," + this.longitude + "," + this.accuracy + "}";
    }


}
