package app.math;

import app.config.DisplaySettings;
import expr.Expression;
import java.math.MathContext;

/** Tests and conversions on numbers and constant expressions. */
public class NumberUtil {

    /** Exact zero test on a constant expression. */
    public static boolean isZero(Expression e) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isOne(Expression e) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** True when the expression holds no variable. */
    public static boolean isConstant(Expression e) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isInteger(Expression e) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isRational(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean isReal(Value v) {
        return v instanceof Interval;
    }

    public static double toDouble(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Constants toInteger(Expression e) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static RationalNumber toRational(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Value toExact(Decimal d) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Interval ofDouble(double d, boolean approximate) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Value round(Value v, MathContext context) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** The value shown in another number base (bin/oct/dec/hex). */
    public static Value withFormat(Value v, DisplaySettings.NumberFormat format) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** True when gcd/lcm must convert the value to an exact integer first. */
    public static boolean needsConversion(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static Value convert(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }
}
