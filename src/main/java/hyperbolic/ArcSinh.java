/*
 * Represents arsinh of one argument, evaluated as the log of x plus a square root. The derivative
 * is built as an expression tree and scaled by the argument's derivative through the chain rule.
 * Limits pass the value straight to apply.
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
import expr.Sqrt;
import expr.SumExpression;
import expr.UnaryFunction;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class ArcSinh
extends UnaryFunction
{

	public ArcSinh(Expression argument)
	{
		super("arsinh", argument);
	}
	
	public ArcSinh(Expression argument, Annotation context)
	{
		super("arsinh", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new ArcSinh(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// arsinh(x) = ln( sqrt(x^2+1) + x ) 
		Value s = new Sqrt(value.multiply(value).add(Constants.ONE)).evaluate(null);
		// For x = 0 the root is 1 and ln(1 + 0) gives 0. For x = 1 the result is ln(sqrt 2 + 1),
		// about 0.881.
		Value b = LnFunction.operator.mapValue(s.add(value));
		return b;
	}

	@Override
	protected Expression derive(Expression value)
	{
		// A zero argument derivative returns the constant zero, and a derivative of one returns
		// the factor p without wrapping it in a Product.
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}
		// 1 / sqrt(x^2 + 1) * x'
		Power p = new Power(Constants.ONE, 
			new Sqrt(
				new SumExpression(
					new Power2(argument, Constants.ONE), 
					Constants.ONE)));

		if (NumberUtil.isOne(value))
		{
			return p;
		}
		return new Product(p, value);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint limit)
	{
		// No direction or infinity handling is done here; the value goes directly to apply.
		return new LimitValue(apply(value.getValue()));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new ArcSinh(value);
	}

}
