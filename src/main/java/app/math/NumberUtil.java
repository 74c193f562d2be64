/*
 * Gives tests, conversions, text formatting and arithmetic over a ladder of number kinds: integer,
 * fraction, decimal, double and complex, with wrapped numbers unwrapped first. arith lifts mixed
 * operands to the more general kind that level reports, then works exactly on integers and
 * fractions through fraction, with BigDecimal on decimals, or with doubles. Powers go through pow,
 * which tries exactPow and root before it falls back to BigDecimal, doubles or polar form. toText
 * renders a value under DisplaySettings in one of four forms: with a base prefix, as a fraction,
 * as a decimal or as a complex number.
 */
package app.math;

import app.config.DisplaySettings;
import app.config.DisplaySettings.NumberFormat;
import calc.CalcException;
import expr.Expression;
import expr.NumericValue;
import expr.Round;
import interval.model.IntervalCollection;
import interval.model.ListValue;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import lombok.SneakyThrows;
import wrapper.WrappedNumber;

/** Tests and conversions on numbers and constant expressions; the arithmetic of the number kinds. */
public class NumberUtil {
    /** Precision of decimal results that are not exact. */
    static final MathContext CONTEXT = MathContext.DECIMAL128;
    /**
     * These are the operation codes for arith; POWER goes to pow before any kind branch runs.
     */
    static final int ADD = 0, SUBTRACT = 1, MULTIPLY = 2, DIVIDE = 3, POWER = 4;
    /**
     * toText uses these default settings when it is given none.
     */
    private static final DisplaySettings PLAIN = new DisplaySettings();
    /** Largest exact power, in bits. */
    private static final long MAX_BITS = 1 << 20;

    /** Exact zero test on a constant expression. */
    public static boolean isZero(Expression e) {
        // A numeric value is tested by its inner value, a sum with no terms counts as zero, and a
        // polynomial is simplified before the test.
        if (e instanceof NumericValue) e = ((NumericValue) e).getValue();
        if (e instanceof expr2.SumExpression) return ((expr2.SumExpression) e).termCount() == 0;
        if (e instanceof expr2.Polynomial) e = e.simplify();
        // Any expression that is not a number after these steps is not taken to be zero.
        if (!(e instanceof Value)) return false;
        Value v = unwrap((Value) e);
        if (v instanceof ComplexValue) {
            ComplexValue z = (ComplexValue) v;
            return isZero(z.getReal()) && isZero(z.getImag());
        }
        // NaN, infinities and fractions over zero are never zero, even though the sign of NaN
        // comes out as 0.
        return v instanceof Interval && !isSpecial((Interval) v) && sign((Interval) v) == 0;
    }

    public static boolean isOne(Expression e) {
        if (e instanceof NumericValue) e = ((NumericValue) e).getValue();
        // The level check keeps non-numbers out, and equal compares by value, so 1, 1.00 and 1+0i
        // all count as one.
        return e instanceof Value && level((Value) e) >= 0 && equal((Value) e, Constants.ONE);
    }

    public static boolean isInteger(Expression e) {
        if (e instanceof NumericValue) e = ((NumericValue) e).getValue();
        if (!(e instanceof Value)) return false;
        Value v = unwrap((Value) e);
        // A complex value counts only when its imaginary part is exactly zero and its real part is
        // integral.
        if (v instanceof ComplexValue) return isZero(((ComplexValue) v).getImag()) && isInteger(((ComplexValue) v).getReal());
        if (!(v instanceof Interval) || isSpecial((Interval) v)) return false;
        BigInteger[] f = fraction((Interval) v);
        // The value is integral when the exact numerator divides by the denominator: 2.50 gives
        // 250/100, which is not integral, and 3.0 gives 30/10, which is.
        return f[0].remainder(f[1]).signum() == 0;
    }

    public static double toDouble(Value v) {
        v = unwrap(v);
        if (v instanceof Constants) return ((Constants) v).toBigInteger().doubleValue();
        if (v instanceof RationalNumber) {
            BigInteger n = ((RationalNumber) v).getNumerator(), d = ((RationalNumber) v).getDenominator();
            // A zero denominator gives NaN for 0/0 and a signed infinity otherwise.
            if (d.signum() == 0) return n.signum() == 0 ? Double.NaN : n.signum() * Double.POSITIVE_INFINITY;
            // The division is rounded to 16 significant digits (DECIMAL64), so a fraction that
            // does not end, such as 1/3, does not throw.
            return new BigDecimal(n).divide(new BigDecimal(d), MathContext.DECIMAL64).doubleValue();
        }
        if (v instanceof Decimal) return ((Decimal) v).toBigDecimal().doubleValue();
        if (v instanceof RealNumber) return ((RealNumber) v).doubleValue();
        if (v instanceof ComplexValue && isZero(((ComplexValue) v).getImag())) return toDouble(((ComplexValue) v).getReal());
        // Non-numbers and complex values with a nonzero imaginary part give NaN.
        return Double.NaN;
    }

    /** The integer part, rounded toward zero. */
    @SneakyThrows
    public static Constants toInteger(Expression e) {
        if (e instanceof NumericValue) e = ((NumericValue) e).getValue();
        Value v = e instanceof Value ? unwrap((Value) e) : null;
        if (v instanceof Constants) return (Constants) v;
        if (v instanceof ComplexValue && isZero(((ComplexValue) v).getImag())) v = unwrap(((ComplexValue) v).getReal());
        // NaN, infinities, fractions over zero, complex values with a nonzero imaginary part and
        // non-numbers all fail; @SneakyThrows lets the checked CalcException escape without being
        // declared.
        if (!(v instanceof Interval) || isSpecial((Interval) v)) throw new CalcException("Expected integer");
        BigInteger[] f = fraction((Interval) v);
        // BigInteger division truncates toward zero: -7/2 gives -3, and 2.75 (275/100) gives 2.
        return new Constants(f[0].divide(f[1]));
    }

    /** The exact fraction of a real number. */
    @SneakyThrows
    public static RationalNumber toRational(Value v) {
        v = unwrap(v);
        if (v instanceof RationalNumber) return (RationalNumber) v;
        // A fraction is returned as it is, even over zero; only other special values and non-reals
        // fail.
        if (!(v instanceof Interval) || isSpecial((Interval) v)) throw new CalcException("Expected real value");
        BigInteger[] f = fraction((Interval) v);
        // The parts come straight from fraction, so 0.50 passes 50 and 100 to the constructor.
        return new RationalNumber(new Constants(f[0]), new Constants(f[1]));
    }

    /** The exact integer or fraction of a decimal. */
    public static Value toExact(Decimal d) {
        // The value goes through its exact fraction, so nothing is rounded; make then chooses
        // between an integer and a fraction.
        BigInteger[] f = fraction(d);
        return make(f[0], f[1]);
    }

    public static Interval ofDouble(double d, boolean approximate) {
        // NaN and infinities have no BigDecimal form, so they stay doubles; valueOf uses the
        // double's shortest decimal text, so 0.1 becomes 0.1 rather than its full binary
        // expansion.
        if (Double.isNaN(d) || Double.isInfinite(d)) return new RealNumber(d);
        return new Decimal(BigDecimal.valueOf(d), approximate);
    }

    /** Rounds inexact values (doubles, decimals) to the given precision; exact values stay. */
    public static Value round(Value v, MathContext context) {
        Value u = unwrap(v);
        if (u instanceof ComplexValue) {
            ComplexValue z = (ComplexValue) u;
            // Each part is rounded on its own, and a zero imaginary part turns the result into a
            // real.
            return new ComplexValue((Interval) round(z.getReal(), context), (Interval) round(z.getImag(), context)).toRealIfPossible();
        }
        if (u instanceof Decimal) {
            Decimal d = (Decimal) u;
            return new Decimal(d.toBigDecimal().round(context), !d.isExact());
        }
        // A finite double is rounded through its decimal form: 0.30000000000000004 at a 16-digit
        // context becomes 0.3.
        if (u instanceof RealNumber && !isSpecial((Interval) u))
            return new RealNumber(BigDecimal.valueOf(((RealNumber) u).doubleValue()).round(context).doubleValue());
        // Integers, fractions, special doubles and non-numbers come back unchanged, still wrapped
        // if they were wrapped.
        return v;
    }

    /** The value shown in another number base (bin/oct/dec/hex); dec turns fractions into decimals. */
    public static Value withFormat(Value v, DisplaySettings.NumberFormat format) {
        Value u = unwrap(v);
        if (u instanceof ComplexValue) {
            ComplexValue z = (ComplexValue) u;
            return new ComplexValue((Interval) withFormat(z.getReal(), format), (Interval) withFormat(z.getImag(), format));
        }
        if (!(u instanceof Interval)) return v;
        // The decimal format turns a fraction into its decimal value (1/4 becomes 0.25, and 1/3 a
        // rounded approximation); every other real only gets a copy tagged with the format.
        if (format == NumberFormat.DECIMAL) return u instanceof RationalNumber ? toDecimal((Interval) u) : ((Interval) v).withFormat(format);
        return ((Interval) v).withFormat(format);
    }

    /** True when gcd/lcm must convert the value to an exact integer first. */
    public static boolean needsConversion(Value v) {
        // This is true for integral values that are not already exact integers, such as 4.0 or
        // 3+0i.
        return !(v instanceof Constants) && isInteger(v);
    }

    public static Value convert(Value v) {
        // toInteger truncates toward zero and fails on anything that is not real.
        return toInteger(v);
    }

    /**
     * The text of a value as the settings ask: fraction, mixed number or decimal; significant digits
     * (precision), rounding, grouping and separators.
     */
    public static String toText(Value v, DisplaySettings s) {
        // Without settings, the default PLAIN settings are used.
        if (s == null) s = PLAIN;
        // An angle that is not in decimal form formats itself.
        if (v instanceof angle.Angle && !((angle.Angle) v).isDecimal()) return v.toText(false);
        // A format tag on the value overrides the settings; it is read before unwrapping because
        // only the outer number carries the tag.
        NumberFormat f = v instanceof Interval && ((Interval) v).format != null ? ((Interval) v).format : s.getNumberFormat();
        v = unwrap(v);
        // Infinity is excluded here, so it falls through to its own toText at the next check.
        if (v instanceof ComplexValue && !(v instanceof Infinity)) return complexText((ComplexValue) v, s);
        if (!(v instanceof Interval)) return v.toText(false);
        Interval x = (Interval) v;
        if (isSpecial(x)) {
            double d = toDouble(x);
            return Double.isNaN(d) ? "NaN" : d > 0 ? "\u221e" : "-\u221e";
        }
        // Only integers get a base prefix: -255 in hex gives -0xFF and 5 in binary gives 0b101. A
        // non-integer in one of these bases falls through to the forms below, written in base 10.
        int radix = f == NumberFormat.BINARY ? 2 : f == NumberFormat.OCTAL ? 8 : f == NumberFormat.HEXADECIMAL ? 16 : 10;
        if (radix != 10 && isInteger(x)) {
            BigInteger n = toInteger(x).toBigInteger();
            return (n.signum() < 0 ? "-" : "") + (radix == 2 ? "0b" : radix == 8 ? "0o" : "0x")
                    + n.abs().toString(radix).toUpperCase(Locale.ROOT);
        }
        boolean sci = f == NumberFormat.SCIENTIFIC || f == NumberFormat.ENGINEERING;
        x = x.reduce();
        // Integers are printed grouped unless a scientific or engineering format asks for an
        // exponent.
        if (x instanceof Constants && !sci) return group(((Constants) x).toBigInteger(), s);
        if (x instanceof RationalNumber && !sci && f != NumberFormat.DECIMAL) {
            BigInteger n = ((RationalNumber) x).getNumerator(), d = ((RationalNumber) x).getDenominator();
            // With fixed fractions, an improper fraction becomes a mixed number: -7/2 gives -3
            // 1/2, and a zero remainder keeps the n/d form.
            if (s.isFixedFraction() && n.abs().compareTo(d) > 0) {
                BigInteger[] qr = n.abs().divideAndRemainder(d);
                if (qr[1].signum() != 0)
                    return (n.signum() < 0 ? "-" : "") + group(qr[0], s) + " " + group(qr[1], s) + "/" + group(d, s);
            }
            return group(n, s) + "/" + group(d, s);
        }
        // Decimals and doubles, and fractions under the decimal, scientific or engineering
        // formats, all go to decimalText.
        BigDecimal b = x instanceof RationalNumber ? toDecimal(x).toBigDecimal() : decimal(x);
        return decimalText(b, f, s);
    }

    private static String decimalText(BigDecimal b, NumberFormat f, DisplaySettings s) {
        // A rounding policy, when one is set, first rounds to a scale of maxDigits and then also
        // caps the significant digits at displayDigits.
        Round.RoundStrategy rounding = s.getRoundingPolicy() == null ? null : Round.forMode(s.getRoundingPolicy());
        // Significant digits default to 16 when precision is not positive.
        int digits = s.getPrecision() > 0 ? s.getPrecision() : 16;
        if (rounding != null) {
            b = rounding.scaleRound(b, s.getMaxDigits());
            if (s.getDisplayDigits() > 0) digits = Math.min(digits, s.getDisplayDigits());
        }
        // With too many significant digits, the scale is cut so that exactly digits remain:
        // 123.456789 at 5 digits has precision 9 and scale 6, so places is 5-9+6=2 and the result
        // is 123.46.
        if (b.precision() > digits) {
            int places = digits - b.precision() + b.scale();
            b = rounding != null ? rounding.scaleRound(b, places) : b.setScale(places, RoundingMode.HALF_UP);
        }
        b = b.stripTrailingZeros();
        // This is the exponent of the leading digit: 0.00012 has precision 2 and scale 5, giving
        // -4; 12300 strips to 123 with scale -2, giving 3+2-1=4.
        int exp = b.signum() == 0 ? 0 : b.precision() - b.scale() - 1;
        // Formats other than decimal switch to exponent form outside 1e-6 ≤ |b| < 10^digits; the
        // decimal format never does.
        boolean sci = f == NumberFormat.SCIENTIFIC || f == NumberFormat.ENGINEERING
                || (f != NumberFormat.DECIMAL && (exp < -6 || exp >= digits));
        if (!sci) return plain(b, s);
        // Engineering form lowers the exponent to a multiple of 3, and floorMod keeps negatives
        // right: 0.00012 has exponent -4, which becomes -6, and the text is 120E-6.
        if (f == NumberFormat.ENGINEERING) exp -= Math.floorMod(exp, 3);
        return plain(b.movePointLeft(exp), s) + "E" + exp;
    }

    private static String plain(BigDecimal b, DisplaySettings s) {
        // toPlainString avoids the exponent that BigDecimal.toString can add.
        String t = b.toPlainString();
        int dot = t.indexOf('.');
        String sep = s.getDecimalSeparator() != null ? s.getDecimalSeparator() : ".";
        // Only the whole part is grouped; the digits after the separator are kept as they are.
        String whole = group(new BigInteger(dot < 0 ? t : t.substring(0, dot)), s);
        // Between -1 and 0 the whole part is "-0", which BigInteger parses as 0 and so loses the
        // sign; the minus is put back, so -0.5 stays -0.5.
        if (b.signum() < 0 && !whole.startsWith("-")) whole = "-" + whole;
        return dot < 0 ? whole : whole + sep + t.substring(dot + 1);
    }

    private static String group(BigInteger n, DisplaySettings s) {
        // The separator goes in every three digits from the right, so 1234567 becomes 1,234,567;
        // the sign is added afterwards so it never counts as a digit.
        String t = n.abs().toString(), sep = s.getGroupingSeparator();
        if (sep != null && !sep.isEmpty())
            for (int i = t.length() - 3; i > 0; i -= 3) t = t.substring(0, i) + sep + t.substring(i);
        return n.signum() < 0 ? "-" + t : t;
    }

    private static String complexText(ComplexValue z, DisplaySettings s) {
        DisplaySettings.ComplexFormat cf = s.getComplexFormat();
        // Polar form is used when asked for; a math.ComplexInterval also uses its two stored
        // parts, joined by the RANGE symbol, unless rectangular form is forced.
        if (cf == DisplaySettings.ComplexFormat.POLAR || (cf != DisplaySettings.ComplexFormat.RECT && z instanceof math.ComplexInterval)) {
            Interval r = z.real, t = z.imag;
            if (!(z instanceof math.ComplexInterval)) {
                // Other values become a magnitude and an angle in doubles: 3+4i gives 5 and about
                // 0.927.
                double x = toDouble(z.getReal()), y = toDouble(z.getImag());
                r = new RealNumber(Math.hypot(x, y));
                t = new RealNumber(Math.atan2(y, x));
            }
            return toText(r, s) + (z instanceof math.ComplexInterval ? support.Symbols.RANGE : support.Symbols.ANGLE).text() + toText(t, s);
        }
        Interval im = z.getImag();
        if (isZero(im)) return toText(z.getReal(), s);
        // A unit imaginary part prints as a bare i or -i; any other coefficient is printed with
        // the settings.
        String i = isOne(im) ? "" : isOne(im.negate()) ? "-" : toText(im, s);
        boolean minus = i.startsWith("-");
        if (minus) i = i.substring(1);
        // A coefficient that is a fraction, a mixed number or in exponent form gets parentheses so
        // that i applies to all of it: 1/2 gives (1/2)i and -3E-7 gives -(3E-7)i.
        if (i.contains("/") || i.contains(" ") || i.contains("E")) i = "(" + i + ")";
        i = (minus ? "-" : "") + i + "i";
        if (isZero(z.getReal())) return i;
        // A plus sign goes in only when the imaginary text has no minus, giving 2+3i or 2-3i; a
        // zero real part leaves the imaginary text alone.
        return toText(z.getReal(), s) + (i.startsWith("-") ? "" : "+") + i;
    }

    // ---- the arithmetic behind Value and Interval ----

    static Value unwrap(Value v) {
        while (v instanceof WrappedNumber) v = ((WrappedNumber) v).getInner();
        return v;
    }

    /** 0 integer, 1 fraction, 2 decimal, 3 double, 4 complex; -1 for anything else. */
    static int level(Value v) {
        // The kinds are ordered so that wrap and arith can lift to the larger one, so a fraction
        // combined with a decimal is worked in decimals.
        v = unwrap(v);
        return v instanceof Constants ? 0 : v instanceof RationalNumber ? 1 : v instanceof Decimal ? 2
                : v instanceof RealNumber ? 3 : v instanceof ComplexValue ? 4 : -1;
    }

    /** NaN, an infinity or a fraction over zero. */
    static boolean isSpecial(Interval v) {
        v = (Interval) unwrap(v);
        // A double counts when it is NaN or infinite, and a fraction when its denominator is zero;
        // integers and decimals never count.
        if (v instanceof RealNumber) return Double.isNaN(((RealNumber) v).doubleValue()) || Double.isInfinite(((RealNumber) v).doubleValue());
        return v instanceof RationalNumber && ((RationalNumber) v).getDenominator().signum() == 0;
    }

    static boolean isNaN(Value v) {
        // This needs a special value whose double is NaN: 0/0 counts and 3/0 does not.
        return v instanceof Interval && isSpecial((Interval) v) && Double.isNaN(toDouble(v));
    }

    /** Exact numerator and positive denominator of a finite real. */
    static BigInteger[] fraction(Interval v) {
        v = (Interval) unwrap(v);
        if (v instanceof Constants) return new BigInteger[] {((Constants) v).toBigInteger(), BigInteger.ONE};
        if (v instanceof RationalNumber) return new BigInteger[] {((RationalNumber) v).getNumerator(), ((RationalNumber) v).getDenominator()};
        // Decimals and doubles give their unscaled digits over a power of ten, without reducing:
        // 1.25 gives 125/100, and a negative scale gives an integer, so 1.2E+3 gives 1200/1.
        BigDecimal b = decimal(v);
        if (b.scale() <= 0) return new BigInteger[] {b.toBigIntegerExact(), BigInteger.ONE};
        return new BigInteger[] {b.unscaledValue(), BigInteger.TEN.pow(b.scale())};
    }

    static BigDecimal decimal(Interval v) {
        v = (Interval) unwrap(v);
        if (v instanceof Decimal) return ((Decimal) v).toBigDecimal();
        if (v instanceof RealNumber) return BigDecimal.valueOf(((RealNumber) v).doubleValue());
        if (v instanceof Constants) return new BigDecimal(((Constants) v).toBigInteger());
        // Fractions are divided through toDecimal, exactly when the division ends and at 34 digits
        // otherwise.
        return toDecimal(v).toBigDecimal();
    }

    /** A decimal of the same value; inexact when the fraction does not end. */
    static Decimal toDecimal(Interval v) {
        v = (Interval) unwrap(v);
        if (v instanceof Decimal) return (Decimal) v;
        // Integers become exact decimals and doubles become approximate ones.
        if (!(v instanceof RationalNumber)) return new Decimal(decimal(v), v instanceof RealNumber);
        BigDecimal n = new BigDecimal(((RationalNumber) v).getNumerator()), d = new BigDecimal(((RationalNumber) v).getDenominator());
        try {
            // Exact division throws ArithmeticException when the expansion does not end, as for
            // 1/3; the catch then rounds to 34 digits and marks the result approximate, while 1/8
            // stays exact as 0.125.
            return new Decimal(n.divide(d));
        } catch (ArithmeticException e) {
            return new Decimal(n.divide(d, CONTEXT), true);
        }
    }

    /** The integer or reduced fraction num/den. */
    static Interval make(BigInteger num, BigInteger den) {
        RationalNumber q = new RationalNumber(new Constants(num), new Constants(den));
        // When the fraction comes out with denominator 1 the result is a plain integer, so make(6,
        // 1) gives the integer 6.
        return q.getDenominator().equals(BigInteger.ONE) ? new Constants(q.getNumerator()) : q;
    }

    static ComplexValue complex(Value v) {
        v = unwrap(v);
        return v instanceof ComplexValue ? (ComplexValue) v : new ComplexValue((Interval) v, Constants.ZERO);
    }

    static int sign(Interval v) {
        v = (Interval) unwrap(v);
        // The double's signum is cast to int, which turns NaN into 0.
        if (v instanceof RealNumber) return (int) Math.signum(((RealNumber) v).doubleValue());
        if (v instanceof RationalNumber) return v.getSignum();
        return decimal(v).signum();
    }

    /** -1, 0 or 1; a complex number takes the sign of its real part, or else of its imaginary part. */
    static int sign(Value v) {
        v = unwrap(v);
        if (v instanceof Interval) return sign((Interval) v);
        // Non-numbers have sign 0.
        if (!(v instanceof ComplexValue)) return 0;
        int s = sign(((ComplexValue) v).getReal());
        return s != 0 ? s : sign(((ComplexValue) v).getImag());
    }

    /** The second value in the more general kind of the two. */
    static Value wrap(Value self, Value v) {
        int target = level(self), l = level(v);
        // Nothing is done when the second value is already as general or is not a number. With
        // self a decimal (level 2) and v the fraction 1/4 (level 1), toDecimal gives 0.25.
        if (target <= l || l < 0) return v;
        Interval u = (Interval) unwrap(v);
        switch (target) {
            case 1:
                return new RationalNumber((Constants) u, Constants.ONE);
            case 2:
                return toDecimal(u);
            case 3:
                return new RealNumber(toDouble(u));
            default:
                return new ComplexValue(u, Constants.ZERO);
        }
    }

    @SneakyThrows
    static Value arith(Value a, Value b, int op) {
        a = unwrap(a);
        b = unwrap(b);
        // A collection on either side is worked element by element against the other operand, and
        // operand order is kept, so 1 - [2,3] gives [-1,-2].
        if (a instanceof IntervalCollection || b instanceof IntervalCollection) {
            List<Value> out = new ArrayList<>();
            boolean left = a instanceof IntervalCollection;
            for (Value e : ((IntervalCollection) (left ? a : b)).getElements())
                out.add(arith(left ? e : a, left ? b : e, op));
            return new ListValue(out);
        }
        // The result is computed in the more general of the two kinds.
        int la = level(a), lb = level(b), l = Math.max(la, lb);
        if (la < 0 || lb < 0) throw new CalcException("Not number");
        if (op == POWER) return pow(a, b);
        if (l == 4) return complexArith(complex(a), complex(b), op);
        // Doubles follow IEEE rules, so dividing by zero gives an infinity or NaN instead of
        // failing.
        if (l == 3) {
            double x = toDouble(a), y = toDouble(b);
            return new RealNumber(op == ADD ? x + y : op == SUBTRACT ? x - y : op == MULTIPLY ? x * y : x / y);
        }
        // Exact and decimal division by zero fails; the check comes only after the double branch.
        if (op == DIVIDE && isZero(b)) throw new CalcException("Division by zero");
        if (l == 2) {
            Decimal dx = toDecimal((Interval) a), dy = toDecimal((Interval) b);
            BigDecimal x = dx.toBigDecimal(), y = dy.toBigDecimal(), r;
            // The result is approximate when either operand is; exact operands try an exact
            // quotient, and 1/3 falls back to 34 digits and is marked approximate.
            boolean approximate = !dx.isExact() || !dy.isExact();
            if (op == DIVIDE) {
                try {
                    r = approximate ? x.divide(y, CONTEXT) : x.divide(y);
                } catch (ArithmeticException e) {
                    r = x.divide(y, CONTEXT);
                    approximate = true;
                }
            } else {
                r = op == ADD ? x.add(y) : op == SUBTRACT ? x.subtract(y) : x.multiply(y);
                // Exact sums and products are never rounded, so their digits can grow; approximate
                // ones are cut to 34 digits.
                if (approximate) r = r.round(CONTEXT);
            }
            return new Decimal(r, approximate);
        }
        // Integers and fractions are combined by cross multiplication and then make: 1/2 + 1/3
        // gives (1·3 + 1·2)/(2·3) = 5/6, and division flips the second fraction, so 1/2 ÷ 1/3
        // gives 3/2.
        BigInteger[] x = fraction((Interval) a), y = fraction((Interval) b);
        switch (op) {
            case ADD:
                return make(x[0].multiply(y[1]).add(y[0].multiply(x[1])), x[1].multiply(y[1]));
            case SUBTRACT:
                return make(x[0].multiply(y[1]).subtract(y[0].multiply(x[1])), x[1].multiply(y[1]));
            case MULTIPLY:
                return make(x[0].multiply(y[0]), x[1].multiply(y[1]));
            default:
                return make(x[0].multiply(y[1]), x[1].multiply(y[0]));
        }
    }

    @SneakyThrows
    private static Value complexArith(ComplexValue a, ComplexValue b, int op) {
        Interval ar = a.getReal(), ai = a.getImag(), br = b.getReal(), bi = b.getImag(), re, im;
        switch (op) {
            case ADD:
                re = ar.add(br);
                im = ai.add(bi);
                break;
            case SUBTRACT:
                re = ar.subtract(br);
                im = ai.subtract(bi);
                break;
            case MULTIPLY:
                // (a+bi)(c+di) = (ac-bd) + (ad+bc)i.
                re = ar.multiply(br).subtract(ai.multiply(bi));
                im = ar.multiply(bi).add(ai.multiply(br));
                break;
            default:
                // Division multiplies by the conjugate and divides by |b|²: (1+2i)/(3+4i) gives
                // d=25, re=(3+8)/25=11/25 and im=(6-4)/25=2/25.
                Interval d = br.multiply(br).add(bi.multiply(bi));
                if (isZero(d)) throw new CalcException("Division by zero");
                re = ar.multiply(br).add(ai.multiply(bi)).divide(d);
                im = ai.multiply(br).subtract(ar.multiply(bi)).divide(d);
        }
        // A result whose imaginary part is zero comes back as a real.
        return new ComplexValue(re, im).toRealIfPossible();
    }

    /** Powers stay exact where the result is rational; other roots become doubles, even roots of negatives complex. */
    static Value pow(Value a, Value b) {
        a = unwrap(a);
        b = unwrap(b);
        // Collections and non-numbers go back to arith, which works through collections element by
        // element and rejects non-numbers.
        if (a instanceof IntervalCollection || b instanceof IntervalCollection || level(a) < 0 || level(b) < 0)
            return arith(a, b, POWER);
        if (a instanceof ComplexValue || b instanceof ComplexValue) return complexPow(complex(a), complex(b));
        Interval x = (Interval) a, y = (Interval) b;
        // The exponent is used as an exact fraction only when it is a finite integer, a fraction
        // or an exact decimal; the base counts as exact only when it is an integer, a fraction or
        // an exact decimal.
        BigInteger[] e = level(y) < 3 && !isSpecial(y) && (!(y instanceof Decimal) || ((Decimal) y).isExact()) ? fraction(y) : null;
        boolean exactBase = level(x) < 2 || (x instanceof Decimal && ((Decimal) x).isExact());
        if (e != null && exactBase) {
            Value r = exactPow(x, e[0], e[1]);
            // When either side was a decimal, an exact result is shown as a decimal, so 1.5^2
            // gives 2.25 rather than 9/4.
            if (r instanceof Interval && (x instanceof Decimal || y instanceof Decimal)) r = toDecimal((Interval) r);
            if (r != null) return r;
        }
        double dx = toDouble(x), dy = toDouble(y);
        // An inexact decimal base stays in BigDecimal: the whole part of the exponent is applied
        // at 34 digits, a negative power is inverted, and only the remaining fraction of the
        // exponent uses a double factor. For example, 2.5^-2 gives 1/6.25 = 0.16.
        if (x instanceof Decimal && !isSpecial(y) && !Double.isInfinite(dx) && (dx > 0 || isInteger(y))) {
            BigDecimal base = ((Decimal) x).toBigDecimal();
            double n = Math.floor(dy);
            if (Math.abs(n) < 1e9 && base.signum() != 0) {
                BigDecimal r = base.pow((int) Math.abs(n), CONTEXT);
                if (n < 0) r = BigDecimal.ONE.divide(r, CONTEXT);
                if (dy != n) r = r.multiply(BigDecimal.valueOf(Math.pow(dx, dy - n)), CONTEXT);
                return new Decimal(r, true);
            }
        }
        // For a negative base with a non-integer exponent, an odd denominator gives a real root
        // signed by the numerator's parity, so (-2)^(1/3) is about -1.26. Otherwise polar form
        // with angle π·y is used, so (-2)^(1/2) is about 1.414i.
        if (dx < 0 && !isInteger(y)) {
            if (e != null && e[1].testBit(0)) return new RealNumber((e[0].testBit(0) ? -1 : 1) * Math.pow(-dx, dy));
            return polar(Math.pow(-dx, dy), Math.PI * dy);
        }
        // Everything else is a plain double power.
        return new RealNumber(Math.pow(dx, dy));
    }

    @SneakyThrows
    private static Value exactPow(Interval x, BigInteger pn, BigInteger pd) {
        BigInteger[] f = fraction(x);
        // A fraction over zero has no exact power.
        if (f[1].signum() == 0) return null;
        if (pd.equals(BigInteger.ONE)) return intPow(f[0], f[1], pn);
        // Roots are only tried for denominators of at most 7 bits, that is, up to 127.
        if (pd.bitLength() > 7) return null;
        int q = pd.intValue();
        // Both parts must be perfect q-th powers: (8/27)^(2/3) gives roots 2 and 3, and then
        // (2/3)^2 = 4/9.
        BigInteger rn = root(f[0].abs(), q), rd = root(f[1], q);
        if (rn == null || rd == null) return null;
        // Non-negative bases and odd roots of negatives stay real, so (-8)^(1/3) gives -2.
        if (f[0].signum() >= 0 || q % 2 == 1) return intPow(f[0].signum() < 0 ? rn.negate() : rn, rd, pn);
        // An even root of a negative is handled only as a square root, computed as (i·√|x|)^pn:
        // (-4)^(1/2) gives 2i, while (-4)^(1/4) returns null and falls back.
        if (q != 2) return null;
        return complexPow(new ComplexValue(Constants.ZERO, make(rn, rd)), complex(new Constants(pn)));
    }

    @SneakyThrows
    private static Interval intPow(BigInteger num, BigInteger den, BigInteger n) {
        long bits = Math.max(num.bitLength(), den.bitLength());
        // Exponents beyond int range and results estimated above MAX_BITS are refused, so pow
        // falls back to other methods.
        if (n.bitLength() > 31 || bits * n.abs().longValue() > MAX_BITS) return null;
        // A negative exponent swaps numerator and denominator, so (2/3)^-2 becomes (3/2)^2 = 9/4;
        // zero to a negative power fails.
        if (n.signum() < 0) {
            if (num.signum() == 0) throw new CalcException("Division by zero");
            BigInteger t = num;
            num = den;
            den = t;
        }
        int k = n.abs().intValue();
        return make(num.pow(k), den.pow(k));
    }

    /** The exact q-th root of x >= 0, or null. */
    private static BigInteger root(BigInteger x, int q) {
        if (x.signum() == 0 || q == 1) return x;
        // Newton's integer iteration starts above the root at 2^(bits/q+1) and decreases until it
        // stops at the floor of the root, which is kept only if its q-th power is exactly x. For
        // x=27 and q=3 it starts at 4, then goes 3, 3, and 3^3=27 is accepted.
        BigInteger r = BigInteger.ONE.shiftLeft(x.bitLength() / q + 1), qq = BigInteger.valueOf(q);
        while (true) {
            BigInteger next = r.multiply(qq.subtract(BigInteger.ONE)).add(x.divide(r.pow(q - 1))).divide(qq);
            if (next.compareTo(r) >= 0) break;
            r = next;
        }
        return r.pow(q).equals(x) ? r : null;
    }

    @SneakyThrows
    private static Value complexPow(ComplexValue z, ComplexValue w) {
        // Integer exponents with a bit length under 11 use exact square-and-multiply, where the
        // bits of k pick which squares of z go into the product (z^5 = z^4·z); a negative power is
        // inverted at the end.
        if (isZero(w.getImag()) && isInteger(w.getReal())) {
            BigInteger n = toInteger(w.getReal()).toBigInteger();
            if (n.bitLength() < 11) {
                Value r = Constants.ONE, p = z;
                for (int k = n.abs().intValue(); k > 0; k >>= 1, p = arith(p, p, MULTIPLY))
                    if ((k & 1) != 0) r = arith(r, p, MULTIPLY);
                return n.signum() < 0 ? arith(Constants.ONE, r, DIVIDE) : r;
            }
        }
        double zr = toDouble(z.getReal()), zi = toDouble(z.getImag()), wr = toDouble(w.getReal()), wi = toDouble(w.getImag());
        // With a zero base, a positive real exponent gives 0 and anything else fails as division
        // by zero.
        if (zr == 0 && zi == 0) {
            if (wr > 0) return Constants.ZERO;
            throw new CalcException("Division by zero");
        }
        // This uses z^w = exp(w·log z) with log z = ln|z| + i·arg z, so the magnitude is
        // exp(wr·ln|z| - wi·arg) and the angle is wr·arg + wi·ln|z|.
        double lr = Math.log(Math.hypot(zr, zi)), t = Math.atan2(zi, zr);
        return polar(Math.exp(wr * lr - wi * t), wr * t + wi * lr);
    }

    /** m(cos t + i sin t), with parts far below m taken as zero. */
    private static Value polar(double m, double t) {
        double c = Math.cos(t), s = Math.sin(t);
        // A cosine or sine below 1e-15 is taken as zero, so an angle of π/2 gives a purely
        // imaginary result instead of a 6e-17 real part.
        Interval re = Math.abs(c) < 1e-15 ? Constants.ZERO : new RealNumber(m * c);
        Interval im = Math.abs(s) < 1e-15 ? Constants.ZERO : new RealNumber(m * s);
        return new ComplexValue(re, im).toRealIfPossible();
    }

    /** Real numbers by value; NaN and infinities as doubles do. */
    static int compare(Interval a, Interval b) {
        // Special values compare as doubles; all others compare exactly by cross multiplication:
        // 1/3 against 0.333 gives 1·1000 against 333·3, that is 1000 > 999, so 1/3 is larger.
        if (isSpecial(a) || isSpecial(b)) return Double.compare(toDouble(a), toDouble(b));
        BigInteger[] x = fraction(a), y = fraction(b);
        return x[0].multiply(y[1]).compareTo(y[0].multiply(x[1]));
    }

    /** Equal as numbers; a complex number with no imaginary part equals its real part. */
    static boolean equal(Value a, Value b) {
        a = unwrap(a);
        b = unwrap(b);
        // Non-numbers fall back to isSameAs.
        if (level(a) < 0 || level(b) < 0) return a.isSameAs(b);
        if (a instanceof ComplexValue || b instanceof ComplexValue) {
            ComplexValue x = complex(a), y = complex(b);
            return equal(x.getReal(), y.getReal()) && equal(x.getImag(), y.getImag());
        }
        // NaN equals nothing, not even itself, although compare alone would call two NaNs equal.
        return !isNaN(a) && !isNaN(b) && compare((Interval) a, (Interval) b) == 0;
    }

    /** Equal in kind and representation. */
    static boolean same(Value a, Value b) {
        if (a == b) return true;
        // Values of different classes are never the same, so 1 and 1.0 are equal but not the same.
        if (b == null || a.getClass() != b.getClass()) return false;
        if (a instanceof WrappedNumber) return same(((WrappedNumber) a).getInner(), ((WrappedNumber) b).getInner());
        if (a instanceof ComplexValue)
            return same(((ComplexValue) a).getReal(), ((ComplexValue) b).getReal()) && same(((ComplexValue) a).getImag(), ((ComplexValue) b).getImag());
        // Double.compare tells 0.0 from -0.0 and treats NaN as the same as NaN.
        if (a instanceof RealNumber) return Double.compare(((RealNumber) a).doubleValue(), ((RealNumber) b).doubleValue()) == 0;
        // BigDecimal.equals also compares scale, so 1.0 and 1.00 are not the same.
        if (a instanceof Decimal) return ((Decimal) a).toBigDecimal().equals(((Decimal) b).toBigDecimal());
        // Integers, and fractions of the same class, compare by value.
        if (a instanceof Interval) return compare((Interval) a, (Interval) b) == 0;
        return a.isSameAs(b);
    }
}
