/*
 * Checks the statistics functions directly against a bare context. Matrix arguments are flattened
 * into their entries, and the boolean flag switches between dividing by n and by n-1. Undefined
 * cases must throw.
 */
package math.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.math.Constants;
import app.math.RationalNumber;
import calc.CalcContext;
import expr.Expression;
import expr.NumberWrapper;
import java.util.Arrays;
import java.util.List;
import matrix.ArgList;
import org.junit.Test;

public class StatisticsRulesTest {
    static final CalcContext C = new CalcContext();

    /**
     * Wraps each long as a Constants entry.
     */
    static List<Expression> n(long... xs) {
        Expression[] e = new Expression[xs.length];
        for (int i = 0; i < xs.length; i++) e[i] = new Constants(xs[i]);
        return Arrays.asList(e);
    }

    /**
     * Packs the numbers into one matrix-valued argument.
     */
    static Expression vector(long... xs) {
        return new NumberWrapper(new ArgList(n(xs)));
    }

    /**
     * fail() raises an AssertionError, which catch (Exception) does not catch, so a call that
     * returns a value still fails the test.
     */
    static void fails(Expression e) {
        try {
            e.evaluate(C);
            fail(e.toText(false));
        } catch (Exception expected) {
        }
    }

    @Test
    public void collectedValuesIncludeMatrixEntries() {
        // The entries 1, 2, 3 and 4 from both vectors average to 5/2.
        assertEquals("5/2", new MeanFunction(Arrays.asList(vector(1, 2), vector(3, 4)), true).evaluate(C).toText(false));
        assertEquals("3", new MedianFunction(n(5, 1, 3)).evaluate(C).toText(false));
        // At probability 1/4 the quantile of 1..5 is 2.
        assertEquals("2", new QuantileFunction(Arrays.asList(vector(1, 2, 3, 4, 5), new RationalNumber(1, 4))).evaluate(C).toText(false));
        assertEquals("0", new VarianceFunction(n(5), false).evaluate(C).toText(false));
        // The deviation products sum to 4; divided by n = 3 this gives 4/3, and a single value
        // with false gives variance 0.
        assertEquals("4/3", new CovarianceFunction(Arrays.asList(vector(1, 2, 3), vector(2, 4, 6)), false).evaluate(C).toText(false));
        assertEquals(-1, app.math.NumberUtil.toDouble(new CorrelationFunction(Arrays.asList(vector(1, 2, 3), vector(3, 2, 1)), false).evaluate(C)), 1e-12);
    }

    @Test
    public void undefinedStatisticsFail() {
        // A tie for most frequent value, a single value with the n-1 divisor, probability 2,
        // vectors of unequal length and an empty list must each throw.
        fails(new ModeFunction(n(1, 1, 2, 2)));
        fails(new VarianceFunction(n(5), true));
        fails(new QuantileFunction(Arrays.asList(vector(1, 2), Constants.TWO)));
        fails(new CovarianceFunction(Arrays.asList(vector(1, 2, 3), vector(1, 2)), true));
        fails(new MedianFunction(n()));
    }
}
