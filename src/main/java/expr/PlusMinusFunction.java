/*
 * Implements the prefix ± operator. A nonzero numeric operand maps to a two-element ListValue of
 * the value and its negation, and zero maps to itself. simplify applies the shared mapper when the
 * operand simplifies to a Value. evaluate delegates to mapNumber, and limit ranges map the limit
 * value the same way.
 */
package expr;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import interval.model.ListValue;
import java.util.ArrayList;
import java.util.List;
import limit.LimitPoint;
import limit.LimitValue;

/**
 * Represents the "plus-minus" prefix operator. A nonzero value x yields
 * the list of x and its negation; zero stays zero.
 */
public class PlusMinusFunction extends BinaryOperation {

  public final static ValueMapper PLUS_MINUS_OP = new ValueMapper() {
	public Value mapRational(ComplexValue a) {
	  // Zero is returned as a single value rather than a pair of zero and its negation. So ±3
	  // gives [3, −3], while ±0 gives 0.
	  if (a.getSignum() == 0)
		return a;
	  else {
		List elements = new ArrayList(2);
		elements.add(a);
		elements.add(a.negate());
		return new ListValue(elements);
	  }
	}

	// The Interval path mirrors the ComplexValue path exactly.
	public Value mapInteger(Interval a) {
	  if (a.getSignum() == 0)
		return a;
	  else {
		List elements = new ArrayList(2);
		elements.add(a);
		elements.add(a.negate());
		return new ListValue(elements);
	  }
	}
  };

  /**
   * Instantiate a plus-minus function
   *
   * @param operand operand
   */
  public PlusMinusFunction(Expression operand) {
	super(operand);
  }

  /**
   * Only an operand satisfying isZero is folded. Any other operand is wrapped again unchanged.
   */
  protected Expression simplifyOperand(Expression operand) {
	// An operand satisfying `isZero` folds to zero.
	if (NumberUtil.isZero(operand))
	  return Constants.ZERO;
	else
	  return new PlusMinusFunction(operand);
  }

  protected LimitValue combineRange(LimitValue x, LimitPoint point) {
	return new LimitValue(PLUS_MINUS_OP.mapValue(x.getValue()));
  }

  protected Expression rebuild(Expression y) {
	return new PlusMinusFunction(y);
  }

  public Expression simplify() {
	Expression operand = ((Expression) this.operand).simplify();
	// A non-Value operand is kept symbolic inside a new PlusMinusFunction around the simplified
	// operand.
	if (operand instanceof Value)
	  return PLUS_MINUS_OP.mapValue((Value) operand);
	else
	  return new PlusMinusFunction(operand);
  }

  public Value evaluate(CalcContext ic) {
	return PLUS_MINUS_OP.mapNumber((Expression) operand, ic);
  }

  public String getOperator() {
	return "\u00b1";
  }

  public boolean isPrefix() {
	return true;
  }
}
