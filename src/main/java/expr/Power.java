/*
 * Binary node whose value is the left operand divided by the right: every quotient goes through
 * MULTIPLY, which calls Value.divide. plusMode changes the printed symbol, the precedence and
 * which combiner simplifies, but not the quotient. simplify hands both operands to one of two
 * Combiner instances, which simplify each side, divide two plain values at once and otherwise
 * rewrite by the divisor's kind. evaluatePair finds the quotient's limit from the operands'
 * limits, using Growth rates for zero over zero and infinity over infinity, and otherwise dividing
 * the operands' derivatives at point.next(), up to level 5.
 */
package expr;

import meta.Annotations;
import support.Symbols;
import app.math.Constants;
import app.math.Decimal;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import base.BinaryBase;
import expr.base.Derivable;
import expr2.RadicalTerm;
import expr2.ArithmeticUtil;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;

public class Power extends BinaryNode implements Derivable {

  /**
   * combine returns lhs.divide(rhs), so combine(6, 3) gives 2; plain quotients and the bounds of
   * limited values in evaluatePair are all computed through it.
   */
  public static final BinaryOperator MULTIPLY = new BinaryOperator() {
    public Value combine(Value lhs, Value rhs) {
      return lhs.divide(rhs);
    }
  };

  /**
   * SUM_COMBINER builds its fallback Power with plusMode true and DIFFERENCE_COMBINER with false;
   * simplify picks one by this node's plusMode, so the mode survives simplification.
   */
  public static final BinaryOperator2 SUM_COMBINER = new Combiner(true);
  public static final BinaryOperator2 DIFFERENCE_COMBINER = new Combiner(false);

  /**
   * True gives the slash symbol and precedence 140, false the divide symbol and 130.
   */
  protected boolean plusMode;

  public Power(Expression left, Expression right) {
    super(left, right);
    plusMode = true;
  }

  public Power(Expression left, Expression right, boolean plusMode) {
    super(left, right);
    this.plusMode = plusMode;
  }

  public Power(Expression left, Expression right, Annotations annotations) {
    super(left, right, annotations);
    plusMode = true;
    this.plusMode = annotations.plusMode;
  }

  /**
   * Finds the sign an expression takes near the point by differentiating up to five times and
   * using the first derivative whose limit is neither zero nor NaN. A CalcException, or a zero or
   * NaN derivative that is already a plain Value, stops the search with 0. On a left-hand point
   * the sign is multiplied by (-1)^(i+1): for example, a first derivative (i = 0) that is positive
   * gives -1 from the left, since the expression is below its zero there.
   */
  public static int evaluateInteger(LimitPoint point, Expression power) {
    int sign = 0;
    for (int i = 0; i < 5; i++) {
      try {
        power = power.derivative(point.getVariable());
        LimitValue val = power.evaluateInterval(point);
        if (val.isZero() || val.isNaN()) {
          if (power instanceof Value) {
            break;
          }
          continue;
        }
        sign = val.getSignum();
        if (!point.isRight()) {
          sign *= Math.pow(-1, i + 1);
        }
        break;
      } catch (CalcException e) {
        break;
      }
    }
    return sign;
  }

  public int precedence() {
    if (plusMode) {
      return 140;
    } else {
      return 130;
    }
  }

  public boolean isAdditive() {
    return plusMode;
  }

  /**
   * With L and R this node's operands, returns (left·R − L·right)/(R·R). A zero right leaves
   * left/R, both zero give 0, and a zero left gives −(L·right)/(R·R). Example: left 2 and right 0
   * with R = x give 2/x.
   */
  protected Expression simplifyPair(Expression left, Expression right) {
    if (NumberUtil.isZero(right)) {
      if (NumberUtil.isZero(left)) {
        return Constants.ZERO;
      }
      return new Power(left, (Expression) this.right);
    }
    Expression power = new Product((Expression) this.right, (Expression) this.right);
    if (NumberUtil.isZero(left)) {
      return new Power(new Negate(new Product((Expression) this.left, right)), power);
    } else {
      Expression base = new Product(left, (Expression) this.right);
      base = new Subtract(base, new Product((Expression) this.left, right));
      return new Power(base, power);
    }
  }

  protected LimitValue evaluatePair(LimitValue lhs, LimitValue rhs, LimitPoint point)
    throws CalcException {
    Value lhsVal = lhs.getValue();
    Value rhsVal = rhs.getValue();
    int rhsSign = rhs.getSignum();
    // Cases split on whether each side's limit is finite, infinite or limited. Most combinations
    // return inside the branch; a non-zero value over zero, infinity over a value where Growth
    // fails, and infinity over a signed limited value fall through to the infinity rule at the
    // end.
    if (lhs.isFinite()) {
      if (rhs.isFinite()) {
        if (lhs.isZero()) {
          // Zero over zero: when both sides carry a Growth, a negative compare gives a signed
          // Growth, a positive one an infinity, and equal rates the polynomial from toPolynomial.
          // In each case the sign is negated when the ratio's sign differs from the reference
          // side's sign.
          if (rhs.isZero()) {
            Growth left = lhs.getGrowth();
            Growth right = rhs.getGrowth();
            if (left != null && right != null) {
              int comp = left.compare(right);
              if (comp < 0) {
                Growth exp = left.divide(right);
                if (exp != null) {
                  if (exp.signum() != left.signum()) {
                    return LimitValue.ofSignAndGrowth(-lhs.getSignum(), exp);
                  } else {
                    return LimitValue.ofSignAndGrowth(lhs.getSignum(), exp);
                  }
                }
              } else if (comp > 0) {
                Growth exp = left.divide(right);
                if (exp != null) {
                  if (exp.signum() != right.signum()) {
                    return LimitValue.ofInfinity(-right.signum(), exp);
                  } else {
                    return LimitValue.ofInfinity(right.signum(), exp);
                  }
                }
              } else {
                expr2.Polynomial proj = left.toPolynomial(right);
                if (proj != null) {
                  return new LimitValue(proj);
                }
              }
            }
            // L'Hôpital step: the limit of the simplified derivatives' quotient is taken at
            // point.next(). The level check caps this recursion, so zero over zero that keeps
            // repeating ends as NaN.
            if (point.getLevel() < 5) {
              LimitPoint nextPoint = point.next();
              Expression lDer = ((Expression) this.left).derivative(point.getVariable()).simplify();
              Expression rDer =
                  ((Expression) this.right).derivative(point.getVariable()).simplify();
              return new Power(lDer, rDer).simplify().evaluateInterval(nextPoint);
            } else {
              return LimitValue.NAN;
            }
          } else {
            // Zero over a non-zero finite value keeps only the product of the signs: lhs sign 1
            // with rhs sign -1 gives sign -1.
            return LimitValue.ofSign(lhs.getSignum() * rhsSign);
          }
        } else if (!rhs.isZero()) {
          // Two finite limits with a non-zero divisor divide directly through LimitValue.divide.
          return lhs.divide(rhs);
        }
      } else if (rhs.isInfinite()) {
        // A finite value over infinity: with both Growth rates the result is the signed Growth of
        // left.divide(right); otherwise only the sign product is kept.
        Growth left = lhs.getGrowth();
        Growth right = rhs.getGrowth();
        if (left != null && right != null) {
          Growth exp = left.divide(right);
          if (exp != null) {
            if (exp.signum() != left.signum()) {
              return LimitValue.ofSignAndGrowth(-left.signum(), exp);
            } else {
              return LimitValue.ofSignAndGrowth(left.signum(), exp);
            }
          }
        }
        return LimitValue.ofSign(lhs.getSignum() * rhsSign);
      } else if (rhs.isLimited() && rhsSign != 0) {
        // Dividing by the upper bound gives the lower result and by the lower bound the upper: 6
        // over [2, 3] gives [2, 3], from 6/3 and 6/2.
        if (NumberUtil.isZero(lhsVal)) {
          return LimitValue.ofSign(lhs.getSignum() * rhsSign);
        }
        return new LimitValue(
            MULTIPLY.combine(lhsVal, rhs.getUpperLimit()),
            MULTIPLY.combine(lhsVal, rhs.getLowerLimit()));
      } else {
        return LimitValue.NAN;
      }
    } else if (lhs.isInfinite()) {
      if (rhs.isFinite()) {
        if (rhs.isZero()) {
          // Infinity over zero: the Growth ratio, when both rates exist, gives an infinity signed
          // like the left side, negated when the ratio's sign differs.
          Growth left = lhs.getGrowth();
          Growth right = rhs.getGrowth();
          if (left != null && right != null) {
            Growth exp = left.divide(right);
            if (exp != null) {
              if (exp.signum() != left.signum()) {
                return LimitValue.ofInfinity(-left.signum(), exp);
              } else {
                return LimitValue.ofInfinity(left.signum(), exp);
              }
            }
          }
        } else {
          Growth left = lhs.getGrowth();
          if (left != null) {
            // Scaling by the reciprocal divides the growth by the finite divisor, so a divisor of
            // 2 scales it by 1/2; the infinity's sign follows the same negation rule as above.
            Growth exp = left.scale(rhsVal.reciprocal());
            if (exp != null) {
              if (exp.signum() != left.signum()) {
                return LimitValue.ofInfinity(-left.signum(), exp);
              } else {
                return LimitValue.ofInfinity(left.signum(), exp);
              }
            }
          }
        }
      } else if (rhs.isInfinite()) {
        Growth left = lhs.getGrowth();
        Growth right = rhs.getGrowth();
        if (left != null && right != null) {
          // Infinity over infinity: Growth rates decide first, with a positive compare giving an
          // infinity, a negative one a signed Growth, and equal rates the polynomial ratio.
          int comp = left.compare(right);
          if (comp > 0) {
            Growth exp = left.divide(right);
            if (exp != null) {
              if (exp.signum() != left.signum()) {
                return LimitValue.ofInfinity(-left.signum(), exp);
              } else {
                return LimitValue.ofInfinity(left.signum(), exp);
              }
            }
          } else if (comp < 0) {
            Growth exp = left.divide(right);
            if (exp != null) {
              if (exp.signum() != right.signum()) {
                return LimitValue.ofSignAndGrowth(-right.signum(), exp);
              } else {
                return LimitValue.ofSignAndGrowth(right.signum(), exp);
              }
            }
          } else {
            expr2.Polynomial proj = left.toPolynomial(right);
            if (proj != null) {
              return new LimitValue(proj);
            }
          }
        }
        if (point.getLevel() < 5) {
          LimitPoint nextPoint = point.next();
          LimitValue lval = LimitValue.NAN;
          if (lval.isNaN()) {
            // When both sides are Power2 or Exp nodes, their logarithms are built (ln(a)·b for a
            // Power2 of a and b, u for exp(u)) and the limit of their difference is taken at the
            // next point. A finite or limited difference is mapped back through Exp.expMapper; a
            // difference going to negative infinity gives zero, and one going to positive infinity
            // is returned as that infinity.
            Expression lLn = null, rLn = null;
            if (this.left instanceof Power2) {
              Power2 power = (Power2) this.left;
              lLn =
                  new Product(
                      new LnFunction((Expression) power.getLeft()),
                      (Expression) power.getRight());
            } else if (this.left instanceof Exp) {
              lLn = (Expression) ((Exp) this.left).getOperand();
            }
            if (this.right instanceof Power2) {
              Power2 power = (Power2) this.right;
              rLn =
                  new Product(
                      new LnFunction((Expression) power.getLeft()),
                      (Expression) power.getRight());
            } else if (this.right instanceof Exp) {
              rLn = (Expression) ((Exp) this.right).getOperand();
            }
            if (lLn != null && rLn != null) {
              Expression expr = new Subtract(lLn, rLn);
              lval = expr.evaluateInterval(nextPoint);
              if (lval.isFinite()) {
                Value out = lval.getValue();
                lval = new LimitValue(Exp.expMapper.mapValue(out));
              } else if (lval.isLimited()) {
                Interval lower = lval.getLowerLimit();
                Interval upper = lval.getUpperLimit();
                lval =
                    new LimitValue(Exp.expMapper.mapInteger(lower), Exp.expMapper.mapInteger(upper));
              } else if (lval.isInfinite()) {
                if (lval.getSignum() < 0) {
                  lval = LimitValue.ZERO;
                }
              }
            }
          }
          // NaN here means the logarithm route was unavailable or inconclusive, so the same
          // derivative step as for zero over zero follows.
          if (lval.isNaN()) {
            Expression lDer = ((Expression) this.left).derivative(point.getVariable()).simplify();
            Expression rDer =
                ((Expression) this.right).derivative(point.getVariable()).simplify();
            return new Power(lDer, rDer).simplify().evaluateInterval(nextPoint);
          } else {
            return lval;
          }
        } else {
          return LimitValue.NAN;
        }
      } else if (!rhs.isLimited() || rhsSign == 0) {
        return LimitValue.NAN;
      }
    } else if (lhs.isLimited()) {
      if (rhs.isFinite()) {
        if (rhs.isZero()) {
          // Limited over zero has no answer when either sign is unknown; with both known it falls
          // through to an infinity.
          if (lhs.getSignum() == 0 || rhsSign == 0) {
            return LimitValue.NAN;
          }
        } else {
          // Each bound is divided by the finite divisor: [2, 4] over 2 gives [1, 2].
          return new LimitValue(
              MULTIPLY.combine(lhs.getLowerLimit(), rhsVal),
              MULTIPLY.combine(lhs.getUpperLimit(), rhsVal));
        }
      } else if (rhs.isInfinite()) {
        return LimitValue.ofSign(lhs.getSignum() * rhsSign);
      } else if (rhs.isLimited() && rhsSign != 0) {
        Value lower;
        Value upper;
        // The pairing of bounds depends on the signs. Both positive, [2, 4] over [1, 2] gives 2/2
        // = 1 and 4/1 = 4; an lhs spanning zero over a positive rhs, [-2, 4] over [1, 2], divides
        // both bounds by the lower bound 1, giving [-2, 4].
        if (lhs.getSignum() == rhsSign) {
          lower = MULTIPLY.combine(lhs.getLowerLimit(), rhs.getUpperLimit());
          upper = MULTIPLY.combine(lhs.getUpperLimit(), rhs.getLowerLimit());
        } else if (lhs.getSignum() == -rhsSign) {
          lower = MULTIPLY.combine(lhs.getLowerLimit(), rhs.getLowerLimit());
          upper = MULTIPLY.combine(lhs.getUpperLimit(), rhs.getUpperLimit());
        } else if (rhsSign > 0) {
          lower = MULTIPLY.combine(lhs.getLowerLimit(), rhs.getLowerLimit());
          upper = MULTIPLY.combine(lhs.getUpperLimit(), rhs.getLowerLimit());
        } else {
          lower = MULTIPLY.combine(lhs.getLowerLimit(), rhs.getUpperLimit());
          upper = MULTIPLY.combine(lhs.getUpperLimit(), rhs.getUpperLimit());
        }
        return new LimitValue(lower, upper);
      } else {
        return LimitValue.NAN;
      }
    } else {
      return LimitValue.NAN;
    }
    // A divisor whose sign is unknown takes its sign from evaluateInteger's derivative search; if
    // that also gives 0, the side cannot be told, so the result is NaN.
    if (rhsSign == 0) {
      rhsSign = evaluateInteger(point, (Expression) this.right);
      if (rhsSign == 0) {
        return LimitValue.NAN;
      }
    }
    // Only an infinity from here. For example, lhs sign -1 with rhs sign 1 gives NEGATIVE_INFINITY,
    // and a zero lhs sign gives POSITIVE_INFINITY.
    if (lhs.getSignum() * rhsSign >= 0) {
      return LimitValue.POSITIVE_INFINITY;
    } else {
      return LimitValue.NEGATIVE_INFINITY;
    }
  }

  protected Expression rebuildPair(Expression left, Expression right) {
    // Rebuilding keeps this node's plusMode, whereas the two-argument constructor always sets it
    // to true.
    return new Power(left, right, plusMode);
  }

  public Expression simplify() {
    if (plusMode) {
      return SUM_COMBINER.combineSimplified((Expression) left, (Expression) right);
    } else {
      return DIFFERENCE_COMBINER.combineSimplified((Expression) left, (Expression) right);
    }
  }

  public Value evaluate(CalcContext context) {
    return MULTIPLY.evaluateOperands((Expression) left, (Expression) right, context);
  }

  public String operator() {
    return plusMode ? Symbols.SLASH.text() : Symbols.DIVIDE.text();
  }

  /**
   * Simplifies a quotient of greater over lesser by the divisor's kind; positive is passed only to
   * the Power built when no rule applies.
   */
  public static final class Combiner extends BinaryOperator2 {

    boolean positive;

    public Combiner(boolean positive) {
      super(MULTIPLY);
      this.positive = positive;
    }

    @Override
    public Node combine(Node greater, Node lesser) {
      return combineSimplified((Expression) greater, (Expression) lesser);
    }

    @Override
    public Expression combineTerms(Expression greater, Expression lesser) {
      // Rules for a plain divisor, tried in order: one returns greater unchanged, an Interval
      // divides a RadicalTerm's coefficient, and a SumExpression or Subtract splits so that (a +
      // b)/c becomes a/c + b/c. A Constants divisor becomes multiplication by the RationalNumber
      // 1/c.
      if (lesser instanceof Value) {
        final Value lessVal = (Value) lesser;
        if (NumberUtil.isOne(lessVal)) {
          return greater;
        }
        if (greater instanceof RadicalTerm && lessVal instanceof Interval) {
          RadicalTerm term = (RadicalTerm) greater;
          term = (RadicalTerm) term.divideCoefficient((Interval) lessVal);
          return term.simplify();
        }
        if (greater instanceof SumExpression) {
          BinaryBase addition = (BinaryBase) greater;
          return new SumExpression(
                  new Power((Expression) addition.getLeft(), lesser),
                  new Power((Expression) addition.getRight(), lesser))
              .simplify();
        }
        if (greater instanceof Subtract) {
          Subtract sub = (Subtract) greater;
          sub =
              new Subtract(
                  new Power((Expression) sub.getLeft(), lesser),
                  new Power((Expression) sub.getRight(), lesser));
          return sub.simplify();
        }
        if (lesser instanceof Constants) {
          return new Product(greater, new RationalNumber(Constants.ONE, (Constants) lesser))
              .simplify();
        }
      }
      // A RadicalTerm divisor is replaced by its reciprocal: a number is multiplied into that
      // reciprocal, and any other dividend becomes a product with it.
      if (greater instanceof Interval && lesser instanceof RadicalTerm) {
        return ((RadicalTerm) lesser).reciprocal().multiplyByExpr((Interval) greater).simplify();
      }
      if (lesser instanceof RadicalTerm) {
        final RadicalTerm radical = (RadicalTerm) lesser;
        return new Product(greater, radical.reciprocal()).simplify();
      }
      // Two sides that ArithmeticUtil can convert are divided in that form; anything else stays as
      // a Power in this combiner's mode.
      if (ArithmeticUtil.isArithmetic(greater) && ArithmeticUtil.isArithmetic(lesser)) {
        return ArithmeticUtil.toArithmetic(greater).divide(ArithmeticUtil.toArithmetic(lesser)).simplify();
      }
      return new Power(greater, lesser, positive);
    }

    @Override
    public Expression combineSimplified(Expression greater, Expression lesser) {
      // Both sides are simplified before any rule is tried. Two plain values divide at once, and
      // an inexact Decimal divisor is first turned exact through NumberUtil.toExact.
      Expression left = greater.simplify();
      Expression right = lesser.simplify();
      if (left instanceof Value && right instanceof Value) {
        if (right instanceof Decimal) {
          Decimal dec = (Decimal) right;
          if (!dec.isExact()) {
            right = NumberUtil.toExact(dec);
          }
        }
        return MULTIPLY.combine((Value) left, (Value) right).simplify();
      }
      return combineTerms(left, right);
    }
  }
}
