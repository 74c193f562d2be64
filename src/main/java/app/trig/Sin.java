/*
 * Computes and differentiates the sine of an expression. A real input goes through an optional
 * converter and then sinInterval, which snaps residues near zero. A numeric argument at a multiple
 * of pi/12 becomes an exact Solver value. The derivative is a Cos that shares this converter.
 */
package app.trig;

import angle.Angle;
import angle.Converter;
import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import expr.Expression;
import expr.NumericValue;
import expr.Product;
import expr.UnaryFunction;
import expr2.Polynomial;
import function.Trigonometric;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

/**
 * Sine. converter maps non-Angle real arguments before Math.sin, which works in radians.
 */
public class Sin extends UnaryFunction implements Trigonometric {

	/**
	 * Left null for Angle arguments, which apply then passes through unconverted.
	 */
	private Converter converter;

	public Sin(Expression argument, Converter converter) {
		super("sin", argument);
		if (!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}

	public Sin(Expression argument, Converter converter, Annotation context) {
		super("sin", argument, context);
		if (!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}

	/** Input in radians; a residue near zero is snapped to 0, as in Cos. */
	public static Interval sinInterval(Interval interval) {
		double result = Math.sin(NumberUtil.toDouble(interval));
		// Math.sin(Math.PI) is about 1.2e-16, and the snap turns it into exactly 0.
		if (Math.abs(result) < 1e-14) {
			result = 0.0;
		}
		return new RealNumber(result);
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new Sin(expression, converter);
	}

	@Override
	protected Value apply(Value value) {
		// Complex values bypass the converter and use their real and imaginary parts as radians.
		if (value instanceof ComplexValue) {
			// sin(a + bi) = sin(a) cosh(b) + i cos(a) sinh(b)
			ComplexValue val = (ComplexValue) value;
			double re = NumberUtil.toDouble(val.getReal());
			double im = NumberUtil.toDouble(val.getImag());
			return new ComplexValue(new RealNumber(Math.sin(re) * Math.cosh(im)),
					new RealNumber(Math.cos(re) * Math.sinh(im)));
		}
		if (converter != null && !(value instanceof Angle)) {
			// A non-complex value must be an Interval here, or the cast fails.
			value = converter.convert((Interval) value);
		}
		return sinInterval((Interval) value);
	}

	@Override
	protected Expression derive(Expression variable) {
		// The parameter is the factor multiplied onto cos(u): zero gives 0, and one gives cos(u)
		// alone.
		if (NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		Expression e = new Cos(argument, converter);
		if (NumberUtil.isOne(variable)) {
			return e;
		}
		return new Product(e, variable);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) {
		if (value.isFinite()) {
			return new LimitValue(apply(value.getValue()));
		}
		// A non-finite argument gives a LimitValue spanning -1 to 1, the band that sine stays
		// within.
		return new LimitValue(Constants.ONE.negate(), Constants.ONE);
	}

	@Override
	protected Expression simplifyArgument(Expression expression) {
		if (expression instanceof Value || expression instanceof Polynomial
				|| expression instanceof NumericValue) {
			// Example: 30 degrees, or pi/6 in radians, gives index 2, whose exact sine is 1/2.
			int index = Solver.findIndex(expression);
			if (index >= 0) {
				return Solver.getSinExact(index).simplify();
			}
		}
		return new Sin(expression, converter);
	}
}
