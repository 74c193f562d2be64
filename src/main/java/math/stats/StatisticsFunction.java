/*
 * Flattens a statistic's arguments into one list of intervals, and keeps the function's tree
 * operations uniform for every statistic. Each argument goes through addValue. substitute and
 * simplify rebuild the node through withArguments, so a subclass supplies only its arithmetic and
 * its copy.
 */
package math.stats;

import app.math.Interval;
import app.math.Value;
import base.FunctionBase;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.NumberWrapper;
import java.util.ArrayList;
import java.util.List;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import matrix.MatrixExpr;
import meta.Annotation;

/**
 * Base of the statistics functions: the real values of all arguments, matrix arguments expanded,
 * are collected and handed to compute.
 */
public abstract class StatisticsFunction extends FunctionBase implements Expression {

    public StatisticsFunction(String name, List<Expression> args) {
        super(name, args);
    }

    public StatisticsFunction(String name, List<Expression> args, Annotation c) {
        super(name, args, c);
    }

    /**
     * Receives the flattened values in argument order; the list is empty when the function has no
     * arguments.
     */
    protected abstract Value compute(List<Interval> args) throws CalcException;

    /**
     * Must build the same function with the same flags over new arguments, since substitute and
     * simplify return whatever it builds.
     */
    protected abstract StatisticsFunction withArguments(List<Expression> args);

    /** Adds the value of one argument, or every element of a matrix argument. */
    protected void addValue(CalcContext ctx, List<Interval> a, Expression arg) throws CalcException {
        if (arg instanceof NumberWrapper) {
            Node node = ((NumberWrapper) arg).getNode();
            // Only a wrapped matrix is expanded; any other wrapped node is refused with a
            // CalcException.
            if (!(node instanceof MatrixExpr)) {
                throw new CalcException("Not supported: " + node);
            }
            // The matrix is evaluated first, then each non-null element is added by recursion, so
            // nested matrices flatten into one list in iteration order.
            for (Expression val : (Iterable<Expression>) ((MatrixExpr) node).evaluate(ctx)) {
                if (val != null) {
                    addValue(ctx, a, val);
                }
            }
            return;
        }
        Value v = arg.evaluate(ctx);
        // Any value that is not an Interval is refused, so compute only ever sees real intervals.
        if (!(v instanceof Interval)) {
            throw new CalcException("Expected real value");
        }
        a.add((Interval) v);
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext ctx) {
        List<Interval> a = new ArrayList<>();
        for (Expression arg : args) {
            addValue(ctx, a, arg);
        }
        return compute(a);
    }

    @Override
    public Expression substitute(Variable v, Node node) {
        List<Expression> l = new ArrayList<>(args.size());
        for (Expression arg : args) {
            l.add(arg.substitute(v, node));
        }
        return withArguments(l);
    }

    @Override
    public Expression simplify() {
        List<Expression> l = new ArrayList<>(args.size());
        boolean constant = true;
        for (Expression arg : args) {
            Expression s = arg.simplify();
            constant &= s instanceof Value;
            l.add(s);
        }
        Expression result = withArguments(l);
        // When every simplified argument is already a Value, the result is computed at once with a
        // null context; otherwise the rebuilt node is returned.
        return constant ? result.evaluate(null) : result;
    }

    @Override
    @SneakyThrows
    public Expression derivative(Variable v) {
        throw new CalcException("Not supported");
    }

    @Override
    public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
        throw new CalcException("Not supported");
    }

    @Override
    public NodeType type() {
        return NodeType.Number;
    }
}
