package math.stats;

import calc.CalcException;

import expr.Expression;

import app.math.Interval;
import app.math.Value;

import meta.Annotation;

import java.util.List;

/**
 * Smallest value by Interval.compareWith.
 */
public class MinFunction extends StatisticsFunction {
    public MinFunction(final List<Expression> args) {
        super("min", args);
    }

    public MinFunction(final List<Expression> args, final Annotation c) {
        super("min", args, c);
    }
    
    @Override
    protected Value compute(final List<Interval> args)
                throws CalcException {
        // Needs at least one value; an empty list fails here.
        Interval min = args.get(0);
        for (int i = 1; i<args.size(); ++i) {
            final Interval in = args.get(i);
            // The strict comparison keeps the earliest of equal minima.
            if (min.compareWith(in)>0) {
                min = in;
            }
        }

        return min;
    }

    @Override
    protected MinFunction withArguments(final List<Expression> args) {
        return new MinFunction(args);
    }
}
