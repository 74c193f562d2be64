package math;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;

/**
 * A complex number in polar form, modulus and angle (in radians), kept as a pair; its real and
 * imaginary parts are worked out from them.
 */
public class ComplexInterval extends ComplexValue {
    public ComplexInterval(Interval modulus, Interval angle) {
        super(modulus, angle);
    }

    /** A number at angle zero is its (real) modulus, a modulus of zero is zero; else the same number. */
    public Value normalized() {
        if (NumberUtil.isZero(imag)) return real;
        if (NumberUtil.isZero(real)) return Constants.ZERO;
        return this;
    }

    /** The modulus. */
    @Override
    public Interval toInterval() {
        return real;
    }

    @Override
    public Interval getReal() {
        return part(Math.cos(NumberUtil.toDouble(imag)));
    }

    @Override
    public Interval getImag() {
        return part(Math.sin(NumberUtil.toDouble(imag)));
    }

    private Interval part(double f) {
        return Math.abs(f) < 1e-15 ? Constants.ZERO : real.multiply(new RealNumber(f));
    }
}
