/*
 * Base for expression leaves that hold a fixed number: subclasses supply getValue, and every
 * Expression operation here answers from it without looking at variables or the context.
 * Simplifying and substituting return the same object, the derivative is always Constants.ZERO,
 * and a limit is a LimitValue of the value itself. equals, isSameAs and isEquivalent all compare
 * through Value.isEqualTo, so two leaves of different subclasses that hold equal values count as
 * equal.
 */
package expr;

import meta.Annotated;
import meta.Annotation;
import app.math.Constants;
import app.math.Value;
import calc.CalcContext;
import calc.Node;
import calc.Variable;
import limit.LimitPoint;
import limit.LimitValue;

public abstract class NumericValue implements Expression, Annotated {

  /**
   * Stays null when the no-argument constructor is used, and getAnnotation then returns null.
   */
  protected Annotation source;

  public NumericValue() {}

  public NumericValue(Annotation source) {
    this.source = source;
  }

  public abstract Value getValue();

  @Override
  public Annotation getAnnotation() {
    return source;
  }

  public LimitValue evaluateInterval(LimitPoint variable) {
    return new LimitValue(this.getValue());
  }

  public NumericValue simplify() {
    return this;
  }

  public Value evaluate(CalcContext context) {
    return this.getValue();
  }

  public Value derivative(Variable var) {
    return Constants.ZERO;
  }

  public boolean equals(Object object) {
    if (object instanceof NumericValue) {
      return sameValue((NumericValue) object);
    }
    return false;
  }

  public boolean sameValue(NumericValue expression) {
    return this.getValue().isEqualTo(expression.getValue());
  }

  public boolean greaterValue(NumericValue expression) {
    return this.getValue().greaterThan(expression.getValue());
  }

  public int hashCode() {
    // Hashes by the held Value so that hashing follows the value-based equals above, not object
    // identity.
    return this.getValue().hashCode();
  }

  @Override
  public NumericValue substitute(Variable variable, Node value) {
    return this;
  }

  public NodeType type() {
    return NodeType.Number;
  }

  public String toString() {
    return toText(false);
  }

  @Override
  public boolean isSameAs(Node node) {
    if (node instanceof NumericValue) {
      return this.sameValue((NumericValue) node);
    }
    return false;
  }

  @Override
  public boolean isEquivalent(Node node) {
    if (node instanceof NumericValue) {
      return this.sameValue((NumericValue) node);
    }
    return false;
  }

  @Override
  public int precedence() {
    return 200;
  }

}
