/*
 * Longitude/latitude bounding box on the Rect2D edges: left and right are longitudes that may wrap
 * across ±180, and top is the northern latitude. Spans and the longitude center allow for the
 * wrap, setToPoint seeds a zero-size box, expandToInclude grows it one point at a time, and
 * snapToGrid widens it outward onto a 0.00001-degree grid.
 */
package app.model;

public class GeoRect extends Rect2D
{
    /**
     * Shortest angular distance between two longitudes: 170 and -170 differ by 340, so 20 is
     * returned.
     */
    private double wrappedDelta(final double lon1, final double lon2) {
        final double delta = Math.abs(lon1 - lon2);
        return (delta > 180.0) ? (360.0 - delta) : delta;
    }

    public double centerLongitude() {
        final double center = this.left + this.longitudeSpan() / 2.0;
        // Left 175 and right -165 give span 20 and center 185, which is returned as -175.
        return (center > 180.0) ? (center - 360.0) : center;
    }

    public void snapToGrid() {
        // Works in units of 0.00001 degree; a box at most 4 units wide is pushed out by 2 on each
        // side, any other by 1. The int cast truncates toward zero, so right 12.345699 becomes
        // 1234570.9 and then 12.3457.
        final int offset = (this.longitudeSpan() * 100000.0 <= 4) ? 2 : 1;
        this.left = (int) (this.left * 100000.0 - offset) / 100000.0;
        this.right = (int) (this.right * 100000.0 + offset) / 100000.0;
        this.top = (int) (this.top * 100000.0 + offset) / 100000.0;
        this.bottom = (int) (this.bottom * 100000.0 - offset) / 100000.0;
        if (this.left < -180.0) {
            this.left += 360.0;
        }
        if (this.right > 180.0) {
            this.right -= 360.0;
        }
        if (this.top > 90.0) {
            this.top = 90.0;
        }
        if (this.bottom < -90.0) {
            this.bottom = -90.0;
        }
    }

    public double latitudeSpan() {
        return this.top - this.bottom;
    }

    public void setToPoint(final double longitude, final double latitude) {
        super.set(longitude, latitude, longitude, latitude);
    }

    public void expandToInclude(final double longitude, final double latitude) {
        final double span = this.longitudeSpan();
        // A zero-width box has no inside, so the side is taken from the signed difference folded
        // into ±180: with left = right = 170, longitude -175 gives diff -15, so right becomes
        // -175.
        if (span == 0.0) {
            double diff = this.left - longitude;
            if (diff > 180.0) {
                diff -= 360.0;
            }
            else if (diff < -180.0) {
                diff += 360.0;
            }
            if (diff < 0.0) {
                this.right = longitude;
            }
            else if (diff > 0.0) {
                this.left = longitude;
            }
        }
        else {
            final double longWestDist = this.wrappedDelta(longitude, this.left);
            final double longEastDist = this.wrappedDelta(longitude, this.right);
            // The point is west when reaching the east edge means crossing the whole box from the
            // west edge: left 10, right 20, longitude 5 gives 5 + 10 == 15. A point inside matches
            // neither test and leaves the edges unchanged.
            if (longWestDist + span == longEastDist) {
                this.left -= longWestDist;
                if (this.left < -180.0) {
                    this.left += 360.0;
                }
            }
            else if (longWestDist == span + longEastDist) {
                this.right += longEastDist;
                if (this.right > 180.0) {
                    this.right -= 360.0;
                }
            }
        }
        if (latitude > this.top) {
            this.top = latitude;
        }
        else if (latitude < this.bottom) {
            this.bottom = latitude;
        }
    }

    public double longitudeSpan() {
        // A negative raw width means the box crosses ±180: left 170 and right -170 give 20.
        double span = this.right - this.left;
        if (span < 0.0) {
            span += 360.0;
        }
        return span;
    }

    public double centerLatitude() {
        return centerY();
    }

    public double getCenterLatitude() {
        return centerY();
    }

    public double getCenterLongitude() {
        return centerLongitude();
    }

    public double getLatitudeSpan() {
        return latitudeSpan();
    }

    public double getLongitudeSpan() {
        return longitudeSpan();
    }
}
