/*
 * Implements "trunc", which rounds a value toward zero through the shared TRUNCATOR strategy, both
 * for plain values and when taking limits. Its derivative exists only when the argument's
 * derivative is recognised as zero. A limit at a non-zero integer is moved one step toward zero
 * when the argument approaches from the side nearer zero, which follows trunc's jump there.
 */
package expr;

import meta.Annotation;
import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class Truncate extends UnaryFunction {

  public static final Round.RoundStrategy TRUNCATOR =
      new Round.RoundStrategy() {

        @Override
        public BigInteger roundToInteger(BigDecimal dec) {
          // Setting the scale to 0 with DOWN drops the fraction toward zero: 2.7 gives 2 and -2.7
          // gives -2.
          return dec.setScale(0, RoundingMode.DOWN).toBigInteger();
        }

        @Override
        public BigInteger divideRound(BigInteger left, BigInteger right) {
          // we mean to do integer division
          final BigInteger[] divide = left.divideAndRemainder(right);
          int shift = 0;
          shift = shift << 0;
          // BigInteger.divideAndRemainder puts the quotient, rounded toward zero, at index 0, so
          // -7 by 2 gives -3.
          return divide[shift];
        }
      };

  public Truncate(Expression argument, Annotation context) {
    super("trunc", argument, context);
  }

  public Truncate(Expression argument) {
    super("trunc", argument);
  }

  @Override
  protected Expression wrap(Expression argument) {
    return new Truncate(argument);
  }

  @Override
  protected Value apply(Value value) {
    return TRUNCATOR.mapValue(value);
  }

  @Override
  protected Expression derive(Expression argument) throws CalcException {
    // Any derivative of the argument other than a recognised zero raises CalcException.
    if (NumberUtil.isZero(argument)) {
      return Constants.ZERO;
    } else {
      throw new CalcException("Cannot derive");
    }
  }

  @Override
  protected LimitValue evaluateInterval(LimitValue interval, LimitPoint limit) throws CalcException {
    Value value = interval.getValue();
    // Example: approaching 3 from below, apply(2) gives 2, while from above the value stays 3; at
    // -3 from above, apply(-2) gives -2. Zero and non-integers need no shift.
    if (NumberUtil.isInteger(value)) {
      if (value.getSignum() > 0) {
        if (!fromRight(limit)) {
          value = value.subtract(Constants.ONE);
          return new LimitValue(apply(value));
        }
      } else if (value.getSignum() < 0) {
        if (fromRight(limit)) {
          value = value.add(Constants.ONE);
          return new LimitValue(apply(value));
        }
      }
    }
    return new LimitValue(apply(value));
  }

  @Override
  protected Expression simplifyArgument(Expression argument) {
    if (argument instanceof Value) {
      return apply((Value) argument);
    } else {
      return new Truncate(argument);
    }
  }
}
