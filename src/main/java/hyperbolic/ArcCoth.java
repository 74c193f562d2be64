/*
 * Represents arcoth of one argument, evaluated numerically as half the log of a ratio. The
 * derivative is an expression tree multiplied by the argument's derivative. For limits, an
 * infinite argument maps to zero and every other value goes through apply.
 */
package hyperbolic;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import expr.Expression;
import expr.LnFunction;
import expr.Power;
import expr.Power2;
import expr.Product;
import expr.Subtract;
import expr.UnaryFunction;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class ArcCoth 
extends UnaryFunction
{

	public ArcCoth(Expression argument)
	{
		super("arcoth", argument);
	}
	
	public ArcCoth(Expression argument, Annotation context)
	{
		super("arcoth", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new ArcCoth(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// arcoth(x) =ln((1+x)/(x-1)) /2
		Value ratio = value.add(Constants.ONE).divide(value.subtract(Constants.ONE));
		// For x = 3 the ratio is 4/2 = 2, which gives ln 2 / 2, about 0.347.
		Value ret = LnFunction.operator.mapValue(ratio).divide(Constants.TWO);
		return ret;
	}

	@Override
	protected Expression derive(Expression value)
	{
		// A zero argument derivative makes the whole derivative zero without building the tree.
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}
		// 1 / (1 - x^2) * x'
		Power p = new Power(Constants.ONE,
			new Subtract(Constants.ONE,
				new Power2(argument, Constants.ONE)));

		if (NumberUtil.isOne(value))
		{
			return p;
		}
		return new Product(p, value);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint limit)
	{
		value.getValue();
		// An infinite argument of either sign makes the function tend to zero.
		if (value.isInfinite())
		{
			return new LimitValue(Constants.ZERO);
		}
		// A finite limit value is evaluated directly with apply, and the limit point is unused.
		return new LimitValue(apply(value.getValue()));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new ArcCoth(value);
	}

}
