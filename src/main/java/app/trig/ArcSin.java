/*
 * Evaluates and differentiates the inverse sine as an expression node. Real arguments within [-1,
 * 1] use Math.asin and return a radian Angle. Larger magnitudes are rewrapped as a ComplexValue
 * and evaluated through the logarithmic formula. Limits reuse apply on the limit value, and derive
 * returns the symbolic derivative scaled by the inner factor.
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

public class ArcSin extends UnaryFunction implements Trigonometric {
	
	public ArcSin(Expression expression) {
		super("arcsin", expression);
	}
	
	public ArcSin(Expression expression, Annotation context) {
		super("arcsin", expression, context);
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new ArcSin(expression);
	}
	
	@Override
	protected Value apply(Value value) {
        if (value instanceof ComplexValue) {
            // -i * ln(i * x + sqrt(1 - x * x))
            Value inner = value.multiply(value).subtract(Constants.ONE).negate();
            Value sqrt = new Power2(inner, new RealNumber(0.5)).evaluate(null);
            Value ln = LnFunction.operator.mapValue(ComplexValue.I.multiply(value).add(sqrt));
            return ComplexValue.I.multiply(ln).negate();
        }
        double x = NumberUtil.toDouble(value);
        // Outside [-1, 1], e.g. x = 3, the value is rewrapped as 3 + 0i and handled by the complex
        // branch; the Interval cast assumes real values are Intervals.
        if (x > 1 || x < -1) {
            return apply(new ComplexValue((Interval) value, Constants.ZERO));
        }
        x = Math.asin(x);
        // Since asin(t) is close to t for small t, inputs smaller than about 1e-14 in size give
        // exactly 0.
        if (Math.abs(x) < 1e-14) {
            x = 0;
        }
        return new Angle(new RealNumber(x), AngleUnit.RADIAN);
    }
	
	@Override
	protected Expression derive(Expression variable) {
		// The zero and one checks on variable avoid a Product with a trivial factor.
		if(NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		Expression e = new Power(Constants.ONE, 
				new Sqrt(new Subtract(Constants.ONE, 
						new Power2(argument, Constants.TWO))));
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
		return new ArcSin(expression);
	}
}
