/*
 * Represents arcosh as an expression node over one argument. apply computes the value through two
 * square roots and the natural log. derive builds the derivative as an expression tree by the
 * chain rule. evaluateInterval passes a limit value straight to apply.
 */
package hyperbolic;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import expr.Expression;
import expr.LnFunction;
import expr.Power;
import expr.Product;
import expr.Sqrt;
import expr.Subtract;
import expr.SumExpression;
import expr.UnaryFunction;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class ArcCosh
extends UnaryFunction
{

	public ArcCosh(Expression argument)
	{
		super("arcosh", argument);
	}
	
	public ArcCosh(Expression argument, Annotation context)
	{
		super("arcosh", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		// Rebuilds through the one-argument constructor, so a Context given to this node is not
		// carried into the copy.
		return new ArcCosh(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// arcosh (x) = ln ( sqrt(x+1) * sqrt(x-1) + x )
		Value up = new Sqrt(value.add(Constants.ONE)).evaluate(null);
		Value down = new Sqrt(value.subtract(Constants.ONE)).evaluate(null);
		// The two roots multiply to sqrt(x^2-1) when x >= 1. For x = 1, up is sqrt 2 and down is
		// 0, so the log receives 1 and the result is 0.
		Value ret = LnFunction.operator.mapValue(up.multiply(down).add(value) );
		return ret;
	}

	@Override
	protected Expression derive(Expression value)
	{
		// value is the argument's derivative x'. A zero x' gives the constant zero, a one gives
		// the bare factor, and anything else gives a Product with it.
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}
		// 1 / (sqrt(x-1) * sqrt(x+1)) * x'

		Power p = new Power(Constants.ONE,
			new Product(
				new Sqrt(new Subtract(argument, Constants.ONE)),
				new Sqrt(new SumExpression(argument, Constants.ONE))));

		if (NumberUtil.isOne(value))
		{
			return p;
		}
		return new Product(p, value);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint limit)
	{
		// The limit point is not consulted here.
		return new LimitValue(apply(value.getValue()));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new ArcCosh(value);
	}

}
