package util.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

/**
 * An iterator over a progression of values of type {@code Long}.
 * @property step the number by which the value is incremented on each step.
 */
public final class LongProgressionIterator extends LongIterator {
    private boolean hasNextValue;
    private final long end;
    private long next;
    private final long step;

    /**
     * An empty progression starts with next equal to end and hasNextValue false, so nextLong
     * throws at once.
     */
    public LongProgressionIterator(long first, long last, long step) {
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
    public long nextLong() {
        long value = next;
        // Stops on exact equality with end, so last must be reachable from first in whole steps;
        // e.g. 10, 4, step -3 yields 10, 7, 4.
        if (value == end) {
            if (!hasNextValue) throw new NoSuchElementException();
            hasNextValue = false;
        } else {
            next += step;
        }
        return value;
    }
}
