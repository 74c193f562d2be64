/*
 * Evaluates and differentiates the inverse tangent. Complex arguments use a difference of two
 * logarithms. Real arguments of any size go straight to Math.atan, so no range check or complex
 * fallback is needed, and the result is a radian Angle. Limits reuse apply on the limit value, and
 * derive returns the symbolic derivative scaled by the inner factor.
 */
package app.trig;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import expr.Expression;
import expr.LnFunction;
import expr.Power;
import expr.Power2;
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

public class ArcTan extends UnaryFunction implements Trigonometric {
	
	public ArcTan(Expression expression) {
		super("arctan", expression);
	}
	
	public ArcTan(Expression expression, Annotation context) {
		super("arctan", expression, context);
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new ArcTan(expression);
	}
	
	@Override
	protected Value apply(Value value) {
        if (value instanceof ComplexValue) {
			// (ln(1 - i * x) - ln(1 + i * x)) * i / 2
            Value x = value.multiply(ComplexValue.I);
	        ValueMapper ln = LnFunction.operator;
            return ln.mapValue(x.subtract(Constants.ONE).negate()).subtract(ln.mapValue(x.add(Constants.ONE)))
                    .multiply(ComplexValue.I).divide(Constants.TWO);
        }
        // Math.atan maps every real, including the infinities, into [-pi/2, pi/2], and results
        // below 1e-14 in size are snapped to zero.
        double result = Math.atan(NumberUtil.toDouble(value));
        if (Math.abs(result) < 1e-14) {
            result = 0;
        }
        return new Angle(new RealNumber(result), AngleUnit.RADIAN);
    }
	
	@Override
	protected Expression derive(Expression variable) {
		// variable scales the derivative: zero returns ZERO, one returns the bare formula, and any
		// other value produces a Product.
		if(NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		Expression e = new Power(Constants.ONE, 
				new SumExpression(Constants.ONE, 
						new Power2(argument, Constants.TWO)));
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
		return new ArcTan(expression);
	}
}
