/*
 * Represents sinh of one argument. Complex values are computed as half of e^x - e^-x, and real
 * values through Math.sinh with tiny results rounded to zero. The derivative is a Cosh node times
 * the argument's derivative, and limits go through apply.
 */
package hyperbolic;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import expr.Exp;
import expr.Expression;
import expr.Product;
import expr.UnaryFunction;
import expr.ValueMapper;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class Sinh
extends UnaryFunction
{

	public Sinh(Expression argument)
	{
		super("sinh", argument);
	}
	
	public Sinh(Expression argument, Annotation context)
	{
		super("sinh", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new Sinh(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// (exp(x) - exp(-x)) / 2
		if (value instanceof ComplexValue)
		{
			ValueMapper m = Exp.expMapper;
			Value v = m.mapValue(value);
			Value v1 = m.mapValue(value.negate());
			// Both exponentials come from the shared exp mapper; their difference is divided by a
			// real 2.
			return v.subtract(v1).divide(new RealNumber(2));
		}
		// else real
		double x = NumberUtil.toDouble(value);
		x = Math.sinh(x);
		// Any real result with magnitude below 1e-14 is returned as exact zero. For example, an
		// argument of 1e-15 gives 0 instead of about 1e-15.
		if (Math.abs(x) < 1e-14) x = 0;
		return new RealNumber(x);
	}

	@Override
	protected Expression derive(Expression value)
	{
		// cosh(x) * x'
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}

		// For x' equal to zero the method returns zero, for one it returns the Cosh alone, and
		// otherwise the product.
		Cosh a = new Cosh(argument);

		if (NumberUtil.isOne(value))
		{
			return a;
		}
		return new Product(a, value);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint limit)
	{
		// at least not infinite
		return new LimitValue(apply(value.getValue()));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new Sinh(value);
	}

}
