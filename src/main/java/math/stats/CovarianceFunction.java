/*
 * Computes the covariance of two equally sized data sets as a calculator function, cov dividing by
 * n-1 for samples or covp dividing by n for populations. evaluate expands each of its two
 * arguments into an interval list with the inherited addValue. The static covariance method does
 * the arithmetic and is also called by CorrelationFunction with that function's own sample flag.
 */
package math.stats;

import calc.CalcContext;
import calc.CalcException;

import lombok.SneakyThrows;

import expr.Expression;

import app.math.Constants;
import app.math.Interval;
import app.math.Value;

import meta.Annotation;

import java.util.ArrayList;
import java.util.List;

public class CovarianceFunction extends StatisticsFunction {
    protected boolean sample;

    public CovarianceFunction(final List<Expression> args,
                              final boolean sample) {
        super(sample ? "cov" : "covp", args);
        this.sample = sample;
    }
    
    public CovarianceFunction(final List<Expression> args,
                              final boolean sample,
                              final Annotation c) {
        super(sample ? "cov" : "covp", args, c);
        this.sample = sample;
    }

    @SneakyThrows
    static protected Interval covariance(final List<Interval> args1,
                                         final List<Interval> args2,
                                         final boolean sample)  {
        // Size checks run first. The lists must match in length and be non-empty, and a sample
        // needs at least two points because its n-1 divisor would be zero. A single population
        // point has covariance 0.
        final int n1 = args1.size();
        if (n1 != args2.size()) {
            throw new CalcException("Not equal size");
        } else if (n1 == 0) {
            throw new CalcException("Empty");
        } else if (n1 == 1) {
            if (sample) {
                throw new CalcException("Empty");
            } else {
                return Constants.ZERO;
            }
        }

        // cov = sum((args1_i-mu1)*(args2_i-mu2))/(n2 - 1) for a sample, /n2 otherwise
        final Interval x = MeanFunction.computeMean(args1);
        final Interval y = MeanFunction.computeMean(args2);
        final int n2 = args1.size();
        Interval c = Constants.ZERO;
        // Sums the products of paired deviations from each mean. For X = 1,2,3 and Y = 2,4,6 the
        // means are 2 and 4, the products 2, 0, 2, and the sum 4. The sample divisor 2 gives 2;
        // the population divisor 3 gives 4/3.
        for (int i = 0; i < n2; ++i) {
            c = c.add(args1.get(i).subtract(x).multiply(args2.get(i).
                                subtract(y)));
        }
        c = c.divide(new Constants(sample ? (n2 - 1) : n2));

        return c;
    }

    @Override
    protected CovarianceFunction withArguments(final List<Expression> args) {
        return new CovarianceFunction(args, sample);
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext ctx) {
        // Needs exactly two arguments; anything else raises a bare CalcException before any value
        // is computed.
        if (args == null || args.size() != 2) {
            throw new CalcException();
        }

        final List<Interval> args1 = new ArrayList<>();
        addValue(ctx, args1, args.get(0));
        final List<Interval> args2 = new ArrayList<>();
        addValue(ctx, args2, args.get(1));

        return computeCovariance(args1, args2);
    }

    @Override
    protected Value compute(final List<Interval> args) throws CalcException {
        // Covariance always needs two lists, so the single-list entry point from the base class
        // always throws.
        throw new CalcException("CovFunc");
    }

    protected Value computeCovariance(final List<Interval> args1,
                                      final List<Interval> args2) {
        // Instance hook that applies this function's sample flag to the static computation.
        return covariance(args1, args2, sample);
    }
}
