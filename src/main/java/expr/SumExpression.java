/*
 * Represents addition of two expressions. `evaluate` adds the operand values through `combiner`.
 * `simplify` uses `SumFactory`, which drops zeros, merges matching radicals, folds arithmetic
 * operands and moves nested sums or subtractions to the left. It also turns a negative right
 * operand into a subtraction. Limit evaluation sorts each side as finite, infinite or bounded, and
 * for clashing infinities retries rewritten forms at deeper limit points. An `implicit` annotation
 * prints the sum as juxtaposition.
 */
package expr;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import expr2.ArithmeticUtil;
import expr2.RadicalTerm;
import traits.Summable;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotations;

public class SumExpression extends BinaryNode implements Summable
{
	/**
	 * This class is used by the expression factory, for simplification of sums.
	 */
	public static final class SumFactory extends BinaryOperator2
	{
		public SumFactory()
		{
			super(combiner);
		}

		@Override
		public Expression combineTerms(Expression left, Expression right)
		{
			// Zero on either side is dropped; the right side is tested first.
			if (right instanceof Value && NumberUtil.isZero(right))
				return left;
			else if (left instanceof Value && NumberUtil.isZero(left))
				return right;
			else if (left instanceof RadicalTerm && right instanceof RadicalTerm)
			{
				RadicalTerm rt1 = (RadicalTerm) left;
				RadicalTerm rt2 = (RadicalTerm) right;
				// Radicals with equal keys are merged by adding the right coefficient into the
				// left, then simplified.
				if (rt1.toKey().equals(rt2.toKey()))
					return rt1.addToCoefficient(rt2.getCoefficient()).simplify();
			}

			// Two arithmetic operands are converted and added directly. This comes before the
			// structural rewrites below.
			if (ArithmeticUtil.isArithmetic(left) && ArithmeticUtil.isArithmetic(right))
				return ArithmeticUtil.toArithmetic(left).add(ArithmeticUtil.toArithmetic(right)).simplify();
			else if (right instanceof Negate)
				return new Subtract(left, (Expression) ((Negate) right).getOperand()).simplify();
			else if (right instanceof SumExpression)
			{
				// a + (b + c) is rewritten as (a + b) + c and simplified again, keeping nesting on
				// the left.
				SumExpression sum = (SumExpression) right;
				return new SumExpression(new SumExpression(left, (Expression) sum.getLeft()), (Expression) sum.getRight()).simplify();
			}
			else if (right instanceof Subtract)
			{
				Subtract subtract = (Subtract) right;
				return new Subtract(new SumExpression(left, (Expression) subtract.getLeft()), (Expression) subtract.getRight()).simplify();
			}
			else if (right instanceof RadicalTerm && ((RadicalTerm) right).sign() < 0)
				return new Subtract(left, ((RadicalTerm) right).negate());
			else if (right instanceof Value && ((Value) right).getSignum() < 0)
				return new Subtract(left, ((Value) right).negate());

			return new SumExpression(left, right);
		}
	}

	/**
	 * This is the binary operation that is used for this operation.
	 */

	public static final BinaryOperator combiner = new BinaryOperator()
	{
		@Override
		public Value combine(Value left, Value right)
		{
			// Numeric addition is delegated to `Value.add`; the overrides below evaluate both
			// operands before calling it.
			return left.add(right);
		}
	};
	/**
	 * This is the factory object for this operation.
	 */
	public static final BinaryOperator2 factory = new SumFactory();


	public SumExpression(Expression left, Expression right)
	{
		super(left, right);
	}

	public SumExpression(Expression left, Expression right, Annotations notes)
	{
		super(left, right, notes);
	}

	@Override
	protected LimitValue evaluatePair(LimitValue left, LimitValue right, LimitPoint point) throws CalcException
	{
		Value lval = left.getValue();
		Value rval = right.getValue();

		// 大数加数字

		if (left.isFinite())
		{
			// Finite plus finite adds; finite plus infinite keeps the infinity; finite plus a
			// bounded range shifts both bounds by the finite value.
			if (right.isFinite())
				return left.add(right);
			else if (right.isInfinite())
				return right;
			else if (right.isLimited())
				return new LimitValue(lval.add(right.getLowerLimit()), lval.add(right.getUpperLimit()));
		}
		else if (left.isInfinite())
		{
			// An infinity absorbs any finite or bounded term.
			if (right.isFinite())
				return left;
			else if (right.isLimited())
				return left;
			else if (right.isInfinite())
			{
				Growth lg = left.getGrowth();
				Growth rg = right.getGrowth();

				if (lg != null && rg != null)
				{
					// w plus w^2 is w^2.

					int sig = lg.compare(rg);
					// The faster growth wins, so w + w^2 yields the w^2 side. Equal rates add
					// their growths, and a flipped signum negates the value.
					if (sig > 0)
						return left;
					else if (sig < 0)
						return right;

					Growth sum = lg.add(rg);
					if (sum != null)
					{
						if (sum.signum() != lg.signum())
							return new LimitValue(lval.negate(), sum);
						else
							return new LimitValue(lval, sum);
					}
				}

				// The same signed value is same, infinite value.

				if (lval.isEqualTo(rval))
					return left;
				else if (point.getLevel() < 5)
				{
					LimitPoint next = point.next();
					LimitValue result = simplify().evaluateInterval(next);
					if (!result.isNaN())
						return result;

					if (this.left instanceof Sqrt || this.right instanceof Sqrt)
					{
						// A `Sqrt` side is replaced by its argument and any other side by its
						// product with itself. The `Power` of their difference and the operands'
						// difference is then tried at the next point.
						Expression leftExpr;
						if (this.left instanceof Sqrt)
							leftExpr = ((Sqrt) this.left).getArgument();
						else
							leftExpr = new Product((Expression) this.left, (Expression) this.left);

						Expression rightExpr;
						if (this.right instanceof Sqrt)
							rightExpr = ((Sqrt) this.right).getArgument();
						else
							rightExpr = new Product((Expression) this.right, (Expression) this.right);

						Power pow1 = new Power(new Subtract(leftExpr, rightExpr), new Subtract((Expression) this.left, (Expression) this.right));
						result = pow1.evaluateInterval(next);
						if (!result.isNaN())
							return result;
					}

					// Next, the `Power` of the right and left operands is evaluated at the same
					// point. A finite nonzero 1 + result, or an infinite result, becomes a factor
					// multiplied onto `left`.
					Power pow = new Power((Expression) this.right, (Expression) this.left);
					LimitValue base = pow.evaluateInterval(point);

					if (base.isFinite())
					{
						base = new LimitValue(Constants.ONE).add(base);
						if (!base.isZero())
							return left.multiply(base);
					}
					else if (base.isInfinite())
						return left.multiply(base);

					Constants one = Constants.ONE;
					Power pow1 = new Power(one, (Expression) this.left);
					Power pow2 = new Power(one, (Expression) this.right);
					SumExpression sum = new SumExpression(pow1, pow2);
					Product exponent = new Product((Expression) this.left, (Expression) this.right);
					Power divisor = new Power(one, exponent);
					// The last fallback reassigns the `left` parameter with the rewritten form's
					// limit at the next point and returns it, NaN included.
					left = new Power(sum, divisor).evaluateInterval(next);
					return left;
				}
			}
		}
		else if (left.isLimited())
		{
			// Bounded ranges shift by a finite value or add bound by bound, so [1, 2] + [3, 5]
			// gives [4, 7].
			if (right.isFinite())
				return new LimitValue(left.getLowerLimit().add(rval), left.getUpperLimit().add(rval));
			else if (right.isInfinite())
				return right;
			else if (right.isLimited())
			{
				Value lmin = left.getLowerLimit();
				Value lmax = left.getUpperLimit();
				Value rmin = right.getLowerLimit();
				Value rmax = right.getUpperLimit();

				return new LimitValue(lmin.add(rmin), lmax.add(rmax));
			}
		}

		// Any unhandled combination, including a retry past level 5, is indeterminate.
		return LimitValue.NAN;
	}

	@Override
	protected Expression rebuildPair(Expression left, Expression right)
	{
		return new SumExpression(left, right);
	}

	@Override
	protected Expression simplifyPair(Expression left, Expression right)
	{
		// Only zero elimination happens here; the fuller rewrites live in `SumFactory`.
		if (right instanceof Value && NumberUtil.isZero(right))
			return left;
		else if (left instanceof Value && NumberUtil.isZero(left))
			return right;

		return new SumExpression(left, right);
	}

	@Override
	public Expression simplify()
	{
		return factory.combineSimplified((Expression) left, (Expression) right);
	}

	@Override
	public int precedence()
	{
		// Implicit sums print with a space and bind at 190 instead of 120, so they group tighter
		// than explicit `+`.
		return annotation != null && annotation.implicit ? 190 : 120;
	}

	@Override
	public String operator()
	{
		return annotation != null && annotation.implicit ? " " : "+";
	}

	@Override
	public Value evaluate(CalcContext context)
	{
		return combiner.evaluateOperands((Expression) left, (Expression) right, context);
	}
}
