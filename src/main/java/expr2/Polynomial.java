/*
 * Keeps an exact constant as a list of products, each a Term with a coefficient and symbolic
 * constant factors raised to powers; an empty list means zero. add, multiply and negate build a
 * new list and pass it through of(), which merges products with equal keys and drops zero
 * coefficients, keeping first-seen order. When a result would need too many products, or a root or
 * reciprocal of a multi-product value, the code falls back to a plain numeric Value. Since only
 * constants appear, evaluate ignores its context, the derivative is zero and substitute returns
 * this.
 */
package expr2;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.Value;
import calc.CalcContext;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.NumericValue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import limit.LimitPoint;
import limit.LimitValue;
import polynomial.PolynomialTerm;

/**
 * An exact number written with symbolic constants: a sum of products c*k1^n1*k2^n2 where each k
 * is a constant such as e or pi (exact limits, exact trigonometric values).
 */
public class Polynomial implements Expression {
    /** The unit factor: a variable at infinity grows as 1*x^1 (Growth.ZERO). */
    public static final Polynomial ZERO = Factory.wrap(Constants.ONE);

    /** The products, each a term whose factors are symbolic constants; the first is the head. */
    protected List<Term> products = new ArrayList<>();

    /** Makes exact values. */
    public static class Factory {
        public static Polynomial wrap(Value v) {
            Polynomial p = new Polynomial();
            // A zero value gives the empty product list, which is how zero is stored.
            if (!NumberUtil.isZero(v))
                p.products.add(new Term(v));
            return p;
        }

        public static Polynomial wrap(NumericValue k) {
            Polynomial p = new Polynomial();
            Term t = new Term();
            t.put(k, Constants.ONE);
            p.products.add(t);
            return p;
        }

        /** The n-th root of p. */
        public static Polynomial power(int n, Polynomial p) {
            // A root of several products is taken numerically. An empty p skips the loop and
            // returns zero.
            if (p.products.size() > 1)
                return wrap(p.toValue().pow(new RationalNumber(1, n)));
            Polynomial r = new Polynomial();
            for (Term t : p.products) {
                Term u = new Term(t.coefficient.pow(new RationalNumber(1, n)));
                for (Object[] f : t.factors.values())
                    u.put((Expression) f[0], ((Interval) f[1]).divide(new Constants(n)));
                r.products.add(u);
            }
            return r;
        }
    }

    private static Polynomial of(List<Term> list) {
        Polynomial p = new Polynomial();
        for (Term t : list) {
            Term same = null;
            for (Term u : p.products)
                if (u.getKey().equals(t.getKey()))
                    same = u;
            // Products with equal getKey() values are combined by adding their coefficients. The
            // sum is written into the entry made by t.copy(), not into the Term from the list,
            // which may belong to an operand.
            if (same != null) {
                same.coefficient = same.coefficient.add(t.coefficient);
            } else
                p.products.add(t.copy());
        }
        // Zero coefficients are removed after merging, so p.subtract(p) ends with an empty list,
        // the zero value.
        p.products.removeIf(t -> NumberUtil.isZero(t.coefficient));
        return p;
    }

    public Polynomial add(Polynomial p) {
        List<Term> list = new ArrayList<>(products);
        list.addAll(p.products);
        return of(list);
    }

    public Polynomial subtract(Polynomial p) {
        return add(p.negate());
    }

    public Polynomial multiply(Polynomial p) {
        // Above 100 pairwise products the exact form is given up. For example, 11 products times
        // 10 products comes back as one numeric product.
        if (products.size() * p.products.size() > 100)
            return Factory.wrap(toValue().multiply(p.toValue()));
        List<Term> list = new ArrayList<>();
        for (Term a : products)
            for (Term b : p.products)
                list.add(a.multiplyTerm(b));
        return of(list);
    }

    public Polynomial divide(Polynomial p) {
        return multiply(p.reciprocal());
    }

    public Polynomial negate() {
        List<Term> list = new ArrayList<>();
        for (Term t : products)
            list.add(t.negate());
        return of(list);
    }

    public Polynomial reciprocal() {
        // Only a single product is inverted term by term. A sum, and also the empty zero, go
        // through the numeric reciprocal of toValue().
        if (products.size() != 1)
            return Factory.wrap(toValue().reciprocal());
        Polynomial r = new Polynomial();
        r.products.add(products.get(0).reciprocal());
        return r;
    }

    public Polynomial scale(Value v) {
        return multiply(Factory.wrap(v));
    }

    public int signum() {
        double d = NumberUtil.toDouble(toValue());
        return d > 0 ? 1 : d < 0 ? -1 : 0;
    }

    public Value getBase() {
        return toValue();
    }

    public Value toValue() {
        Value v = Constants.ZERO;
        for (Term t : products) {
            Value w = t.coefficient;
            for (Object[] f : t.factors.values())
                w = w.multiply(((NumericValue) f[0]).getValue().pow((Interval) f[1]));
            v = v.add(w);
        }
        return v;
    }

    /** The coefficient of the head product. */
    public Expression getConstant() {
        return products.isEmpty() ? Constants.ZERO : products.get(0).coefficient;
    }

    /** The constants of the head product with their powers. */
    public SortedMap<NumericValue, PolynomialTerm> getTerms() {
        // Constants are ordered by their text. Each entry carries coefficient ONE because
        // getConstant returns the head's coefficient separately.
        SortedMap<NumericValue, PolynomialTerm> map = new TreeMap<>(Comparator.comparing(NumericValue::toString));
        if (!products.isEmpty())
            for (Object[] f : products.get(0).factors.values())
                map.put((NumericValue) f[0], new PolynomialTerm(Constants.ONE, (NumericValue) f[0], (Interval) f[1]));
        return map;
    }

    /** The products after the head. */
    public Collection getOtherTerms() {
        List<Polynomial> list = new ArrayList<>();
        // Starting at min(1, size) keeps subList valid on an empty list. The later products are
        // wrapped without copying, so the returned polynomials share their Term objects with this
        // one.
        for (Term t : products.subList(Math.min(1, products.size()), products.size())) {
            Polynomial p = new Polynomial();
            p.products.add(t);
            list.add(p);
        }
        return list;
    }

    @Override
    public Expression simplify() {
        if (products.isEmpty())
            return Constants.ZERO;
        if (products.size() == 1) {
            Expression e = products.get(0).simplify();
            // A single product is replaced by its simplified form only when that form is a plain
            // value or one constant. Otherwise the polynomial stays as it is.
            if (e instanceof Value || e instanceof NumericValue)
                return e;
        }
        return this;
    }

    @Override
    public Value evaluate(CalcContext context) {
        return toValue();
    }

    @Override
    public Expression derivative(Variable variable) {
        return app.math.Constants.ZERO;
    }

    @Override
    public LimitValue evaluateInterval(LimitPoint point) {
        return new LimitValue(this);
    }

    @Override
    public Polynomial substitute(Variable variable, Node value) {
        return this;
    }

    @Override
    public boolean isSameAs(Node a) {
        // Sameness is decided on the printed text, so the same products in another order do not
        // match.
        return a instanceof Polynomial && toText(false).equals(a.toText(false));
    }

    @Override
    public boolean isEquivalent(Node a) {
        return isSameAs(a);
    }

    @Override
    public int precedence() {
        if (products.size() > 1)
            return 120;
        // A sum prints at the additive level 120. An empty polynomial prints as 0 and so takes
        // 200.
        return products.isEmpty() ? 200 : products.get(0).precedence();
    }

    @Override
    public String toText(boolean html) {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        // Parentheses go on when the caller binds tighter than this polynomial, as with a
        // two-product value inside a product.
        boolean wrap = precedence() < prec;
        if (wrap)
            sb.append('(');
        for (int i = 0; i < products.size(); i++) {
            if (i > 0 && products.get(i).sign() >= 0)
                sb.append('+');
            // With several products, each is written at level 120. A single product receives the
            // caller's level so it can decide its own parentheses.
            products.get(i).appendTo(sb, products.size() > 1 ? 120 : prec);
        }
        if (products.isEmpty())
            sb.append('0');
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
