package expr2;

import app.math.Constants;

/** The unit-root factor (-1)^(numerator/denominator) of a radical term. */
public class Exponent extends Term {
    public static final Exponent ZERO = new Exponent(0, 1);

    public int numerator, denominator;

    public Exponent(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public int numeratorValue() {
        return numerator;
    }

    public int denominatorValue() {
        return denominator;
    }

    @Override
    public Exponent unlocked() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Exponent negate() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Exponent reciprocal() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Exponent plus(Exponent e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Exponent times(Constants c) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Exponent dividedBy(Constants c) {
        throw new UnsupportedOperationException("issue 5");
    }

    public String keyText() {
        throw new UnsupportedOperationException("issue 5");
    }
}
