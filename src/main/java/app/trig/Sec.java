/*
 * Computes and differentiates the secant of an expression. A real input goes through an optional
 * converter and then 1/Math.cos, and a complex input goes through Cos. A numeric argument at a
 * multiple of pi/12 becomes an exact Solver value, and rebuilt or derived terms keep this
 * converter.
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
 * Secant, 1/cos. Where cosine is within 1e-14 of zero the real result is NaN.
 */
public class Sec extends UnaryFunction implements Trigonometric {

	/**
	 * Stays null for Angle arguments, so apply uses their value as it comes.
	 */
	private Converter converter;

	public Sec(Expression argument, Converter converter) {
		super("sec", argument);
		if (!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}

	public Sec(Expression argument, Converter converter, Annotation context) {
		super("sec", argument, context);
		if (!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new Sec(expression, converter);
	}

	@Override
	protected Value apply(Value value) {
		if (value instanceof ComplexValue) {
			// Complex input skips the converter and divides one by the value that a Cos with no
			// converter gives.
			return ComplexValue.ONE.divide(new Cos(Constants.ZERO, null).apply(value));
		}
		if (converter != null && !(value instanceof Angle)) {
			value = converter.convert((Interval) value);
		}
		double angle = NumberUtil.toDouble(value);
		// Math.cos(Math.PI / 2) is about 6.1e-17, which is under the bound, so pi/2 gives NaN
		// instead of roughly 1.6e16.
		if (Math.abs(Math.cos(angle)) < 1e-14) {
			return RealNumber.NAN;
		}
		return new RealNumber(1 / Math.cos(angle));
	}

	@Override
	protected Expression derive(Expression variable) {
		// The parameter is the factor multiplied onto sec(u)tan(u): zero gives 0, and one gives
		// the bare product.
		if (NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		// sec(u) tan(u)
		Expression e = new Product(new Sec(argument, converter), new Tan(argument, converter));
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
		// A non-finite argument has no secant limit, because the function keeps cycling through
		// its poles.
		return LimitValue.NAN;
	}

	@Override
	protected Expression simplifyArgument(Expression expression) {
		if (expression instanceof Value || expression instanceof Polynomial
				|| expression instanceof NumericValue) {
			// Example: argument 0 gives index 0, and getSecExact(0) folds to the table entry 1.
			// Without a match, Sec is rebuilt around the argument.
			int index = Solver.findIndex(expression);
			if (index >= 0) {
				return Solver.getSecExact(index).simplify();
			}
		}
		return new Sec(expression, converter);
	}
}
