/*
 * Represents one product term: a Value coefficient times factors kept in a TreeMap keyed by each
 * base's text, each entry a {base, power} pair. The arithmetic methods first take plain(), a fresh
 * Term copy in which radical terms and unit roots appear as a coefficient times one bare root
 * factor. They then combine factors through put(), which folds integer powers of numbers into the
 * coefficient, multiplies out integer powers of roots, and otherwise adds the powers of equal
 * keys. Because the keys sort, getKey() gives like terms the same text, which equals and hashCode
 * compare; sums and non-term divisors are handed to SumExpression.
 */
package expr2;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.Power;
import expr.Power2;
import expr.Negate;
import expr.Product;
import expr.Reference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import limit.LimitPoint;
import limit.LimitValue;

/**
 * A coefficient times a product of factors (a variable or root to a power). Changed only on
 * copies once locked: mutators work on copyIfLocked() and return unlocked().
 */
public class Term implements Arithmetic {

    /** Makes the term of a constant. */
    public static class Factory {
        public static Term of(Interval value) {
            return new Term(value);
        }
    }

    /**
     * The default 1 makes new Term() the empty product, which simplify() turns back into the
     * number 1.
     */
    public Value coefficient = Constants.ONE;
    /**
     * Raised by lock(); while it is above zero copyIfLocked() hands out a copy instead of this
     * object.
     */
    protected int lockCount;
    /** Factor text to {base, power}; a root factor keeps coefficient 1 and power 1. */
    protected TreeMap<String, Object[]> factors = new TreeMap<>();

    public Term() {
    }

    public Term(Value coefficient) {
        this.coefficient = coefficient;
    }

    public Term lock() {
        lockCount++;
        return this;
    }

    public Term unlocked() {
        return this;
    }

    /**
     * The result is always a plain Term with lockCount 0, even for a subclass. The map is new, but
     * the {base, power} arrays are shared with this term, which is why put() always stores a fresh
     * array instead of writing into one.
     */
    public Term copy() {
        Term t = new Term(coefficient);
        t.factors.putAll(factors);
        return t;
    }

    public Term copyIfLocked() {
        return lockCount > 0 ? copy() : this;
    }

    /** A copy as an ordinary term; radical terms and unit roots become their coefficient times the bare root. */
    protected Term plain() {
        // A radical term with coefficient c is split as c times (this / c): the result has
        // coefficient c and the single factor this/c with power 1.
        if (this instanceof RadicalTerm) {
            RadicalTerm rt = (RadicalTerm) this;
            return bare(rt.getCoefficient(), rt.divideCoefficient(rt.getCoefficient()));
        }
        // A unit root is first multiplied into a radical term with coefficient 1, so it also ends
        // up as one root factor with power 1.
        if (this instanceof Exponent)
            return bare(Constants.ONE, new RadicalTerm(Constants.ONE, 1).multiply(this));
        return copy();
    }

    private static Term bare(Value c, Term root) {
        Term t = new Term(c);
        // The key is the root's own text, the same key put() uses, so later puts of that root
        // combine with it.
        t.factors.put(root.toText(false), new Object[] {root, Constants.ONE});
        return t;
    }

    protected boolean special() {
        return this instanceof RadicalTerm || this instanceof Exponent;
    }

    /** Multiplies in base^power, in place. */
    protected void put(Expression base, Interval power) {
        // base^0 is 1, so nothing changes.
        if (NumberUtil.isZero(power))
            return;
        // A number to an integer power goes into the coefficient: put(2, 3) multiplies the
        // coefficient by 8. A number to a non-integer power stays a factor.
        if (base instanceof Value && NumberUtil.isInteger(power)) {
            coefficient = coefficient.multiply(((Value) base).pow(power));
            return;
        }
        if (base instanceof Term && ((Term) base).special() && NumberUtil.isInteger(power)) {
            // A negative integer power of a root becomes the positive power of its reciprocal:
            // put(r, -2) runs as put(1/r, 2).
            if (power.getSignum() < 0) {
                put(((Term) base).reciprocal(), power.negate());
                return;
            }
            // The root's own coefficient c becomes c^power in this coefficient, and only the bare
            // root is raised further.
            Term b = ((Term) base).plain();
            coefficient = coefficient.multiply(b.coefficient.pow(power));
            base = (Expression) b.factors.values().iterator().next()[0];
            {
                // If several root factors with power 1 are present, the last in key order is
                // taken.
                Object[] old = null;
                for (Object[] f : factors.values())
                    if (f[0] instanceof RadicalTerm && NumberUtil.isOne((Interval) f[1]))
                        old = f;
                Term r = (Term) base;
                // Builds base^n by n-1 multiplications, so power 3 gives base*base*base and power
                // 1 leaves base as it is.
                for (int i = 1; i < NumberUtil.toInteger(power).toBigInteger().intValue(); i++)
                    r = r.multiply((Term) base);
                // An existing root factor is taken out and multiplied in, so the two roots combine
                // instead of standing side by side.
                if (old != null) {
                    factors.remove(((Expression) old[0]).toText(false));
                    r = ((Term) old[0]).multiply(r);
                }
                // The simplified product is sorted back in. A number goes into the coefficient,
                // and a radical term goes in as its coefficient plus a bare root with power 1.
                // Anything else goes in factor by factor, with powers added and zero powers
                // dropped.
                Expression s = r.simplify();
                if (s instanceof Value) {
                    coefficient = coefficient.multiply((Value) s);
                } else if (s instanceof RadicalTerm) {
                    RadicalTerm rt = (RadicalTerm) s;
                    coefficient = coefficient.multiply(rt.getCoefficient());
                    Term bare = rt.divideCoefficient(rt.getCoefficient());
                    factors.put(bare.toText(false), new Object[] {bare, Constants.ONE});
                } else {
                    Term t = ArithmeticUtil.toTerm(s);
                    coefficient = coefficient.multiply(t.coefficient);
                    for (Object[] f : t.factors.values()) {
                        String k = ((Expression) f[0]).toText(false);
                        Object[] o = factors.get(k);
                        Interval q = o == null ? (Interval) f[1] : ((Interval) o[1]).add((Interval) f[1]);
                        if (NumberUtil.isZero(q))
                            factors.remove(k);
                        else
                            factors.put(k, new Object[] {f[0], q});
                    }
                }
                return;
            }
        }
        // Equal bases share the text key, so their powers add: x^2 followed by x^-2 sums to 0 and
        // the factor goes away.
        String key = base.toText(false);
        Object[] old = factors.get(key);
        Interval p = old == null ? power : ((Interval) old[1]).add(power);
        if (NumberUtil.isZero(p))
            factors.remove(key);
        else
            factors.put(key, new Object[] {base, p});
    }

    /**
     * plain() makes a copy, so negating never changes this term, even a locked one.
     */
    public Term negate() {
        Term t = plain();
        t.coefficient = t.coefficient.negate();
        return t.unlocked();
    }

    /**
     * Each factor is put back with its power negated, so x^2 becomes x^-2 and integer powers of
     * roots go through put()'s reciprocal branch.
     */
    public Term reciprocal() {
        Term t = new Term(plain().coefficient.reciprocal());
        for (Object[] f : plain().factors.values())
            t.put((Expression) f[0], ((Interval) f[1]).negate());
        return t;
    }

    public Term multiply(Term t) {
        return multiplyTerm(t);
    }

    /**
     * Division is multiplication by t.reciprocal(), so it follows reciprocal()'s handling of
     * powers and roots.
     */
    public Term divide(Term t) {
        return multiplyTerm(t.reciprocal());
    }

    /**
     * Coefficients multiply and b's factors are put into a one by one, so 2x^2 times 3x^-1y gives
     * 6xy.
     */
    public Term multiplyTerm(Term t) {
        Term a = plain(), b = t.plain();
        a.coefficient = a.coefficient.multiply(b.coefficient);
        for (Object[] f : b.factors.values())
            a.put((Expression) f[0], (Interval) f[1]);
        return a.unlocked();
    }

    public Term multiplyBy(Value v) {
        Term t = plain();
        t.coefficient = t.coefficient.multiply(v);
        return t.unlocked();
    }

    public Term multiplyByExpr(Value v) {
        return multiplyBy(v);
    }

    /** Divides the coefficient by the value. */
    public Term scaleBy(Value v) {
        Term t = plain();
        t.coefficient = t.coefficient.divide(v);
        return t.unlocked();
    }

    public Term applyFunction(Transformer f) {
        return f.apply(this);
    }

    public Term mapTerms(Transformer f) {
        return f.apply(this);
    }

    /**
     * Removes the symbol's factor and multiplies the coefficient by value^power: 3x^2 with x = 2
     * gives 12. A term without that symbol comes back as an unchanged copy.
     */
    public Term replace(Reference symbol, Interval value) {
        Term t = plain();
        Object[] f = t.factors.remove(symbol.toText(false));
        if (f != null)
            t.coefficient = t.coefficient.multiply(value.pow((Interval) f[1]));
        return t.unlocked();
    }

    /**
     * Multiplies by symbol^power, so the power adds to any existing one: x^2 with power 1 gives
     * x^3, not x^1.
     */
    public Term withPower(Reference symbol, Interval power) {
        Term t = plain();
        t.put(symbol, power);
        return t.unlocked();
    }

    /**
     * Sums the powers of Reference factors only, so 5x^2y gives 3, while root and other factors
     * count 0.
     */
    public Interval degree() throws CalcException {
        Interval d = Constants.ZERO;
        for (Object[] f : plain().factors.values())
            if (f[0] instanceof Reference)
                d = d.add((Interval) f[1]);
        return d;
    }

    /**
     * Returns the power of the first Reference factor that isSameAs the variable, or 0 when none
     * matches.
     */
    public Interval degreeIn(Variable v) {
        for (Object[] f : plain().factors.values())
            if (f[0] instanceof Reference && ((Reference) f[0]).isSameAs(v))
                return (Interval) f[1];
        return Constants.ZERO;
    }

    public Interval referenceDegree(Reference symbol) {
        return degreeIn(symbol);
    }

    /** The factors without the coefficient, as text: terms with one key add up. */
    public String getKey() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object[]> e : plain().factors.entrySet())
            sb.append(e.getKey()).append('^').append(e.getValue()[1]).append(';');
        return sb.toString();
    }

    public Set<Reference> variables() {
        Set<Reference> set = new HashSet<>();
        for (Object[] f : plain().factors.values())
            if (f[0] instanceof Reference)
                set.add((Reference) f[0]);
        return set;
    }

    /** Base to power, the coefficient first when it is not one. */
    public Map getFactors() {
        Term t = plain();
        Map<Expression, Interval> map = new LinkedHashMap<>();
        if (!NumberUtil.isOne(t.coefficient))
            map.put(t.coefficient, Constants.ONE);
        for (Object[] f : t.factors.values())
            map.put((Expression) f[0], (Interval) f[1]);
        return map;
    }

    public int sign() {
        Value c = plain().coefficient;
        // A coefficient that is not an Interval counts as positive.
        return c instanceof Interval ? c.getSignum() : 1;
    }

    public Value expand() {
        return evaluate(new CalcContext());
    }

    public Term asPower() {
        return this;
    }

    /**
     * Needs the same class, isSame coefficients and equal keys; isEquivalentTo below drops the
     * class check and compares coefficients with isEqualTo.
     */
    public boolean sameAs(Term t) {
        return t.getClass() == getClass() && plain().coefficient.isSame(t.plain().coefficient)
                && getKey().equals(t.getKey());
    }

    public boolean isEquivalentTo(Term t) {
        return plain().coefficient.isEqualTo(t.plain().coefficient) && getKey().equals(t.getKey());
    }

    @Override
    public boolean isSameAs(Node a) {
        return a instanceof Term && sameAs((Term) a);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return a instanceof Term && isEquivalentTo((Term) a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Term && sameAs((Term) o);
    }

    @Override
    public int hashCode() {
        return getKey().hashCode() ^ plain().coefficient.hashCode();
    }

    @Override
    public Arithmetic add(Arithmetic a) {
        // The term is wrapped into a one-term SumExpression, which does the adding.
        return new SumExpression(this).add(a);
    }

    @Override
    public Arithmetic subtract(Arithmetic a) {
        return new SumExpression(this).subtract(a);
    }

    @Override
    public Arithmetic multiply(Arithmetic a) {
        // A non-term operand is asked to multiply this term, so its own type decides the result.
        return a instanceof Term ? multiply((Term) a) : a.multiply(this);
    }

    @Override
    public Arithmetic divide(Arithmetic a) {
        return a instanceof Term ? divide((Term) a) : new SumExpression(this).divide(a);
    }

    @Override
    public Interval upperBound(Variable var) {
        return degreeIn(var);
    }

    /** A bare variable, a number, a root with its coefficient, or this term. */
    @Override
    public Expression simplify() {
        // A zero coefficient or no factors gives the number itself, so 0*x simplifies to 0.
        Term t = plain();
        if (NumberUtil.isZero(t.coefficient) || t.factors.isEmpty())
            return t.coefficient;
        if (t.factors.size() == 1) {
            Object[] f = t.factors.firstEntry().getValue();
            // A single root factor with an Interval coefficient gives the root scaled by that
            // coefficient.
            if (f[0] instanceof RadicalTerm && t.coefficient instanceof Interval)
                return ((RadicalTerm) f[0]).multiplyByExpr(t.coefficient).simplify();
            // Coefficient 1 and power 1 give the bare base, such as x.
            if (NumberUtil.isOne(t.coefficient) && NumberUtil.isOne((Interval) f[1]))
                return (Expression) f[0];
        }
        // The kept term is locked, so copyIfLocked() copies it before any change.
        return t.lock();
    }

    @Override
    public Value evaluate(CalcContext context) {
        if (special())
            return expand();
        Value v = coefficient;
        for (Object[] f : factors.values())
            v = v.multiply(((Expression) f[0]).evaluate(context).pow((Interval) f[1]));
        return v;
    }

    @Override
    public Expression derivative(Variable variable) {
        // Radical terms and unit roots have no variable factors, so their derivative is 0.
        if (special())
            return Constants.ZERO;
        Arithmetic rs = new SumExpression();
        // Product rule: each factor with a nonzero derivative adds p*c times the other factors
        // times base^(p-1) times the base's derivative. For 3x^2 that is 6 * x^1 * 1 = 6x.
        for (Map.Entry<String, Object[]> e : factors.entrySet()) {
            Expression d = ((Expression) e.getValue()[0]).derivative(variable);
            if (NumberUtil.isZero(d))
                continue;
            Interval p = (Interval) e.getValue()[1];
            Term t = copy();
            t.coefficient = coefficient.multiply(p);
            // Putting power -1 lowers this base's power by one on the copy.
            t.put((Expression) e.getValue()[0], Constants.ONE.negate());
            rs = rs.add(t.multiply(ArithmeticUtil.toArithmetic(d)));
        }
        // With no nonzero contribution, the empty sum becomes the number 0.
        return rs instanceof SumExpression && ((SumExpression) rs).termCount() == 0 ? Constants.ZERO : rs;
    }

    /** The same product as an expression tree. */
    public Expression toExpression() {
        Term t = plain();
        Value c = t.coefficient;
        Expression num = null, den = null;
        if (c instanceof RationalNumber && !((RationalNumber) c).getDenominator().equals(java.math.BigInteger.ONE)) {
            den = new Constants(((RationalNumber) c).getDenominator());
            c = new Constants(((RationalNumber) c).getNumerator());
        }
        if (!NumberUtil.isOne(c) && !NumberUtil.isOne(c.negate()))
            num = c;
        for (Object[] f : t.factors.values()) {
            Interval p = (Interval) f[1];
            boolean neg = p.getSignum() < 0;
            if (neg)
                p = p.negate();
            Expression e = NumberUtil.isOne(p) ? (Expression) f[0] : new Power2((Expression) f[0], p);
            if (neg)
                den = den == null ? e : new Product(den, e, true);
            else
                num = num == null ? e : new Product(num, e, true);
        }
        // With nothing else in the numerator, the coefficient itself (1 or -1) is the numerator;
        // otherwise -1 becomes a Negate around it.
        num = num == null ? c : NumberUtil.isOne(c.negate()) ? new Negate(num) : num;
        return den == null ? num : new Power(num, den);
    }

    @Override
    public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
        // A special term is evaluated to a number first; other terms are evaluated through their
        // expression tree.
        if (special())
            return new LimitValue(expand());
        return toExpression().evaluateInterval(point);
    }

    @Override
    public Arithmetic substitute(Variable variable, Node value) {
        // Special terms have no variable factors and come back unchanged.
        if (special())
            return this;
        Arithmetic rs = new Term(coefficient);
        boolean changed = false;
        for (Object[] f : factors.values()) {
            Expression b = (Expression) f[0], s = b.substitute(variable, value);
            Interval p = (Interval) f[1];
            // Compares by identity, so the result is this term whenever no base's substitute
            // returned a new object.
            changed |= s != b;
            Arithmetic a;
            // An integer power of an arithmetic result is raised by powerOf with its sign kept, so
            // power -3 passes -3; other powers stay a factor of a new term.
            if (NumberUtil.isInteger(p) && ArithmeticUtil.isArithmetic(s)) {
                a = ArithmeticUtil.powerOf(ArithmeticUtil.toArithmetic(s), p.getSignum() * NumberUtil.toInteger(p).toBigInteger().abs().intValue());
            } else {
                Term t = new Term();
                t.put(s, p);
                a = t;
            }
            rs = rs.multiply(a);
        }
        return changed ? rs : this;
    }

    @Override
    public int precedence() {
        // Number-only terms take the coefficient's precedence and negative terms 120. A lone
        // factor with coefficient 1 takes its base's precedence at power 1, 130 at a negative
        // power and 180 otherwise; other products take 130.
        Term t = plain();
        if (t.factors.isEmpty())
            return t.coefficient.precedence();
        if (t.sign() < 0)
            return 120;
        if (t.factors.size() == 1 && NumberUtil.isOne(t.coefficient)) {
            Object[] f = t.factors.firstEntry().getValue();
            Interval p = (Interval) f[1];
            return NumberUtil.isOne(p) ? ((Expression) f[0]).precedence() : p.getSignum() < 0 ? 130 : 180;
        }
        return 130;
    }

    @Override
    public String toText(boolean html) {
        // The html flag is not passed on; appendTo starts at precedence 0.
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    /** Writes c*a*b^2/(d*e), the numerator and denominator of a fraction coefficient apart. */
    @Override
    public void appendTo(StringBuilder sb, int prec) {
        Term t = plain();
        // Parentheses are added when this term binds looser than the caller asks for.
        boolean wrap = precedence() < prec;
        if (wrap)
            sb.append('(');
        Value c = t.coefficient;
        Interval cn = null, cd = Constants.ONE;
        // A fraction coefficient is written as its absolute numerator and denominator with the
        // sign first. Another negative Interval writes '-' and then its negation, and any other
        // coefficient is written whole at precedence 131.
        if (c instanceof RationalNumber || c instanceof Constants) {
            RationalNumber r = NumberUtil.toRational(c);
            cn = new Constants(r.getNumerator().abs());
            cd = new Constants(r.getDenominator());
            if (r.getNumerator().signum() < 0)
                sb.append('-');
        } else if (c instanceof Interval && c.getSignum() < 0) {
            sb.append('-');
            cn = ((Interval) c).negate();
        }
        List<String> num = new ArrayList<>(), den = new ArrayList<>();
        for (Object[] f : t.factors.values()) {
            Interval p = (Interval) f[1];
            List<String> to = p.getSignum() < 0 ? den : num;
            if (p.getSignum() < 0)
                p = p.negate();
            StringBuilder b = new StringBuilder();
            ((Expression) f[0]).appendTo(b, NumberUtil.isOne(p) ? 131 : 181);
            if (!NumberUtil.isOne(p)) {
                b.append('^');
                p.appendTo(b, NumberUtil.isInteger(p) ? 181 : 201);
            }
            to.add(b.toString());
        }
        if (cn == null) {
            StringBuilder b = new StringBuilder();
            c.appendTo(b, 131);
            num.add(0, b.toString());
        } else if (!NumberUtil.isOne(cn) || num.isEmpty()) {
            num.add(0, cn.toText(false));
        }
        if (!NumberUtil.isOne(cd))
            den.add(0, cd.toText(false));
        sb.append(String.join("*", num));
        // Several denominator parts are bracketed, so -2/3 times x^2 over y is written
        // -2*x^2/(3*y).
        if (!den.isEmpty()) {
            sb.append('/');
            sb.append(den.size() > 1 ? "(" + String.join("*", den) + ")" : den.get(0));
        }
        if (wrap)
            sb.append(')');
    }

    @Override
    public NodeType type() {
        return NodeType.Number;
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
