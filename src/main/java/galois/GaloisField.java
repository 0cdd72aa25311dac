/*
 * Fills an antilog table expTable, where index p holds x^p, and its inverse logTable. Multiplying
 * and inverting nonzero elements then needs only index arithmetic, and GaloisPolynomial multiplies
 * coefficients through multiply. The table fields are assigned before zero and one are built,
 * because both polynomials keep a reference to this field.
 */
package galois;

/** A Galois field GF(size) built from a primitive polynomial, for TaggedWrapper.decode. */
public final class GaloisField {
    /** GF(256) with primitive polynomial x^8 + x^4 + x^3 + x^2 + 1 and generator base 0. */
    public static final GaloisField defaultField = new GaloisField(0x011D, 256, 0);

    public final int[] expTable;
    public final int[] logTable;
    public final int size;
    public final int generatorBase;
    public final GaloisPolynomial zero;
    public final GaloisPolynomial one;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        // Starting at 1 (x^0), each step shifts left to multiply by x, and a value that reaches
        // size is reduced by XOR with the primitive and masked below size. For size 256, 0x80
        // shifts to 0x100, and 0x100 ^ 0x11D & 0xFF gives 0x1D.
        int value = 1;
        for (int power = 0; power < size; power++) {
            expTable[power] = value;
            value <<= 1;
            if (value >= size) {
                value = (value ^ primitive) & (size - 1);
            }
        }
        // The loop stops before size - 1 because expTable[size - 1] comes back to 1 for a
        // primitive polynomial, which would overwrite logTable[1] = 0. logTable[0] stays unused,
        // since multiply and inverse test for zero first.
        for (int power = 0; power < size - 1; power++) {
            logTable[expTable[power]] = power;
        }
        zero = new GaloisPolynomial(this, new int[]{0});
        one = new GaloisPolynomial(this, new int[]{1});
    }

    /** The polynomial coefficient * x^degree. */
    public GaloisPolynomial monomial(int degree, int coefficient) {
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPolynomial(this, coefficients);
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Logs add modulo size - 1: logs 200 and 100 give 300 % 255 = 45.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // The inverse exponent is size - 1 - log a. For a = 1 this reads expTable[size - 1], which
        // is still inside the table.
        return expTable[size - 1 - logTable[a]];
    }
}
