/*
 * Models the absolute value of an expression. Numbers are handled by the shared `evaluator`:
 * intervals are reflected to non-negative and complex values become their magnitude. The class
 * also builds derivatives through a `Sign` factor, maps limits so that infinities turn positive,
 * and solves `abs(arg) = expr` by cases on the sign of `expr`.
 */
package expr;

import math.ComplexInterval;
import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.EqualNumeric;
import calc.GreaterThan;
import calc.LessThan;
import calc.Solver;
import interval.model.ListValue;
import interval.model.SpecialConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class AbsExpression extends UnaryFunction implements Solver
{
	/**
	 * This is the resolver that is used to compute the abs value.
	 */
	public static final ValueMapper evaluator = new ValueMapper()
	{
		@Override
		public Value mapRational(ComplexValue val)
		{
			// Complex input goes through `absolute`, so the result is always a magnitude (a real
			// interval or number), not a complex value.
			return absolute(val);
		}

		@Override
		public Interval mapInteger(Interval i)
		{
			// The interval's own sign decides the case: a non-negative interval is returned as is,
			// and any other is negated, so -3 maps to 3.
			if (i.getSignum() >= 0)
				return i;
			else
				return i.negate();
		}
	};

	public AbsExpression(Expression expr)
	{
		super("abs", expr);
	}

	public AbsExpression(Expression expr, Annotation notes)
	{
		super("abs", expr, notes);
	}

	public static Interval absolute(ComplexValue z)
	{
		// A `ComplexInterval` is first normalized and reduced to one `Interval`, then reflected if
		// negative. This keeps interval arithmetic instead of falling to doubles.
		if (z instanceof ComplexInterval)
		{
			Interval result = ((ComplexInterval) z).normalized().toInterval();
			if (result.getSignum() < 0)
				result = result.negate();

			return result;
		}

		// Other complex values lose exact precision here: both parts become doubles and
		// `Math.hypot` gives the magnitude without intermediate overflow, so 3+4i gives 5.
		double re = NumberUtil.toDouble(z.getReal());
		double im = NumberUtil.toDouble(z.getImag());

		double mag = Math.hypot(re, im);

		return new RealNumber(mag);
	}

	@Override
	protected Value apply(Value x)
	{
		return evaluator.mapValue(x);
	}

	@Override
	protected Expression derive(Expression var)
	{
		// `var` is the derivative of the argument (chain rule). Zero short-circuits to zero, and
		// one returns the bare sign factor rather than a product with 1.
		if (NumberUtil.isZero(var))
			return Constants.ZERO;

		Sign sign = new Sign(argument, true);
		if (NumberUtil.isOne(var))
			return sign;
		else
			return new Product(sign, var);
	}

	@Override
	protected Expression wrap(Expression expr)
	{
		return new AbsExpression(expr);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point)
	{
		if (value.isInfinite())
		{
			// An infinite limit stays infinite but becomes positive. Growth with negative signum
			// is negated so the returned growth is non-negative, and with no growth information
			// plain positive infinity is used.
			Growth growth = value.getGrowth();
			if (growth != null)
			{
				if (growth.signum() < 0)
					return LimitValue.ofInfinity(1, growth.negate());
				else
					return LimitValue.ofInfinity(1, growth);
			}
			else
				return LimitValue.POSITIVE_INFINITY;
		}
		else
			return new LimitValue(apply(value.getValue()));
	}

	@Override
	public EqualNumeric getSolution()
	{
		return new EqualNumeric(argument, SpecialConstants.EMPTY);
	}

	@Override
	protected Expression simplifyArgument(Expression arg)
	{
		// Numeric arguments are folded at once; anything else is rebuilt as a fresh abs node.
		if (arg instanceof Value)
			return apply((Value) arg);
		else
			return new AbsExpression(arg);
	}

	@Override
	public EqualNumeric solveFor(Expression expr)
	{
		Value iv = null;
		if (expr instanceof Value)
			iv = (Value) expr;
		else
		{
			// If `expr` cannot be evaluated, the exception is swallowed and `iv` stays null. That
			// sends control to the symbolic three-way case below.
			try
			{
				iv = expr.evaluate(new CalcContext());
			}
			catch(Exception e)
			{
				// ignore
			}
		}

		if (iv != null)
		{
			if (iv instanceof Interval)
			{
				// For `abs(x) = 3` the literal path yields the list [-3, 3]. A non-literal `expr`
				// that evaluates positive keeps its symbolic form as plus-minus `expr`. A negative
				// value gives no solution, and zero gives `x = 0`.
				if (iv.getSignum() < 0)
					return new EqualNumeric(argument, SpecialConstants.EMPTY);
				else if (iv.getSignum() == 0)
					return new EqualNumeric(argument, Constants.ZERO);
				else if (expr instanceof Value)
					return new EqualNumeric(argument, new ListValue(Arrays.asList(iv.negate(), iv)));
				else
					return new EqualNumeric(argument, new PlusMinusFunction(expr));
			}
			else if (iv.getSignum() == 0)
				return new EqualNumeric(argument, Constants.ZERO);
			else
				return new EqualNumeric(argument, SpecialConstants.EMPTY);
		}

		// The sign of `expr` is unknown, so the answer is conditional. The conditions and values
		// lists are matched by position (negative→empty, zero→0, positive→±expr), so their order
		// must stay aligned.
		List conditions = new ArrayList<>();
		conditions.add(new LessThan(expr, Constants.ZERO));
		conditions.add(new EqualNumeric(expr, Constants.ZERO));
		conditions.add(new GreaterThan(expr, Constants.ZERO));

		List values = new ArrayList<>();
		values.add(SpecialConstants.EMPTY);
		values.add(Constants.ZERO);
		values.add(new PlusMinusFunction(expr));

		ConditionalFunction cf = new ConditionalFunction(values, conditions);
		return new EqualNumeric(argument, cf);
	}
}
