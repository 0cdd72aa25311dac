/*
 * Holds an immutable polynomial whose coefficient array runs from the highest degree down, with
 * leading zeros stripped. The degree is therefore length - 1, and zero is the single coefficient
 * {0}. Sums combine matching coefficients with XOR, and every coefficient product goes through the
 * owning GaloisField's tables.
 */
package galois;

/** A polynomial over a GaloisField, coefficients from the highest degree down, for TaggedWrapper.decode. */
public final class GaloisPolynomial {
    private final GaloisField field;
    private final int[] coefficients;

    public GaloisPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int first = 0;
        // Stripping stops at the last element, so {0, 0, 3} becomes {3} and an all-zero array
        // keeps one 0.
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        this.coefficients = new int[coefficients.length - first];
        System.arraycopy(coefficients, first, this.coefficients, 0, this.coefficients.length);
    }

    public int degree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        // Only the leading coefficient needs checking, because after stripping it is nonzero
        // unless the polynomial is the single {0}.
        return coefficients[0] == 0;
    }

    /** The coefficient of x^degree. */
    public int coefficient(int degree) {
        // Reads from the end of the array. For {5, 0, 7}, meaning 5x^2 + 7, coefficient(0) is 7
        // and coefficient(2) is 5. A degree above degree() is out of bounds.
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluate(int x) {
        int result = 0;
        for (int coefficient : coefficients) {
            // Horner's rule: going from the highest coefficient down, each step computes result *
            // x + coefficient.
            result = field.multiply(x, result) ^ coefficient;
        }
        return result;
    }

    /** Sum (equal to difference) of two polynomials. */
    public GaloisPolynomial add(GaloisPolynomial other) {
        int[] longer = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
        int[] shorter = longer == coefficients ? other.coefficients : coefficients;
        int[] sum = longer.clone();
        // The offset lines up the low-degree ends, so the last element of the shorter array pairs
        // with the last element of the longer one.
        int offset = longer.length - shorter.length;
        for (int i = 0; i < shorter.length; i++) {
            sum[offset + i] ^= shorter[i];
        }
        return new GaloisPolynomial(field, sum);
    }

    public GaloisPolynomial multiply(GaloisPolynomial other) {
        if (isZero() || other.isZero()) {
            return field.zero;
        }
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                // Both arrays are stored highest degree first, so term i times term j lands at
                // index i + j of an array of length n + m - 1.
                product[i + j] ^= field.multiply(coefficients[i], other.coefficients[j]);
            }
        }
        return new GaloisPolynomial(field, product);
    }

    /** This polynomial times coefficient * x^degree. */
    public GaloisPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (coefficient == 0) {
            return field.zero;
        }
        // The extra degree slots at the end stay 0 from array creation, which shifts every term up
        // by x^degree.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPolynomial(field, product);
    }

    public GaloisPolynomial scale(int factor) {
        return multiplyByMonomial(0, factor);
    }
}
