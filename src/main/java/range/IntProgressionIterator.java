/*
 * Iterates first, first+step and so on up to last, and stops when a value equals last exactly; an
 * empty progression starts with hasNext false.
 */
package range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * An iterator over a progression of values of type `Int`.
 *
 */
public final class IntProgressionIterator extends IntIterator {
    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean nonEmpty = true;
        // The progression is empty when first lies past last in the step's direction; a step of 0
        // takes the descending check.
        if (step > 0) {
            if (first > last) {
                nonEmpty = false;
            }
        } else if (first < last) {
            nonEmpty = false;
        }
        this.hasNext = nonEmpty;
        this.next = this.hasNext ? first : last;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Returning last clears hasNext, and a further call then throws. Example: 1, 3, step 1
        // yields 1, 2, 3.
        if (value != this.last) {
            this.next = this.step + value;
        } else if (this.hasNext) {
            this.hasNext = false;
        } else {
            throw new NoSuchElementException();
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    private final int last;
    private int next;
    private boolean hasNext;
    private final int step;
}
