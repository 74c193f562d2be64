package limit;

import org.apache.commons.math3.analysis.integration.IterativeLegendreGaussIntegrator;

/**
 * Iterative Gauss-Legendre integration that also keeps its last estimate, its error and the
 * accuracy it was after, so that a run cut short can still give a usable value.
 */
public class LegendreIntegrator extends IterativeLegendreGaussIntegrator {

    public LegendreIntegrator(int points, double relativeAccuracy, double absoluteAccuracy,
            int minIterations, int maxIterations) {
        super(points, relativeAccuracy, absoluteAccuracy, minIterations, maxIterations);
    }

    /** Difference between the last two estimates. */
    public double lastError() {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Accuracy the last step was after. */
    public double lastAccuracy() {
        throw new UnsupportedOperationException("issue 5");
    }

    public double lastEstimate() {
        throw new UnsupportedOperationException("issue 5");
    }
}
