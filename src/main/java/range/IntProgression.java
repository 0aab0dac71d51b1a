/*
 * Holds an arithmetic sequence of ints. The constructor checks the step and snaps the end to the
 * last value the step actually reaches, so first, last and step fully describe the sequence.
 * Iteration is handed to IntProgressionIterator with those three values. Equality and hashing
 * treat all empty progressions as one value.
 */
package range;

import java.util.Iterator;

import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A progression of Int values from first to last by step; last is the last value actually
 * reached from the start.
 */
public class IntProgression implements Iterable<Integer> {
    public static final Companion companion = new Companion(null);

    private final int first;
    private final int last;
    private final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Integer.MIN_VALUE is refused because -step, which toString uses, would overflow back to
        // itself.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // For example start 1, end 10, step 4 gives 1, 5, 9, so last is 9; start 10, end 1, step
        // -3 gives last 1.
        this.last = ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    public final int getFirst() {
        return first;
    }

    public final int getLast() {
        return last;
    }

    public final int getStep() {
        return step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    public boolean isEmpty() {
        // Empty when the end lies before the start in the step's direction, as in 5..1 with step
        // 1.
        return step > 0 ? first > last : first < last;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IntProgression)) {
            return false;
        }
        IntProgression o = (IntProgression) other;
        return (isEmpty() && o.isEmpty()) || (first == o.first && last == o.last && step == o.step);
    }

    @Override
    public int hashCode() {
        // Every empty progression hashes to -1, which matches equals; 1..9 step 4 hashes to
        // 31*(31*1+9)+4 = 1244.
        return isEmpty() ? -1 : 31 * (31 * first + last) + step;
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + -step;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
            return new IntProgression(rangeStart, rangeEnd, step);
        }
    }
}
