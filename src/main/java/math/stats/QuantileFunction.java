/*
 * Calculator function quantile(data, q) that returns the value at fraction q of the sorted data,
 * interpolating linearly between neighbours. evaluate expands the first argument into an interval
 * list and evaluates the second to a single real. computeQuantile checks q against [0, 1], sorts
 * the list, and interpolates.
 */
package math.stats;

import calc.CalcContext;
import calc.CalcException;

import lombok.SneakyThrows;

import expr.Expression;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;

import meta.Annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuantileFunction extends StatisticsFunction {
    public QuantileFunction(final List<Expression> args) {
        super("quantile", args);
    }
    
    public QuantileFunction(final List<Expression> args, final Annotation c) {
        super("quantile", args, c);
    }

    @Override
    @SneakyThrows
    public Value evaluate(final CalcContext ctx) {
        if (args == null || args.size() != 2) {
            throw new CalcException();
        }

        final List<Interval> a = new ArrayList<>();
        addValue(ctx, a, args.get(0));
        Value val = args.get(1).evaluate(ctx);
        // The fraction argument must evaluate to a real interval; any other value type raises
        // CalcException.
        if (!(val instanceof Interval))
            throw new CalcException();
        return computeQuantile(a, (Interval)val);
    }

    @Override
    protected Value compute(final List<Interval> args) throws CalcException {
        // Quantile needs both the data and q, so the single-list entry point from the base class
        // always throws.
        throw new CalcException("CovFunc");
    }

    protected Value computeQuantile(final List<Interval> args,
                                    final Interval q)
                throws CalcException {
        Interval r;
        final int nm1 = args.size() - 1;
        // nm1 is the last index and is negative only for an empty list. Rejecting q outside [0, 1]
        // keeps q*nm1 within the index range.
        if (nm1 < 0) {
            throw new CalcException("Empty");
        } else if (q.getSignum() < 0) {
            throw new CalcException("Negative");
        } else if (q.compareWith(Constants.ONE) > 0) {
            throw new CalcException("Greater than 1");
        }
        Collections.sort(args);
        /**
         * Linear interpolation between the two sorted values around
         * position q * (args.size() - 1).
         */
        Interval qt = q.multiply(new Constants(nm1));
        double d = NumberUtil.toDouble(qt);
        // The cast truncates toward zero; since q is non-negative, this gives the lower neighbour
        // index.
        final int n = (int)d;
        // With 5 sorted values, q = 0.5 gives position 2.0, an exact index. q = 0.3 gives 1.2, so
        // the result is x1 + 0.2*(x2 - x1). At q = 1 the position equals the last index, so n + 1
        // is not read.
        if (n == d) {
            r = args.get(n);
        } else {
            r = args.get(n);
            Interval s = args.get(n + 1);
            s = s.subtract(r);
            s = s.multiply(new RealNumber(d - n));
            r = r.add(s);
        }

        return r;
    }

    @Override
    protected QuantileFunction withArguments(final List<Expression> args) {
        return new QuantileFunction(args);
    }
}
