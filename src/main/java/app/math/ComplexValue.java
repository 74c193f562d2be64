/*
 * Represents a complex number as two real parts, and never changes them: negation and conjugation
 * build new values, and toRealIfPossible turns a zero imaginary part back into the plain real
 * part. Equality and isSameAs both go through isSame, and text goes through NumberUtil.toText with
 * its default settings.
 */
package app.math;

import calc.CalcContext;
import calc.Node;
import expr.Expression;
import java.util.Comparator;

/** A complex number re + im*i. */
public class ComplexValue implements Value {
    public static final ComplexValue I = new ComplexValue(Constants.ZERO, Constants.ONE);
    public static final ComplexValue ONE = new ComplexValue(Constants.ONE, Constants.ZERO);
    /** Orders numbers (and constant expressions, by their value) by real part, then imaginary part. */
    public static final Comparator<Expression> COMPARATOR = new Comparator<Expression>() {
        @Override
        public int compare(Expression a, Expression b) {
            // A number is used as it is, and any other expression is first evaluated in a fresh
            // context; a real becomes a complex value with zero imaginary part. Example: 1+3i
            // sorts before 2 because 1 < 2, and 1-2i sorts before 1+3i because the real parts tie
            // and -2 < 3.
            ComplexValue x = NumberUtil.complex(a instanceof Value ? (Value) a : a.evaluate(new CalcContext()));
            ComplexValue y = NumberUtil.complex(b instanceof Value ? (Value) b : b.evaluate(new CalcContext()));
            int c = x.getReal().compareTo(y.getReal());
            return c != 0 ? c : x.getImag().compareTo(y.getImag());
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
        return new ComplexValue(getReal(), getImag().negate());
    }

    @Override
    public ComplexValue negate() {
        return new ComplexValue(getReal().negate(), getImag().negate());
    }

    /** The real part alone when the imaginary part is zero. */
    public Value toRealIfPossible() {
        // This uses the exact zero test, so a tiny but nonzero double imaginary part keeps the
        // complex form.
        return NumberUtil.isZero(getImag()) ? getReal() : this;
    }

    @Override
    public boolean isSameAs(Node a) {
        return a instanceof Value && isSame((Value) a);
    }

    @Override
    public String toText(boolean html) {
        return NumberUtil.toText(this, null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && isSame((Value) o);
    }

    @Override
    public int hashCode() {
        return getReal().hashCode() * 31 + getImag().hashCode();
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
