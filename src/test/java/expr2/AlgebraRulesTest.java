/*
 * Checks the exact algebra these symbolic jobs rely on: terms keyed by their factors, polynomial
 * division, gcd and scaling over sums, powers of -1 and radicals, prime factorisation, and exact
 * forms built on e. It also checks numeric integration and the equation solver. Most checks build
 * a value from parsed text or a constructor and compare its toText(false) output. The only state
 * the tests share is the reference x.
 */
package expr2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.math.Constants;
import app.math.RationalNumber;
import calc.CalcContext;
import expr.Euler;
import expr.Expression;
import expr.LnFunction;
import expr.Reference;
import java.math.BigInteger;
import limit.LegendreIntegrator;
import math.engine.ExpressionEvaluator;
import interval.model.SolutionSet;
import org.apache.commons.math3.analysis.UnivariateFunction;
import org.junit.Test;
import parser.ExpressionParser;

/** The exact forms and helpers the symbolic jobs rest on. */
public class AlgebraRulesTest {
    /**
     * The variable passed to gcd, solveSystem, upperBound and minBound; it is built with a null
     * second argument.
     */
    private final Reference x = new Reference("x", null);

    /**
     * Simplifies before converting, so input such as "4x+8" reaches the sum helpers already
     * collected into terms.
     */
    private SumExpression sum(String text) throws Exception {
        return ArithmeticUtil.toSum(((Expression) new ExpressionParser().parse(text)).simplify());
    }

    @Test
    public void termsMergeByTheirFactorsAndCopyBeforeChanging() throws Exception {
        Term a = ArithmeticUtil.toTerm((Expression) new ExpressionParser().parse("3*x^2*y"));
        Term b = ArithmeticUtil.toTerm((Expression) new ExpressionParser().parse("y*x^2"));
        // 3*x^2*y and y*x^2 differ in coefficient and factor order yet get the same key, so two
        // terms match by their factors alone.
        assertEquals(a.getKey(), b.getKey());
        assertEquals("3*x^2*y", a.toText(false));
        Term q = a.divide(b);
        assertEquals("3", q.simplify().toText(false));
        // a prints the same after divide, so divide leaves its receiver as it was; multiply below
        // still sees the original a.
        assertEquals("3*x^2*y", a.toText(false));
        assertEquals("3*x^4*y^2", a.multiply(b).toText(false));
        // Trace: the reciprocal of 3*x^2*y is x^-2*y^-1/3; times y*x^2 twice gives x^2*y/3;
        // negating gives -x^2*y/3.
        assertEquals("-x^2*y/3", a.reciprocal().multiply(b).multiply(b).negate().toText(false));
    }

    @Test
    public void polynomialDivisionGcdAndNormalForm() throws Exception {
        // qr[0] is the quotient and qr[1] the remainder; x^3-1 = (x-1)(x^2+x+1), so the remainder
        // is an empty sum.
        SumExpression[] qr = ArithmeticUtil.divide(sum("x^3-1"), sum("x-1"));
        assertEquals("x^2+x+1", qr[0].toText(false));
        assertEquals(0, qr[1].termCount());
        // x^2+1 = (x+1)(x-1)+2, leaving remainder 2.
        qr = ArithmeticUtil.divide(sum("x^2+1"), sum("x+1"));
        assertEquals("x-1", qr[0].toText(false));
        assertEquals("2", qr[1].toText(false));
        // x^2+2x+1 = (x+1)^2 and x^2-1 = (x+1)(x-1) share x+1; the coprime pair on the next line
        // gives an empty sum rather than 1.
        assertEquals("x+1", ArithmeticUtil.gcd(sum("x^2+2x+1"), sum("x^2-1"), x).toText(false));
        assertEquals(0, ArithmeticUtil.gcd(sum("x^2+1"), sum("x+1"), x).termCount());
        SumExpression[] f = {sum("x/2"), sum("-x/4-1")};
        // normalize works in place on the array: both sums are scaled by -4, turning x/2 into -2*x
        // and -x/4-1 into x+4.
        ArithmeticUtil.normalize(f);
        assertEquals("-2*x", f[0].toText(false));
        assertEquals("x+4", f[1].toText(false));
        // 4x+8 yields the integer 4, while x/2+1 has a fractional coefficient and yields null.
        assertEquals(BigInteger.valueOf(4), ArithmeticUtil.integerPartOfSum(sum("4x+8")));
        assertNull(ArithmeticUtil.integerPartOfSum(sum("x/2+1")));
    }

    @Test
    public void unitRootsAndFactors() {
        assertEquals("1/2", new Exponent(5, 2).unlocked().keyText());
        assertEquals("-1/3", new Exponent(2, 3).negate().keyText());
        assertEquals(-1, new Exponent(1, 1).sign());
        assertEquals("i", Surds.ONE.simplify().toText(false));
        assertEquals("-1", new Exponent(1, 2).plus(Surds.ONE).simplify().toText(false));
        // The array reads as prime and exponent pairs: 72 = 2^3 * 3^2.
        assertArrayEquals(new int[] {2, 3, 3, 2}, Factorization.factorize(new Constants(72)));
        // With 2 as the second argument the result is 2^1 * 3^1 = 6, the part of 72 that leaves a
        // square root, since sqrt(72) = 6sqrt(2).
        assertEquals(new Constants(6), Factorization.fromFactors(new int[] {2, 3, 3, 2}, 2));
        // A non-integer rational has no factorisation, so the result is null.
        assertNull(Factorization.factorize(new RationalNumber(1, 2)));
        // 8 = 2^2 * 2, so the square pulls out as 2; -4 on the next line gives 2i.
        assertEquals("2sqrt(2)", new RadicalTerm(new Constants(8), 2).simplify().toText(false));
        assertEquals("2i", new RadicalTerm(new Constants(-4), 2).simplify().toText(false));
    }

    @Test
    public void exactSymbolicValues() {
        Polynomial e = Polynomial.Factory.wrap(Euler.INSTANCE);
        Polynomial e2 = e.multiply(e);
        assertEquals("e^2", e2.toText(false));
        // ln of the exact product e*e simplifies to the integer 2, not to a decimal.
        assertEquals("2", new LnFunction(e2).simplify().toText(false));
        assertEquals("e^2+1", e2.add(Polynomial.Factory.wrap(Constants.ONE)).toText(false));
        assertEquals("e", e2.divide(e).simplify().toText(false));
        // Called with 2 as the first argument, power turns e^2 back into e.
        assertEquals("e", Polynomial.Factory.power(2, e2).simplify().toText(false));
        assertEquals("e^3", ArithmeticUtil.power(e, BigInteger.valueOf(3)).toText(false));
        assertEquals(7.389, app.math.NumberUtil.toDouble(e2.toValue()), 1e-3);
        // e-e leaves no products at all, and isZero accepts that empty form.
        assertEquals(0, e.subtract(e).products.size());
        assertTrue(app.math.NumberUtil.isZero(e.subtract(e)));
    }

    @Test
    public void integratorKeepsItsLastStep() {
        LegendreIntegrator finder = new LegendreIntegrator(5, 5e-7, 5e-16, 3, 100);
        // The integral of e^t over [0, 1] is e-1, about 1.71828.
        double v = finder.integrate(100000, new UnivariateFunction() {
            public double value(double t) {
                return Math.exp(t);
            }
        }, 0, 1);
        assertEquals(Math.E - 1, v, 1e-9);
        // After the call the integrator still holds its final estimate, exactly the returned
        // value, plus the error and accuracy of that last step.
        assertEquals(v, finder.lastEstimate(), 0);
        assertTrue(finder.lastError() <= finder.lastAccuracy());
        try {
            // 1/sqrt(t) is unbounded at 0, and the counter makes the integrand throw on its 41st
            // call, as a cancelled job would.
            new LegendreIntegrator(5, 5e-7, 5e-16, 3, 100).integrate(100000, new UnivariateFunction() {
                int n;
                public double value(double t) {
                    if (++n > 40) throw new IllegalStateException("Cancelled");
                    return 1 / Math.sqrt(t);
                }
            }, 0, 1);
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void solverRootsAndDegreeBounds() throws Exception {
        ExpressionEvaluator ev = new ExpressionEvaluator(null);
        // x^4-5x^2+4 = (x^2-1)(x^2-4), which gives the exact roots in the order 1, -1, 2, -2.
        SolutionSet s = ev.solveSystem((Expression) new ExpressionParser().parse("x^4-5x^2+4"), x, new CalcContext());
        assertTrue(s.isSymbolic());
        assertEquals("[1, -1, 2, -2]", s.getSymbolicRoots().toString());
        // The fraction reduces to 1/(x+1), which is never zero, and x = 1 zeroes the denominator,
        // so no roots remain.
        s = ev.solveSystem((Expression) new ExpressionParser().parse("(x-1)/(x^2-1)"), x, new CalcContext());
        assertTrue(s.getNumericRoots().isEmpty());
        // The quintic gets no exact roots, and all five numeric roots are returned, complex ones
        // included, since it crosses zero only once.
        s = ev.solveSystem((Expression) new ExpressionParser().parse("x^5-x-1"), x, new CalcContext());
        assertTrue(!s.isSymbolic() && s.getNumericRoots().size() == 5);
        // Here union of 1 and 2 returns 2.
        assertEquals(new Constants(2), new Constants(1).union(new Constants(2)));
        // The highest power of x in x^3+x*y is 3 and the lowest is 1 (from x*y).
        assertEquals("3", sum("x^3+x*y").upperBound(x).toText(false));
        assertEquals("1", sum("x^3+x*y").minBound(x).toText(false));
    }
}
