/*
 * Wraps a BigInteger of any size as an exact integer real, with shared instances for zero through
 * three; negate returns a new value.
 */
package app.math;

import java.math.BigInteger;

/** An exact integer. */
public class Constants extends Interval {
    public static final Constants ZERO = new Constants(0);
    public static final Constants ONE = new Constants(1);
    public static final Constants TWO = new Constants(2);
    public static final Constants THREE = new Constants(3);

    private final BigInteger value;

    public Constants(BigInteger value) {
        this.value = value;
    }

    public Constants(long value) {
        this(BigInteger.valueOf(value));
    }

    public BigInteger toBigInteger() {
        return value;
    }

    /** The value as a subscript: itself when it fits an int and is not negative, else -1. */
    public int toIndex() {
        // A bit length under 32 means the value fits in an int's 31 value bits: 2^31 has bit
        // length 32 and gives -1, and so does any negative value.
        return value.signum() >= 0 && value.bitLength() < 32 ? value.intValue() : -1;
    }

    @Override
    public Constants negate() {
        return new Constants(value.negate());
    }

    @Override
    public int getSignum() {
        return value.signum();
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
