/*
 * Computes and differentiates the tangent of an expression. A real input goes through an optional
 * converter, gives NaN near the poles, and snaps near-zero results to 0. A complex input is sine
 * over cosine. A numeric argument at a multiple of pi/12 becomes an exact Solver value.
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
import expr.Power;
import expr.Power3;
import expr.Product;
import expr.UnaryFunction;
import expr2.Polynomial;
import function.Trigonometric;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

/**
 * Tangent. Where cosine is within 1e-14 of zero the real result is NaN.
 */
public class Tan extends UnaryFunction implements Trigonometric {

	/**
	 * Stays null for Angle arguments, which apply then leaves unconverted.
	 */
	private Converter converter;

	public Tan(Expression argument, Converter converter) {
		super("tan", argument);
		if (!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}

	public Tan(Expression argument, Converter converter, Annotation context) {
		super("tan", argument, context);
		if (!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new Tan(expression, converter);
	}

	@Override
	protected Value apply(Value value) {
		if (value instanceof ComplexValue) {
			// tan(z) = sin(z) / cos(z)
			Value s = new Sin(Constants.ZERO, null).apply(value);
			Value c = new Cos(Constants.ZERO, null).apply(value);
			return s.divide(c);
		}
		if (converter != null && !(value instanceof Angle)) {
			value = converter.convert((Interval) value);
		}
		double angle = NumberUtil.toDouble(value);
		// Math.cos(Math.PI / 2) is about 6.1e-17, which is under the bound, so pi/2 gives NaN
		// instead of a huge finite tangent.
		if (Math.abs(Math.cos(angle)) < 1e-14) {
			return RealNumber.NAN;
		}
		double result = Math.tan(angle);
		// Math.tan(Math.PI) is about -1.2e-16, and the snap makes it exactly 0.
		if (Math.abs(result) < 1e-14) {
			result = 0;
		}
		return new RealNumber(result);
	}

	@Override
	protected Expression derive(Expression variable) {
		// The parameter is the factor multiplied onto the derivative of tan(u): zero gives 0, and
		// one gives that derivative alone.
		if (NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		// 1 / cos^2(u)
		Expression e = new Power(Constants.ONE, new Power3(new Cos(argument, converter), Constants.TWO));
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
		// A non-finite argument has no tangent limit, because tangent keeps cycling through its
		// poles.
		return LimitValue.NAN;
	}

	@Override
	protected Expression simplifyArgument(Expression expression) {
		if (expression instanceof Value || expression instanceof Polynomial
				|| expression instanceof NumericValue) {
			// Example: 135 degrees gives index 9, and getTanExact(9) returns -1.
			int index = Solver.findIndex(expression);
			if (index >= 0) {
				return Solver.getTanExact(index).simplify();
			}
		}
		return new Tan(expression, converter);
	}
}
