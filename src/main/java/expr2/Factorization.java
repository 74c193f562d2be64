package expr2;

import app.math.Interval;
import app.math.Value;

/** Prime factors of integers by trial division. */
public class Factorization {
    /** Pairs prime, exponent. */
    public static int[] factorize(Value v) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** The product of the factors, each exponent divided by the given index. */
    public static Interval fromFactors(int[] factors, int index) {
        throw new UnsupportedOperationException("issue 5");
    }
}
