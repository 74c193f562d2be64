/*
 * Calculator function for the arithmetic mean, named mean or avg depending on the flag; both names
 * compute the same value. computeMean is static and is also used by CovarianceFunction.
 */
package math.stats;

import expr.Expression;

import app.math.Constants;
import app.math.Interval;
import app.math.Value;

import meta.Annotation;

import java.util.List;

public class MeanFunction extends StatisticsFunction {
    public MeanFunction(final List<Expression> args,
                        final boolean mean) {
        super(mean ? "mean" : "avg", args);
    }

    public MeanFunction(final List<Expression> args,
                        final boolean mean,
                        final Annotation c) {
        super(mean ? "mean" : "avg", args, c);
    }

    protected static Interval computeMean(final List<Interval> args) {
        // Seeds the total with the first element instead of zero, so the list must be non-empty.
        // Example: 2, 4 and 9 sum to 15, then dividing by 3 gives 5.
        Interval total = args.get(0);
        final int n = args.size();
        for (int i = 1; i<n; ++i)
            total = total.add(args.get(i));
        total = total.divide(new Constants(n));

        return total;
    }

    @Override
    protected Value compute(final List<Interval> args) {
        return computeMean(args);
    }

    @Override
    protected StatisticsFunction withArguments(final List<Expression> args) {
        // The flag is recovered from the stored name, so a mean copy stays mean and an avg copy
        // stays avg.
        return new MeanFunction(args, "mean".equals(name));
    }
}
