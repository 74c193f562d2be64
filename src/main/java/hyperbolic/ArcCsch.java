/*
 * Represents arcsch of one argument. apply evaluates it from the reciprocal of the argument.
 * derive builds the chain-rule derivative tree. evaluateInterval handles a zero argument by its
 * direction of approach and sends other values through apply.
 */
package hyperbolic;

import app.math.Constants;
import app.math.Interval;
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
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class ArcCsch
extends UnaryFunction
{

	public ArcCsch(Expression argument)
	{
		super("arcsch", argument);
	}
	
	public ArcCsch(Expression argument, Annotation context)
	{
		super("arcsch", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new ArcCsch(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// arcsch(x) =ln(1/x+sqrt((1/x)^2+1))
		Interval v = Constants.ONE;
		// up holds 1/x and is used twice: squared under the root and as the added term. For x = 1
		// this gives ln(1 + sqrt 2), about 0.881.
		Value up = v.divide(value);
		Value r = new Sqrt(up.multiply(up).add(v)).evaluate(null);
		Value ret = LnFunction.operator.mapValue(r.add(up));
		return ret;
	}

	@Override
	protected Expression derive(Expression value)
	{
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}
		// -1 / (x^2 * sqrt(1 + 1/x^2)) * x'
		Power2 v = new Power2(argument, Constants.ONE);
		// The numerator is negative one, and the squared-argument node v is shared by the product
		// and the inner reciprocal.
		Power p = new Power(Constants.ONE.negate(),
			new Product(v,
				new Sqrt(
					new SumExpression(Constants.ONE, new Power(Constants.ONE, v)))));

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
		// At zero there is no finite value, so the side of approach picks the sign: from the right
		// the result tends to positive infinity, otherwise to negative infinity.
		if (NumberUtil.isZero(val))
		{
			if (fromRight(limit)) return LimitValue.POSITIVE_INFINITY;
			return LimitValue.NEGATIVE_INFINITY;
		}
		return new LimitValue(apply(val));
	}

	@Override
	protected Expression simplifyArgument(Expression value)
	{
		return new ArcCsch(value);
	}

}
