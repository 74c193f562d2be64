/*
 * Represents a binary range node whose two operands, once numeric, are paired into one normalized
 * `ComplexInterval`. `evaluate` sends both operands through the shared `combiner`. `simplify` goes
 * through `RangeFactory`, which simplifies each side first and then either folds a numeric pair or
 * keeps a symbolic range. Derivative simplification and limits are rejected with `CalcException`,
 * except that a pair of zeros simplifies to zero.
 */
package expr;

import math.ComplexInterval;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Evaluable;
import calc.Node;
import lombok.SneakyThrows;
import traits.BinaryOperation;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotations;
import support.Symbols;

public class RangeExpression extends BinaryNode implements BinaryOperation
{
	/**
	 * This is the factory class that simplifies and combines ranges.
	 */
	public static final class RangeFactory extends BinaryOperator2
	{
		public RangeFactory()
		{
			super(combiner);
		}

	    @Override
	    public Node combine(Node left, Node right)
	    {
	    	// Nodes are cast to `Expression`, so any other `Node` type fails with
	    	// `ClassCastException`.
	    	return combineSimplified((Expression) left, (Expression) right);
	    }

		@Override
		public Expression combineTerms(Expression left, Expression right)
		{
			// The right-zero test runs first, so when both operands are zero the left operand is
			// what comes back.
			if (right instanceof Value && NumberUtil.isZero(right))
				return left;
			else if (left instanceof Value && NumberUtil.isZero(left))
				return Constants.ZERO;
			else if (left instanceof Interval && right instanceof Interval)
			{
				// Two interval operands are packed into one `ComplexInterval` and normalized,
				// giving a value rather than a range node.
				ComplexInterval ci = new ComplexInterval((Interval) left, (Interval) right);
				return ci.normalized();
			}
			else
				return new RangeExpression(left, right);
		}

		@Override
		public Expression combineSimplified(Expression left, Expression right)
		{
			// Both sides are simplified before the checks below. A subexpression that reduces to a
			// value can then take the numeric path.
			left = left.simplify();
			right = right.simplify();

			if (left instanceof Value && right instanceof Value)
				return combiner.combine((Value) left, (Value) right).simplify();
			else
				return combineTerms(left, right);
		}
	}

	public static final BinaryOperator combiner = new BinaryOperator()
	{
	    @Override
	    public Evaluable combineNodes(Node left, Node right, CalcContext flags)
	    {
	    	return evaluateOperands((Expression) left, (Expression) right, flags);
	    }

	    @Override
	    public Value evaluateOperands(Expression left, Expression right, CalcContext flags)
	    {
	    	// The left operand is evaluated before the right, so an evaluation error on the left
	    	// is the one reported.
	    	return combine(left.evaluate(flags), right.evaluate(flags));
	    }

	    @Override
	    @SneakyThrows
		public Value combine(Value left, Value right)
		{
			// `@SneakyThrows` lets the checked `CalcException` escape without a declaration, so
			// callers do not see it in the signature.
			if (left instanceof Interval && right instanceof Interval)
				return new ComplexInterval((Interval) left, (Interval) right).normalized();
			else
				throw new CalcException("Invalid arguments");
		}
	};
	public static final BinaryOperator2 factory = new RangeFactory();

	public RangeExpression(Expression left, Expression right)
	{
		super(left, right);
	}

	public RangeExpression(Expression left, Expression right, Annotations notes)
	{
		super(left, right, notes);
	}

	@Override
	@SneakyThrows
	protected Expression simplifyPair(Expression left, Expression right)
	{
		// Only a pair of zeros has a result here; every other pair throws.
		if (NumberUtil.isZero(right) && NumberUtil.isZero(left))
			return Constants.ZERO;
		else
			throw new CalcException("Cannot derive");
	}

	@Override
	protected LimitValue evaluatePair(LimitValue left, LimitValue right, LimitPoint point) throws CalcException
	{
		throw new CalcException("Cannot limit");
	}

	@Override
    protected Expression rebuildPair(Expression left, Expression right)
	{
		return new RangeExpression(left, right);
	}

	@Override
	public Expression simplify()
	{
		return factory.combineSimplified((Expression) left, (Expression) right);
	}

	@Override
	public int precedence()
	{
		// 135 is above the sum's 120, so a range binds tighter than `+` when printed.
		return 135;
	}

	@Override
	public String operator()
	{
		return Symbols.RANGE.text();
	}

	@Override
    public Value evaluate(CalcContext flags)
	{
		return combiner.evaluateOperands((Expression) left, (Expression) right, flags);
	}
}
