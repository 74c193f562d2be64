/*
 * Represents artanh of one argument, evaluated as half the log of (x+1)/(1-x). derive builds the
 * chain-rule tree 1/(1-x^2) times the argument's derivative. evaluateInterval passes limit values
 * directly to apply.
 */
package hyperbolic;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import expr.Expression;
import expr.LnFunction;
import expr.Power;
import expr.Power2;
import expr.Subtract;
import expr.UnaryFunction;
import expr.Product;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class ArcTanh
extends UnaryFunction
{

	public ArcTanh(Expression argument)
	{
		super("artanh", argument);
	}
	
	public ArcTanh(Expression argument, Annotation context)
	{
		super("artanh", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new ArcTanh(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// arctanh(x)=ln( (x+1) / (1-x) ) /2 
		Constants c = Constants.ONE;
		Value a = value.add(c);
		// b is 1 - x, formed by negating x and adding one. For x = 0.5 the quotient is 1.5 / 0.5 =
		// 3, and the result is ln 3 / 2, about 0.549.
		Value b = value.negate().add(c);
		Value g = LnFunction.operator.mapValue(a.divide(b));
		return g.divide(Constants.TWO);
	}


	@Override
	protected Expression derive(Expression value)
	{
		// x' of zero short-circuits to zero, x' of one returns the factor alone, and any other x'
		// multiplies it.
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
		// The limit point is not used.
		return new LimitValue(apply(value.getValue()));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new ArcTanh(value);
	}

}
