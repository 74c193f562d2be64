/*
 * Represents coth of one argument. Complex values go through e^(2x) and real values through the
 * reciprocal of Math.tanh. The derivative is a negated square of a Csch node times the argument's
 * derivative. Limits at zero resolve by side of approach, and everything else goes through apply.
 */
package hyperbolic;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import expr.Exp;
import expr.Expression;
import expr.Negate;
import expr.Power3;
import expr.Product;
import expr.UnaryFunction;
import expr.ValueMapper;
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class Coth
extends UnaryFunction
{

	public Coth(Expression argument)
	{
		super("coth", argument);
	}
	
	public Coth(Expression argument, Annotation context)
	{
		super("coth", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new Coth(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// (exp(2x) + 1) / (exp(2x) - 1)
		if (value instanceof ComplexValue)
		{
			ValueMapper m = Exp.expMapper;
			// a holds e^(2x), computed once and used in both the numerator and the denominator.
			Value a = m.mapValue(value.multiply(Constants.TWO));
			Constants b = Constants.ONE;
			return a.add(b).divide(a.subtract(b));
		}
		// else real
		double x = NumberUtil.toDouble(value);
		// Math.tanh(0) is 0, so a real argument of 0 gives an infinite double here instead of an
		// exception.
		x = 1/Math.tanh(x);
		return new RealNumber(x);
	}

	@Override
	protected Expression derive(Expression value)
	{
		// -csch(x)^2 * x'
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}

		Expression a = new Csch(argument);
		// a is declared as Expression, so it is cast back to the Csch it holds before being
		// squared.
		a = new Power3((UnaryFunction) a, Constants.TWO);
		a = new Negate(a);

		if (NumberUtil.isOne(value))
		{
			return a;
		}
		return new Product(a, value);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint limit) throws CalcException
	{
		Value v = value.getValue();
		// Zero is a pole: from the right the limit is positive infinity, otherwise negative
		// infinity.
		if (NumberUtil.isZero(v))
		{
			if (fromRight(limit)) return LimitValue.POSITIVE_INFINITY;
			return LimitValue.NEGATIVE_INFINITY;
		}
		return new LimitValue(apply(v));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new Coth(value);
	}

}
