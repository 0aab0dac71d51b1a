/*
 * Package-private static int helpers: min and max through Math, and a descending progression from
 * from to to with step -1.
 */
package range;

class RangeHelpers extends RangeBase {
    public static int minOf(int value, int other) {
        return Math.min(value, other);
    }

    public static int maxOf(int value, int other) {
        return Math.max(value, other);
    }

    public static IntProgression progressionDownTo(int from, int to) {
        return IntProgression.companion.fromClosedRange(from, to, -1);
    }
}
