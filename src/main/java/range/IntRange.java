/*
 * Closed int range with step 1 built on IntProgression, whose equality and hash treat every empty
 * range as the same value.
 */
package range;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {
    /**
     * 1..0 has first above last, so it is empty.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);
    public static final Companion companion = new Companion(null);

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds; otherwise both ends must match.
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                if (!(getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning -1 for every empty range keeps hashCode consistent with equals.
        if (isEmpty()) {
            return -1;
        }
        // Example: 2..5 gives 2*31+5 = 67.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    /**
     * Boxed form of the last value, which is inclusive.
     */
    public Integer getEndInclusive() {
        return getLast();
    }

    public Integer getStart() {
        return getFirst();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }
}
