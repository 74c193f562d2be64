/*
 * Evaluates and differentiates the inverse cosecant by working through 1/x. Real arguments with
 * |x| >= 1 go to Math.asin of the reciprocal and return a radian Angle. Arguments strictly between
 * -1 and 1 are turned into a zero-imaginary ComplexValue and handled by the logarithmic branch.
 * Limits at infinity return a zero angle directly, other limits reuse apply, and derive scales the
 * symbolic derivative by the inner factor.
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

public class ArcCsc extends UnaryFunction implements Trigonometric {
	
	public ArcCsc(Expression expression) {
		super("arccsc", expression);
	}
	
	public ArcCsc(Expression expression, Annotation context) {
		super("arccsc", expression, context);
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new ArcCsc(expression);
	}
	
	@Override
	protected Value apply(Value value) {
		if (value instanceof ComplexValue) {
			// -i * ln(i * x0 + sqrt(1 - x0 * x0)) (x0: 1 / x)
            Value x0 = ComplexValue.ONE.divide(value);
            Value inner = x0.multiply(x0).subtract(Constants.ONE).negate();
            Value sqrt = new Power2(inner, new RealNumber(0.5)).evaluate(null);
            Value x1 = ComplexValue.I.multiply(x0).add(sqrt);
            return ComplexValue.I.multiply(LnFunction.operator.mapValue(x1)).negate();
        }
        double x = NumberUtil.toDouble(value);
        // The range test is the complement of ArcSin's: x = 0.5 becomes 0.5 + 0i and recurses,
        // while x = 2 stays real and gives asin(0.5) = pi/6; x = 1 stays real and gives pi/2.
        if (x < 1 && x > -1) {
            value = new ComplexValue((Interval) value, Constants.ZERO);
            return apply(value);
        }
        x = Math.asin(1.0 / x);
        // Tiny results below 1e-14 in size are snapped to exactly 0.
        if (Math.abs(x) < 1e-14) {
            x = 0;
        }
        return new Angle(new RealNumber(x), AngleUnit.RADIAN);
    }
	
	@Override
	protected Expression derive(Expression variable) {
		if(NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		// xn, the argument squared, is shared by the outer product and by the term under the
		// square root.
		Expression xn = new Power2(argument, Constants.TWO);
		Expression e = new Negate(new Power(Constants.ONE,
				new Product(xn, new Sqrt(new Subtract(Constants.ONE, 
						new Power(Constants.ONE, xn))))));
		// Zero and one values of variable were handled so that only a nontrivial factor produces a
		// Product.
		if(NumberUtil.isOne(variable)) {
			return e;
		}
		return new Product(e, variable);
	}
	
	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) {
		// Infinite arguments map to zero, since 1/x tends to zero.
		if(value.isInfinite()) {
			return new LimitValue(new Angle(new RealNumber(0), AngleUnit.RADIAN));
		}
		// Finite limit values are evaluated exactly as a plain argument would be.
		return new LimitValue(apply(value.getValue()));
	}
	
	@Override
	protected Expression simplifyArgument(Expression expression) {
		return new ArcCsc(expression);
	}
}
