/*
 * Public class whose static methods forward to the package-private RangeHelpers, which makes them
 * usable outside the range package.
 */
package range;

public final class RangeUtils extends RangeHelpers {
    public static int minOf(int a, int b) {
        return RangeHelpers.minOf(a, b);
    }

    public static int maxOf(int a, int b) {
        return RangeHelpers.maxOf(a, b);
    }

    public static IntProgression progressionDownTo(int from, int to) {
        return RangeHelpers.progressionDownTo(from, to);
    }
}
