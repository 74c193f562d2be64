/*
 * Represents left^right. The Simplifier folds numeric pairs through Value.pow and rewrites trivial
 * exponents, integer powers of references and small integer powers of arithmetic forms into locked
 * results. evalPower derives the limit of left^right from the operands' limits and their original
 * expressions, handling zero exponents, infinite exponents, even-denominator roots of negative
 * bases and infinite bases with growth. The indeterminate forms ∞^0 and 1^±∞ are resolved by
 * evaluating the limit of ln(left)·right one level deeper, below level 5, and exponentiating it;
 * cases no branch handles yield NaN.
 */
package expr;

import java.math.BigInteger;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.EqualNumeric;
import calc.Node;
import calc.Solver;
import expr2.Polynomial;
import expr2.ArithmeticUtil;
import expr2.Arithmetic;
import expr2.PowerBuilder;
import expr2.Quotient;
import interval.model.SpecialConstants;
import core.Combinable;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotations;

public class Power2 extends BinaryNode implements Combinable, Solver {
		
	/**
	 * Numeric combination delegates to Value.pow on the base.
	 */
	public static final BinaryOperator powerMapper = new BinaryOperator(){

		@Override
		public Value combine(Value left, Value right) {
			return left.pow(right);			
		}};
	
	public static final BinaryOperator2 powerRule = new Simplifier();
	
	public static final class Simplifier extends BinaryOperator2 {

		public Simplifier() {
			super(powerMapper);			
		}

		@Override
		public Node combine(Node left, Node right) {
			return combineSimplified((Expression)left, (Expression)right);
		}

		@Override
		public Expression combineTerms(Expression left, Expression right) {
			// A zero exponent gives ONE for any base, including a zero base, and an exponent of
			// one returns the base.
			if (right instanceof Value) {
				Value numberRight = (Value) right;
				if (NumberUtil.isZero(numberRight)) {
					return Constants.ONE;
				}
				if (NumberUtil.isOne(numberRight))
					return left;
				if (numberRight instanceof Interval) {
					Interval intRight = (Interval)numberRight;
					// Reference bases go to PowerBuilder; a negative exponent builds the positive
					// power and takes its reciprocal, so x^-2 becomes 1/x^2.
					if (left instanceof Reference) {
						PowerBuilder pb = new PowerBuilder();
						Reference leftRef = (Reference)left;
						if (intRight.getSignum() < 0) {
							return (Expression) pb.build(leftRef, intRight.negate()).reciprocal().lock();
						}
						return pb.build(leftRef, intRight).lock();
					}
					else {
						 // Integer exponents up to 20 in magnitude expand arithmetic bases through
						 // powerOf, with a reciprocal for negative exponents, so (a+1)^3 is
						 // expanded while an exponent of 21 stays symbolic; the double check
						 // bounds the value before intValue is taken.
						 if (ArithmeticUtil.isArithmetic(left)) {
							if (NumberUtil.isInteger(intRight)) {
								BigInteger bigIntegerRight = NumberUtil.toRational(intRight).toBigInteger();
								if (Math.abs(bigIntegerRight.doubleValue()) <= 20) {
									Arithmetic fractionLeft = ArithmeticUtil.toArithmetic(left);
									Arithmetic power = ArithmeticUtil.powerOf(fractionLeft, Math.abs(bigIntegerRight.intValue()));
									return (Expression) (numberRight.getSignum() >= 0 ? power : power.reciprocal()).lock();
								}
							}
							else if (intRight.getSignum() < 0) {
								Arithmetic fractionLeft = ArithmeticUtil.toArithmetic(left);
								if (fractionLeft instanceof Quotient) {
									Arithmetic reciprocal = fractionLeft.reciprocal();
									return new Power2((Expression) reciprocal.lock(), intRight.negate());
								}
							}
						}
					}
				}
			}
			return new Power2(left, right);			
		}

		@Override
		public Expression combineSimplified(Expression left, Expression right) {
			// Both sides are simplified first; a pair of values is folded numerically unless the
			// exponent is a RationalNumber, which goes through combineTerms instead.
			Expression simpleLeft = left.simplify();
			Expression simpleRight = right.simplify();
			if (simpleLeft instanceof Value && simpleRight instanceof Value) {
				if (!(simpleRight instanceof RationalNumber)) {
					Value rightValue = (Value)simpleRight;		
				    // The base is passed through the exponent's wrap before pow, and the result is
				    // simplified again.
				    Value simpleLeftNumber = rightValue.wrap((Value) simpleLeft);
				    return powerMapper.combine(simpleLeftNumber, rightValue).simplify();
				}
			}			
			return combineTerms(simpleLeft, simpleRight);
		}
	};
	
	public Power2(Expression left, Expression right) {
		super(left, right);
	}

	public Power2(Expression left, Expression right, Annotations annotations) {
		super(left,right,annotations);
	}	

	/**
	 * Besides the two limits, takes the original operand expressions, which are used to test
	 * whether the base is constant and to build ln(base)·exponent for indeterminate forms.
	 */
	public static LimitValue evalPower(LimitValue left, LimitValue right, LimitPoint path, Expression oleft, Expression oright) throws CalcException { 
		Value rightValue = right.getValue();
		Value leftValue = left.getValue();
		boolean leftConstant = false;
		// The base counts as constant if it evaluates in an empty CalcContext; any exception
		// leaves it marked as depending on a variable.
		try {
			oleft.evaluate(new CalcContext());
			leftConstant = true;
		}
		catch (Exception exc) {
			// the base depends on a variable
		}
		if (NumberUtil.isZero(rightValue)) {
			if (leftConstant) {
				// A constant zero base with a zero exponent yields ZERO when the path is a
				// right-side approach and positive infinity otherwise.
				if (left.isZero()) {
					if (path.isRight())
						return LimitValue.ZERO;
					return LimitValue.POSITIVE_INFINITY;
				}
				// A constant nonzero or a finite base is raised directly, so a base of 5 gives 1.
				Value wrappedRight = rightValue.wrap(leftValue);
				Value power = wrappedRight.pow(rightValue);
				return new LimitValue(power);
			}
			else if (left.isFinite()) {				
				Value wrappedRight = rightValue.wrap(leftValue);
				Value power = wrappedRight.pow(rightValue);		
				return new LimitValue(power);
			}
			else if (left.isInfinite()) {
				// ∞^0 is evaluated as exp(lim ln(base)·exponent) at the next path level; at level
				// 5 or deeper this branch is skipped and the method ends in NaN.
				if (path.getLevel() < 5) {
					LimitPoint nextPath = path.next();					
					LnFunction ln = new LnFunction(oleft);
					BinaryNode product = new Product(ln, oright);
					Expression productSimplified = product.simplify();
					LimitValue productValue = productSimplified.evaluateInterval(nextPath);
					if (productValue.isFinite()) {
						Value productScalar = productValue.getValue();
						// A product limit of exactly one gives Euler.INSTANCE rather than a double
						// approximation of e.
						if (NumberUtil.isOne(productScalar)) {
							productValue = new LimitValue(Polynomial.Factory.wrap(Euler.INSTANCE));
						}
						else {
							Value evalExp = Exp.expMapper.mapValue(productScalar);
							productValue = new LimitValue(evalExp);
						}
					}
					else if (productValue.isLimited())
						productValue = new LimitValue(Exp.expMapper.mapInteger(productValue.getLowerLimit()), 
								Exp.expMapper.mapInteger(productValue.getUpperLimit()));
					else if (productValue.isInfinite() && productValue.getSignum() < 0) {
						productValue = LimitValue.ZERO;
					}
					return productValue;
				}			
			}
			else if (left.isLimited()) {
				// A bounded base with a zero exponent gives 1.
				return new LimitValue(Constants.ONE);
			}
			else if (left.isNaN()) {
				return left;
			}
		}
		else {
			if (!right.isFinite()) {
				if (right.isInfinite()) {
					if (leftValue instanceof Interval) {
						Interval leftInterval = (Interval)leftValue;
						Constants one = Constants.ONE;
						// The base is classified against -1 and 1; a base that is not an Interval
						// falls through to NaN.
						int compareMinusOne = leftInterval.compareTo(one.negate());
						int compareValueOne = leftInterval.compareTo(one);							
						// For an exponent tending to +∞: base < -1 gives NaN, base = -1 gives [-1,
						// 1], -1 < base < 1 gives ZERO, base = 1 uses the ln product and base > 1
						// gives +∞.
						if (right.getSignum() > 0) {
							if (compareMinusOne < 0) {
								return LimitValue.NAN;
							}
							if (compareMinusOne == 0) {
								return new LimitValue(one.negate(), one);
							}
							else {
								if (compareValueOne < 0) {
									return LimitValue.ZERO;
								}
								if (compareValueOne == 0) {
									if (path.getLevel() < 5) {
										LimitPoint nextPath = path.next();										
										LnFunction ln = new LnFunction(oleft);
										BinaryNode product = new Product(ln, oright);
										Expression productSimplified = product.simplify();
										LimitValue productValue = productSimplified.evaluateInterval(nextPath);
										if (productValue.isFinite()) {
											Value productScalar = productValue.getValue();
											if (NumberUtil.isOne(productScalar)) {
												productValue = new LimitValue(Polynomial.Factory.wrap(Euler.INSTANCE));
											}
											else {
												Value evalExp = Exp.expMapper.mapValue(productScalar);
												productValue = new LimitValue(evalExp);
											}
										}
										else if (productValue.isLimited())
											productValue = new LimitValue(Exp.expMapper.mapInteger(productValue.getLowerLimit()), 
													Exp.expMapper.mapInteger(productValue.getUpperLimit()));
										else if (productValue.isInfinite() && productValue.getSignum() < 0) {
											productValue = LimitValue.ZERO;
										}
										return productValue;
									}			
								}
								return LimitValue.POSITIVE_INFINITY;
							}
						}
						else {
							// For an exponent tending to -∞ the outcomes flip: base < -1 gives
							// ZERO, base = -1 gives [-1, 1], a base in (-1, 0) gives NaN, 0 ≤ base
							// < 1 gives +∞, base = 1 uses the ln product and base > 1 gives ZERO.
							if (compareMinusOne < 0) {
								return LimitValue.ZERO;
							}
							if (compareMinusOne == 0) {
								return new LimitValue(one.negate(), one);
							}
							else if (leftInterval.getSignum() < 0) {
								return LimitValue.NAN;
							}
							else {
								if (compareValueOne < 0) {
									return LimitValue.POSITIVE_INFINITY;
								}
								if (compareValueOne == 0) {
									if (path.getLevel() < 5) {
										LimitPoint nextPath = path.next();										
										LnFunction ln = new LnFunction(oleft);
										BinaryNode product = new Product(ln, oright);
										Expression productSimplified = product.simplify();
										LimitValue productValue = productSimplified.evaluateInterval(nextPath);
										if (productValue.isFinite()) {
											Value productScalar = productValue.getValue();
											if (NumberUtil.isOne(productScalar)) {
												productValue = new LimitValue(Polynomial.Factory.wrap(Euler.INSTANCE));
											}
											else {
												Value evalExp = Exp.expMapper.mapValue(productScalar);
												productValue = new LimitValue(evalExp);
											}
										}
										else if (productValue.isLimited())
											productValue = new LimitValue(Exp.expMapper.mapInteger(productValue.getLowerLimit()), 
													Exp.expMapper.mapInteger(productValue.getUpperLimit()));
										else if (productValue.isInfinite() && productValue.getSignum() < 0) {
											productValue = LimitValue.ZERO;
										}
										return productValue;
									}			
								}
								return LimitValue.ZERO;
							}
						}
					}
				}
			}
			else {
				if (rightValue instanceof RationalNumber) {
					RationalNumber rightRational = (RationalNumber) rightValue;
					BigInteger denominator = rightRational.getDenominator();
					// An even denominator, such as the 2 in 1/2, makes a negative base give NaN;
					// when the limit's sign is zero, the sign comes from Power.evaluateInteger at
					// the same path.
					if (!denominator.testBit(0)) {
						int leftSign = left.getSignum();
						if (leftSign == 0)
							leftSign = Power.evaluateInteger(path, oleft);
						if (leftSign < 0) {
							return LimitValue.NAN;
						}
					}
				}
				if (rightValue.isEqualTo(Constants.ONE))
					return left;
				if (left.isFinite()) {
					// For a base limit of zero with a negative exponent, the base is replaced by
					// Power(ONE, oleft) and the exponent negated; an exponent of exactly -1
					// evaluates that replacement alone.
					if (left.isZero() && right.getSignum() < 0) {
						Value negatedRight = rightValue.negate();
						if (negatedRight.isEqualTo(Constants.ONE)) {
							return new Power(Constants.ONE, oleft).evaluateInterval(path);
						}
						return new Power2(new Power(Constants.ONE, oleft), negatedRight).evaluateInterval(path);
					}
					// Other finite bases are raised directly, so a base limit of 4 with exponent
					// 1/2 gives 2.
					Value wrappedRight = rightValue.wrap(leftValue);
					Value power = wrappedRight.pow(rightValue);		
					return new LimitValue(power);
				}
				else if (left.isInfinite()) {
					// For an infinite base with known growth, a negative exponent gives ZERO;
					// otherwise the growth is raised, and when its sign changes the infinity's
					// sign is flipped. Without growth information, the plain power of the values
					// is used.
					Growth leftGrowth = left.getGrowth();
					if (leftGrowth != null) {
						if (rightValue.getSignum() < 0)
							return LimitValue.ZERO;	
												
						Growth raise = leftGrowth.raise(rightValue);
						if (raise != null) {
							if (raise.signum() != leftGrowth.signum())
								return LimitValue.ofInfinity(-left.getSignum(), raise);
							return LimitValue.ofInfinity(left.getSignum(), raise);
						}
					}
					Value wrappedRight = rightValue.wrap(leftValue);
					Value power = wrappedRight.pow(rightValue);		
					return new LimitValue(power);										
				}
			}
		}
		// Combinations not matched above, such as an unhandled kind of exponent limit, end as NaN.
		return LimitValue.NAN;
	}
	
	@Override
	public String toText(boolean prefix) {						
		// Bases of precedence up to 180 are parenthesized, so a power base prints as (a^b)^c; a
		// negative Interval base is capped at 150 so -2 prints as (-2). Exponents below 180 get
		// parentheses.
		String f1 = ((Expression)left).toText(prefix);		
		String f2 = ((Expression)right).toText(prefix);		
		int precedence = ((Expression)left).precedence();
		if (left instanceof Interval) {
			Interval leftInt = (Interval) left;
			if (leftInt.getSignum() < 0)
				precedence = Math.min(150, precedence);
		}
		f1 = precedence <= 180 ? "(" +f1 +")" : f1;
		String f2p = ((Expression)right).precedence() < 180 ? "(" +f2 +")" : f2;		
		return f1 +"^" +f2p;
		
	}

	@Override
	public int precedence() {
		return 180;
	}

	@Override
	protected Expression simplifyPair(Expression left, Expression right) {	
		// With a zero second argument and a nonzero first one, the result is this.right ·
		// this.left^(this.right−1) · left, so exponent 3 gives 3·f^2·left; two zero arguments give
		// ZERO.
		if (NumberUtil.isZero(right)) {
			if (NumberUtil.isZero(left)) {
				return Constants.ZERO;
			}
			else {
				Expression oleft = (Expression) this.left;
				Expression exponent;
				// The reduced exponent is computed numerically for a value exponent and otherwise
				// kept as a Subtract node.
				if (this.right instanceof Value)
					exponent = ((Value)this.right).subtract(Constants.ONE);
				else
					exponent = new Subtract((Expression)this.right, Constants.ONE);
				// An original exponent of 1 returns the first argument alone, and an exponent of 2
				// multiplies by the base itself instead of building a power.
				if (NumberUtil.isZero(exponent)) {
					return left;
				}
				else if (NumberUtil.isOne(exponent)) {
					oleft = (Expression)this.left;
				}
				else {
					oleft = new Power2((Expression)this.left, exponent);
				}
				Product product = new Product((Expression)this.right, oleft);
				if (NumberUtil.isOne(left)) {
					return product;
				}
				else {
					return new Product(product, left);
				}
			}
		}
		else if (NumberUtil.isZero(left)) {
			if (NumberUtil.isOne(right)) {
				if (this.left == Euler.INSTANCE) 
					return this;
				return new Product(this, new LnFunction((Expression)this.left));
			}
			if (this.left == Euler.INSTANCE) {
				return new Product(this, right);
			}
			else
				return new Product(this, new Product(right, new LnFunction((Expression)this.left)));
		}
		// In the general case, the result is this node times (left·Power(this.right, this.left) +
		// right·ln(this.left)).
		SumExpression sumExpression = new SumExpression(new Product(left, new Power((Expression)this.right, (Expression)this.left)), 
				new Product(right, new LnFunction((Expression)this.left)));
		return new Product(this, sumExpression);
	}

	@Override
	protected LimitValue evaluatePair(LimitValue left, LimitValue right,
			LimitPoint path) throws CalcException {
		
		// The original operand expressions are passed so that evalPower can test constancy and
		// build the ln product.
		return evalPower(left, right, path, (Expression)this.left, (Expression)this.right);
		
	}

	@Override
	protected Expression rebuildPair(Expression left, Expression right) {
		return new Power2(left, right);
	}

	@Override
	public Expression simplify() {		
		return powerRule.combineSimplified((Expression)left, (Expression)right);
	}

	@Override
	public Value evaluate(CalcContext cx) {
		return powerMapper.evaluateOperands((Expression)this.left, (Expression) this.right, cx);	
	}

	@Override
	public EqualNumeric solveFor(Expression x) {
		// Only an Interval base is inverted: b^u = x gives u = log(x, b); other bases return null.
		if (this.left instanceof Interval) {
			return new EqualNumeric((Expression) this.right, new LogFunction(x, (Expression)this.left));
		}
		return null;
	}

	@Override
	public EqualNumeric getSolution() {
		// Carries the same Interval-base restriction as solveFor, returning null otherwise.
		if (this.left instanceof Interval) {
			return new EqualNumeric((Expression) this.right, SpecialConstants.X);
		}
		return null;
	}

	@Override
	public String operator() {
		return "^";
	}

	@Override
	public void appendTo(StringBuilder sb, int precedence) {
		// The base is printed bare only when its precedence is strictly above 180, and an exponent
		// at 180 or above is printed bare, so a^(b^c) prints as a^b^c while (a^b)^c keeps its
		// parentheses.
		int p1 = precedence();
		int p2 = ((Expression)left).precedence();
		if (left instanceof Interval) {
			Interval leftInt = (Interval) left;
			if (leftInt.getSignum() < 0)
				p2 = Math.min(150, p2);
		}
		if (p2 > p1)
			((Expression)left).appendTo(sb, p1 +1);
		else {
			sb.append("(");
			((Expression)left).appendTo(sb, 0);
			sb.append(")");
		}
		sb.append(operator());
		if (((Expression)right).precedence() >= p1){
			((Expression)right).appendTo(sb, p1);
		}
		else {
			sb.append("(");
			((Expression)right).appendTo(sb, 0);
			sb.append(")");
		}
	}
}
