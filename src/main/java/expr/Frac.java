/*
 * Computes the fractional part of a value by dispatching on its numeric kind in apply. Complex
 * values are split into real and imaginary parts, and wrapped numbers are unwrapped, before apply
 * recurses on the pieces. simplifyArgument folds literal values through apply, derive accepts only
 * a zero operand derivative, and evaluateInterval checks the side of approach at integers before
 * falling back to apply.
 */
package expr;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Decimal;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import wrapper.WrappedNumber;
import java.math.BigDecimal;
import java.math.BigInteger;
import meta.Annotation;

/**
 * Fractional part function
 */
public class Frac extends UnaryFunction {
	/**
	 * Constructor
	 * @param args Arguments
	 */
	public Frac(Expression args) {
		super("frac", args);
	}
	
	/**
	 * Constructor
	 * @param args Arguments
	 * @param context Execution context
	 */
	public Frac(Expression args, Annotation context) {
		super("frac", args, context);
	}
	
	@Override protected Expression wrap(Expression args) {
		return new Frac(args);
	}

	@Override protected Value apply(Value arg0) throws CalcException {
		if (arg0 instanceof ComplexValue) {
			ComplexValue arg1 = (ComplexValue) arg0;
			Interval re = (Interval) apply(arg1.getReal());
			Interval im = (Interval) apply(arg1.getImag());
			// A zero imaginary fractional part, as for 2.5+3i, leaves only the real result instead
			// of a complex value.
			if (NumberUtil.isZero(im))
				return re;
			else
				return new ComplexValue(re, im);
		} else if (arg0 instanceof RealNumber) {
			double x = ((RealNumber) arg0).doubleValue();
			if (Double.isNaN(x) || Double.isInfinite(x))
				throw new CalcException("Cannot compute");
			// Truncates toward zero, so the result keeps the sign of x: -2.5 gives -2.5 - (-2) =
			// -0.5.
			double y = x > 0 ? Math.floor(x) : Math.ceil(x);
			return new RealNumber(x - y);
		} else if (arg0 instanceof Decimal) {
			BigDecimal y = ((Decimal) arg0).toBigDecimal();
			// BigDecimal.remainder also takes the dividend's sign, matching the double branch:
			// -2.5 gives -0.5.
			y = y.remainder(BigDecimal.ONE);
			return new Decimal(y);
		} else if (arg0 instanceof RationalNumber) {//Rounds toward zero
			RationalNumber n = (RationalNumber) arg0;
			BigInteger a = n.getNumerator();
			BigInteger b = n.getDenominator();
			if (b.signum() == 0)
				throw new CalcException("Cannot compute");
			if (a.signum() == 0)
				return Constants.ZERO;
			// A proper fraction such as 1/3 is already its own fractional part and is returned
			// unchanged.
			if (a.abs().compareTo(b.abs()) < 0)
				return n;
			// Moves the sign onto the numerator because remainder takes the dividend's sign. For
			// example, 7/-2 becomes -7/2, and -7 remainder 2 is -1, giving -1/2.
			if (b.signum() < 0) {
				a = a.negate();
				b = b.negate();
			}
			a = a.remainder(b);
			if (a.signum() == 0)
				return Constants.ZERO;
			return new RationalNumber(new Constants(a), new Constants(b));
		} else if (arg0 instanceof Constants) {
			return Constants.ZERO;
		} else if (arg0 instanceof WrappedNumber) {
			WrappedNumber xr = (WrappedNumber) arg0;
			Interval ri = (Interval) apply(xr.getInner());
			return xr.withInner(ri);
		} else {
			throw new CalcException("Cannot compute");
		}
	}
	
	@Override protected Expression derive(Expression der) throws CalcException {
		// A derivative is only produced when the operand's derivative is zero, as for a constant
		// argument; any other operand derivative is reported as an error.
		if (!NumberUtil.isZero(der))
			throw new CalcException("Cannot derive");
		return Constants.ZERO;
	}
	
	@Override protected LimitValue evaluateInterval(LimitValue lim, LimitPoint pt) throws CalcException {
		Value arg0 = lim.getValue();
		// An argument approaching a positive integer from the left tends to 1, and one approaching a
		// negative integer from the right tends to -1; zero and the other sides fall through to the
		// exact value.
		if (NumberUtil.isInteger(arg0)) {//Integers change results nearing
			if (arg0.getSignum() > 0 && !fromRight(pt))
				return new LimitValue(Constants.ONE);
			else if (arg0.getSignum() < 0 && fromRight(pt))
				return new LimitValue(Constants.ONE.negate());
		}
		return new LimitValue(apply(arg0));
	}

	@Override protected Expression simplifyArgument(Expression arg0) throws CalcException {
		if (arg0 instanceof Value)
			return apply((Value) arg0);
		return new Frac(arg0);
	}
}
