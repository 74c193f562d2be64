/*
 * Multiplies two expressions, written with an operator or implicit, and shown with either a
 * multiply or a dot symbol. simplify hands both operands to MULTIPLY_COMBINER. Its combineTerms
 * folds ones and zeros, merges numeric factors into existing products, multiplies radical terms
 * and arithmetic forms, and distributes over sums and differences. evaluate multiplies the
 * evaluated operands through MULTIPLY_VALUE. evaluatePair combines both factors' limits at a
 * LimitPoint case by case; zero-times-infinity forms are settled from growth rates or by a
 * derivative retry, and other open cases end in a sign test.
 */
package expr;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import base.BinaryBase;
import core.BinaryExpression;
import expr2.Polynomial;
import expr2.RadicalTerm;
import expr2.ArithmeticUtil;
import expr2.Surds;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotations;
import support.Symbols;

public class Product extends BinaryNode implements BinaryExpression {
	/**
	 * Plain value multiplication, shared by evaluate, the range arithmetic in evaluatePair and the
	 * combiner's base operator.
	 */
	public static final BinaryOperator MULTIPLY_VALUE = new BinaryOperator() {
		@Override
		public Value combine(final Value first, final Value second) {
			return first.multiply(second);
		}
	};

	public static final BinaryOperator2 MULTIPLY_COMBINER = new ProductCombiner();
	/**
	 * Set only by the constructors that take annotations or flags; implicit raises precedence and
	 * removes the operator, and dotted selects the dot symbol.
	 */
	protected boolean implicit;
	protected boolean dotted;

	public Product(final Expression left, final Expression right) {
		super(left, right);
	}

	public Product(final Expression left, final Expression right, final Annotations annotations) {
		super(left, right, annotations);
		this.implicit = annotations.implicit;
		this.dotted = annotations.dotted;
	}

	public Product(final Expression left, final Expression right, final boolean implicit) {
		super(left, right);
		this.implicit = implicit;
	}

	public Product(final Expression left, final Expression right, final boolean implicit, final boolean dotted) {
		super(left, right);
		this.implicit = implicit;
		this.dotted = dotted;
	}

	@Override
	public boolean isImplicit() {
		return this.implicit;
	}

	@Override
	public int precedence() {
		// Implicit products report 140 against 130 for written ones, so they bind tighter when
		// neighbours compare precedence.
		if (this.implicit) {
			return 140;
		}
		return 130;
	}

	@Override
	public boolean isDotted() {
		return this.dotted;
	}

	@Override
	protected Expression simplifyPair(final Expression first, final Expression second) {
		// Combines the pair as first times right plus left times second. A zero first or second
		// drops its term, and both zero give ZERO.
		if (NumberUtil.isZero(second)) {
			if (NumberUtil.isZero(first)) {
				return Constants.ZERO;
			}
			return new Product(first, (Expression) this.right);
		}

		if (NumberUtil.isZero(first)) {
			return new Product((Expression) this.left, second);
		}
		return new SumExpression(new Product(first, (Expression) this.right), new Product((Expression) this.left, second));
	}

	@Override
	protected LimitValue evaluatePair(final LimitValue leftLimit, final LimitValue rightLimit, final LimitPoint point)
			throws CalcException {
		// Cleared by each branch that cannot decide the limit. If it is still set at the end, the
		// final sign test picks an infinity.
		boolean handled = true;
		final Value leftValue = leftLimit.getValue();
		final Value rightValue = rightLimit.getValue();
		int leftSign = leftLimit.getSignum();
		int rightSign = rightLimit.getSignum();
		// Dispatch first on the left factor's kind (finite, infinite or bounded), then on the
		// right's.
		if (leftLimit.isFinite()) {
			if (rightLimit.isFinite()) {
				final Growth leftGrowth = leftLimit.getGrowth();
				final Growth rightGrowth = rightLimit.getGrowth();
				if ((leftGrowth != null) && (rightGrowth != null)) {
					// With both growth rates known, the result is built from their product. Its
					// sign follows the left growth, negated when the product's sign differs.
					final Growth ratio = leftGrowth.multiply(rightGrowth);
					if (ratio != null) {
						// The growth product's sign is compared with the left growth's; when they
						// differ, the result takes the opposite of the left growth's sign.
						if (ratio.signum() != leftGrowth.signum()) {
							return LimitValue.ofSignAndGrowth(-leftGrowth.signum(), ratio);
						}

						return LimitValue.ofSignAndGrowth(leftGrowth.signum(), ratio);
					}
				}

				// Without growth information on both sides, two finite limits simply multiply.
				return leftLimit.multiply(rightLimit);
			} else if (rightLimit.isInfinite()) {
				// A nonzero finite value times an infinity stays infinite, with the growth scaled
				// by that value. If scaling changes the sign, the infinity's direction flips.
				if (!leftLimit.isZero()) {
					final Growth rightGrowth = rightLimit.getGrowth();
					if (rightGrowth != null) {
						final Growth scaled = rightGrowth.scale(leftValue);
						if (scaled != null) {
							if (scaled.signum() != rightGrowth.signum()) {
								return LimitValue.ofInfinity(-rightGrowth.signum(), scaled);
							}

							return LimitValue.ofInfinity(rightGrowth.signum(), scaled);
						}
					}

				} else {
					// Zero times infinity is indeterminate, so the reciprocal of the left growth
					// is compared with the right growth to see which side dominates.
					final Growth leftGrowth = leftLimit.getGrowth();
					final Growth rightGrowth = rightLimit.getGrowth();
					if ((leftGrowth != null) && (rightGrowth != null)) {
						final Growth inverse = leftGrowth.reciprocal();
						final int cmp = inverse.compare(rightGrowth);
						// If the inverse wins, the result is finite with the left sign. If the
						// right growth wins, it is an infinity following the right growth. A tie
						// gives the polynomial built from the right growth and the inverse.
						if (cmp > 0) {
							final Growth quotient = leftGrowth.multiply(rightGrowth);
							if (quotient != null) {
								if (quotient.signum() != leftGrowth.signum()) {
									return LimitValue.ofSignAndGrowth(-leftSign, quotient);
								}

								return LimitValue.ofSignAndGrowth(leftSign, quotient);
							}
						} else if (cmp < 0) {
							final Growth quotient = leftGrowth.multiply(rightGrowth);
							if (quotient != null) {
								if (quotient.signum() != rightGrowth.signum()) {
									return LimitValue.ofInfinity(-rightGrowth.signum(), quotient);
								}

								return LimitValue.ofInfinity(rightGrowth.signum(), quotient);
							}
						} else {
							final Polynomial poly = rightGrowth.toPolynomial(inverse);
							if (poly != null) {
								return new LimitValue(poly);
							}
						}
					}

					// retry with derivatives at the next level, up to depth 5
					if (point.getLevel() < 5) {
						// The left derivative and the derivative of Power(ONE, right) are combined
						// in a Power and evaluated one level deeper. If that gives NaN, the roles
						// swap and the second attempt's result is returned unchanged.
						final LimitPoint next = point.next();
						final Constants base;
						final Expression leftDerivative = ((Expression) this.left).derivative(point.getVariable()).simplify();
						final Expression rightDerivative = new Power(base = Constants.ONE, (Expression) this.right)
								.derivative(point.getVariable()).simplify();
						final LimitValue result = new Power(leftDerivative, rightDerivative).simplify().evaluateInterval(next);
						if (result.isNaN()) {
							final Expression baseLeftDerivative = new Power(base, (Expression) this.left).derivative(point.getVariable()).simplify();
							final Expression rightDerivativeAlt = ((Expression) this.right).derivative(point.getVariable()).simplify();
							return new Power(rightDerivativeAlt, baseLeftDerivative).simplify().evaluateInterval(next);
						}

						return result;
					}

					// At depth 5 the retry stops and the case moves on to the checks below.
					handled = false;
				}
			} else {
				// Right side neither finite nor infinite: only the bounded check that follows can
				// still produce a result.
				handled = false;
			}

			// Reached when the branches above did not return. A finite value times a bounded right
			// range multiplies both of its ends.
			if (rightLimit.isLimited()) {

				// Zero times a bounded range reduces to a signed limit built from the two signs.
				if (NumberUtil.isZero(leftValue)) {
					return LimitValue.ofSign(leftSign * rightSign);
				}

				return new LimitValue(Product.MULTIPLY_VALUE.combine(leftValue, rightLimit.getLowerLimit()),
						Product.MULTIPLY_VALUE.combine(leftValue, rightLimit.getUpperLimit()));
			}
		} else if (leftLimit.isInfinite()) {
			// Mirror of the finite-left case with the roles of the factors swapped.
			if (rightLimit.isFinite()) {

				if (!rightLimit.isZero()) {
					final Growth leftGrowth = leftLimit.getGrowth();
					if (leftGrowth != null) {
						final Growth scaled = leftGrowth.scale(rightValue);
						if (scaled != null) {
							if (scaled.signum() != leftGrowth.signum()) {
								return LimitValue.ofInfinity(-leftGrowth.signum(), scaled);
							}

							return LimitValue.ofInfinity(leftGrowth.signum(), scaled);
						}
					}
				} else {
					final Growth leftGrowth = leftLimit.getGrowth();
					final Growth rightGrowth = rightLimit.getGrowth();
					if ((leftGrowth != null) && (rightGrowth != null)) {
						// Here the reciprocal of the right growth is compared with the left
						// growth, mirroring the zero-left case.
						final Growth inverse = rightGrowth.reciprocal();
						final int cmp = leftGrowth.compare(inverse);
						if (cmp > 0) {
							final Growth quotient = leftGrowth.multiply(rightGrowth);
							if (quotient != null) {
								if (quotient.signum() != leftGrowth.signum()) {
									return LimitValue.ofInfinity(-leftGrowth.signum(), quotient);
								}

								return LimitValue.ofInfinity(leftGrowth.signum(), quotient);
							}
						} else if (cmp < 0) {
							final Growth quotient = leftGrowth.multiply(rightGrowth);
							if (quotient != null) {
								if (quotient.signum() != rightGrowth.signum()) {
									return LimitValue.ofSignAndGrowth(-rightGrowth.signum(), quotient);
								}

								return LimitValue.ofSignAndGrowth(rightGrowth.signum(), quotient);
							}
						} else {
							final Polynomial poly = leftGrowth.toPolynomial(inverse);
							if (poly != null) {
								return new LimitValue(poly);
							}
						}
					}

					// retry with derivatives at the next level, up to depth 5
					if (point.getLevel() < 5) {
						// Mirror retry: first the derivative of Power(ONE, left) with the right
						// derivative, then, if that is NaN, the plain left derivative with the
						// derivative of Power(ONE, right).
						final LimitPoint next = point.next();
						final Constants base;
						final Expression leftDerivative = new Power(base = Constants.ONE, (Expression) this.left)
								.derivative(point.getVariable()).simplify();
						final Expression rightDerivative = ((Expression) this.right).derivative(point.getVariable()).simplify();
						final LimitValue result = new Power(rightDerivative, leftDerivative).simplify().evaluateInterval(next);
						if (result.isNaN()) {
							final Expression leftDerivativeN = ((Expression) this.left).derivative(point.getVariable()).simplify();
							final Expression rightDerivativeN = new Power(base, (Expression) this.right).derivative(point.getVariable()).simplify();
							return new Power(leftDerivativeN, rightDerivativeN).simplify().evaluateInterval(next);
						}

						return result;
					}

					handled = false;
				}
			} else if (rightLimit.isInfinite()) {
				// Two infinities: their growth product decides, with the direction flipped when
				// its sign differs from the left growth's.
				final Growth leftGrowth = leftLimit.getGrowth();
				final Growth rightGrowth = rightLimit.getGrowth();
				if ((leftGrowth != null) && (rightGrowth != null)) {
					final Growth ratio = leftGrowth.multiply(rightGrowth);
					if (ratio != null) {
						if (ratio.signum() != leftGrowth.signum()) {
							return LimitValue.ofInfinity(-leftGrowth.signum(), ratio);
						}

						return LimitValue.ofInfinity(leftGrowth.signum(), ratio);
					}
				}
			} else if (!rightLimit.isLimited() || (rightSign == 0)) {
				// A right range that is unbounded or has no sign ends as NaN. A bounded right
				// range with a known sign stays handled and goes to the sign test.
				handled = false;
			}
		} else if (leftLimit.isLimited()) {
			if (rightLimit.isFinite()) {

				// A zero right value gives only a signed limit.
				if (rightLimit.isZero()) {
					return LimitValue.ofSign(leftSign * rightSign);
				}

				// A finite nonzero right value multiplies both ends of the left bound.
				return new LimitValue(Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightValue),
						Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightValue));
			} else if (rightLimit.isInfinite()) {
				// Bounded times infinite goes to the final sign test unless the bounded range has
				// no sign.
				if (leftSign == 0) {
					handled = false;
				}
			} else if (rightLimit.isLimited()) {

				final Value lower;
				final Value upper;
				if (rightSign != 0) {
					// With equal known signs the matching ends multiply, lower with lower and
					// upper with upper. With opposite signs the ends pair crosswise.
					if (leftSign == rightSign) {
						lower = Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightLimit.getLowerLimit());
						upper = Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightLimit.getUpperLimit());
					} else if (leftSign == -rightSign) {
						lower = Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightLimit.getUpperLimit());
						upper = Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightLimit.getLowerLimit());
					} else if (rightSign > 0) {
						lower = Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightLimit.getUpperLimit());
						upper = Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightLimit.getUpperLimit());
					} else {
						lower = Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightLimit.getLowerLimit());
						upper = Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightLimit.getLowerLimit());
					}
				} else if (leftSign > 0) {
					// Only the left sign known: a positive left range uses its upper end in both
					// products, a negative one its lower end.
					lower = Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightLimit.getLowerLimit());
					upper = Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightLimit.getUpperLimit());
				} else if (leftSign < 0) {
					lower = Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightLimit.getUpperLimit());
					upper = Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightLimit.getLowerLimit());
				} else {
					// Neither sign known: the larger of low times low and high times high becomes
					// the upper end, and the smaller cross product the lower end. For example,
					// left -1 to 2 and right -3 to 4 give 3 and 8, so the upper end is 8. The
					// cross products are -6 and -4, so the lower end is -6.
					final Interval lowLow = (Interval) Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightLimit.getLowerLimit());
					final Interval highHigh = (Interval) Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightLimit.getUpperLimit());
					final Interval maximum = lowLow.compareTo(highHigh) < 0 ? highHigh : lowLow;
					final Interval upperLower = (Interval) Product.MULTIPLY_VALUE.combine(leftLimit.getUpperLimit(), rightLimit.getLowerLimit());
					final Interval lowerUpper = (Interval) Product.MULTIPLY_VALUE.combine(leftLimit.getLowerLimit(), rightLimit.getUpperLimit());
					lower = upperLower.compareTo(lowerUpper) <= 0 ? upperLower : lowerUpper;
					upper = maximum;
				}

				return new LimitValue(lower, upper);
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		// Signs still zero are recomputed from the operand expressions by Power.evaluateInteger. A
		// sign that stays zero leaves no direction, so NaN is returned.
		if (handled) {
			if (leftSign == 0) {
				leftSign = Power.evaluateInteger(point, (Expression) this.left);
				if (leftSign == 0) {
					return LimitValue.NAN;
				}
			}

			if (rightSign == 0) {
				rightSign = Power.evaluateInteger(point, (Expression) this.right);
				if (rightSign == 0) {
					return LimitValue.NAN;
				}
			}

			// The sign product decides: -1 and 1 give NEGATIVE_INFINITY, and anything non-negative gives
			// POSITIVE_INFINITY.
			if ((leftSign * rightSign) >= 0) {
				return LimitValue.POSITIVE_INFINITY;
			}
			return LimitValue.NEGATIVE_INFINITY;
		}

		// Every branch that cleared handled ends here.
		return LimitValue.NAN;
	}

	@Override
	protected Expression rebuildPair(final Expression first, final Expression second) {
		// Keeps the implicit and dotted flags but no other annotations.
		return new Product(first, second, this.implicit, this.dotted);
	}

	@Override
	public Expression simplify() {
		return Product.MULTIPLY_COMBINER.combineSimplified((Expression) this.left, (Expression) this.right);
	}

	@Override
	public Value evaluate(final CalcContext context) {
		return Product.MULTIPLY_VALUE.evaluateOperands((Expression) this.left, (Expression) this.right, context);
	}

	@Override
	public String operator() {
		if (this.implicit) {
			// An implicit product prints with nothing between its factors.
			return "";
		}
		return (this.dotted ? Symbols.DOT : Symbols.MULTIPLY).text();
	}

	public static final class ProductCombiner extends BinaryOperator2 {
		public ProductCombiner() {
			super(Product.MULTIPLY_VALUE);
		}

		@Override
		public Expression combineTerms(final Expression first, final Expression second) {
			// With a Value on the right, multiplying by one returns the left side unchanged, and
			// multiplying by zero gives ZERO.
			if (second instanceof Value) {
				if (NumberUtil.isOne(second)) {
					return first;
				} else if (NumberUtil.isZero(second)) {
					return Constants.ZERO;
				}

				// A numeric factor merges into the numeric side of an existing product and moves
				// to the front. For example, x times 2, all times 3, becomes the simplified 2
				// times 3, times x.
				if (first instanceof Product) {
					final Product product = (Product) first;
					if (product.left instanceof Value) {
						return new Product(new Product((Expression) product.left, second).simplify(), (Expression) product.right);
					} else if (product.right instanceof Value) {
						return new Product(new Product((Expression) product.right, second).simplify(), (Expression) product.left);
					}
				}

				// An Interval scales a radical term directly.
				if ((first instanceof RadicalTerm) && (second instanceof Interval)) {
					return ((RadicalTerm) first).multiplyByExpr((Interval) second).simplify();
				}
			}

			// Mirror of the right-Value rules for a Value on the left.
			if (first instanceof Value) {
				if (NumberUtil.isOne(first)) {
					return second;
				} else if (NumberUtil.isZero(first)) {
					return Constants.ZERO;
				}

				if (second instanceof Product) {
					final Product product = (Product) second;
					if (product.left instanceof Value) {
						return new Product(new Product((Expression) product.left, first).simplify(), (Expression) product.right);
					} else if (product.right instanceof Value) {
						return new Product(new Product((Expression) product.right, first).simplify(), (Expression) product.left);
					}
				}

				if (second instanceof RadicalTerm) {
					final RadicalTerm radical = (RadicalTerm) second;
					if (first instanceof Interval) {
						return radical.multiplyByExpr((Interval) first).simplify();
					}

					// Any other left Value is treated as a ComplexValue. A purely real one scales
					// the radical by its real part, and a purely imaginary one first multiplies
					// the radical by Surds.ONE and then scales it by the imaginary part.
					final ComplexValue complex = (ComplexValue) first;
					if (NumberUtil.isZero(complex.getImag())) {
						return radical.multiplyByExpr(complex.getReal()).simplify();
					}

					if (NumberUtil.isZero(complex.getReal())) {
						return radical.multiply(Surds.ONE).multiplyByExpr(complex.getImag()).simplify();
					}
				}
			}

			// Two operands that both have arithmetic forms are converted and multiplied as such.
			if (ArithmeticUtil.isArithmetic(first) && ArithmeticUtil.isArithmetic(second)) {
				return ArithmeticUtil.toArithmetic(first).multiply(ArithmeticUtil.toArithmetic(second)).simplify();
			}

			// Distribution checks the left factor first, then the right. For example, (a + b)
			// times c becomes a times c plus b times c, and the result is simplified again.
			if (first instanceof SumExpression) {
				final BinaryBase binary = (SumExpression) first;
				return new SumExpression(new Product((Expression) binary.getLeft(), second),
						new Product((Expression) binary.getRight(), second)).simplify();
			} else if (first instanceof Subtract) {
				final BinaryBase binary = (Subtract) first;
				return new Subtract(new Product((Expression) binary.getLeft(), second),
						new Product((Expression) binary.getRight(), second)).simplify();
			} else if (second instanceof SumExpression) {
				final BinaryBase binary = (SumExpression) second;
				return new SumExpression(new Product(first, (Expression) binary.getLeft()),
						new Product(first, (Expression) binary.getRight())).simplify();
			} else if (second instanceof Subtract) {
				final BinaryBase binary = (Subtract) second;
				return new Subtract(new Product(first, (Expression) binary.getLeft()), new Product(first, (Expression) binary.getRight()))
						.simplify();
			}

			// Two radical terms multiply together only after the distribution rules have been
			// tried.
			if ((first instanceof RadicalTerm) && (second instanceof RadicalTerm)) {
				return ((RadicalTerm) first).multiply((RadicalTerm) second).simplify();
			}

			// The fallback keeps the operands in order but carries no implicit or dotted flag.
			return new Product(first, second);
		}
	}
}
