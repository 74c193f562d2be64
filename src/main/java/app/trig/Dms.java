/*
 * Converts a value to a degree Angle with its decimal flag cleared. apply accepts an Angle as it
 * is, or treats a plain Interval as radians, converts it to DEGREE and rejects anything else with
 * a CalcException. Derivative, limit and simplification all route back through Dms or apply.
 */
package app.trig;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcException;
import expr.Expression;
import expr.UnaryFunction;
import limit.LimitPoint;
import limit.LimitValue;
import angle.Angle;
import angle.AngleUnit;
import meta.Annotation;

public class Dms extends UnaryFunction {
	
	public Dms(Expression expression) {
		super("dms", expression);
	}
	
	public Dms(Expression expression, Annotation context) {
		super("dms", expression, context);
	}

	@Override
	protected Expression wrap(Expression expression) {
		return new Dms(expression);
	}
	
	@Override
	protected Value apply(Value value) throws CalcException {
		Angle angle;
		if(value instanceof Angle) {
			angle = (Angle) value;
		} else if(value instanceof Interval) {
			angle = new Angle((Interval) value, AngleUnit.RADIAN);
		} else {
			throw new CalcException("Unsupported");
		}
		angle = angle.convertTo(AngleUnit.DEGREE);
		// The flag is cleared on the Angle returned by convertTo, so it has to come after the
		// conversion.
		angle.setDecimal(false);
		return angle;
	}
	
	@Override
	protected Expression derive(Expression variable) throws CalcException {
		if(NumberUtil.isZero(variable)) {
			return Constants.ZERO;
		}
		// No calculus is done here: zero gives ZERO, a Value variable is converted directly, and
		// any other expression is wrapped in a new Dms.
		if(variable instanceof Value) {
			return apply((Value) variable);
		}
		return new Dms(variable);
	}
	
	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) throws CalcException {
		return new LimitValue(apply(value.getValue()));
	}
	
	@Override
	protected Expression simplifyArgument(Expression expression) {
		return new Dms(expression);
	}
}
