/*
 * Calculator function median that sorts the values and picks the middle one, or averages the two
 * middle ones when the count is even.
 */
package math.stats;

import calc.CalcException;

import expr.Expression;

import app.math.Constants;
import app.math.Interval;
import app.math.Value;

import meta.Annotation;

import java.util.Collections;
import java.util.List;

public class MedianFunction extends StatisticsFunction {
    public MedianFunction(final List<Expression> args) {
        super("median", args);
    }
    
    public MedianFunction(final List<Expression> args, final Annotation c) {
        super("median", args, c);
    }

    @Override
    protected Value compute(final List<Interval> args)
                throws CalcException {
        // Sorts the passed list in place using Interval's natural ordering, so the caller's list
        // order changes.
        Collections.sort(args);
        final int n = args.size();
        Interval median;
        if (n == 0) {
            throw new CalcException("Empty");
        } else if ((n & 1) == 1) {
            median = args.get((n - 1) / 2);
        } else {
            median = (args.get(n / 2 - 1)).add(args.get(n / 2)).divide(Constants.TWO);
        }
        return median;
    }

    @Override
    protected MedianFunction withArguments(final List<Expression> args) {
        return new MedianFunction(args);
    }
}
