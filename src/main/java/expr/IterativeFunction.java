package expr;

import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import eval.Evaluation;
import lombok.SneakyThrows;
import meta.Annotation;

/**
 * Folds a sequence of terms over an index. Subclasses supply the start value, the step, the end
 * test and the terms.
 */
public abstract class IterativeFunction extends UnaryFunction {

  /**
   * Instantiate an iterative function
   *
   * @param name name
   * @param expr term expression
   */
  public IterativeFunction(String name, Expression expr) {
	super(name, expr);
  }

  /**
   * Instantiate an iterative function
   *
   * @param name        name
   * @param expr        term expression
   * @param annotations annotations
   */
  public IterativeFunction(String name, Expression expr, Annotation annotations) {
	super(name, expr, annotations);
  }

  public abstract Node getUpperLimit();

  public abstract Node getRange();

  /**
   * Accumulate numeric value of given term
   *
   * @param x initial value
   * @param y next value
   * @return numeric accumulated value
   */
  protected abstract Value accumulateNumeric(Value x, Value y);

  /**
   * Accumulate symbolic expression of given term
   *
   * @param x initial value
   * @param y next value
   * @return symbolic accumulated expression
   */
  protected abstract Expression accumulateSymbolic(Expression x, Expression y);

  /**
   * Return the numeric value of current term
   *
   * @param context evaluation context
   * @return term value
   */
  protected abstract Value termValue(CalcContext context);

  /**
   * Return the symbolic expression of current term
   *
   * @param context evaluation context
   * @return expression evaluating term
   */
  protected abstract Expression termExpression(CalcContext context);

  /**
   * Advance to next value of iteration
   * @param context evaluation context
   */
  protected abstract void advance(CalcContext context);

  /**
   * Return true if there is a next value in the sequence
   * @param context evaluation context
   * @return true if has another value, false otherwise
   * @throws CalcException if error in evaluation
   */
  protected abstract boolean hasNextIndex(CalcContext context) throws CalcException;

  /**
   * Return the initial value of the sequence
   * @param context evaluation context
   * @return initial value
   * @throws CalcException evaluation error
   */
  protected abstract Value initialValue(CalcContext context) throws CalcException;

  /**
   * Simplify and perform the calculation, if possible
   * @return result
   */
  @SneakyThrows
  public Expression simplify() {
	// Symbolic expansion uses a fresh context and stops at 100 terms. Exceeding that throws
	// instead of returning a partial result.
	CalcContext context = new CalcContext();
	Expression result = initialValue(context);
	int count = 0;
	while (hasNextIndex(context)) {
	  // The term is read before `advance`, so each term uses the current index.
	  result = accumulateSymbolic(result, termExpression(context));
	  advance(context);
	  if (++count > 100)
		throw new CalcException("Too many elements");
	}
	return result;
  }

  /**{@inheritDoc}*/
  @SneakyThrows
  public Value evaluate(CalcContext context) {
	// The numeric loop runs on an `Evaluation` wrapping the caller's context. It has no term cap;
	// it is bounded only by a 5-second wall clock.
	Evaluation evaluation = new Evaluation(context);
	Value result = initialValue(evaluation);
	long timeout = System.currentTimeMillis() + 5000L;
	while (hasNextIndex(evaluation)) {
	  result = accumulateNumeric(result, termValue(evaluation));
	  advance(evaluation);
	  // Checked after every term, so a change to the caller's context aborts a long sum promptly.
	  if (context.isChanged() || System.currentTimeMillis() > timeout)
		throw new CalcException("Interrupted");

	}
	return result;
  }
}
