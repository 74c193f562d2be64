/*
 * Represents arsech of one argument. apply evaluates the log formula from the reciprocal of the
 * argument. derive assembles the chain-rule derivative tree. evaluateInterval treats a zero limit
 * value by its direction and otherwise reuses apply.
 */
package hyperbolic;

import app.math.Constants;
import app.math.Interval;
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
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class ArcSech 
extends UnaryFunction
{

	public ArcSech(Expression argument)
	{
		super("arsech", argument);
	}
	
	public ArcSech(Expression argument, Annotation context)
	{
		super("arsech", argument, context);
	}



	@Override
	protected Expression wrap(Expression value)
	{
		return new ArcSech(value);
	}



	@Override
	protected Value apply(Value value)
	{
		// arsech(x) =ln( (1/x)+sqrt((1/x)^2-1))
		Interval v = Constants.ONE;
		Value b = v.divide(value);
		// Rather than one root of (1/x)^2 - 1, the code multiplies the roots of 1/x + 1 and 1/x -
		// 1. For x = 1, b is 1 and b2 is 0, so the log receives 1 and the result is 0.
		Value b1 = new Sqrt(b.add(v)).evaluate(null);
		Value b2 = new Sqrt(b.subtract(v)).evaluate(null);
		Value ret = LnFunction.operator.mapValue(b1.multiply(b2).add(b));
		return ret;
	}

	@Override
	protected Expression derive(Expression value)
	{
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}
		// -1 / (x * (x+1) * sqrt((1-x)/(x+1))) * x'
		SumExpression v = new SumExpression(argument, Constants.ONE);
		Power p = new Power(Constants.ONE.negate(), 
			new Product(
				new Product(argument, v),
				new Sqrt(
					new Power(
						new Subtract(Constants.ONE, argument), v))));

		if (NumberUtil.isOne(value))
		{
			return p;
		}
		return new Product(p, value);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint limit) throws CalcException
	{
		Value val = value.getValue();
		// Approaching zero from the right the function grows without bound. From the left the
		// result is NAN.
		if (NumberUtil.isZero(val))
		{
			if (fromRight(limit)) return LimitValue.POSITIVE_INFINITY;
			return LimitValue.NAN;
		}
		return new LimitValue(apply(val));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new ArcSech(value);
	}

}
