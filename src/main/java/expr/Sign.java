/*
 * Sign function: real inputs map to -1, 0 or 1, with zero optionally turned into NaN by nanOnZero,
 * and complex inputs map to the unit-length number in the same direction. Limits whose value is
 * zero are settled from the argument's behaviour at the point, not by plugging in zero.
 */
package expr;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Infinity;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class Sign extends UnaryFunction {

	private boolean nanOnZero;

	public Sign(Expression arg, boolean nanOnZero) {
		super("sgn", arg);
		this.nanOnZero = nanOnZero;
	}

	public Sign(Expression arg, boolean nanOnZero, Annotation context) {
		super("sgn", arg, context);
		this.nanOnZero = nanOnZero;
	}

	@Override
	protected Expression wrap(Expression a) {
		return new Sign(a, nanOnZero);
	}

	@Override
	protected Value apply(Value v) {
		if (v instanceof ComplexValue) {
			if (v instanceof Infinity) {
				Infinity i = (Infinity) v;
				// An infinity keeps its direction and takes magnitude one.
				return new Infinity(Constants.ONE, i.getDirection());
			}
			ComplexValue c = (ComplexValue) v;
			Interval real = c.getReal();
			Interval imag = c.getImag();
			if (NumberUtil.isZero(imag))
				return apply(real);
			if (NumberUtil.isZero(real))
				return new ComplexValue(Constants.ZERO, (Interval) apply(imag));
			double x = NumberUtil.toDouble(real);
			double y = NumberUtil.toDouble(imag);
			// The general complex case divides by the modulus in doubles, so 3+4i gives 0.6+0.8i.
			double abs = NumberUtil.toDouble(AbsExpression.absolute(c));
			return new ComplexValue(new RealNumber(x / abs), new RealNumber(y / abs));
		}
		Interval b = (Interval) v;
		int sgn = b.getSignum();
		if (nanOnZero && sgn == 0)
			return new RealNumber(Double.NaN);
		return new Constants(sgn);
	}

	@Override
	protected Expression derive(Expression e) {
		if (NumberUtil.isZero(e))
			return Constants.ZERO;
		// Both branches return zero.
		return Constants.ZERO;
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue lv, LimitPoint point) {
		Value v = lv.getValue();
		if (lv.isZero()) {
			// When the argument's limit is zero, Power.evaluateInteger decides the result: a
			// positive value gives 1, a negative one gives -1.
			int k = Power.evaluateInteger(point, argument);
			if (k > 0)
				return new LimitValue(Constants.ONE);
			else if (k < 0)
				return new LimitValue(Constants.ONE.negate());
			else if (k == 0) {
				// Otherwise the argument's derivative in the limit variable is simplified; a
				// constant gives 0 and anything else gives NaN.
				Expression ze = argument.derivative(point.getVariable());
				ze = ze.simplify();
				if (ze instanceof Value)
					return LimitValue.ZERO;
				return LimitValue.NAN;
			}
		}
		return new LimitValue(apply(v));
	}

	@Override
	protected Expression simplifyArgument(Expression e) {
		if (e instanceof Value)
			return apply((Value) e);
		return new Sign(e, nanOnZero);
	}
}
