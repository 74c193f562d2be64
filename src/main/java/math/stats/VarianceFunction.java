/*
 * Serves both var and varp from one class: the flag picks the name and the divisor, and the
 * arithmetic is done by CovarianceFunction.covariance.
 */
package math.stats;

import app.math.Interval;
import app.math.Value;
import calc.CalcException;
import expr.Expression;
import java.util.List;
import meta.Annotation;

/** Variance of the values; sample selects "var" (divide by n - 1), otherwise "varp". */
public class VarianceFunction extends StatisticsFunction {
    /**
     * Kept on the instance so that withArguments rebuilds the same kind of variance.
     */
    private boolean sample;

    public VarianceFunction(List<Expression> args, boolean sample) {
        super(sample ? "var" : "varp", args);
        this.sample = sample;
    }

    public VarianceFunction(List<Expression> args, boolean sample, Annotation c) {
        super(sample ? "var" : "varp", args, c);
        this.sample = sample;
    }

    /** The covariance of the values with themselves. */
    public static Interval variance(List<Interval> args, boolean sample) throws CalcException {
        // The same list serves as both operands, so the divisor rule for sample and population is
        // the one covariance applies.
        return CovarianceFunction.covariance(args, args, sample);
    }

    @Override
    protected Value compute(List<Interval> args) throws CalcException {
        return variance(args, sample);
    }

    @Override
    protected VarianceFunction withArguments(List<Expression> args) {
        // The rebuilt node keeps the sample flag and is built with the constructor that takes no
        // annotation.
        return new VarianceFunction(args, sample);
    }
}
