/*
 * Base for named one-argument functions: each subclass supplies how to map a single Value, how to
 * turn the argument's derivative into its own, how to map the argument's limit, how to simplify
 * around a simplified argument and how to rebuild itself. The public Expression methods first work
 * on the argument (simplify, evaluate, differentiate, take a limit, substitute) and then hand the
 * result to those hooks. Evaluation applies the mapping to each element of an IntervalCollection.
 * simplify, evaluate and derivative throw CalcException, undeclared through SneakyThrows, when the
 * argument is null.
 */
package expr;

import meta.Annotation;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import base.Equatable;
import interval.model.IntervalCollection;
import interval.model.ListValue;
import limit.LimitPoint;
import limit.LimitValue;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

public abstract class UnaryFunction extends Equatable<Expression> implements Expression {

  public UnaryFunction(String name, Expression argument) {
    super(name, argument);
  }

  public UnaryFunction(String name, Expression argument, Annotation context) {
    super(name, argument, context);
  }

  protected abstract Value apply(Value value) throws CalcException;

  protected abstract Expression derive(Expression expr) throws CalcException;

  protected abstract LimitValue evaluateInterval(LimitValue interval, LimitPoint limit)
      throws CalcException;

  protected abstract Expression simplifyArgument(Expression argument) throws CalcException;

  protected abstract Expression wrap(Expression argument);

  @Override
  public NodeType type() {
    return NodeType.Number;
  }

  @Override
  public Expression substitute(Variable var, Node value) {
    Expression subst = argument.substitute(var, value);
    // The same argument object back means nothing changed, so this node is returned and wrap is
    // called only when substitution produced something new.
    if (subst == argument) {
      return this;
    }
    return wrap(subst);
  }

  @Override
  @SneakyThrows
  public Expression simplify() {
    if (argument == null) {
      throw new CalcException();
    }
    Expression simplified = argument.simplify();
    return simplifyArgument(simplified);
  }

  @Override
  @SneakyThrows
  public Value evaluate(CalcContext context) {
    if (argument == null) {
      throw new CalcException();
    }
    Value output, evaluated = argument.evaluate(context);
    if (evaluated instanceof IntervalCollection) {
      final IntervalCollection interval = (IntervalCollection) evaluated;
      final List<Value> elements = new ArrayList<>();
      for (final Value element : interval.getElements()) {
        output = apply(element);
        // A mapped element that is itself a collection is flattened into the list: if f(1) gives
        // [a, b], mapping [1, 2] yields [a, b, f(2)].
        if (output instanceof IntervalCollection) {
          elements.addAll(((IntervalCollection) output).getElements());
        } else {
          elements.add(output);
        }
      }
      return new ListValue(elements);
    }
    return apply(evaluated);
  }

  @Override
  @SneakyThrows
  public Expression derivative(Variable variable) {
    if (argument == null) {
      throw new CalcException();
    }
    // derive receives the argument's derivative, not the argument itself.
    final Expression expr = argument.derivative(variable);
    return derive(expr);
  }

  /**
   * The side that the argument comes to its limit from: the point's side, or the other one where
   * the argument falls there, as the sign of its derivative tells.
   */
  protected boolean fromRight(LimitPoint point) throws CalcException {
    // Example: at a right-hand point, a derivative with sign -1 gives true != true, so false; a
    // sign of 0 or 1 keeps the point's own side.
    return point.isRight() != argument.derivative(point.getVariable()).evaluateInterval(point).getSignum() < 0;
  }

  @Override
  public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
    // The argument's limit is taken first, then the subclass maps it using the point; fromRight
    // gives the side that the argument comes from.
    LimitValue limit = argument.evaluateInterval(point);
    return evaluateInterval(limit, point);
  }
}
