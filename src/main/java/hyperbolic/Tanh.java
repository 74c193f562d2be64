/*
 * Represents tanh of one argument. Complex values are computed through e^(2x), and real values
 * through Math.tanh with tiny results rounded to zero. The derivative is a Sech node squared times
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
import expr.Power3;
import expr.Product;
import expr.UnaryFunction;
import expr.ValueMapper;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class Tanh
extends UnaryFunction
{

	public Tanh(Expression argument)
	{
		super("tanh", argument);
	}
	
	public Tanh(Expression argument, Annotation context)
	{
		super("tanh", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new Tanh(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// (exp(2x) - 1) / (exp(2x) + 1)
		if (value instanceof ComplexValue)
		{
			ValueMapper m = Exp.expMapper;
			// a is e^(2x), computed once. For x = 0 it is 1, which gives (1-1)/(1+1) = 0.
			Value a = m.mapValue(value.multiply(Constants.TWO));
			Constants b = Constants.ONE;
			return a.subtract(b).divide(a.add(b));
		}
		// else real
		double x = NumberUtil.toDouble(value);
		x = Math.tanh(x);
		// Real results with magnitude below 1e-14 become exact zero, the same rounding Sinh
		// applies.
		if (Math.abs(x) < 1e-14) x = 0;
		return new RealNumber(x);
	}

	@Override
	protected Expression derive(Expression value)
	{
		// sech(x)^2 * x'
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}

		Expression a = new Sech(argument);
		// a is declared as Expression, so it is cast back to the Sech it holds before being
		// squared.
		a = new Power3((UnaryFunction) a, Constants.TWO);

		if (NumberUtil.isOne(value))
		{
			return a;
		}
		return new Product(a, value);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint limit)
	{
		// at least not discontinuous
		return new LimitValue(apply(value.getValue()));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new Tanh(value);
	}

}
