package app.math;

import calc.Node;
import java.util.Comparator;

/** A complex number re + im*i. */
public class ComplexValue implements Value {
    public static final ComplexValue I = new ComplexValue(Constants.ZERO, Constants.ONE);
    public static final ComplexValue ONE = new ComplexValue(Constants.ONE, Constants.ZERO);
    /** Orders values by real part, then imaginary part. */
    public static final Comparator<Value> COMPARATOR = new Comparator<Value>() {
        @Override
        public int compare(Value a, Value b) {
            throw new UnsupportedOperationException("issue 4");
        }
    };

    protected final Interval real, imag;

    public ComplexValue(Interval real, Interval imag) {
        this.real = real;
        this.imag = imag;
    }

    public Interval getReal() {
        return real;
    }

    public Interval getImag() {
        return imag;
    }

    public ComplexValue conjugate() {
        return new ComplexValue(real, imag.negate());
    }

    @Override
    public ComplexValue negate() {
        return new ComplexValue(real.negate(), imag.negate());
    }

    /** The real part alone when the imaginary part is zero. */
    public Value toRealIfPossible() {
        return NumberUtil.isZero(imag) ? real : this;
    }

    @Override
    public boolean isSameAs(Node a) {
        return a instanceof Value && isSame((Value) a);
    }

    @Override
    public String toText(boolean html) {
        throw new UnsupportedOperationException("issue 4");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && isSame((Value) o);
    }

    @Override
    public int hashCode() {
        return real.hashCode() * 31 + imag.hashCode();
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
