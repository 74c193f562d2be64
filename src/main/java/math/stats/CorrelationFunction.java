/*
 * Computes the Pearson correlation of two data sets as a calculator function named corr for
 * samples or corrp for populations. evaluate gathers each argument into its own interval list
 * through the inherited addValue. computeCorrelation then combines CovarianceFunction.covariance
 * with both VarianceFunction.variance results, passing the same sample flag to each.
 */
package math.stats;

import calc.CalcContext;
import calc.CalcException;

import lombok.SneakyThrows;

import expr.Expression;
import expr.Sqrt;

import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;

import meta.Annotation;

import java.util.ArrayList;
import java.util.List;

public class CorrelationFunction extends StatisticsFunction {
    private boolean sample;

    public CorrelationFunction(final List<Expression> args,
                               final boolean sample) {
        super(sample ? "corr" : "corrp", args);
        this.sample = sample;
    }
    
    public CorrelationFunction(final List<Expression> args,
                               final boolean sample,
                               final Annotation c) {
        super(sample ? "corr" : "corrp", args, c);
        this.sample = sample;
    }

    @Override
    @SneakyThrows
    public Value evaluate(CalcContext ctx) {
        // Exactly two arguments are required, the X set and the Y set; any other count raises a
        // bare CalcException.
        if (args == null || args.size() != 2) {
            throw new CalcException();
        }

        final List<Interval> args1 = new ArrayList<>();
        addValue(ctx, args1, args.get(0));
        final List<Interval> args2 = new ArrayList<>();
        addValue(ctx, args2, args.get(1));

        return computeCorrelation(args1, args2);
    }

    @Override
    protected Value compute(final List<Interval> args) throws CalcException {
        // Correlation needs two lists, so the single-list entry point from the base class always
        // throws.
        throw new CalcException("CorrFunc");
    }

    protected Value computeCorrelation(final List<Interval> args1,
                                       final List<Interval> args2)
            throws CalcException {
        /**
         * Correlation is the ratio of the covariance of X and Y to the product
         * of their standard deviations.
         */
        final Interval c = CovarianceFunction.covariance(args1, args2, sample);
        final Interval d1 = VarianceFunction.variance(args1, sample);
        // Checking each variance before the root keeps the final division off zero; a constant set
        // such as 3, 3, 3 has variance 0 and fails here.
        if (NumberUtil.isZero(d1)) {
            throw new CalcException("Zero varience");
        }
        final Interval d2 = VarianceFunction.variance(args2, sample);
        if (NumberUtil.isZero(d2)) {
            throw new CalcException("Zero varience");
        }
        // One root of the product equals the product of both standard deviations; for example,
        // variances 4 and 9 give sqrt(36) = 6.
        Sqrt s1 = new Sqrt(d1.multiply(d2));
        Value r = s1.evaluate(null);
        // With covariance 3 and root 6, r = 0.5. The sample flag cancels out, because the
        // covariance and both variances share the same divisor.
        r = c.divide(r);

        return r;
    }

    @Override
    protected CorrelationFunction withArguments(final List<Expression> args) {
        // Rebuilds with the same sample flag, so the copy keeps its corr or corrp name.
        return new CorrelationFunction(args, sample);
    }
}
