package expr;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcException;
import meta.Annotation;
import limit.LimitPoint;
import limit.LimitValue;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Ceiling rounding shared by every CeilFunction; apply delegates to it for each value.
 */
public class CeilFunction extends UnaryFunction {

    public static final Round.RoundStrategy rounding = new Round.RoundStrategy() {

        @Override
        public BigInteger roundToInteger(BigDecimal argument) {
            // Rounds toward positive infinity, so 2.1 gives 3 and -2.1 gives -2.
            return argument.setScale(0, RoundingMode.CEILING).toBigInteger();
        }

        @Override
        public BigInteger divideRound(BigInteger numerator, BigInteger denominator) {
            // divideAndRemainder truncates toward zero and the remainder takes the numerator's
            // sign, so 7/2 gives 3 rem 1, bumped to 4, while -7/2 gives -3 rem -1 and stays -3.
            BigInteger[] res = numerator.divideAndRemainder(denominator);
            if (res[1].signum() > 0) {
                res[0] = res[0].add(BigInteger.ONE);
            }
            return res[0];
        }
    };

    public CeilFunction(Expression e0) {
        super("ceil", e0);
    }

    public CeilFunction(Expression e0, Annotation nc) {
        super("ceil", e0, nc);
    }

    @Override
    protected Expression wrap(Expression argument) {
        return new CeilFunction(argument);
    }

    @Override
    protected Value apply(Value v) {
        return rounding.mapValue(v);
    }

    @Override
    protected Expression derive(Expression variable) throws CalcException {
        // Only a constant variable is accepted; the result is then always zero.
        if (!NumberUtil.isZero(variable)) {
            throw new CalcException("Cannot derive");
        }
        return Constants.ZERO;
    }

    @Override
    protected LimitValue evaluateInterval(LimitValue lv, LimitPoint lp) throws CalcException {
        Value argument = lv.getValue();
        // Only integer values look at the argument's direction of travel; anything else takes the
        // plain ceiling.
        if (NumberUtil.isInteger(argument)) {
            // The sign of the argument's derivative at the point decides which side the argument
            // comes from.
            Expression derivative = this.argument.derivative(lp.getVariable());
            LimitValue limitValue = derivative.evaluateInterval(lp);
            if (lp.isRight()) {
                if (limitValue.getSignum() > 0) {
                    // The point is reached from the right, and the derivative is positive. That means the function grows, so we need an upper limit.
                    return new LimitValue(apply(argument.add(Constants.ONE)));
                }
            } else {
                if (limitValue.getSignum() < 0) {
                    // The point is reached from the left, and the derivative is negative. That means the function grows in left direction, so we need an upper limit.
                    return new LimitValue(apply(argument.add(Constants.ONE)));
                }
            }
        }
        // With the derivative's sign not matching the approach side, the ceiling of the argument
        // itself is the limit.
        return new LimitValue(apply(argument));
    }

    @Override
    protected Expression simplifyArgument(Expression argument) {
        // A constant argument is folded into its ceiling at once.
        if (argument instanceof Value) {
            return apply((Value) argument);
        }
        return new CeilFunction(argument);
    }
}
