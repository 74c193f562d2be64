package limit;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.integration.IterativeLegendreGaussIntegrator;
import org.apache.commons.math3.analysis.integration.gauss.GaussIntegratorFactory;

/**
 * Iterative Gauss-Legendre integration that also keeps its last estimate, its error and the
 * accuracy it was after, so that a run cut short can still give a usable value.
 */
public class LegendreIntegrator extends IterativeLegendreGaussIntegrator {
    private static final GaussIntegratorFactory FACTORY = new GaussIntegratorFactory();
    private final int points;
    private double error = Double.POSITIVE_INFINITY, accuracy, estimate = Double.NaN;

    public LegendreIntegrator(int points, double relativeAccuracy, double absoluteAccuracy,
            int minIterations, int maxIterations) {
        super(points, relativeAccuracy, absoluteAccuracy, minIterations, maxIterations);
        this.points = points;
    }

    /** The steps of the library's own loop, each estimate, error and accuracy kept. */
    @Override
    protected double doIntegrate() {
        error = Double.POSITIVE_INFINITY;
        double oldt = stage(1);
        estimate = oldt;
        int n = 2;
        while (true) {
            double t = stage(n);
            error = Math.abs(t - oldt);
            accuracy = Math.max(getAbsoluteAccuracy(), getRelativeAccuracy() * (Math.abs(oldt) + Math.abs(t)) * 0.5);
            estimate = t;
            if (getIterations() + 1 >= getMinimalIterationCount() && error <= accuracy)
                return t;
            double ratio = Math.min(4, Math.pow(error / accuracy, 0.5 / points));
            n = Math.max((int) (ratio * n), n + 1);
            oldt = t;
            incrementCount();
        }
    }

    private double stage(int n) {
        UnivariateFunction f = new UnivariateFunction() {
            public double value(double x) {
                return computeObjectiveValue(x);
            }
        };
        double step = (getMax() - getMin()) / n, sum = 0;
        for (int i = 0; i < n; i++) {
            double a = getMin() + i * step;
            sum += FACTORY.legendreHighPrecision(points, a, a + step).integrate(f);
        }
        return sum;
    }

    /** Difference between the last two estimates. */
    public double lastError() {
        return error;
    }

    /** Accuracy the last step was after. */
    public double lastAccuracy() {
        return accuracy;
    }

    public double lastEstimate() {
        return estimate;
    }
}
