/*
 * Arithmetic progression of ints from start in steps of step. The constructor rewrites
 * endInclusive to the last value the steps actually reach, so iteration can stop on exact equality
 * instead of overshooting. It rejects a step of zero and a step of Integer.MIN_VALUE, and
 * iterator() hands the three values to IntProgressionIterator.
 */
package app.range;

import java.util.Iterator;

public abstract class IntProgression implements Iterable {
    public final int start;
    public final int endInclusive;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        } else if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        } else {
            this.start = start;
            int last;
            int absStep;
            if (step > 0) {
                last = endInclusive;
                // When start is not below endInclusive, the end is kept as given, so an empty
                // progression keeps start > endInclusive.
                if (start < endInclusive) {
                    // For start 1, end 10 and step 4: mod(10,4)=2, mod(1,4)=1, and mod(2-1,4)=1,
                    // so last = 9, matching the sequence 1, 5, 9.
                    last = endInclusive - mod(mod(endInclusive, step) - mod(start, step), step);
                }
            } else {
                if (step >= 0) {
                    throw new IllegalArgumentException("Step is zero.");
                }

                last = endInclusive;
                if (start > endInclusive) {
                    absStep = -step;
                    // For start 10, end 2 and step -3: absStep = 3, mod(10,3)=1, mod(2,3)=2, and
                    // mod(1-2,3)=2, so last = 4, matching the sequence 10, 7, 4.
                    last = endInclusive + mod(mod(start, absStep) - mod(endInclusive, absStep), absStep);
                }
            }

            this.endInclusive = last;
            this.step = step;
        }
    }

    // Remainder of a division, shifted into [0, divisor)
    private static int mod(int value, int divisor) {
        // Java's % keeps the dividend's sign; for example, -7 % 3 is -1, which the next line
        // shifts to 2.
        int remainder = value % divisor;
        return remainder < 0 ? remainder + divisor : remainder;
    }

    @Override
    public final Iterator iterator() {
        return new IntProgressionIterator(this.start, this.endInclusive, this.step);
    }
}
