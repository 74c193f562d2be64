/*
 * Wraps one argument in the "dec" function, whose value is the argument's value given the decimal
 * number format through NumberUtil.withFormat, and uses that same mapping when simplifying,
 * differentiating and taking limits.
 */
package expr;

import app.config.DisplaySettings;
import meta.Annotation;
import app.math.NumberUtil;
import app.math.Value;
import limit.LimitPoint;
import limit.LimitValue;

public class Decimal extends UnaryFunction {

  public Decimal(Expression argument, Annotation context) {
    super("dec", argument, context);
  }

  public Decimal(Expression argument) {
    super("dec", argument);
  }

  @Override
  protected Expression wrap(Expression argument) {
    return new Decimal(argument);
  }

  @Override
  protected Value apply(Value value) {
    return NumberUtil.withFormat(value, DisplaySettings.NumberFormat.DECIMAL);
  }

  @Override
  protected Expression derive(Expression argument) {
    // A derivative that is already a plain Value is formatted at once; any other expression stays
    // wrapped, so the format is applied when it is later evaluated.
    if (argument instanceof Value) {
      return apply((Value) argument);
    }
    return new Decimal(argument);
  }

  @Override
  protected LimitValue evaluateInterval(LimitValue interval, LimitPoint limit) {
    // Only interval.getValue() is kept: a new LimitValue is built from that formatted value alone.
    return new LimitValue(apply(interval.getValue()));
  }

  @Override
  protected Expression simplifyArgument(Expression argument) {
    if (argument instanceof Value) {
      return apply((Value) argument);
    }
    return new Decimal(argument);
  }
}
