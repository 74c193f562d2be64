/*
 * Evaluates a binary expression as p × (1 − q). It reuses the left and right operand storage of
 * Subtract and hands both operands to one shared operator. Simplification and differentiation are
 * not supported and throw a CalcException.
 */
package expr;

import app.math.Constants;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Variable;
import lombok.SneakyThrows;
import meta.Annotations;

/**
 * Binary function that yields 'p(1-q)' for the arguments p and q.
 */
public class BinaryCombineFunction extends Subtract {

  public static final BinaryOperator COMBINE_OP = new BinaryOperator() {
	public Value combine(Value a, Value b) {
	  // The constant one goes through b.wrap before q is subtracted. For example, p = 0.5 and q =
	  // 0.2 give 0.5 × (1 − 0.2) = 0.4.
	  return a.multiply(b.wrap(Constants.ONE).subtract(b));
	}
  };


  public BinaryCombineFunction(Expression left, Expression right, Annotations context) {
	super(left, right, context);
  }

  @SneakyThrows
  public Expression simplify() {
	// @SneakyThrows lets the checked CalcException escape even though the method declares no
	// throws clause, so callers receive it unchecked.
	throw new CalcException("Not supported");
  }

  public Value evaluate(CalcContext context) {
	return COMBINE_OP.evaluateOperands((Expression) left, (Expression) right, context);
  }

  @SneakyThrows
  public Expression derivative(Variable v) {
	throw new CalcException("Not supported");
  }
}
