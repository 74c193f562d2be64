/*
 * Implements gcd as an expression function over exactly two arguments, each of which must evaluate
 * to an integer constant. Simplification simplifies every argument and, when all of the results
 * are Constants, folds the call into its value. Otherwise it keeps a rebuilt call. Substitution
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

public class GcdFunction extends FunctionBase implements Expression {

    public GcdFunction(List<Expression> arguments) {
        super("gcd", arguments);
    }

    public GcdFunction(List<Expression> arguments, Annotation annotations) {
        super("gcd", arguments, annotations);
    }

    /**
     * BigInteger.gcd is never negative and is zero only when both inputs are zero; for example
     * gcd(-12, 18) = 6.
     */
    protected static Value gcd2(Constants a, Constants b) {
        BigInteger gcd = a.toBigInteger().gcd(b.toBigInteger());
        return new Constants(gcd);
    }

    @Override
    public Expression substitute(Variable var, Node replacement) {
        // The rebuilt call carries no annotations, even when this one had some.
        List<Expression> args = new ArrayList<>(this.args.size());
        for (Expression argument : this.args) {
            args.add(argument.substitute(var, replacement));
        }
        return new GcdFunction(args);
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
        // Evaluation passes a null context, relying on every argument already being a constant. An
        // argument count other than two is still rejected inside evaluate.
        Expression result = new GcdFunction(args);
        if (allConstants) {
            return result.evaluate(null);
        }
        return result;
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext context) {
        // Only the binary form is accepted, so gcd(a, b, c) raises CalcException here.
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
        // Values that NumberUtil flags for conversion are converted first. Anything that is still
        // not a Constants afterwards ends in the "Expected integer" error.
        if (NumberUtil.needsConversion(x)) x = NumberUtil.convert(x);
        if (NumberUtil.needsConversion(y)) y = NumberUtil.convert(y);
        if (x instanceof Constants && y instanceof Constants) {
            return gcd2((Constants) x, (Constants) y);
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
