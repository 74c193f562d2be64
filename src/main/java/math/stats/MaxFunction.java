/*
 * Calculator function max that scans the intervals once, keeping the largest seen so far under
 * Interval.compareWith.
 */
package math.stats;

import calc.CalcException;

import expr.Expression;

import app.math.Interval;
import app.math.Value;

import meta.Annotation;

import java.util.List;

public class MaxFunction extends StatisticsFunction {
    public MaxFunction(final List<Expression> args) {
        super("max", args);
    }

    public MaxFunction(final List<Expression> args, final Annotation c) {
        super("max", args, c);
    }
    
    @Override
    protected Value compute(final List<Interval> args)
                throws CalcException {
        // Starts from the first element, so the list must be non-empty; get(0) throws on an empty
        // one.
        Interval max = args.get(0);
        for (int i = 1; i<args.size(); ++i) {
            final Interval in = args.get(i);
            // Replaces the current maximum only when it compares strictly below the next value, so
            // among equal values the first one is kept.
            if (max.compareWith(in)<0) {
                max = in;
            }
        }

        return max;
    }

    @Override
    protected StatisticsFunction withArguments(final List<Expression> args) {
        return new MaxFunction(args);
    }
}
