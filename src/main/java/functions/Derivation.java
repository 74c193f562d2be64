/*
 * Wraps Commons Math's Gamma.gamma as a unary function named "gamma": a number is converted to
 * double and the result returned as a RealNumber. Finite limit values are evaluated the same way.
 * Simplifying or rebuilding the function yields a new instance around the given argument.
 */
package functions;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcException;
import expr.Expression;
import expr.UnaryFunction;
import limit.LimitPoint;
import limit.LimitValue;
import org.apache.commons.math3.special.Gamma;

/** The gamma function; gamma(x + 1) = x!. */
public class Derivation extends UnaryFunction {
    public Derivation(Expression argument) {
        super("gamma", argument);
    }

    @Override
    protected Value apply(Value value) {
        return new RealNumber(Gamma.gamma(NumberUtil.toDouble(value)));
    }

    @Override
    protected Expression derive(Expression expr) throws CalcException {
        // Only a zero expression has a derivative here, and it is 0; any other input raises
        // CalcException.
        if (NumberUtil.isZero(expr)) {
            return Constants.ZERO;
        }
        throw new CalcException("Cannot derive");
    }

    @Override
    protected LimitValue evaluateInterval(LimitValue interval, LimitPoint limit) throws CalcException {
        if (interval.isFinite()) {
            return new LimitValue(apply(interval.getValue()));
        }
        // A non-finite interval gives positive infinity only when it is infinite and positive;
        // every other case gives NaN.
        return interval.isInfinite() && interval.getSignum() > 0 ? LimitValue.POSITIVE_INFINITY : LimitValue.NAN;
    }

    @Override
    protected Expression simplifyArgument(Expression argument) {
        return new Derivation(argument);
    }

    @Override
    protected Expression wrap(Expression argument) {
        return new Derivation(argument);
    }
}
