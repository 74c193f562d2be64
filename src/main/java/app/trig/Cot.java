/*
 * Evaluates, differentiates and simplifies the cotangent. Real arguments are converted when a
 * Converter was kept, checked for poles where sin is near zero, and then inverted from Math.tan.
 * Complex arguments build the parts of the tangent and divide ONE by them. Limit evaluation uses
 * Solver.quadrant on finite limit values to return signed infinities by side of approach, and
 * gives NaN for non-finite ones. simplifyArgument looks known arguments up in Solver's exact
 * cotangent values.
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
import expr.Power;
import expr.Power3;
import expr.Product;
import expr.UnaryFunction;
import function.Trigonometric;
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import angle.Angle;
import angle.Converter;
import meta.Annotation;
import expr2.Polynomial;

public class Cot extends UnaryFunction implements Trigonometric {

	/**
	 * The converter is null when the argument was an Angle; otherwise apply uses it to convert
	 * plain numbers, and it is handed to the Sin built in derive.
	 */
	private Converter converter;
	
	public Cot(Expression argument, Converter converter) {
		super("cot", argument);
		if(!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}
	
	public Cot(Expression argument, Converter converter, Annotation context) {
		super("cot", argument, context);
		if(!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new Cot(expression, converter);
	}
	
	@Override
	protected Value apply(Value value) {
		if(value instanceof ComplexValue) {
            // 1 / (sin(z) / cos(z)) with sin and cos split into real and imaginary parts
            ComplexValue val = (ComplexValue) value;
            double re = NumberUtil.toDouble(val.getReal());
            double im = NumberUtil.toDouble(val.getImag());
            // sinre and cosim are the real and imaginary parts of sin(z), and cosre and -sinim are
            // those of cos(z). Multiplying sin(z) by the conjugate of cos(z) and dividing by den =
            // |cos z|^2 gives the parts of tan(z), which ONE is then divided by.
            double sinre = Math.sin(re) * Math.cosh(im);
            double cosim = Math.cos(re) * Math.sinh(im);
            double cosre = Math.cos(re) * Math.cosh(im);
            double sinim = Math.sin(re) * Math.sinh(im);
            double den = cosre * cosre + sinim * sinim;
            RealNumber rCot = new RealNumber((sinre * cosre - cosim * sinim) / den);
            RealNumber iCot = new RealNumber((cosim * cosre + sinre * sinim) / den);
            return ComplexValue.ONE.divide(new ComplexValue(rCot, iCot));
        }
		if (converter != null && !(value instanceof Angle)) {
            value = converter.convert((Interval) value);
        }
		double angle = NumberUtil.toDouble(value);
		// Poles: when |sin| < 1e-14, e.g. at angle 0 or pi, NaN is returned instead of a huge
		// reciprocal.
		if (Math.abs(Math.sin(angle)) < 1e-14) {
			return RealNumber.NAN;
		}
		double result = 1 / Math.tan(angle);
		// At angle pi/2, tan is about 1.6e16, so 1/tan is about 6e-17 and is snapped to 0.
		if (Math.abs(result) < 1e-14) {
			result = 0;
		}
        return new RealNumber(result);
	}
	
	@Override
	protected Expression derive(Expression variable) {
		if(NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		// The derivative is built from ONE and the square of a new Sin that shares the argument
		// and converter, negated, and then scaled by variable unless it is zero or one.
		Expression e = new Negate(
				new Power(Constants.ONE, 
						new Power3(new Sin(argument, converter), Constants.TWO)));
		if(NumberUtil.isOne(variable)) {
			return e;
		}
		return new Product(e, variable);
	}
	
	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) throws CalcException {
		if (value.isFinite()) {
			// Quadrants 0 and 2 share one sign pattern and quadrants 1 and 3 the opposite one.
			// From the right, 0 or 2 gives +infinity and 1 or 3 gives -infinity; from the left it
			// is the reverse. Any other quadrant result falls through to a plain apply.
			int quadrant = Solver.quadrant(value.getValue());
			switch (quadrant) {
			case 0:
			case 2:
				if (fromRight(point)) {
					return LimitValue.POSITIVE_INFINITY;
				}
				return LimitValue.NEGATIVE_INFINITY;
			case 1:
			case 3:
				if (fromRight(point)) {
					return LimitValue.NEGATIVE_INFINITY;
				}
				return LimitValue.POSITIVE_INFINITY;
			default:
				return new LimitValue(apply(value.getValue()));
			}
		}
		// Non-finite limit values give NaN.
		return LimitValue.NAN;
	}
	
	@Override
	protected Expression simplifyArgument(Expression expression) {
		if(expression instanceof Value || expression instanceof Polynomial 
				|| expression instanceof NumericValue) {
			// The exact lookup works as in Cos, here drawing from Solver.getCotExact.
			int index = Solver.findIndex(expression);
			if (index >= 0) {
				return Solver.getCotExact(index).simplify();
			}
        }
		return new Cot(expression, converter);
	}
}
