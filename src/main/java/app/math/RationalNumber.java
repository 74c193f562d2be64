/*
 * Holds an exact fraction of two BigIntegers, normalized once in the constructor so that every
 * other member can rely on the stored form; negation builds a new instance through the same
 * normalization.
 */
package app.math;

import java.math.BigInteger;

/** An exact fraction p/q. */
public class RationalNumber extends Interval {
    private final BigInteger numerator, denominator;

    /** Kept in lowest terms with a denominator that is not negative. */
    public RationalNumber(Constants numerator, Constants denominator) {
        // Example: 4/-6 gives g = 2, negated to -2 because d < 0, so -2/3 is stored. For 0/0 the
        // gcd is 0 and both parts stay as given; 5/0 becomes 1/0 and 0/5 becomes 0/1.
        BigInteger n = numerator.toBigInteger(), d = denominator.toBigInteger(), g = n.gcd(d);
        if (d.signum() < 0) g = g.negate();
        this.numerator = g.signum() == 0 ? n : n.divide(g);
        this.denominator = g.signum() == 0 ? d : d.divide(g);
    }

    public RationalNumber(int numerator, int denominator) {
        this(new Constants(numerator), new Constants(denominator));
    }

    public BigInteger getNumerator() {
        return numerator;
    }

    public BigInteger getDenominator() {
        return denominator;
    }

    /** The integer part, rounded toward zero. */
    public BigInteger toBigInteger() {
        // BigInteger division truncates, so -7/2 yields -3; a zero denominator throws
        // ArithmeticException.
        return numerator.divide(denominator);
    }

    @Override
    public int getSignum() {
        return numerator.signum() * denominator.signum();
    }

    @Override
    public RationalNumber negate() {
        return new RationalNumber(new Constants(numerator.negate()), new Constants(denominator));
    }

    @Override
    public Interval reduce() {
        return NumberUtil.make(numerator, denominator);
    }

    @Override
    public int hashCode() {
        return numerator.hashCode() * 31 + denominator.hashCode();
    }
}
