/*
 * Yields the values from next to finalElement by adding step each time, and stops on exact
 * equality with finalElement. That relies on finalElement being reachable, as IntProgression's
 * normalized end ensures. hasNextFlag stays true until finalElement itself has been returned.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
    public final int step;
    public final int finalElement;
    public boolean hasNextFlag;
    public int next;

    public IntProgressionIterator(int next, int finalElement, int step) {
        this.step = step;
        this.finalElement = finalElement;
        boolean hasNext = true;
        // A start already past the end in the step's direction makes the iteration empty; next is
        // then set to finalElement, so a call to next() throws at once.
        if (step > 0 ? next > finalElement : next < finalElement) {
            hasNext = false;
        }

        this.hasNextFlag = hasNext;
        this.next = hasNext ? next : finalElement;
    }

    public boolean hasNext() {
        return this.hasNextFlag;
    }

    public Object next() {
        int value = this.next;
        // No step is added after the final element, so an end of Integer.MAX_VALUE is returned
        // without the value wrapping around.
        if (value == this.finalElement) {
            if (!this.hasNextFlag) {
                throw new NoSuchElementException();
            }

            this.hasNextFlag = false;
        } else {
            this.next += this.step;
        }

        // The int is auto-boxed to Integer because the iterator is raw.
        return value;
    }

    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
