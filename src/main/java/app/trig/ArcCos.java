/*
 * Evaluates and differentiates the inverse cosine as an expression node. Real arguments inside
 * [-1, 1] go through Math.acos and come back as an Angle in radians. Anything outside that range
 * is rewrapped as a ComplexValue with zero imaginary part and sent back into apply, which then
 * takes the logarithmic form. Limits reuse apply on the limit value, and derive builds the
 * symbolic derivative scaled by the inner factor passed in.
 */
package app.trig;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import expr.Expression;
import expr.LnFunction;
import expr.Negate;
import expr.Power;
import expr.Power2;
import expr.Product;
import expr.Sqrt;
import expr.Subtract;
import expr.UnaryFunction;
import function.Trigonometric;
import limit.LimitPoint;
import limit.LimitValue;
import angle.Angle;
import angle.AngleUnit;
import meta.Annotation;

public class ArcCos extends UnaryFunction implements Trigonometric {
	
	public ArcCos(Expression expression) {
		super("arccos", expression);
	}
	
	public ArcCos(Expression expression, Annotation context) {
		super("arccos", expression, context);
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new ArcCos(expression);
	}
	
	@Override
	protected Value apply(Value value) {
        if (value instanceof ComplexValue) {
            // -i * ln(x + i * sqrt(1 - x * x))
            Value inner = value.multiply(value).subtract(Constants.ONE).negate();
            // The square root comes from evaluating a Power2 node with exponent 0.5 on the complex
            // inner value, and the logarithm comes from LnFunction.operator.
            Value sqrt = new Power2(inner, new RealNumber(0.5)).evaluate(null);
            Value ln = LnFunction.operator.mapValue(value.add(ComplexValue.I.multiply(sqrt)));
            return ComplexValue.I.multiply(ln).negate();
        }
        double x = NumberUtil.toDouble(value);
        // For example x = 2 fails the range test, becomes 2 + 0i and re-enters apply through the
        // complex branch; the cast assumes that a real non-Angle value is an Interval.
        if (x > 1 || x < -1) {
            value = new ComplexValue((Interval) value, Constants.ZERO);
            return apply(value);
        }
        x = Math.acos(x);
        // Results within 1e-14 of zero are snapped to exactly 0, so rounding noise for x near 1
        // yields a clean zero angle.
        if (Math.abs(x) < 1e-14) {
            x = 0;
        }
        return new Angle(new RealNumber(x), AngleUnit.RADIAN);
    }
	
	@Override
	protected Expression derive(Expression variable) {
		// variable carries the inner factor: zero short-circuits to ZERO, one returns the bare
		// formula, and anything else is multiplied onto it.
		if(NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		Expression e = new Negate(new Power(Constants.ONE, 
				new Sqrt(new Subtract(Constants.ONE, 
						new Power2(argument, Constants.TWO)))));
		if(NumberUtil.isOne(variable)) {
			return e;
		}
		return new Product(e, variable);
	}
	
	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) {
		return new LimitValue(apply(value.getValue()));
	}
	
	@Override
	protected Expression simplifyArgument(Expression expression) {
		return new ArcCos(expression);
	}
}
