/*
 * Checks rounding under each RoundingPolicy, rounding to a digit place, exact factorials with a
 * gamma fallback, and that gcd and lcm reject inputs that are not integers, plus one symbolic sum.
 */
package expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.config.DisplaySettings.RoundingPolicy;
import app.math.Constants;
import app.math.Decimal;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import java.math.BigDecimal;
import java.util.Arrays;
import org.junit.Test;

public class FunctionRulesTest {
    static final CalcContext C = new CalcContext();

    static String round(RoundingPolicy p, Value v) {
        // forMode picks the rounder for a policy; mapValue rounds to an integer, and the result is
        // compared as text.
        return Round.forMode(p).mapValue(v).toText(false);
    }

    @Test
    public void roundingModesBreakTiesAsTheSettingSays() throws Exception {
        // 5/2 and -2.5 are exact ties, so only the tie rule decides the result; both a rational
        // and a decimal are covered.
        Value up = new RationalNumber(5, 2), down = new Decimal(new BigDecimal("-2.5"));
        // Each row holds a policy, then the expected rounding of 5/2, then that of -2.5.
        String[][] expected = {{"HALFUP", "3", "-2"}, {"HALFDOWN", "2", "-3"}, {"HALFTOEVEN", "2", "-2"},
                {"HALFTOODD", "3", "-3"}, {"HALFTOINFINITY", "3", "-3"}, {"HALFTOZERO", "2", "-2"},
                {"CEILING", "3", "-2"}, {"FLOOR", "2", "-3"}, {"TRUNCATE", "2", "-2"}};
        for (String[] e : expected) {
            RoundingPolicy p = RoundingPolicy.valueOf(e[0]);
            assertEquals(e[0], e[1], round(p, up));
            assertEquals(e[0], e[2], round(p, down));
        }
        // A negative place rounds left of the point: 1250 to hundreds is a tie that half-up takes
        // to 1300, while place 2 turns 1/3 into 0.33.
        assertEquals("1300", Round.halfUp.roundTo(new Constants(1250), -2).toText(false));
        assertEquals("0.33", Round.halfUp.roundTo(new RationalNumber(1, 3), 2).toText(false));
    }

    @Test
    public void factorialIsExactForIntegersAndGammaOtherwise() {
        assertEquals("1", new Factorial(Constants.ZERO).evaluate(C).toText(false));
        assertEquals("3628800", new Factorial(new Constants(10)).evaluate(C).toText(false));
        // A non-integer uses the gamma function: (1/2)! is Gamma(3/2)=sqrt(pi)/2.
        assertEquals(Math.sqrt(Math.PI) / 2, NumberUtil.toDouble(new Factorial(new RationalNumber(1, 2)).evaluate(C)), 1e-12);
        // -1 is a pole, so its factorial is NaN.
        assertTrue(Double.isNaN(NumberUtil.toDouble(new Factorial(new Constants(-1)).evaluate(C))));
        assertEquals("120", new Factorial(new Constants(5)).simplify().toText(false));
    }

    @Test
    public void integerFunctionsRejectWhatIsNotAnInteger() {
        assertEquals("6", new GcdFunction(Arrays.asList(new Constants(-12), new Constants(18))).evaluate(C).toText(false));
        // Each case must throw: the non-integer 1.5, a single argument, and the rational 1/2 given
        // to lcm.
        for (Expression e : new Expression[] {new GcdFunction(Arrays.asList(new RealNumber(1.5), Constants.TWO)),
                new GcdFunction(Arrays.asList(Constants.ONE)), new LcmFunction(Arrays.asList(new RationalNumber(1, 2), Constants.TWO))}) {
            try {
                e.evaluate(C);
                fail(e.toText(false));
            } catch (Exception expected) {
            }
        }
        // Summing k from 1 to 4 simplifies to 1+2+3+4=10.
        assertEquals("10", new SumFunction(new calc.EqualNumeric(new Reference("k", null), Constants.ONE), new Constants(4),
                new Reference("k", null)).simplify().toText(false));
    }
}
