/*
 * Calculator function sort that flattens its arguments into real intervals and returns them in
 * ascending order as an ArgList matrix. A scalar argument contributes one value, while a
 * NumberWrapper is unwrapped to a matrix whose elements are evaluated one by one. As a MatrixExpr
 * it supports substitution and simplification, and it collapses to the sorted result when every
 * simplified argument is already a constant interval.
 */
package math.stats;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;

import base.FunctionBase;

import lombok.SneakyThrows;

import matrix.ArgList;
import matrix.Matrix;
import matrix.MatrixExpr;

import expr.Expression;
import expr.NumberWrapper;

import app.math.Interval;
import app.math.Value;

import meta.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortFunction
extends FunctionBase
implements MatrixExpr {
    public SortFunction(final List<Expression> args) {
        super("sort", args);
    }
    
    public SortFunction(final List<Expression> args, final Annotation c) {
        super("sort", args, c);
    }

    @Override
    public Node.NodeType type() {
        // Reports a matrix result whatever the argument count.
        return Node.NodeType.Matrix;
    }

    @Override
    public Matrix toMatrix() {
        // Delegates to evaluate with no context and returns the sorted ArgList.
        return evaluate(null);
    }

    @Override
    public MatrixExpr substitute(final Variable v, final Node node) {
        // Substitutes into every argument and builds a new call through withArguments; this
        // instance's argument list is not modified.
        final List<Expression> l = new ArrayList<>(args.size());
        for (final Expression a : this.args) {
            l.add(a.substitute(v, node));
        }
        return withArguments(l);
    }

    @Override
    @SneakyThrows
    public MatrixExpr simplify() {
        if (args == null) {
            throw new CalcException();
        }
        final List<Expression> l = new ArrayList<>(args.size());
        boolean constant = true;
        for (final Expression a : this.args) {
            final Expression p = a.simplify();
            // One argument that does not simplify to an interval, such as one still holding a
            // variable, keeps the whole call symbolic.
            if (!(p instanceof Interval)) {
                constant = false;
            }
            l.add(p);
        }
        final SortFunction f = withArguments(l);

        // When all arguments are constant, the sort runs now; otherwise the rebuilt call with
        // simplified arguments is returned.
        return constant ? (MatrixExpr)f.evaluate(null) : (MatrixExpr)f;
    }

    @Override
    @SneakyThrows
    public Matrix evaluate(final CalcContext ctx) {
        // At least one argument is required; an empty call throws before anything is evaluated.
        if (args == null || args.size() == 0) {
            throw new CalcException();
        }

        final List<Interval> a = new ArrayList<>(args.size());
        for (final Expression arg : this.args) {
            addValue(ctx, a, arg);
        }

        return sortValues(a);
    }

    protected void addElements(CalcContext ctx, final List<Interval> a,
                               final NumberWrapper nw)
                throws CalcException {
        // A wrapped node that is not a matrix expression is rejected, with its text included in
        // the message.
        final Node node = nw.getNode();
        if (!(node instanceof MatrixExpr)) {
            throw new CalcException("Not supported: " + node);
        }
        final MatrixExpr ma = (MatrixExpr)node;
        // The evaluated matrix is iterated as expressions, and each element is then evaluated in
        // the same context.
        final Iterable<Expression> m = (Iterable<Expression>) ma.evaluate(ctx);

        for (final Expression val : m) {
            // Null cells are skipped, so they add nothing to the output.
            if (val == null) {
                continue;
            }

            Value v = val.evaluate(ctx);
            if (!(v instanceof Interval)) {
                throw new CalcException("Expected real value");
            }
            a.add((Interval)v);
        }
    }

    protected void addValue(CalcContext ctx, final List<Interval> a,
                            final Expression arg)
                throws CalcException {
        // Matrix wrappers go to element expansion, and every other argument must evaluate to one
        // real interval. For example, a scalar 3 plus a wrapped matrix holding 2 and 1 collect 3,
        // 2, 1 and sort to 1, 2, 3.
        if (arg instanceof NumberWrapper) {
            addElements(ctx, a, (NumberWrapper)arg);
        } else {
            final Value v = arg.evaluate(ctx);
            if (!(v instanceof Interval)) {
                throw new CalcException("Expected real value");
            }
            a.add((Interval)v);
        }
    }

    protected Matrix sortValues(final List<Interval> a) {
        // Sorts the collected list in place by Interval's natural ordering before wrapping it.
        Collections.sort(a);

        return new ArgList(a);
    }

    /**
     * Used by substitute and simplify to build a new call over changed arguments.
     */
    protected SortFunction withArguments(final List<Expression> expression) {
        return new SortFunction(expression);
    }
}
