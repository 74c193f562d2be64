/*
 * Wraps a double as a number in the Interval hierarchy, with shared instances for NaN and both
 * infinities and a flag for known constants.
 */
package app.math;

/** An approximate real number (double). */
public class RealNumber extends Interval {
    public static final RealNumber NAN = new RealNumber(Double.NaN);
    public static final RealNumber POSITIVE_INFINITY = new RealNumber(Double.POSITIVE_INFINITY);
    public static final RealNumber NEGATIVE_INFINITY = new RealNumber(Double.NEGATIVE_INFINITY);
    public static final RealNumber INFINITY = POSITIVE_INFINITY;

    private final double value;
    /** A known constant (e, pi) rather than a computed result. */
    private final boolean constant;

    public RealNumber(double value) {
        this(value, false);
    }

    public RealNumber(double value, boolean constant) {
        this.value = value;
        this.constant = constant;
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public RealNumber negate() {
        // The result is not flagged as a constant, even when this one is.
        return new RealNumber(-value);
    }

    @Override
    public int getSignum() {
        // NaN fails both comparisons and so reports 0, as do 0.0 and -0.0.
        return value > 0 ? 1 : value < 0 ? -1 : 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }
}
