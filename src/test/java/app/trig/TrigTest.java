/*
 * Checks the trig functions and their inverses under degree, radian and grad converters, the
 * degrees-minutes-seconds form, and the Solver's table of exact values at multiples of pi/12. A
 * Converter turns the typed argument into radians before the function runs; with a null converter
 * the argument is already taken as radians.
 */
package app.trig;

import static org.junit.Assert.assertEquals;

import angle.Angle;
import angle.AngleUnit;
import angle.Converter;
import app.math.Constants;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import expr.Degree;
import expr.Expression;
import expr.PiConstant;
import expr.Power;
import org.junit.Test;

public class TrigTest {
    /**
     * One shared context serves every evaluation, which eval relies on.
     */
    static final CalcContext C = new CalcContext();
    static final Converter DEG = v -> Degree.DEGREE_TO_RADIANS.multiply(v);
    /**
     * A grad is pi/200 radians, so 100 grads is pi/2 and its sine is 1.
     */
    static final Converter GRAD = v -> new RealNumber(Math.PI / 200).multiply(v);

    static double eval(Expression e) {
        return NumberUtil.toDouble(e.evaluate(C));
    }

    @Test
    public void trigonometryInDegreesRadiansAndGrads() {
        Constants n30 = new Constants(30), n45 = new Constants(45), n60 = new Constants(60);
        assertEquals(0.5, eval(new Sin(n30, DEG)), 1e-12);
        assertEquals(0.5, eval(new Cos(n60, DEG)), 1e-12);
        assertEquals(1, eval(new Tan(n45, DEG)), 1e-12);
        assertEquals(2, eval(new Sec(n60, DEG)), 1e-12);
        assertEquals(2, eval(new Csc(n30, DEG)), 1e-12);
        assertEquals(1, eval(new Cot(n45, DEG)), 1e-12);
        assertEquals(1, eval(new Sin(new Constants(100), GRAD)), 1e-12);
        assertEquals(1, eval(new Sin(new Power(PiConstant.INSTANCE, Constants.TWO), null)), 1e-12);
        // With a null converter the argument counts as radians: cos(pi) is -1.
        assertEquals(-1, eval(new Cos(PiConstant.INSTANCE, null)), 1e-12);
        // the degree sign gives radians, whatever the mode
        assertEquals(0.5, eval(new Sin(new Degree(n30), null)), 1e-12);
        // poles are NaN
        assertEquals(Double.NaN, eval(new Tan(new Constants(90), DEG)), 0);
        // cot(0) has no value and gives NaN.
        assertEquals(Double.NaN, eval(new Cot(Constants.ZERO, null)), 0);
    }

    @Test
    public void inverseFunctionsGiveRadianAngles() {
        Value v = new ArcSin(Constants.ONE).evaluate(C);
        // Inverse functions return an Angle tagged as radians, not a bare number.
        assertEquals(AngleUnit.RADIAN, ((Angle) v).getUnit());
        assertEquals(Math.PI / 2, NumberUtil.toDouble(v), 1e-12);
        assertEquals(Math.PI / 2, eval(new ArcCos(Constants.ZERO)), 1e-12);
        assertEquals(Math.PI / 4, eval(new ArcTan(Constants.ONE)), 1e-12);
        // arcsec(2) is arccos(1/2)=pi/3, and arccsc(2) is arcsin(1/2)=pi/6.
        assertEquals(Math.PI / 3, eval(new ArcSec(Constants.TWO)), 1e-12);
        assertEquals(Math.PI / 6, eval(new ArcCsc(Constants.TWO)), 1e-12);
        assertEquals(Math.PI / 4, eval(new ArcCot(Constants.ONE)), 1e-12);
    }

    @Test
    public void degreesMinutesSeconds() throws Exception {
        Value v = new Dms(new Power(PiConstant.INSTANCE, new Constants(4))).evaluate(C);
        assertEquals("45\u00b00'0''", v.toText(false));
        // 30.51 degrees splits into 30 degrees, then 0.51*60=30.6 minutes, then 0.6*60=36 seconds;
        // toText(true) uses the prime signs where toText(false) above uses quotes.
        Angle a = new Angle(new app.math.Decimal(new java.math.BigDecimal("30.51")), AngleUnit.DEFAULT);
        assertEquals("30\u00b030\u203236\u2033", ((Angle) new Dms(Constants.ZERO).apply(a)).toText(true));
        // convertTo scales between units: 30 degrees is pi/6 radians, and pi radians is 180
        // degrees.
        assertEquals(Math.PI / 6, NumberUtil.toDouble(new Angle(new Constants(30), AngleUnit.DEGREE).convertTo(AngleUnit.RADIAN)), 1e-12);
        assertEquals(180, NumberUtil.toDouble(new Angle(new RealNumber(Math.PI), AngleUnit.RADIAN).convertTo(AngleUnit.DEGREE)), 1e-12);
    }

    @Test
    public void specialAngleIndex() {
        // findIndex gives an angle's position among the 24 multiples of pi/12 in one turn, or -1:
        // pi is 12, 30 degrees is 2, pi/4 radians is 3, and -45 degrees wraps to 24-3=21; 10
        // degrees, 1 and 1/2 are off this grid.
        assertEquals(0, Solver.findIndex(Constants.ZERO));
        assertEquals(-1, Solver.findIndex(Constants.ONE));
        assertEquals(12, Solver.findIndex(PiConstant.INSTANCE));
        assertEquals(2, Solver.findIndex(new Angle(new Constants(30), AngleUnit.DEFAULT)));
        assertEquals(21, Solver.findIndex(new Angle(new Constants(-45), AngleUnit.DEGREE)));
        assertEquals(-1, Solver.findIndex(new Angle(new Constants(10), AngleUnit.DEGREE)));
        assertEquals(3, Solver.findIndex(new Angle(new RealNumber(Math.PI / 4), AngleUnit.RADIAN)));
        assertEquals(-1, Solver.findIndex(new RationalNumber(1, 2)));
        // quadrant counts quarter turns for angles on an axis: pi/2 is 1, 0 is 0 and -pi/2 wraps
        // to 3, while 1 radian lies off the axes and gives -1.
        assertEquals(1, Solver.quadrant(new RealNumber(Math.PI / 2)));
        assertEquals(0, Solver.quadrant(Constants.ZERO));
        assertEquals(3, Solver.quadrant(new RealNumber(-Math.PI / 2)));
        assertEquals(-1, Solver.quadrant(Constants.ONE));
    }

    @Test
    public void exactValueTableAgreesWithTheFunctions() {
        // k runs over three full turns, from -2pi to just under 4pi, so negative angles and
        // wrap-around are checked too.
        for (int k = -24; k < 48; k++) {
            double x = k * Math.PI / 12;
            assertEquals("sin " + k, Math.sin(x), NumberUtil.toDouble(Solver.getSinExact(k).toValue()), 1e-12);
            assertEquals("cos " + k, Math.cos(x), NumberUtil.toDouble(Solver.getCosExact(k).toValue()), 1e-12);
            assertEquals("csc " + k, Math.sin(x), NumberUtil.toDouble(Solver.getCscExact(k).toValue()), 1e-12);
            // floorMod(k,12)==6 marks odd multiples of pi/2, where cos is 0 and tan and sec must
            // be NaN; for example k=-6 gives 6.
            if (Math.floorMod(k, 12) == 6) {
                assertEquals(Double.NaN, NumberUtil.toDouble(Solver.getTanExact(k).toValue()), 0);
                assertEquals(Double.NaN, NumberUtil.toDouble(Solver.getSecExact(k).toValue()), 0);
            } else {
                // Near the poles tan and sec grow large, so the tolerance here is looser than for
                // sin and cos.
                assertEquals("tan " + k, Math.tan(x), NumberUtil.toDouble(Solver.getTanExact(k).toValue()), 1e-9);
                assertEquals("sec " + k, 1 / Math.cos(x), NumberUtil.toDouble(Solver.getSecExact(k).toValue()), 1e-9);
            }
            // floorMod(k,12)==0 marks multiples of pi, where sin is 0 and cot must be NaN.
            if (Math.floorMod(k, 12) == 0) {
                assertEquals(Double.NaN, NumberUtil.toDouble(Solver.getCotExact(k).toValue()), 0);
            } else {
                assertEquals("cot " + k, 1 / Math.tan(x), NumberUtil.toDouble(Solver.getCotExact(k).toValue()), 1e-9);
            }
        }
        // simplify keeps special angles exact: sin of 30 degrees becomes 1/2, and cos(pi) becomes
        // -1.
        assertEquals("1/2", new Sin(new Degree(new Constants(30)), null).simplify().toText(false));
        assertEquals("-1", new Cos(PiConstant.INSTANCE, null).simplify().toText(false));
    }
}
