/*
 * Evaluates and differentiates the inverse cotangent as an expression node. Complex inputs use a
 * logarithmic formula built on the reciprocal of the argument. Real inputs go through Math.atan of
 * the reciprocal and are shifted into the upper half-turn before being returned as a radian Angle.
 * Limit evaluation answers infinite arguments itself before falling back to apply, and derive
 * returns the symbolic derivative scaled by the inner factor.
 */
package app.trig;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import expr.Expression;
import expr.LnFunction;
import expr.Negate;
import expr.Power;
import expr.Power2;
import expr.PiConstant;
import expr.Product;
import expr.SumExpression;
import expr.UnaryFunction;
import expr.ValueMapper;
import function.Trigonometric;
import limit.LimitPoint;
import limit.LimitValue;
import angle.Angle;
import angle.AngleUnit;
import meta.Annotation;
import expr2.Polynomial;

public class ArcCot extends UnaryFunction implements Trigonometric {
	
	public ArcCot(Expression expression) {
		super("arccot", expression);
	}
	
	public ArcCot(Expression expression, Annotation context) {
		super("arccot", expression, context);
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new ArcCot(expression);
	}
	
	@Override
	protected Value apply(Value value) {
		if (value instanceof ComplexValue) {
            // (ln(1 - i / x) - ln(1 + i / x)) * i / 2
            Value x = ComplexValue.ONE.divide(value).multiply(ComplexValue.I);
            ValueMapper ln = LnFunction.operator;
            return ln.mapValue(x.subtract(Constants.ONE).negate()).subtract(ln.mapValue(x.add(Constants.ONE)))
                    .multiply(ComplexValue.I).divide(Constants.TWO);
        }
		// For x = 0 the reciprocal is +Infinity and atan gives pi/2, so zero needs no special
		// case.
		double result = Math.atan(1.0 / NumberUtil.toDouble(value));
		// Negative atan results get pi added, keeping the range in (0, pi]: x = -1 gives -pi/4 +
		// pi = 3pi/4. Double.compare also ranks -0.0 below 0.0, so x = -Infinity yields pi.
		if (Double.compare(result, 0.0) < 0) {
			result += Math.PI;
		} else if (Math.abs(result) < 1e-14) {
			result = 0.0;
		}
		return new Angle(new RealNumber(result), AngleUnit.RADIAN);
	}
	
	@Override
	protected Expression derive(Expression variable) {
		if(NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		// The zero and one checks on variable below avoid building a Product with a trivial
		// factor.
		Expression e = new Negate(new Power(Constants.ONE, 
				new SumExpression(Constants.ONE, 
						new Power2(argument, Constants.TWO))));
		if(NumberUtil.isOne(variable)) {
			return e;
		}
		return new Product(e, variable);
	}
	
	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) {
		// Negative infinity gives pi, wrapped as a Polynomial, and positive infinity gives zero,
		// matching the two ends of the range used by apply.
		if(value.isInfinite()) {
			if (value.getSignum() < 0) {
				return new LimitValue(Polynomial.Factory.wrap(PiConstant.INSTANCE));
			}
			return LimitValue.ZERO;
		}
		return new LimitValue(apply(value.getValue()));
	}
	
	@Override
	protected Expression simplifyArgument(Expression expression) {
		return new ArcCot(expression);
	}
}
