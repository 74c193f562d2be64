/*
 * Represents a difference of two expressions. Numeric operands combine through the shared adder
 * operator, and symbolic simplification goes through subtractRule. evaluatePair computes limits
 * case by case, depending on whether each side is finite, infinite or a bounded range. For
 * infinity minus infinity it first compares growth rates, then tries a series of rewrites
 * evaluated at a refined limit point, giving up with NaN once the point's level reaches 5.
 */
package expr;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import core.Combinable;
import expr2.ArithmeticUtil;
import expr2.RadicalTerm;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotations;

/**
 * Subtraction (difference) operator
 */
public class Subtract extends BinaryNode implements Combinable {
	/**
	 * Singleton instance for subtracting values
	 */
	public static final BinaryOperator adder = new BinaryOperator() {
		@Override public Value combine(Value a, Value b) {
			return a.subtract(b);
		}
	};

	
	/**
	 * Simplification rule for differences of terms
	 */
	public static final class SubtractRule extends BinaryOperator2 {
		/**
		 * Constructor
		 */
		public SubtractRule() {
			super(adder);
		}
		
		@Override public Expression combineTerms(Expression a, Expression b) {
			boolean bN = b instanceof Value;
			// Subtracting a literal zero returns the left term untouched.
			if (bN && NumberUtil.isZero((Value) b))
				return a;
			// 0 - b becomes the simplified negation of b.
			if (a instanceof Value && NumberUtil.isZero(a))
				return new Negate(b).simplify();
			if (a instanceof RadicalTerm && b instanceof RadicalTerm) {
				RadicalTerm ar = (RadicalTerm) a;
				RadicalTerm br = (RadicalTerm) b;
				// Radical terms with equal keys merge by subtracting coefficients, e.g. 5r - 2r
				// gives 3r.
				if (ar.toKey().equals(br.toKey()))
					return ar.subtractFromCoefficient(br.getCoefficient()).simplify();
			}
			if (ArithmeticUtil.isArithmetic(a) && ArithmeticUtil.isArithmetic(b))
				return ArithmeticUtil.toArithmetic(a).subtract(ArithmeticUtil.toArithmetic(b)).simplify();
			if (b instanceof RadicalTerm) {
				RadicalTerm br = (RadicalTerm) b;
				// A negative radical on the right turns a - (-k) into a + k.
				if (br.sign() < 0)
					return new SumExpression(a, br.negate());
			}
			if (b instanceof Negate)
				return new SumExpression(a, (Expression) ((Negate) b).getOperand()).simplify();
			// A negative literal on the right flips into addition: a - (-3) becomes a + 3.
			if (bN) {
				Value bv = (Value) b;
				if (bv.getSignum() < 0)
					return new SumExpression(a, bv.negate());
			}
			return new Subtract(a, b);
		}
	}
	
	/**
	 * Singleton rule for subtracting terms
	 */
	public static final BinaryOperator2 subtractRule = new SubtractRule();
	
	
	/**
	 * Constructor
	 * @param a First operand
	 * @param b Second operand
	 */
	public Subtract(Expression a, Expression b) {
		super(a, b);
	}
	
	/**
	 * Constructor
	 * @param a First operand
	 * @param b Second operand
	 * @param tags Tags describing the value (optional)
	 */
	public Subtract(Expression a, Expression b, Annotations tags) {
		super(a, b, tags);
	}
	
	@Override public int precedence() {
		return 0x78;
	}
	
	/**
	 * Same zero rules as SubtractRule, but the negation of b is returned without being simplified.
	 */
	@Override protected Expression simplifyPair(Expression a, Expression b) {
		if (b instanceof Value && NumberUtil.isZero(b))
			return a;
		if (a instanceof Value && NumberUtil.isZero(a))
			return new Negate(b);
		return new Subtract(a, b);
	}

	@Override protected LimitValue evaluatePair(LimitValue x, LimitValue y, LimitPoint pt) throws CalcException {
		//Values at the limit point
		Value x0 = x.getValue();
		Value y0 = y.getValue();
		if (x.isFinite()) {
			if (y.isFinite()) {//Finite - finite = combine
				return x.subtract(y);
			} else if (y.isInfinite()) {
				return y.negate();
			} else if (y.isLimited()) {
				// Finite minus a range swaps the bounds: 5 - [1,3] gives (5-3, 5-1) = [2,4].
				return new LimitValue(adder.combine(x0, y.getUpperLimit()),
					adder.combine(x0, y.getLowerLimit()));
			}
		} else if (x.isInfinite()) {
			if (y.isFinite() || y.isLimited()) {
				return x;
			} else if (y.isInfinite()) {
				Growth xg = x.getGrowth();
				Growth yg = y.getGrowth();
				if (xg != null && yg != null) {
					// Compares the growth of x against that of -y; the dominant side decides the
					// result, and equal growths are subtracted.
					int cmp = xg.compare(yg.negate());
					if (cmp > 0) {
						return x;
					} else if (cmp < 0) {
						return new LimitValue(y0.negate(), yg.negate());
					} else {
						Growth sub = xg.subtract(yg);
						if (sub != null) {
							// A growth difference whose sign disagrees with x's growth flips the
							// value's sign.
							if (sub.signum() != xg.signum())
								return new LimitValue(x0.negate(), sub);
							return new LimitValue(x0, sub);
						}
					}
				}
				//Unequal infinite values keep the first operand
				if (!x0.isEqualTo(y0))
					return x;
				//Update limit point
				if (pt.getLevel() >= 5)
					return LimitValue.NAN;
				var qt = pt.next();
				//Try evaluating remaining terms
				var r = simplify().evaluateInterval(qt);
				if (!r.isNaN())
					return r;
				//If roots, differences of squares
				if (left instanceof Sqrt || right instanceof Sqrt) {
					// Builds the Power of (left squared minus right squared) with (left + right),
					// taking a Sqrt's argument directly in place of its square.
					Expression tn = left instanceof Sqrt
						? ((Sqrt) left).getArgument()
						: new Product((Expression) left, (Expression) left);
					Expression td = right instanceof Sqrt
						? ((Sqrt) right).getArgument()
						: new Product((Expression) right, (Expression) right);
					Expression top = new Subtract(tn, td);
					Expression bot = new SumExpression((Expression) left, (Expression) right);
					var p2 = new Power(top, bot);
					var r2 = p2.evaluateInterval(qt);
					if (!r2.isNaN())
						return r2;
				}
				//Compare the operands through their ratio
				LimitValue q = new Power((Expression) right, (Expression) left).evaluateInterval(pt);
				if (q.isFinite()) {
					LimitValue d = new LimitValue(Constants.ONE).subtract(q);
					if (!d.isZero())
						return x.multiply(d);
				} else if (q.isInfinite()) {
					return x.multiply(q.negate());
				}
				//Combine the reciprocals of the operands
				Expression z = new Subtract(
					new Power(Constants.ONE, (Expression) right),
					new Power(Constants.ONE, (Expression) left));
				Expression w = new Power(Constants.ONE, new Product((Expression) left, (Expression) right));
				return new Power(z, w).evaluateInterval(qt);
			}
		} else if (x.isLimited()) {
			if (y.isFinite()) {//Range - finite
				// Range minus a finite value shifts both bounds: [1,3] - 2 gives [-1,1].
				return new LimitValue(adder.combine(x.getLowerLimit(), y0),
					adder.combine(x.getUpperLimit(), y0));
			} else if (y.isInfinite()) {//-1-Inf = -Inf
				return y.negate();
			} else if (y.isLimited()) {//[x0,x1]-[y0,y1] = [x0-y1,x1-y0]
				return new LimitValue(adder.combine(x.getLowerLimit(), y.getUpperLimit()),
					adder.combine(x.getUpperLimit(), y.getLowerLimit()));
			}
		}
		return LimitValue.NAN;
	}

	@Override protected Expression rebuildPair(Expression le, Expression re) {
		return new Subtract(le, re);
	}

	/**
	 * Simplification runs through the shared subtractRule, so it gets every term-merging rule
	 * above.
	 */
	@Override public Expression simplify() {
		return subtractRule.combineSimplified((Expression) left, (Expression) right);
	}
	
	@Override public Value evaluate(CalcContext c) {
		return adder.evaluateOperands((Expression) left, (Expression) right, c);
	}
	
	@Override public String operator() {
		return "-";
	}
}
