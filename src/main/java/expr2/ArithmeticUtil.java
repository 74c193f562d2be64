/*
 * Converts expression trees into this package's exact forms and computes with them. toArithmetic
 * walks a node tree and rebuilds it through Term and SumExpression arithmetic, and toSum and
 * toTerm coerce the result to one form. The sum helpers first go through terms, which merges like
 * terms by key, drops zero coefficients and sorts by ORDER. divide, gcd and normalize build
 * polynomial division, greatest common divisors and fraction scaling on top of that. The remaining
 * methods are small conversions for radicals, roots and integer factors. Every method is static
 * and shares no state.
 */
package expr2;

import app.math.BooleanConstant;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.Node;
import expr.Exp;
import expr.Expression;
import expr.Group;
import expr.LnFunction;
import expr.Negate;
import expr.NumericValue;
import expr.Power;
import expr.Power2;
import expr.Product;
import expr.Reference;
import expr.Subtract;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Converts expression trees to the exact forms of this package (sums, quotients) and back. */
public class ArithmeticUtil {
    /** Highest degree first, then by the factors' text. */
    private static final Comparator<Term> ORDER = new Comparator<Term>() {
        // When a degree cannot be computed, the CalcException is swallowed and the comparison
        // falls back to the key alone.
        public int compare(Term a, Term b) {
            try {
                // b is compared against a to give descending degree, so an x^2 term sorts before
                // an x term.
                int n = b.degree().compareTo(a.degree());
                if (n != 0)
                    return n;
            } catch (calc.CalcException e) {
            }
            return a.getKey().compareTo(b.getKey());
        }
    };

    /** Every number-valued expression but the undefined and infinite numbers. */
    public static boolean isArithmetic(Node n) {
        // Rejects booleans explicitly, along with anything that is not an Expression or not typed
        // Number.
        if (!(n instanceof Expression) || n instanceof BooleanConstant || n.type() != Node.NodeType.Number)
            return false;
        // Only RealNumber is checked for NaN and infinity; every other number-typed expression
        // passes.
        return !(n instanceof RealNumber) || !Double.isNaN(((RealNumber) n).doubleValue())
                && !Double.isInfinite(((RealNumber) n).doubleValue());
    }

    /**
     * Recursive descent: each recognised node kind converts its children and recombines them with
     * the matching Arithmetic operation, so a-b becomes toArithmetic(a).subtract(toArithmetic(b)).
     * Unrecognised nodes become one opaque factor.
     */
    public static Arithmetic toArithmetic(Node n) {
        if (n instanceof Arithmetic)
            return (Arithmetic) n;
        if (n instanceof Value)
            return new Term((Value) n);
        if (n instanceof expr.SumExpression)
            return toArithmetic(((expr.SumExpression) n).getLeft()).add(toArithmetic(((expr.SumExpression) n).getRight()));
        if (n instanceof Subtract)
            return toArithmetic(((Subtract) n).getLeft()).subtract(toArithmetic(((Subtract) n).getRight()));
        if (n instanceof Negate)
            return toArithmetic(((Negate) n).getOperand()).negate();
        if (n instanceof Product)
            return toArithmetic(((Product) n).getLeft()).multiply(toArithmetic(((Product) n).getRight()));
        if (n instanceof Power)
            return toArithmetic(((Power) n).getLeft()).divide(toArithmetic(((Power) n).getRight()));
        // A Group only carries parentheses, so it is transparent here.
        if (n instanceof Group)
            return toArithmetic(((Group) n).getNode());
        if (n instanceof Power2 && ((Power2) n).getRight() instanceof Interval) {
            Interval p = (Interval) ((Power2) n).getRight();
            Node base = ((Power2) n).getLeft();
            // Integer exponents up to 20 in absolute value are expanded by repeated
            // multiplication. For x^-3, x^3 is built and then inverted with reciprocal.
            if (NumberUtil.isInteger(p) && NumberUtil.toInteger(p).toBigInteger().abs().intValue() <= 20) {
                Arithmetic a = powerOf(toArithmetic(base), NumberUtil.toInteger(p).toBigInteger().abs().intValue());
                return p.getSignum() < 0 ? a.reciprocal() : a;
            }
            // Larger or fractional exponents on a reference stay as a single power factor built by
            // PowerBuilder.
            if (base instanceof Reference)
                return new PowerBuilder().build((Reference) base, p);
        }
        // Fallback: the node itself becomes a factor with exponent one in a fresh Term.
        Term t = new Term();
        t.put((Expression) n, Constants.ONE);
        return t;
    }

    public static SumExpression toSum(Expression e) {
        Arithmetic a = toArithmetic(e);
        if (a instanceof SumExpression)
            return (SumExpression) a;
        // When toArithmetic gives neither a sum nor a Term, toTerm decides the single term to
        // wrap.
        return new SumExpression(a instanceof Term ? (Term) a : toTerm(e));
    }

    public static Term toTerm(Expression e) {
        // Input that fails isArithmetic skips conversion and ends up as an opaque factor with
        // exponent one.
        Arithmetic a = isArithmetic(e) ? toArithmetic(e) : null;
        // A sum of exactly one term is unwrapped, so a single monomial comes back as that term.
        if (a instanceof SumExpression && ((SumExpression) a).termCount() == 1)
            a = (Term) ((SumExpression) a).getTerms().get(0);
        if (a instanceof Term)
            return ((Term) a).plain();
        Term t = new Term();
        t.put(e, Constants.ONE);
        return t;
    }

    public static Value toCoefficient(Expression e) {
        // A non-value is evaluated in a fresh, empty context, so no variable bindings are
        // available to it.
        return e instanceof Value ? (Value) e : e.evaluate(new CalcContext());
    }

    /** Only non-negative integer powers of the variables. */
    public static boolean isPolynomial(SumExpression s) {
        return powers(s, false);
    }

    /** Integer powers of the variables, negative ones allowed. */
    public static boolean isLaurentPolynomial(SumExpression s) {
        return powers(s, true);
    }

    /**
     * Every factor of every term must be a Reference raised to an integer, and with negative false
     * a negative exponent fails too. Constant terms have no factors and pass. For example, 3x^2+1
     * passes both checks, x^-1 passes only the Laurent check, and a fractional power fails both.
     */
    private static boolean powers(SumExpression s, boolean negative) {
        for (Object o : s.getTerms())
            for (Object[] f : ((Term) o).plain().factors.values())
                if (!(f[0] instanceof Reference) || !NumberUtil.isInteger((Interval) f[1])
                        || !negative && ((Interval) f[1]).getSignum() < 0)
                    return false;
        return true;
    }

    /** Like terms merged, zero terms dropped, highest degree first. */
    static List<Term> terms(SumExpression s) {
        Map<String, Term> map = new LinkedHashMap<>();
        for (Object o : s.getTerms()) {
            Term t = ((Term) o).plain();
            Term old = map.get(t.getKey());
            if (old != null) {
                // The stored term is copied before its coefficient changes, so the caller's Term
                // objects are left untouched. For example, 2x and 3x share a key and merge into
                // 5x.
                old = old.copy();
                old.coefficient = old.coefficient.add(t.coefficient);
                t = old;
            }
            map.put(t.getKey(), t);
        }
        List<Term> list = new ArrayList<>();
        // Zero coefficients are dropped after merging, so x + (-x) yields an empty list.
        for (Term t : map.values())
            if (!NumberUtil.isZero(t.coefficient))
                list.add(t);
        list.sort(ORDER);
        return list;
    }

    static SumExpression merged(SumExpression s) {
        return new SumExpression(terms(s));
    }

    /** The greatest common divisor in the variable, with leading coefficient 1; empty when it is a constant. */
    public static SumExpression gcd(SumExpression a, SumExpression b, Reference var) {
        SumExpression x = merged(a), y = merged(b);
        // Swaps the pair so that x holds the higher degree bound in var.
        if (x.upperBound(var).compareTo(y.upperBound(var)) < 0) {
            SumExpression t = x;
            x = y;
            y = t;
        }
        // Euclid's algorithm: each step replaces (x, y) with (y, x mod y), stopping when y is
        // empty or after 50 steps.
        for (int i = 0; i < 50 && y.termCount() > 0; i++) {
            SumExpression r = divide(x, y)[1];
            // When the remainder's degree does not drop, the leading term could not be eliminated,
            // and the result is empty.
            if (r.termCount() > 0 && r.upperBound(var).compareTo(y.upperBound(var)) >= 0)
                return new SumExpression();
            x = y;
            y = r;
        }
        // The result is also empty if the loop stopped with y still non-empty, or if the last
        // divisor has degree zero or less, that is, a constant.
        if (y.termCount() > 0 || x.termCount() == 0 || x.upperBound(var).getSignum() <= 0)
            return new SumExpression();
        return merged(x.scaleBy(((Term) x.getTerms().get(0)).coefficient));
    }

    /** Polynomial division: {quotient, remainder}. */
    public static SumExpression[] divide(SumExpression a, SumExpression b) {
        // r is the running remainder in sorted order, d the divisor, q the quotient terms, and
        // rest holds the terms that could not be divided.
        List<Term> r = terms(a), d = terms(b), rest = new ArrayList<>(), q = new ArrayList<>();
        // An empty divisor gives an empty quotient and the merged dividend as the remainder.
        if (d.isEmpty())
            return new SumExpression[] {new SumExpression(), merged(a)};
        Term lead = d.get(0);
        // At most 1000 rounds run; any terms still in r are added to the remainder afterwards.
        for (int guard = 0; !r.isEmpty() && guard < 1000; guard++) {
            Term f = r.get(0).divide(lead);
            boolean whole = true;
            // A quotient term is kept only when every factor is a Reference with a positive
            // exponent, and a constant quotient with no factors also qualifies. For example, x^3/x
            // gives x and is kept, but 1/x gives x^-1, so the 1 moves to rest.
            for (Object[] x : f.factors.values())
                whole &= ((Interval) x[1]).getSignum() > 0 && x[0] instanceof Reference;
            if (!whole) {
                rest.add(r.remove(0));
                continue;
            }
            q.add(f);
            // Subtracts f times the divisor and merges again, which cancels the current leading
            // term.
            r = terms(new SumExpression(r).subtractSum(new SumExpression(d).multiplyTerm(f)));
        }
        rest.addAll(r);
        return new SumExpression[] {merged(new SumExpression(q)), merged(new SumExpression(rest))};
    }

    /** Scales a {numerator, denominator} pair in place to its normal form. */
    public static void normalize(SumExpression[] fraction) {
        // Both parts are merged first, so each like term is scanned once.
        fraction[0] = merged(fraction[0]);
        fraction[1] = merged(fraction[1]);
        BigInteger lcm = BigInteger.ONE, gcd = BigInteger.ZERO;
        boolean exact = true;
        for (SumExpression s : fraction)
            for (Object o : s.getTerms()) {
                Value c = ((Term) o).coefficient;
                if (c instanceof Constants || c instanceof RationalNumber) {
                    RationalNumber r = NumberUtil.toRational(c);
                    // Keeps a running lcm of the denominators as lcm / gcd(lcm, d) * d;
                    // denominators 2 and 3 give 6.
                    lcm = lcm.divide(lcm.gcd(r.getDenominator())).multiply(r.getDenominator());
                } else
                    exact = false;
            }
        Value scale = Constants.ONE;
        if (exact) {
            for (SumExpression s : fraction)
                for (Object o : s.getTerms())
                    gcd = gcd.gcd(NumberUtil.toRational(((Term) o).coefficient).getNumerator().multiply(lcm)
                            .divide(NumberUtil.toRational(((Term) o).coefficient).getDenominator()));
            // If every coefficient is zero the gcd stays 0 and the scale stays one.
            if (gcd.signum() != 0)
                scale = new RationalNumber(new Constants(lcm), new Constants(gcd));
        }
        // When the denominator's sign() is negative, the scale is negated, so both parts flip sign
        // together.
        if (fraction[1].sign() < 0)
            scale = scale.negate();
        // Both parts are rebuilt only when the scale is not exactly one.
        if (!NumberUtil.isOne(scale)) {
            fraction[0] = merged(fraction[0].multiplyBy(scale));
            fraction[1] = merged(fraction[1].multiplyBy(scale));
        }
    }

    /** Divides each term by the given expression. */
    public static Transformer inverse(Expression e) {
        // The divisor is converted once and captured by the returned Transformer.
        final Term d = toTerm(e);
        return new Transformer() {
            public Term apply(Term term) {
                return term.divide(d);
            }
        };
    }

    /**
     * Starts from an empty Term and multiplies n times, merging after each step so like terms do
     * not pile up; n of 0 returns the empty Term. For example, (x+1) squared becomes x^2+2x+1.
     */
    public static Arithmetic powerOf(Arithmetic a, int n) {
        Arithmetic r = new Term();
        for (int i = 0; i < n; i++) {
            r = r.multiply(a);
            if (r instanceof SumExpression)
                r = merged((SumExpression) r);
        }
        return r;
    }

    /** e^(ln x) is x. */
    public static boolean canSimplify(Exp e) {
        // Only the e^(ln x) shape is recognised. simplifyForm casts the operand to LnFunction, so
        // it relies on this check having returned true.
        return e.getOperand() instanceof LnFunction;
    }

    public static Expression simplifyForm(Exp e) {
        return ((LnFunction) e.getOperand()).getArgument();
    }

    /** A radical of a rational number without a unit-root factor. */
    public static boolean isRoot(Expression e) {
        return e instanceof RadicalTerm && ((RadicalTerm) e).getExponent().numeratorValue() == 0;
    }

    /**
     * The argument must be a RadicalTerm. Its radicand is recorded as a root of its index under a
     * unit coefficient, and the term's coefficient is kept separately.
     */
    public static RadicalParts toRadicalParts(Expression e) {
        RadicalTerm rt = (RadicalTerm) e;
        RootPower root = new RootPower(Constants.ONE);
        root.addRoot(Term.Factory.of(rt.getRadicand()), rt.getIndex());
        return new RadicalParts(rt.getCoefficient(), root);
    }

    /** The integer factor of a product, null when there is none. */
    public static BigInteger integerPart(Object coefficient, Map factors) {
        // Starts from the absolute value of an integer coefficient, or null when the coefficient
        // is not a Constants.
        BigInteger r = coefficient instanceof Constants ? ((Constants) coefficient).toBigInteger().abs() : null;
        for (Object o : factors.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // Only integer bases with non-negative integer exponents contribute |base|^exp. For
            // example, coefficient 3 with factor 2^2 gives 12.
            if (e.getKey() instanceof Constants && e.getValue() instanceof Constants && ((Constants) e.getValue()).getSignum() >= 0) {
                BigInteger f = ((Constants) e.getKey()).toBigInteger().abs().pow(((Constants) e.getValue()).toIndex());
                r = r == null ? f : r.multiply(f);
            }
        }
        return r;
    }

    /** The greatest common divisor of the integer coefficients, null when one is not an integer. */
    public static BigInteger integerPartOfSum(SumExpression s) {
        // Folds gcd from zero, so an empty sum or all-zero coefficients yield null; 4x + 6 gives
        // 2.
        BigInteger r = BigInteger.ZERO;
        for (Object o : s.getTerms()) {
            Value c = ((Term) o).plain().coefficient;
            if (!(c instanceof Constants))
                return null;
            r = r.gcd(((Constants) c).toBigInteger());
        }
        return r.signum() == 0 ? null : r;
    }

    public static Polynomial power(Polynomial p, BigInteger n) {
        Polynomial r = Polynomial.Factory.wrap(Constants.ONE);
        // Multiplies |n| times, so the cost grows with n. A negative n inverts the result, and n
        // of 0 returns the wrapped one.
        for (BigInteger i = BigInteger.ZERO; i.compareTo(n.abs()) < 0; i = i.add(BigInteger.ONE))
            r = r.multiply(p);
        return n.signum() < 0 ? r.reciprocal() : r;
    }

    /**
     * Polynomials pass through and numeric values are wrapped directly. Other non-values are first
     * evaluated in a fresh, empty context.
     */
    public static Polynomial toRoot(Expression e) {
        if (e instanceof Polynomial)
            return (Polynomial) e;
        if (e instanceof NumericValue)
            return Polynomial.Factory.wrap((NumericValue) e);
        return Polynomial.Factory.wrap(e instanceof Value ? (Value) e : e.evaluate(new CalcContext()));
    }
}
