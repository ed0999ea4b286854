package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator extends IntIterator {
    private boolean hasNextValue;
    private final int end;
    private int next;
    private final int step;

    /**
     * An empty progression starts with next equal to end and hasNextValue false, so nextInt throws
     * at once.
     */
    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        if (step > 0) {
            hasNextValue = first <= last;
        } else {
            hasNextValue = first >= last;
        }
        this.next = (!hasNextValue) ? this.end : first;
    }

    @Override
    public boolean hasNext() {
        return hasNextValue;
    }


    @Override
    public int nextInt() {
        int value = next;
        // Stops on exact equality with end, so last must be reachable from first in whole steps;
        // e.g. 1, 7, step 3 yields 1, 4, 7.
        if (value == end) {
            if (!hasNextValue) throw new NoSuchElementException();
            hasNextValue = false;
        } else {
            next += step;
        }
        return value;
    }
}
