/*
 * Checks that Derivation of the constant 4 evaluates to 6, i.e. Gamma(4) = 3!. Derivation and a
 * Factorial of a constant differentiate to zero, while a Factorial of a variable refuses with a
 * CalcException. At limit points +infinity gives infinity, -infinity gives NaN, and 5 gives 24 =
 * Gamma(5).
 */
package functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.math.Constants;
import app.math.NumberUtil;
import calc.CalcException;
import calc.Variable;
import expr.Factorial;
import expr.Reference;
import limit.LimitValue;
import org.junit.Test;

public class DerivationTest {
    @Test
    public void gammaValueDerivativeAndLimit() throws Exception {
        Derivation g = new Derivation(new Constants(4));
        assertEquals(6, NumberUtil.toDouble(g.evaluate(null)), 1e-12);
        Variable x = new Variable("x", null);
        assertEquals(Constants.ZERO, g.derivative(x));
        assertEquals(Constants.ZERO, new Factorial(new Constants(3)).derivative(x));
        try {
            new Factorial(new Reference(x)).derivative(x);
            // fail() throws an AssertionError, which is an Error and not an Exception, so the
            // catch below cannot swallow it.
            fail();
        } catch (Exception expected) {
            assertTrue(expected instanceof CalcException);
        }
        assertTrue(g.evaluateInterval(LimitValue.POSITIVE_INFINITY, null).isInfinite());
        assertTrue(g.evaluateInterval(LimitValue.NEGATIVE_INFINITY, null).isNaN());
        assertEquals(24, NumberUtil.toDouble(g.evaluateInterval(new LimitValue(new Constants(5)), null).getValue()), 1e-9);
    }
}
