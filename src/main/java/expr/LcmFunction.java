/*
 * Implements lcm as an expression function over exactly two integer-valued arguments. The result
 * is computed with BigInteger and is never negative. Simplification folds the call into a constant
 * once every simplified argument is a Constants, and otherwise keeps a rebuilt call. Substitution
 * rebuilds the call argument by argument, while differentiation and interval evaluation throw
 * CalcException.
 */
package expr;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import base.FunctionBase;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import meta.Annotation;

public class LcmFunction extends FunctionBase implements Expression {

    public LcmFunction(List<Expression> arguments) {
        super("lcm", arguments);
    }

    public LcmFunction(List<Expression> arguments, Annotation annotations) {
        super("lcm", arguments, annotations);
    }

    protected static Value lcm(Constants a, Constants b) {
        BigInteger x = a.toBigInteger();
        BigInteger y = b.toBigInteger();

        // The gcd is zero only when both inputs are zero, so returning early avoids a division by
        // zero and makes lcm(0, 0) = 0.
        BigInteger gcd = x.gcd(y);
        if (gcd.signum() == 0) return Constants.ZERO;

        // Dividing before multiplying keeps the intermediate value small. For 4 and -6: gcd = 2, 4
        // / 2 * -6 = -12, and the sign flip below turns this into 12.
        BigInteger product = x.divide(gcd).multiply(y);
        BigInteger lcm = product.signum() < 0 ? product.negate() : product;
        return new Constants(lcm);
    }

    @Override
    public Expression substitute(Variable var, Node replacement) {
        // The rebuilt call carries no annotations, even when this one had some.
        List<Expression> args = new ArrayList<>(this.args.size());
        for (Expression argument : this.args) {
            args.add(argument.substitute(var, replacement));
        }
        return new LcmFunction(args);
    }

    @Override
    @SneakyThrows
    public Expression simplify() {
        if (this.args == null) {
            throw new CalcException();
        }
        List<Expression> args = new ArrayList<>(this.args.size());
        boolean allConstants = true;
        for (Expression expr : this.args) {
            Expression p = expr.simplify();
            if (!(p instanceof Constants)) {
                allConstants = false;
            }
            args.add(p);
        }
        Expression result = new LcmFunction(args);
        if (allConstants) {
            // Evaluation passes a null context, relying on every argument already being a
            // constant. An argument count other than two still fails inside evaluate.
            return result.evaluate(null);
        }
        return result;
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext context) {
        // Only two arguments are accepted; any other count, or a null list, raises CalcException.
        if (this.args == null || this.args.size() != 2) {
            throw new CalcException();
        }
        List<Value> args = new ArrayList<>(this.args.size());
        for (Expression expr : this.args) {
            Value arg = expr.evaluate(context);
            args.add(arg);
        }
        Value x = args.get(0);
        Value y = args.get(1);
        // Arguments flagged by NumberUtil are converted before the type check. A non-integer value
        // left after conversion ends in "Expected integer".
        if (NumberUtil.needsConversion(x)) x = NumberUtil.convert(x);
        if (NumberUtil.needsConversion(y)) y = NumberUtil.convert(y);
        if (x instanceof Constants && y instanceof Constants) {
            return lcm((Constants) x, (Constants) y);
        }
        throw new CalcException("Expected integer");
    }

    @Override
    public Node.NodeType type() {
        return Node.NodeType.Number;
    }

    @Override
    @SneakyThrows
    public Expression derivative(Variable var) {
        throw new CalcException("Not supported");
    }

    @Override
    public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
        throw new CalcException("Not supported");
    }
}
