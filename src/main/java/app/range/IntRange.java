/*
 * Integer range compared by its bounds alone: every empty range equals every other empty range and
 * hashes to -1. Otherwise, start and endInclusive decide both equality and the hash, and step
 * plays no part.
 */
package app.range;

public final class IntRange extends IntProgression {
    static {
        // The static initializer builds an empty range 1..0 and discards it.
        new IntRange(1, 0, 1);
    }

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }

    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // The bounds are compared only when at least one of the two ranges is non-empty; for
            // example, 5..1 equals 3..0 because both are empty.
            if (!this.isEmpty() || !((IntRange)other).isEmpty()) {
                IntRange range = (IntRange)other;
                if (this.start != range.start) {
                    return false;
                }

                if (this.endInclusive != range.endInclusive) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // For example, 2..5 hashes to 2 × 31 + 5 = 67.
        return this.isEmpty() ? -1 : this.start * 31 + this.endInclusive;
    }

    public boolean isEmpty() {
        return this.start > this.endInclusive;
    }

    public String toString() {
        // The step is left out of the text, so 1..9 prints the same whatever its step.
        return this.start + ".." + this.endInclusive;
    }
}
