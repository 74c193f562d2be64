/*
 * Represents an n-th root whose index is any expression, with the reciprocal of the index prepared
 * once in the constructor. Evaluation raises the argument's value using that reciprocal as the
 * exponent, and derivatives and limits are built from it too. Simplification handles index 0 and
 * 1, zero and one arguments, and radicals, and pulls perfect n-th powers out of integer factors.
 * Roots of index 2 and 3 are rebuilt as `Sqrt` and `Cbrt` wherever a new node is made.
 */
package expr;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.EqualNumeric;
import calc.Solver;
import calc.Variable;
import expr2.ArithmeticUtil;
import expr2.Factorization;
import expr2.Term;
import expr2.RadicalParts;
import expr2.RadicalTerm;
import expr2.SumExpression;
import interval.model.SpecialConstants;
import java.math.BigInteger;
import lombok.SneakyThrows;
import base.Equatable;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotation;

public class RootExpression extends UnaryFunction implements Solver
{
	/**
	 * This is the expression indicating the index of this radical.
	 */
	protected Expression index;
	/**
	 * The reciprocal of the index, used as the exponent of the argument.
	 */
	private Expression reciprocal;

	public RootExpression(Expression arg, Expression index)
	{
		// The function name includes the index's string form, so roots with different indices get
		// different names.
		super("root" + index, arg);
		this.index = index;
		// A constant index gives the exact rational 1/index. Any other index is kept as a `Power`
		// node of `ONE` and the index, evaluated later in `computeRoot`. Both constructors repeat
		// this and must stay in step.
		if (index instanceof Constants)
			reciprocal = new RationalNumber(Constants.ONE, (Constants) index);
		else
			reciprocal = new Power(Constants.ONE, index);
	}

	public RootExpression(Expression arg, Expression index, Annotation notes)
	{
		super("root" + index, arg, notes);
		this.index = index;
		if (index instanceof Constants)
			reciprocal = new RationalNumber(Constants.ONE, (Constants) index);
		else
			reciprocal = new Power(Constants.ONE, index);
	}

	@Override
	public void appendTo(StringBuilder buf, int precedence)
	{
		// Brackets delimit both parts, so the precedence argument is ignored and the operands are
		// printed at level 0.
		buf.append("root[");
		index.appendTo(buf, 0);
		buf.append("](");
		argument.appendTo(buf, 0);
		buf.append(")");
	}

	@Override
	public String toText(boolean debug)
	{
		return "root[" + index.toText(debug) + "](" + argument.toText(debug) + ")";
	}

	@Override
	protected Expression wrap(Expression expr)
	{
		// Rebuilds the node around a new argument with the same index, preferring the dedicated
		// `Sqrt` and `Cbrt` classes for 2 and 3.
		if (index.isEquivalent(Constants.TWO))
			return new Sqrt(expr);
		else if (index.isEquivalent(Constants.THREE))
			return new Cbrt(expr);
		else
			return new RootExpression(expr, index);
	}

	@Override
	protected boolean isSameAs(Equatable right)
	{
		// Equality also requires the same index, so square and cube roots of the same argument
		// differ.
		return right instanceof RootExpression &&
			super.isSameAs(right) && index.isSameAs(((RootExpression) right).getIndex());
	}

	protected Value computeRoot(Value x, CalcContext flags)
	{
		// The reciprocal is evaluated on every call, since it may be symbolic. The argument passes
		// through `inv.wrap` before `pow` is applied with `inv` as the exponent.
		Value inv = reciprocal.evaluate(flags);
		return inv.wrap(x).pow(inv);
	}

	/**
	 * Extracts maximum powers from exponents, store them in result, and reduces exponents by that amount.
	 * The available factors are first broken up using factorize. This representation is kept in factors.
	 *
	 * @param arg the constants
	 * @param factor the root index
	 */
	protected int extractRootFactor(Value arg, int factor)
	{
		// `factorize` returns a flat array of pairs, primes at even indices and exponents at odd
		// ones. For 72 = 2^3·3^2 and factor 2: prime 2 gives count 1, so result is 2 and the
		// exponent drops to 1; prime 3 gives count 1, so result is 6. Thus sqrt(72) = 6·sqrt(2). A
		// null factorization or a non-positive factor returns 1, and the reduced exponents stay
		// local.
		int[] factors = Factorization.factorize(arg);
		int result = 1;

		if (factors != null && factor > 0)
		{
			for (int i = 0; i < factors.length; i += 2)
			{
				int exponent = factors[i + 1];
				int count = exponent / factor;
				if (count > 0)
				{
					int prime = factors[i];
					for (int k = 0; k < count; k++)
						result *= prime;

					factors[i + 1] -= count * factor;
				}
			}
		}

		return result;
	}

	@Override
	@SneakyThrows
	public Expression derivative(Variable d)
	{
		// A constant index makes `reciprocal` an `Interval`, and only then is `derive` used. That
		// guarantees the cast inside `derive`. Any other index differentiates a `Power2` of the
		// argument and the reciprocal.
		if (argument == null)
			throw new CalcException();
		else if (reciprocal instanceof Interval)
			return derive(argument.derivative(d));
		else
			return new Power2(argument, reciprocal).derivative(d);
	}

	@Override
	public Value evaluate(CalcContext flags)
	{
		return computeRoot(argument.evaluate(flags), flags);
	}

	@Override
	public EqualNumeric solveFor(Expression expr)
	{
		// Only a constant index is solved. An odd index (low bit set) accepts any `expr`. An even
		// index needs a value with non-negative sign, so `root[2](x) = -2` falls through.
		if (index instanceof Constants)
		{
			Constants c = (Constants) index;
			BigInteger val = c.toBigInteger();
			if (val.testBit(0))
				return new EqualNumeric(argument, new Power2(expr, index));
			else if (expr instanceof Value && ((Value) expr).getSignum() >= 0)
				return new EqualNumeric(argument, new Power2(expr, index));
		}

		// Null means no closed form was produced, and callers must handle it.
		return null;
	}

	public Expression getIndex()
	{
		return index;
	}

	/**
	 * Returns a new root term with the given arg and index.
	 *
	 * @param arg the argument, the expression inside the root term.
	 * @param index the index of the root term.
	 */
	protected Expression createRoot(Expression arg, Expression index)
	{
		if (index.isEquivalent(Constants.TWO))
			return new Sqrt(arg);
		else if (index.isEquivalent(Constants.THREE))
			return new Cbrt(arg);
		else
			return new RootExpression(arg, index);
	}

	@Override
	protected boolean isEquivalent(Equatable right)
	{
		return right instanceof RootExpression &&
			super.isEquivalent(right) && index.isEquivalent(((RootExpression) right).getIndex());
	}

	@Override
	protected Value apply(Value x) throws CalcException
	{
		// Numeric evaluation overrides `evaluate` directly, so this hook is never a valid path.
		throw new CalcException();
	}

	@Override
	protected Expression derive(Expression var)
	{
		if (NumberUtil.isZero(var))
			return Constants.ZERO;
		// Safe only because `derivative` calls this when `reciprocal` is an `Interval`.
		Interval inv = (Interval) reciprocal;

		Expression result;

		// The exponent 1/n is compared with one. For n = 2, 1/2 < 1, so the `Power(reciprocal,
		// Power2(argument, 1/2))` form is chosen. Equal to one leaves just the reciprocal.
		int sign = inv.compareTo(Constants.ONE);
		if (sign > 0)
			result = new Product(reciprocal, new Power2(argument, inv.subtract(Constants.ONE)));
		else if (sign < 0)
			result = new Power(reciprocal, new Power2(argument, Constants.ONE.subtract(inv)));
		else
			result = reciprocal;

		if (NumberUtil.isOne(var))
			return result;
		else
			return new Product(result, var);
	}

	@Override
	public EqualNumeric getSolution()
	{
		return new EqualNumeric(argument, SpecialConstants.EMPTY);
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue value, LimitPoint point) throws CalcException
	{
		throw new CalcException();
	}

	@Override
	protected Expression simplifyArgument(Expression arg) throws CalcException
	{
		// The cases are tried in order, so index 1 wins over a zero argument. The remaining cases
		// need a constant index.
		Expression exp = index.simplify();

		if (NumberUtil.isOne(exp))
			return arg;
		else if (NumberUtil.isZero(arg))
			return Constants.ZERO;
		else if (NumberUtil.isZero(exp) && arg instanceof Value)
		{
			// Index zero is decided by |arg| against 1: root[0](2) gives +infinity, root[0](1/2)
			// gives 0, and |arg| = 1 gives NaN. The cast assumes the abs evaluator returned an
			// `Interval`.
			Interval v = (Interval) AbsExpression.evaluator.mapValue((Value) arg);
			int sign = v.compareTo(Constants.ONE);
			if (sign > 0)
				return RealNumber.POSITIVE_INFINITY;
			else if (sign < 0)
				return Constants.ZERO;
			else
				return RealNumber.NAN;
		}
		else if (NumberUtil.isOne(arg))
			return Constants.ONE;
		else if (arg instanceof Interval && exp instanceof Constants)
			return new RadicalTerm((Interval) arg, (Constants) exp).simplify();
		else if (ArithmeticUtil.isRoot(arg) && exp instanceof Constants)
		{
			RadicalParts rt = ArithmeticUtil.toRadicalParts(arg);
			// A root of a root: the base becomes a new radical, scaled by the inner radical's
			// roots combined with this index.
			return new RadicalTerm(rt.getBase(), (Constants) exp).multiply(rt.getRadical().multiplyRoots((Constants) exp)).simplify();
		}
		else if (arg instanceof RadicalTerm && exp instanceof Constants && ((RadicalTerm) arg).getCoefficient() != null)
			return ((RadicalTerm) arg).pow((Constants) exp).simplify();
		else if (arg instanceof Term && exp instanceof Constants)
		{
			Term prod = (Term) arg;

			// The integer part of the product's factors is factored for perfect powers. Scaling
			// runs `count` times, once per unit of the index, before the extracted integer is put
			// outside the root.
			BigInteger iv = ArithmeticUtil.integerPart(null, prod.getFactors());
			if (iv != null && !iv.equals(BigInteger.ONE))
			{
				// `intValue` keeps only the low 32 bits of the index.
				int count = ((Constants) exp).toBigInteger().intValue();
				int result = extractRootFactor(new Constants(iv), count);
				if (result > 1)
				{
					Constants iresult = new Constants(result);
					for (int i = 0; i < count; i++)
						prod = prod.scaleBy(iresult);

					return new Product(iresult, wrap(prod));
				}
			}
		}
		else if (arg instanceof SumExpression && exp instanceof Constants)
		{
			SumExpression sum = (SumExpression) arg;

			BigInteger iv = ArithmeticUtil.integerPartOfSum(sum);
			if (iv != null && !iv.equals(BigInteger.ONE))
			{
				int count = ((Constants) exp).toBigInteger().intValue();
				int result = extractRootFactor(new Constants(iv), count);
				if (result > 1)
				{
					Constants iresult = new Constants(result);
					for (int i = 0; i < count; i++)
						sum = sum.scaleBy(iresult);

					return new Product(iresult, wrap(sum));
				}
			}
		}

		// Returns this same node when nothing changed, avoiding a needless copy.
		if (arg == this.argument && exp == index)
			return this;
		else
			return createRoot(arg, exp);
	}

	@Override
	public LimitValue evaluateInterval(LimitPoint point) throws CalcException
	{
		// The limit of both the argument and the reciprocal is taken, and `Power2.evalPower`
		// combines them as a power.
		LimitValue lv = argument.evaluateInterval(point);
		LimitValue rv = reciprocal.evaluateInterval(point);
		return Power2.evalPower(lv, rv, point, argument, reciprocal);
	}
}
