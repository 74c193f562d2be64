/*
 * Represents sech of one argument. Complex values are computed as twice the reciprocal of e^x +
 * e^-x, and real values as 1 / Math.cosh. The derivative is the negated product of Sech and Tanh
 * nodes times the argument's derivative, and limits use apply directly.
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
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class Sech
extends UnaryFunction
{

	public Sech(Expression argument)
	{
		super("sech", argument);
	}
	
	public Sech(Expression argument, Annotation context)
	{
		super("sech", argument, context);
	}


	@Override
	protected Expression wrap(Expression value)
	{
		return new Sech(value);
	}


	@Override
	protected Value apply(Value value)
	{
		// 2 / (exp(x)+exp(-x))
		if (value instanceof ComplexValue)
		{
			ValueMapper m = Exp.expMapper;
			Value a = m.mapValue(value);
			Value b = m.mapValue(value.negate());
			// r is 1/(e^x + e^-x), and r + r doubles it. For x = 0 both exponentials are 1, so r
			// is 0.5 and the result is 1.
			Value r = new ComplexValue(Constants.ONE, Constants.ZERO).divide(a.add(b));
			return r.add(r);
		}
		// else real
		double x = NumberUtil.toDouble(value);
		// cosh is at least 1 for any real x, so this reciprocal never divides by zero.
		x = 1/Math.cosh(x);
		return new RealNumber(x);
	}

	@Override
	protected Expression derive(Expression value)
	{
		// -sech(x)*tanh(x) * x'
		if (NumberUtil.isZero(value))
		{
			return Constants.ZERO;
		}

		// Sech's derivative uses a Tanh node, and Tanh's own derivative squares a Sech node.
		Expression a = new Sech(argument);
		Expression b = new Tanh(argument);
		a = new Product(a, b);
		a = new Negate(a);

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
		return new Sech(value);
	}

}
