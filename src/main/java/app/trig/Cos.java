/*
 * Evaluates, differentiates and exactly simplifies the cosine. A Converter is kept only when the
 * argument is not already an Angle, and apply uses it to convert plain numbers before Math.cos is
 * taken. Complex arguments bypass the converter and use the cosh/sinh identity. The derivative is
 * a negated Sin that shares this node's argument and converter. Limits at infinity yield the band
 * from -1 to 1, and simplifyArgument swaps in exact forms from Solver when it finds one.
 */
package app.trig;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import expr.Expression;
import expr.Negate;
import expr.NumericValue;
import expr.Product;
import expr.UnaryFunction;
import function.Trigonometric;
import limit.LimitPoint;
import limit.LimitValue;
import angle.Angle;
import angle.Converter;
import meta.Annotation;
import expr2.Polynomial;

public class Cos extends UnaryFunction implements Trigonometric {
	
	/**
	 * converter stays null when the constructor's argument is an Angle, which already carries an
	 * AngleUnit; wrap and derive hand it on to the nodes they build.
	 */
	private Converter converter;
	
	public Cos(Expression argument, Converter converter) {
		super("cos", argument);
		if(!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}
	
	public Cos(Expression argument, Converter converter, Annotation context) {
		super("cos", argument, context);
		if(!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}
	
	/**
	 * Public helper used by apply that evaluates cos in double precision and snaps results below
	 * 1e-14 to exactly 0, so cos(pi/2), about 6.1e-17, becomes 0.
	 */
	public static Interval cosInterval(Interval interval) {
		double result = Math.cos(NumberUtil.toDouble(interval));
		if (Math.abs(result) < 1e-14) {
			result = 0.0;
		}
        return new RealNumber(result);
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new Cos(expression, converter);
	}
	
	@Override
	protected Value apply(Value value) {
		if(value instanceof ComplexValue) {
            // cos(a + bi) = cos(a) cosh(b) - i sin(a) sinh(b)
            ComplexValue val = (ComplexValue) value;
            double re = NumberUtil.toDouble(val.getReal());
            double im = NumberUtil.toDouble(val.getImag());
            return new ComplexValue(
                    new RealNumber(Math.cos(re) * Math.cosh(im)),
                    new RealNumber(-Math.sin(re) * Math.sinh(im)));
        }
        // Values that are already Angles skip conversion even when a converter is set.
        if (converter != null && !(value instanceof Angle)) {
            value = converter.convert((Interval) value);
        }
		return cosInterval((Interval) value);
    }
	
	@Override
	protected Expression derive(Expression variable) {
		if(NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		// Sin is built with the same converter, so the derivative converts its argument the same
		// way.
		Expression e = new Negate(new Sin(argument, converter));
		if(NumberUtil.isOne(variable)) {
			return e;
		}
		return new Product(e, variable);
	}
	
	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) {
		if (value.isFinite()) {
			return new LimitValue(apply(value.getValue()));
		}
		// A non-finite limit has no single cosine value, so the result is a LimitValue built from
		// -1 and 1.
		return new LimitValue(Constants.ONE.negate(), Constants.ONE);
	}
	
	@Override
	protected Expression simplifyArgument(Expression expression) {
		if(expression instanceof Value || expression instanceof Polynomial 
				|| expression instanceof NumericValue) {
			// Only Values, Polynomials and NumericValues are looked up. A non-negative index
			// selects an exact form from Solver.getCosExact, which is then simplified; a negative
			// index keeps the node symbolic as a new Cos.
			int index = Solver.findIndex(expression);
			if (index >= 0) {
				return Solver.getCosExact(index).simplify();
			}
        }
		return new Cos(expression, converter);
	}
}
