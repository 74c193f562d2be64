/*
 * Evaluates, differentiates and simplifies the cosecant as the reciprocal of sine. Real arguments
 * pass through the optional Converter, return NaN where sin is within 1e-14 of zero, and otherwise
 * invert Math.sin. Complex arguments invert sin(a + bi) built from its real and imaginary parts.
 * Limit evaluation maps each Solver.quadrant result to a signed infinity or to plus or minus one.
 * simplifyArgument inverts the exact value Solver.getCscExact returns, mapping zero to NaN.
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
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import angle.Angle;
import angle.Converter;
import meta.Annotation;
import expr2.Polynomial;

public class Csc extends UnaryFunction implements Trigonometric {
	
	/**
	 * The converter is null when the argument was an Angle; otherwise apply uses it, and derive
	 * passes it to the new Csc and Cot nodes.
	 */
	private Converter converter;
	
	public Csc(Expression argument, Converter converter) {
		super("csc", argument);
		if(!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}
	
	public Csc(Expression argument, Converter converter, Annotation context) {
		super("csc", argument, context);
		if(!(argument instanceof Angle)) {
			this.converter = converter;
		}
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new Csc(expression, converter);
	}
	
	@Override
	protected Value apply(Value value) {
		if(value instanceof ComplexValue) {
            // 1 / sin(a + bi), sin(a + bi) = sin(a) cosh(b) + i cos(a) sinh(b)
            ComplexValue val = (ComplexValue) value;
            double re = NumberUtil.toDouble(val.getReal());
            double im = NumberUtil.toDouble(val.getImag());
            // Both parts are formed in double precision and wrapped back as RealNumbers before the
            // complex division.
            return ComplexValue.ONE.divide(new ComplexValue(
            		new RealNumber(Math.sin(re) * Math.cosh(im)), 
            		new RealNumber(Math.cos(re) * Math.sinh(im))));
        }
		if (converter != null && !(value instanceof Angle)) {
            value = converter.convert((Interval) value);
        }
		double result = Math.sin(NumberUtil.toDouble(value));
		// A sine within 1e-14 of zero marks a pole, so NaN is returned before dividing; e.g.
		// Math.sin(Math.PI) is about 1.2e-16.
		if (Math.abs(result) < 1e-14) {
			return RealNumber.NAN;
		}
		result = 1 / result;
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
		// The derivative is -csc times cot, built as new nodes sharing the argument and converter,
		// and variable scales the result unless it is zero or one.
		Expression e = new Negate(new Product(new Csc(argument, converter), 
				new Cot(argument, converter)));
		if(NumberUtil.isOne(variable)) {
			return e;
		}
		return new Product(e, variable);
	}
	
	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) throws CalcException {
		if (value.isFinite()) {
			// Quadrants 0 and 2 are poles with opposite signs by side: from the right, 0 gives
			// +infinity and 2 gives -infinity. Quadrants 1 and 3 are finite and give 1 and -1.
			// Other results fall through to apply.
			int quadrant = Solver.quadrant(value.getValue());
			switch (quadrant) {
			case 0:
				if (fromRight(point)) {
					return LimitValue.POSITIVE_INFINITY;
				}
				return LimitValue.NEGATIVE_INFINITY;
			case 1:
				return new LimitValue(Constants.ONE);
			case 2:
				if (fromRight(point)) {
					return LimitValue.NEGATIVE_INFINITY;
				}
				return LimitValue.POSITIVE_INFINITY;
			case 3:
				return new LimitValue(Constants.ONE.negate());
			default:
				return new LimitValue(apply(value.getValue()));
			}
		}
		// A non-finite limit value gives NaN.
		return LimitValue.NAN;
	}
	
	@Override
	protected Expression simplifyArgument(Expression expression) {
		if(expression instanceof Value || expression instanceof Polynomial 
				|| expression instanceof NumericValue) {
			int index = Solver.findIndex(expression);
			if (index >= 0) {
				// Because the exact value is inverted, a zero from Solver marks a pole and becomes
				// NaN instead of a reciprocal of zero.
				Polynomial ce = Solver.getCscExact(index);
				if (NumberUtil.isZero(ce)) {
					return RealNumber.NAN;
				}
				return ce.reciprocal().simplify();
			}
        }
		return new Csc(expression, converter);
	}
}
