package app.math;

import java.math.BigInteger;

/** An exact fraction p/q. */
public class RationalNumber extends Interval {
    private final BigInteger numerator, denominator;

    public RationalNumber(Constants numerator, Constants denominator) {
        this.numerator = numerator.toBigInteger();
        this.denominator = denominator.toBigInteger();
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
        return numerator.divide(denominator);
    }

    @Override
    public int getDegree() {
        return numerator.signum() * denominator.signum();
    }

    @Override
    public String toText(boolean html) {
        return numerator + "/" + denominator;
    }

    @Override
    public int hashCode() {
        return numerator.hashCode() * 31 + denominator.hashCode();
    }
}
