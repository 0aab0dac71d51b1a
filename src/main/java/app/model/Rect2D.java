/*
 * Axis-aligned rectangle of four public double edges, set in left, top, right, bottom order.
 * equals needs the same runtime class, so a GeoRect never equals a plain Rect2D with identical
 * edges; centerY averages top and bottom, so 10 and 4 give 7.
 */
package app.model;

public class Rect2D {
    public double top;
    public double left;
    public double bottom;
    public double right;

    public void set(final double left, final double top, final double right, final double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        final Rect2D rect = (Rect2D)other;
        return this.left == rect.left && this.top == rect.top && this.right == rect.right && this.bottom == rect.bottom;
    }

    @Override
    public String toString() {
        return "Rect(" + this.left + ", " + this.top + ", " + this.right + ", " + this.bottom + ")";
    }

    public final double centerY() {
        return (this.top + this.bottom) * 0.5;
    }
}
