/*
 * Calculator function named length whose result is the number of intervals the StatisticsFunction
 * base class hands to compute.
 */
package math.stats;

import expr.Expression;

import app.math.Constants;
import app.math.Interval;
import app.math.Value;

import meta.Annotation;

import java.util.List;

public class LengthFunction extends StatisticsFunction {
    public LengthFunction(final List<Expression> args) {
        super("length", args);
    }
    
    public LengthFunction(final List<Expression> args, final Annotation c) {
        super("length", args, c);
    }

    @Override
    protected Value compute(final List<Interval> args) {
        // An empty list yields 0 here instead of an error, unlike median and mode, which reject
        // empty input.
        return new Constants(args.size());
    }

    @Override
    protected StatisticsFunction withArguments(final List<Expression> args) {
        return new LengthFunction(args);
    }
}
