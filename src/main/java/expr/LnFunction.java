/*
 * Represents the natural logarithm as a unary function that can also solve equations of the form
 * ln(x) = v. The shared ValueMapper computes ln in double precision for complex and real inputs
 * and snaps any result within 1e-14 of zero to exactly zero. Simplification rewrites ln of Euler
 * to 1, ln of an Exp to its operand, and a one-term Euler polynomial to that term's simplified
 * entry. Limit evaluation treats a zero argument specially.
 */
package expr;

import calc.CalcException;
import calc.EqualNumeric;
import calc.Solver;
import java.util.SortedMap;
import limit.LimitPoint;
import limit.LimitValue;
import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import interval.model.SpecialConstants;
import expr2.Polynomial;
import polynomial.PolynomialTerm;
import meta.Annotation;

public class LnFunction extends UnaryFunction implements Solver {

    public static final ValueMapper operator = new ValueMapper() {
        @Override
        public Value mapRational(ComplexValue a) {
            // Uses the polar form ln(r e^(i theta)) = ln r + i theta. For 0 + 1i, r = 1 and theta
            // = pi/2, so the result is 0 + (pi/2)i.
            double real = NumberUtil.toDouble(a.getReal());
            double imag = NumberUtil.toDouble(a.getImag());
            double r = Math.hypot(real, imag);
            double twist = Math.atan2(imag, real);
            double result = Math.log(r);
            if (Math.abs(result) < 1e-14) result = 0;
            return new ComplexValue(new RealNumber(result), new RealNumber(twist));
        }

        @Override
        public Value mapInteger(Interval a) {
            double result;
            double value = NumberUtil.toDouble(a);
            // Negative reals take the principal branch: ln(-2) becomes ln 2 as the real part and
            // PI_VALUE as the imaginary part.
            if (value < 0) {
                result = Math.log(-value);
                if (Math.abs(result) < 1e-14) result = 0;
                return new ComplexValue(new RealNumber(result), PiConstant.PI_VALUE);
            }
            // Near one, log1p is applied to value - 1, with the subtraction done in the Interval
            // type, so precision is kept for inputs such as 1.0000001.
            if (Math.abs(value - 1) < 0.01) {
                result = Math.log1p(NumberUtil.toDouble(a.subtract(Constants.ONE)));
            } else {
                result = Math.log(value);
            }
            if (Math.abs(result) < 1e-14) result = 0;
            return new RealNumber(result);
        }
    };

    public LnFunction(Expression argument) {
        super("ln", argument);
    }

    public LnFunction(Expression argument, Annotation annotations) {
        super("ln", argument, annotations);
    }

    @Override
    protected Expression wrap(Expression arg) {
        return new LnFunction(arg);
    }

    @Override
    public EqualNumeric solveFor(Expression value) {
        // Solving ln(x) = 1 yields x = Euler directly. Any other value v yields x = Exp(v).
        if (value instanceof Value && NumberUtil.isOne(value)) {
            return new EqualNumeric(argument, Euler.INSTANCE);
        }
        return new EqualNumeric(argument, new Exp(value));
    }

    @Override
    protected Value apply(Value argument) {
        return operator.mapValue(argument);
    }

    @Override
    protected Expression derive(Expression arg) {
        if (NumberUtil.isZero(arg)) return Constants.ZERO;
        return new Power(arg, argument);
    }

    @Override
    public EqualNumeric getSolution() {
        return new EqualNumeric(argument, SpecialConstants.X);
    }

    @Override
    protected LimitValue evaluateInterval(LimitValue limit, LimitPoint point) throws CalcException {
        // Only an exactly zero limit value is special-cased. Approaching from the right gives
        // negative infinity, and any other direction gives NaN.
        if (NumberUtil.isZero(limit.getValue())) {
            if (fromRight(point)) {
                return LimitValue.NEGATIVE_INFINITY;
            } else {
                return LimitValue.NAN;
            }
        }
        return new LimitValue(operator.mapValue(limit.getValue()));
    }

    @Override
    protected Expression simplifyArgument(final Expression arg) {
        if (arg instanceof NumericValue) {
            if (arg instanceof Euler) {
                return Constants.ONE;
            }
        } else if (arg instanceof Polynomial) {
            Polynomial poly = (Polynomial) arg;
            // a single Euler term with unit constant and no other terms reduces to its simplified entry
            if (NumberUtil.isOne(poly.getConstant()) && poly.getOtherTerms().isEmpty()) {
                SortedMap terms = poly.getTerms();
                if (terms.size() == 1) {
                    NumericValue term = (NumericValue) terms.firstKey();
                    if (term instanceof Euler) {
                        return ((PolynomialTerm) terms.get(term)).simplify();
                    }
                }
            }
        } else if (arg instanceof Exp) {
            // ln(exp(x)) collapses to the operand of the Exp.
            return (Expression) ((Exp) arg).getOperand();
        }
        return new LnFunction(arg);
    }
}
