/*
 * Represents cosh of one argument. Complex values are evaluated from two exponentials and real
 * values through Math.cosh. The derivative is a Sinh node on the same argument times the
 * argument's derivative, and limits reuse apply.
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

public class Cosh
extends UnaryFunction
{

	public Cosh(Expression argument)
	{
		super("cosh", argument);
	}
	
	public Cosh(Expression argument, Annotation context)
	{
		super("cosh", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new Cosh(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// (exp(x) + exp(-x)) / 2
		if (value instanceof ComplexValue)
		{
			// In the complex path, e^x and e^-x both come from the shared exp mapper, and their
			// sum is halved.
			ValueMapper m = Exp.expMapper;
			Value v = m.mapValue(value);
			Value v1 = m.mapValue(value.negate());
			return v.add(v1).divide(new RealNumber(2.0));
		}
		// else real
		double x = NumberUtil.toDouble(value);
		return new RealNumber(Math.cosh(x));
	}

	@Override
	protected Expression derive(Expression value)
	{
		// sinh(x) * x'
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}

		// Sinh and Cosh build each other as derivatives, so repeated differentiation alternates
		// between the two classes.
		Sinh a = new Sinh(argument);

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
		return new Cosh(value);
	}

}
