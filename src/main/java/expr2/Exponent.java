/*
 * Represents (-1) raised to a rational exponent p/q, the unit root that gives a radical term its
 * sign or complex direction. unlocked() brings any p/q to lowest terms with a positive denominator
 * and p/q in (-1, 1]. keyText, sameAs, hashCode, sign, simplify and toText all work on that
 * reduced form, so different spellings of one root compare and print alike. Multiplying roots adds
 * their exponents (plus), and simplify turns the exponents 0, 1 and ±1/2 into the exact values 1,
 * -1 and ±i.
 */
package expr2;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.RealNumber;
import app.math.Value;
import expr.Expression;
import java.math.BigInteger;

/** The unit-root factor (-1)^(numerator/denominator) of a radical term. */
public class Exponent extends Term {
    public static final Exponent ZERO = new Exponent(0, 1);

    public int numerator, denominator;

    public Exponent(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public int numeratorValue() {
        return numerator;
    }

    public int denominatorValue() {
        return denominator;
    }

    /** The same root in lowest terms, its fraction in (-1, 1]. */
    @Override
    public Exponent unlocked() {
        // A negative denominator moves its sign to the numerator, and a zero denominator is
        // returned unchanged.
        int q = denominator < 0 ? -denominator : denominator, p = denominator < 0 ? -numerator : numerator;
        if (q == 0)
            return this;
        int g = BigInteger.valueOf(p).gcd(BigInteger.valueOf(q)).intValue();
        p /= g;
        q /= g;
        // Reduces modulo 2 because (-1)^2 = 1, then shifts into (-1, 1]. For 7/4, 7 > 4 gives 7-8
        // = -1, that is -1/4. For -3/2, Java's remainder keeps -3, which is at most -2, so adding
        // 4 gives 1/2.
        p %= 2 * q;
        if (p > q)
            p -= 2 * q;
        else if (p <= -q)
            p += 2 * q;
        return new Exponent(p, q);
    }

    /** Times -1, which adds one to the exponent. */
    @Override
    public Exponent negate() {
        // For example i, stored as 1/2, becomes 3/2 and is reduced to -1/2, that is -i.
        return new Exponent(numerator + denominator, denominator).unlocked();
    }

    @Override
    public Exponent reciprocal() {
        // Left unreduced: 1/1 gives -1/1, which unlocked() turns back into 1/1, since (-1)^-1 =
        // -1.
        return new Exponent(-numerator, denominator);
    }

    public Exponent plus(Exponent e) {
        // Cross multiplication adds the exponents, so 1/2 and 1/3 give 5/6.
        return new Exponent(numerator * e.denominator + e.numerator * denominator, denominator * e.denominator).unlocked();
    }

    public Exponent times(Constants c) {
        return new Exponent(numerator * c.toBigInteger().intValue(), denominator);
    }

    public Exponent dividedBy(Constants c) {
        return new Exponent(numerator, denominator * c.toBigInteger().intValue());
    }

    public String keyText() {
        Exponent e = unlocked();
        return e.numerator + "/" + e.denominator;
    }

    @Override
    public boolean sameAs(Term t) {
        return t instanceof Exponent && keyText().equals(((Exponent) t).keyText());
    }

    @Override
    public boolean isEquivalentTo(Term t) {
        return sameAs(t);
    }

    @Override
    public int hashCode() {
        return keyText().hashCode();
    }

    @Override
    public int sign() {
        Exponent e = unlocked();
        // Only -1 itself reports a negative sign. Complex roots such as i report 1.
        return e.numerator == 1 && e.denominator == 1 ? -1 : 1;
    }

    /** cos(pi*p/q) + i*sin(pi*p/q), exact for the real and imaginary units. */
    @Override
    public Value expand() {
        Expression s = simplify();
        if (s instanceof Value)
            return (Value) s;
        // Other roots fall back to double precision. For 1/3 this gives cos(pi/3) = 0.5 as the
        // real part.
        double a = Math.PI * numerator / denominator;
        return new ComplexValue(new RealNumber(Math.cos(a)), new RealNumber(Math.sin(a)));
    }

    @Override
    public Term asPower() {
        return this;
    }

    @Override
    public Expression simplify() {
        Exponent e = unlocked();
        if (e.numerator == 0)
            return Constants.ONE;
        if (e.denominator == 1)
            return Constants.ONE.negate();
        if (e.denominator == 2)
            return new ComplexValue(Constants.ZERO, new Constants(e.numerator));
        return e;
    }

    @Override
    public int precedence() {
        return 180;
    }

    @Override
    public String toText(boolean html) {
        Exponent e = unlocked();
        // A half exponent prints as i or -i to match simplify. Other roots print in power form,
        // such as (-1)^(1/3).
        if (e.denominator == 2)
            return e.numerator < 0 ? "-i" : "i";
        return "(-1)^(" + e.numerator + "/" + e.denominator + ")";
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        // Ignores prec, so this text is never put in parentheses.
        sb.append(toText(false));
    }
}
