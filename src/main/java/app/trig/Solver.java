/*
 * Detects numeric arguments that lie on a multiple of pi/12, or of 15 in degrees, and builds exact
 * polynomial values there. findIndex yields the index. Cosine and secant shift the index by 6 onto
 * the sine tables, and tangent and cotangent reduce it modulo 12. symmetric folds any index onto
 * 0..6 with a sign.
 */
package app.trig;

import angle.Angle;
import angle.AngleUnit;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import expr.Expression;
import expr.NumericValue;
import expr2.Polynomial;

/**
 * Exact values of the trigonometric functions at the special angles: the index k stands for the
 * angle k*pi/12 (k*15 degrees), k in 0..23.
 */
public class Solver {

    /** Index of the special angle the argument is, or -1. */
    public static int findIndex(Expression argument) {
        // Any unit other than RADIAN is read as degrees.
        boolean degrees = argument instanceof Angle && ((Angle) argument).getUnit() != AngleUnit.RADIAN;
        Expression a = argument instanceof Angle ? ((Angle) argument).getInner() : argument;
        Value v = a instanceof NumericValue ? ((NumericValue) a).getValue()
                : a instanceof Polynomial ? ((Polynomial) a).toValue() : (Value) a;
        if (!(v instanceof Interval)) {
            return -1;
        }
        // A nonzero rational or integer in radians cannot be a rational multiple of pi, so only
        // zero matches, with no floating-point test.
        if (!degrees && (v instanceof Constants || v instanceof RationalNumber)) {
            return NumberUtil.isZero(v) ? 0 : -1;
        }
        double x = NumberUtil.toDouble(v);
        // Examples: 390 degrees gives 26, which reduces to 2; Math.PI / 4 in radians gives about
        // 3.0 and so 3.
        return multiple(degrees ? x / 15 : x * 12 / Math.PI, 24);
    }

    public static Polynomial getSinExact(int index) {
        return symmetric(index, false);
    }

    public static Polynomial getCosExact(int index) {
        // cos(x) equals sin(x + pi/2), and pi/2 is 6 steps.
        return symmetric(index + 6, false);
    }

    public static Polynomial getTanExact(int index) {
        int k = Math.floorMod(index, 12);
        // Tangent repeats every 12 steps, and tan(pi - x) = -tan(x). Index 9 (135 degrees) gives
        // -tan(3) = -1.
        return k > 6 ? tan(12 - k).negate() : tan(k);
    }

    public static Polynomial getCotExact(int index) {
        // Uses cot(x) = tan(pi/2 - x), and floorMod handles a negative 6 - index. Index 0 reaches
        // entry 6, which is NaN.
        return getTanExact(6 - index);
    }

    public static Polynomial getSecExact(int index) {
        // sec(x) = 1/sin(x + pi/2), so the cosine shift is applied to the reciprocal table.
        return symmetric(index + 6, true);
    }

    /** The sine, which Csc inverts. */
    public static Polynomial getCscExact(int index) {
        return symmetric(index, false);
    }

    /** k when the value is k*pi/2 for k in 0..3 (mod 4), else -1. */
    public static int quadrant(Value value) {
        // Example: pi gives 2, and -pi/2 gives floorMod(-1, 4) = 3.
        return value instanceof Interval ? multiple(NumberUtil.toDouble(value) * 2 / Math.PI, 4) : -1;
    }

    private static int multiple(double x, int period) {
        // Rounds to the nearest integer, accepts it only within 1e-9, then reduces it into
        // 0..period-1. For example, 2.9999999999 gives 3 and 2.9 gives -1.
        long k = Math.round(x);
        return Math.abs(x - k) < 1e-9 ? (int) Math.floorMod(k, (long) period) : -1;
    }

    /** sin(k pi/12), or 1/sin(k pi/12), from the first quadrant. */
    private static Polynomial symmetric(int index, boolean reciprocal) {
        int k = Math.floorMod(index, 24);
        // Folds k onto the first quadrant: 7..12 mirror as 12 - k because sin(pi - x) = sin(x),
        // 13..18 become k - 12, and 19..23 become 24 - k.
        int j = k <= 6 ? k : k <= 12 ? 12 - k : k <= 18 ? k - 12 : 24 - k;
        Polynomial p = reciprocal ? cosecant(j) : sine(j);
        // Sine is negative past pi, so k from 13 to 23 is negated; k = 19 gives j = 5 and -sin(75
        // degrees).
        return k > 12 && j > 0 ? p.negate() : p;
    }

    private static Polynomial sine(int j) {
        switch (j) {
            // Case j holds sin(j * 15 degrees). j is always 0..6 here, so default covers j = 6.
            case 0: return number(0, 1);
            case 1: return root(6).subtract(root(2)).scale(new RationalNumber(1, 4));
            case 2: return number(1, 2);
            case 3: return root(2).scale(new RationalNumber(1, 2));
            case 4: return root(3).scale(new RationalNumber(1, 2));
            case 5: return root(6).add(root(2)).scale(new RationalNumber(1, 4));
            default: return number(1, 1);
        }
    }

    private static Polynomial cosecant(int j) {
        switch (j) {
            // 1/sin(0) has no value, hence NaN.
            case 0: return Polynomial.Factory.wrap(RealNumber.NAN);
            case 1: return root(6).add(root(2));
            case 2: return number(2, 1);
            case 3: return root(2);
            case 4: return root(3).scale(new RationalNumber(2, 3));
            case 5: return root(6).subtract(root(2));
            default: return number(1, 1);
        }
    }

    /** tan(k pi/12) for k in 0..6. */
    private static Polynomial tan(int k) {
        switch (k) {
            case 0: return number(0, 1);
            case 1: return number(2, 1).subtract(root(3));
            case 2: return root(3).scale(new RationalNumber(1, 3));
            case 3: return number(1, 1);
            case 4: return root(3);
            case 5: return number(2, 1).add(root(3));
            default: return Polynomial.Factory.wrap(RealNumber.NAN);
        }
    }

    private static Polynomial number(int p, int q) {
        // Whole numbers become Constants, which findIndex treats as exact, and fractions become
        // RationalNumber.
        return Polynomial.Factory.wrap(q == 1 ? new Constants(p) : new RationalNumber(p, q));
    }

    private static Polynomial root(int n) {
        return Polynomial.Factory.power(2, number(n, 1));
    }
}
