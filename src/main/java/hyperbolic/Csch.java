/*
 * Represents csch of one argument. Complex values are computed as 2 over the difference of two
 * exponentials, and real values as the reciprocal of Math.sinh. The derivative is the negated
 * product of Csch and Coth nodes times the argument's derivative. Limits at zero resolve by
 * direction.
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
import expr.Product;
import expr.UnaryFunction;
import expr.ValueMapper;
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class Csch
extends UnaryFunction
{

	public Csch(Expression argument)
	{
		super("csch", argument);
	}
	
	public Csch(Expression argument, Annotation context)
	{
		super("csch", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new Csch(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// 2 / (exp(x) - exp(-x))
		if (value instanceof ComplexValue)
		{
			ValueMapper m = Exp.expMapper;
			Value a = m.mapValue(value);
			Value b = m.mapValue(value.negate());
			// The numerator 2 is built as a complex value with a zero imaginary part before
			// dividing by e^x - e^-x.
			return new ComplexValue(new RealNumber(2), Constants.ZERO).divide(a.subtract(b));
		}
		// else real
		double x = NumberUtil.toDouble(value);
		// Math.sinh(0) is 0, so a real argument of 0 yields an infinite double rather than an
		// exception.
		x = 1/Math.sinh(x);
		return new RealNumber(x);
	}

	@Override
	protected Expression derive(Expression value)
	{
		// -csch(x)*coth(x) * x'
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}

		// Csch and Coth each build the other in their derivatives, so differentiating either one
		// produces nodes of both classes.
		Expression a = new Csch(argument);
		Expression b = new Coth(argument);
		a = new Product(a, b);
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
		// At zero the result depends on the side: from the right it is positive infinity, from
		// anywhere else negative infinity.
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
		return new Csch(value);
	}

}
