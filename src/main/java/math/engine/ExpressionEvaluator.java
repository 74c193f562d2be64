package math.engine;

import app.config.DisplaySettings;
import calc.CalcContext;
import expr.Expression;
import expr.Reference;
import interval.model.SolutionSet;
import java.math.MathContext;

/** Front of the engine: parses, evaluates and solves. */
public class ExpressionEvaluator {
    /** Precision to which computed sides are rounded before a comparison. */
    public static final MathContext SHORT_CONTEXT = new MathContext(12);

    protected DisplaySettings settings;

    public ExpressionEvaluator(DisplaySettings settings) {
        this.settings = settings;
    }

    /** Solves expression = 0 for the variable. */
    public SolutionSet solveSystem(Expression expression, Reference variable, CalcContext context) {
        throw new UnsupportedOperationException("issue 5");
    }
}
