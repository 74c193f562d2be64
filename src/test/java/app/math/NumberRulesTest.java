/*
 * Tests the number types directly: exact rationals that reduce to integers, decimals, binary reals
 * and complex values. It also covers how mixing kinds picks the result type, how NumberUtil turns
 * values into text under DisplaySettings, ordering across kinds, and which zero divisions throw.
 */
package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.config.DisplaySettings;
import calc.CalcContext;
import calc.CalcException;
import expr.HexFunction;
import expr.Sqrt;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class NumberRulesTest {
    /**
     * Shorthands for a rational and for an exact decimal built from its string, so the digits
     * written are the digits kept.
     */
    private static Value q(int n, int d) {
        return new RationalNumber(n, d);
    }

    private static Value dec(String s) {
        return new Decimal(new BigDecimal(s));
    }

    @Test
    public void fractionArithmeticReduces() {
        assertEquals(q(5, 6), q(1, 2).add(q(1, 3)));
        assertEquals("5/6", q(1, 2).add(q(1, 3)).toText(false));
        // A sum that reduces to a whole number comes back as a Constants, not as a rational with
        // denominator 1.
        assertEquals(new Constants(1), q(1, 2).add(q(1, 2)));
        assertEquals("1/2", q(2, 4).toText(false));
        // The sign moves to the numerator, so 1/-2 prints as -1/2.
        assertEquals("-1/2", q(1, -2).toText(false));
        assertEquals(new Constants(2), new RationalNumber(6, 3).reduce());
        assertEquals(q(1, 3), q(1, 2).multiply(q(2, 3)));
        assertEquals(q(3, 4), q(1, 2).divide(q(2, 3)));
        assertEquals(q(13, 6), q(1, 2).add(new Constants(1).add(q(2, 3))));
    }

    @Test
    public void powersAndRootsStayExactWhereRational() {
        assertEquals(new Constants(new java.math.BigInteger("1267650600228229401496703205376")),
                new Constants(2).pow(new Constants(100)));
        assertEquals(q(9, 4), q(2, 3).pow(new Constants(-2)));
        // Both parts of 4/9 are perfect squares, so the half power stays exact at 2/3; likewise
        // 8^(2/3) is the cube root 2 squared, which is 4.
        assertEquals(q(2, 3), q(4, 9).pow(q(1, 2)));
        assertEquals(new Constants(4), new Constants(8).pow(q(2, 3)));
        // An odd root of a negative number stays real: the cube root of -8 is -2.
        assertEquals(new Constants(-2), new Constants(-8).pow(q(1, 3)));
        // A root with no rational value falls back to a binary RealNumber.
        Value root2 = new Constants(2).pow(q(1, 2));
        assertTrue(root2 instanceof RealNumber);
        assertEquals(Math.sqrt(2), NumberUtil.toDouble(root2), 1e-15);
    }

    @Test
    public void decimalsFollowTheDisplaySettings() {
        Value sum = dec("1.005").add(dec("1.001"));
        assertEquals("2.006", sum.toText(false));
        DisplaySettings s = new DisplaySettings();
        s.setRoundingPolicy(DisplaySettings.RoundingPolicy.HALFUP);
        s.setMaxDigits(2);
        // Half-up to two digits turns 2.006 into 2.01; truncating gives 2.00, which prints as 2.
        assertEquals("2.01", NumberUtil.toText(sum, s));
        s.setRoundingPolicy(DisplaySettings.RoundingPolicy.TRUNCATE);
        assertEquals("2", NumberUtil.toText(sum, s));
        DisplaySettings four = new DisplaySettings();
        four.setPrecision(4);
        // Precision 4 cuts the exact quotient 2/3 to 0.6667.
        assertEquals("0.6667", NumberUtil.toText(dec("2").divide(dec("3")), four));
        // The binary sum of 0.1 and 0.2 still prints as 0.3.
        assertEquals("0.3", new RealNumber(0.1).add(new RealNumber(0.2)).toText(false));
        // Mixing a rational with a decimal yields a decimal (1/2+0.25=0.75), while mixing it with
        // a RealNumber yields a RealNumber.
        assertEquals(dec("0.75"), q(1, 2).add(dec("0.25")));
        assertTrue(q(1, 2).add(new RealNumber(0.25)) instanceof RealNumber);
    }

    @Test
    public void squareRootOfNegativeIsImaginary() {
        Value r = new Sqrt(new Constants(-4)).evaluate(new CalcContext());
        assertEquals(new ComplexValue(Constants.ZERO, new Constants(2)), r);
        assertEquals("2i", r.toText(false));
        // A fractional power of a negative base gives a complex value, here one whose imaginary
        // part is sqrt(2).
        Value s = new Constants(-2).pow(q(1, 2));
        assertTrue(s instanceof ComplexValue);
        assertEquals(Math.sqrt(2), NumberUtil.toDouble(((ComplexValue) s).getImag()), 1e-15);
        assertEquals(new Constants(-1), ComplexValue.I.multiply(ComplexValue.I));
        assertEquals("3-4i", new ComplexValue(new Constants(3), new Constants(-4)).toText(false));
    }

    @Test
    public void textForms() {
        DisplaySettings s = new DisplaySettings();
        assertEquals("13/6", NumberUtil.toText(q(13, 6), s));
        s.setFixedFraction(true);
        // Fixed fraction prints 13/6 as the mixed number 2 1/6; a minus sign goes in front of the
        // whole part, and a proper fraction prints unchanged.
        assertEquals("2 1/6", NumberUtil.toText(q(13, 6), s));
        assertEquals("-2 1/6", NumberUtil.toText(q(-13, 6), s));
        assertEquals("1/6", NumberUtil.toText(q(1, 6), s));
        s.setGroupingSeparator(",");
        assertEquals("1,234,567", NumberUtil.toText(new Constants(1234567), s));
        s.setNumberFormat(DisplaySettings.NumberFormat.DECIMAL);
        // The DECIMAL number format shows the rational 1/4 as 0.25.
        assertEquals("0.25", NumberUtil.toText(q(1, 4), s));
        assertEquals("0xFF", new HexFunction(new Constants(255)).evaluate(new CalcContext()).toText(false));
    }

    @Test
    public void comparisonAcrossKinds() throws CalcException {
        // compareTo is reached through the Interval type, hence the cast.
        assertTrue(new Constants(1).compareTo((Interval) q(1, 2)) > 0);
        assertTrue(new RealNumber(0.5).isEqualTo(q(1, 2)));
        assertTrue(dec("0.50").isEqualTo(q(1, 2)));
        // isEqualTo compares values across kinds, while isSame also needs the same kind, so
        // decimal 0.5 and rational 1/2 are equal but not the same.
        assertFalse(dec("0.5").isSame(q(1, 2)));
        assertTrue(new ComplexValue(new Constants(2), Constants.ZERO).isEqualTo(new Constants(2)));
        List<Interval> l = new ArrayList<>(Arrays.asList((Interval) dec("0.7"), new Constants(1), (Interval) q(1, 3), new RealNumber(-2)));
        Collections.sort(l);
        // Sorting with compareTo orders mixed kinds by value: -2 < 1/3 < 0.7 < 1.
        assertEquals("[-2, 1/3, 0.7, 1]", l.toString());
        try {
            // Comparing NaN with anything throws CalcException instead of returning an order.
            RealNumber.NAN.compareWith(Constants.ONE);
            fail();
        } catch (CalcException expected) {
        }
    }

    @Test
    public void divisionByZeroRaisesCalcException() {
        // Exact zeros of each kind, including the decimal 0.0 and the complex 0+0i, must throw
        // CalcException when one is divided by them.
        for (Value zero : new Value[] {Constants.ZERO, dec("0.0"), new ComplexValue(Constants.ZERO, Constants.ZERO)}) {
            try {
                Constants.ONE.divide(zero);
                fail();
            } catch (Exception e) {
                assertTrue(e instanceof CalcException);
            }
        }
        // Binary reals follow floating point instead: 1/0 gives positive infinity.
        assertEquals(Double.POSITIVE_INFINITY, NumberUtil.toDouble(new RealNumber(1).divide(new RealNumber(0))), 0);
    }
}
