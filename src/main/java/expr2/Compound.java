/*
 * Holds a whole part and a list of quotients whose value is their total. add and addQuotient merge
 * parts, while multiply, substitute, evaluate and derivative distribute over every part. The add
 * methods go through unlocked(), so once lock() has been called they change a fresh copy and the
 * locked instance stays as it is. reciprocal, simplify and evaluateInterval first collapse the
 * parts into one fraction with toQuotient().
 */
package expr2;

import app.math.Constants;
import app.math.Interval;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import limit.LimitPoint;
import limit.LimitValue;

/** A whole sum plus quotients: the mixed form q + r/d. */
public class Compound implements Arithmetic {
    public boolean simplified;
    /**
     * Counts lock() calls. Any positive count makes the add methods copy before changing anything,
     * and nothing in this class lowers it.
     */
    protected int lockCount;
    protected SumExpression sum;
    /**
     * Kept in insertion order, which isSameAs, isEquivalent, sign and the printed text all depend
     * on. addQuotient keeps at most one quotient per denominator.
     */
    protected List<Quotient> quotients = new ArrayList<>();

    public Compound(SumExpression sum) {
        this.sum = sum.lock();
    }

    public Compound(Quotient quotient) {
        this.sum = SumExpression.ZERO;
        quotients.add(quotient.lock());
    }

    private Compound unlocked() {
        // A locked instance may be shared, so changes go to a copy, which starts with a lock count
        // of zero.
        return lockCount > 0 ? copy() : this;
    }

    /** Adds a quotient; one with the same denominator adds to its numerator. */
    public Compound addQuotient(Quotient q) {
        Compound c = unlocked();
        for (int i = 0; i < c.quotients.size(); i++) {
            Quotient o = c.quotients.get(i);
            // Denominators are matched with isSameAs, so r1/d + r2/d becomes (r1+r2)/d.
            // Denominators that fail isSameAs stay as separate quotients.
            if (o.denominator.isSameAs(q.denominator)) {
                c.quotients.set(i, new Quotient(o.numerator.addSum(q.numerator), o.denominator).lock());
                return c;
            }
        }
        c.quotients.add(q.lock());
        return c;
    }

    public Compound addSum(SumExpression s) {
        Compound c = unlocked();
        c.sum = c.sum.addSum(s).lock();
        return c;
    }

    @Override
    public Arithmetic add(Arithmetic a) {
        Compound c = unlocked();
        if (a instanceof Compound) {
            c = c.addSum(((Compound) a).sum);
            for (Quotient q : ((Compound) a).quotients)
                c = c.addQuotient(q);
            return c;
        }
        if (a instanceof Quotient)
            return c.addQuotient((Quotient) a);
        if (a instanceof Term)
            return c.addSum(new SumExpression((Term) a));
        // Any other type is cast to SumExpression, so an argument of none of these four kinds
        // fails with a ClassCastException.
        return c.addSum((SumExpression) a);
    }

    @Override
    public Arithmetic subtract(Arithmetic a) {
        return add(a.negate());
    }

    @Override
    public Arithmetic multiply(Arithmetic a) {
        // Distributes a over the whole part and each quotient, then adds the results. Only this
        // instance is read, so its lock count plays no part.
        Arithmetic r = sum.multiply(a);
        for (Quotient q : quotients)
            r = r.add(q.multiply(a));
        return r;
    }

    @Override
    public Arithmetic divide(Arithmetic a) {
        return multiply(a.reciprocal());
    }

    /** The whole part, if any, then the fractions, as toText writes them. */
    public List<Arithmetic> parts() {
        List<Arithmetic> l = new ArrayList<>(quotients);
        if (sum.termCount() > 0)
            l.add(0, sum);
        return l;
    }

    /** The whole as one quotient over the product of the denominators. */
    public Quotient toQuotient() {
        SumExpression n = sum, d = new SumExpression(new Term());
        for (Quotient q : quotients) {
            // Each step applies n/d + r/e = (n*e + r*d)/(d*e). For x + 1/y + 1/z this gives
            // (x*y+1)/y after the first quotient and ((x*y+1)*z + y)/(y*z) after the second, with
            // no search for common factors.
            n = n.multiplySum(q.denominator).addSum(q.numerator.multiplySum(d));
            d = d.multiplySum(q.denominator);
        }
        return new Quotient(n, d);
    }

    @Override
    public Arithmetic reciprocal() {
        return toQuotient().reciprocal();
    }

    @Override
    public Arithmetic negate() {
        Compound c = new Compound(sum.negate());
        for (Quotient q : quotients)
            c.quotients.add(q.negate());
        return c;
    }

    @Override
    public Compound lock() {
        lockCount++;
        return this;
    }

    @Override
    public Compound copy() {
        Compound c = new Compound(sum);
        c.quotients.addAll(quotients);
        return c;
    }

    @Override
    public Arithmetic substitute(Variable var, Node value) {
        Arithmetic r = sum.substitute(var, value);
        for (Quotient q : quotients)
            r = r.add(q.substitute(var, value));
        return r;
    }

    @Override
    public Interval upperBound(Variable var) {
        Interval r = sum.upperBound(var);
        for (Quotient q : quotients) {
            Interval b = q.upperBound(var);
            // Keeps the largest bound by compareTo, and a tie keeps the earlier one.
            r = b.compareTo(r) > 0 ? b : r;
        }
        return r;
    }

    @Override
    public Set variables() {
        Set set = sum.variables();
        for (Quotient q : quotients)
            set.addAll(q.variables());
        return set;
    }

    @Override
    public int sign() {
        // The whole part decides when it has terms or when there are no quotients. Otherwise the
        // first quotient's sign is returned, and later quotients are not consulted.
        return sum.termCount() > 0 || quotients.isEmpty() ? sum.sign() : quotients.get(0).sign();
    }

    @Override
    public Expression simplify() {
        // When the public flag is set, this instance is returned as it is. Otherwise the parts are
        // merged into one quotient, which does the simplifying.
        if (simplified)
            return this;
        return toQuotient().simplify();
    }

    @Override
    public Value evaluate(CalcContext context) {
        Value v = sum.evaluate(context);
        for (Quotient q : quotients)
            v = v.add(q.evaluate(context));
        return v;
    }

    @Override
    public Expression derivative(Variable variable) {
        Arithmetic r = ArithmeticUtil.toArithmetic(sum.derivative(variable));
        for (Quotient q : quotients)
            r = r.add(ArithmeticUtil.toArithmetic(q.derivative(variable)));
        return r;
    }

    @Override
    public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
        return toQuotient().evaluateInterval(point);
    }

    @Override
    public boolean isSameAs(Node a) {
        // Quotients are compared with List.equals, so the same quotients in another order do not
        // match.
        return a instanceof Compound && sum.isSameAs(((Compound) a).sum) && quotients.equals(((Compound) a).quotients);
    }

    @Override
    public boolean isEquivalent(Node a) {
        if (!(a instanceof Compound) || !sum.isEquivalent(((Compound) a).sum) || quotients.size() != ((Compound) a).quotients.size())
            return false;
        for (int i = 0; i < quotients.size(); i++)
            if (!quotients.get(i).isEquivalent(((Compound) a).quotients.get(i)))
                return false;
        return true;
    }

    @Override
    public int precedence() {
        return 120;
    }

    @Override
    public String toText(boolean html) {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        // Parentheses are added only when the caller's precedence is above the sum level of 120.
        boolean wrap = prec > 120;
        if (wrap)
            sb.append('(');
        boolean first = sum.termCount() == 0;
        if (!first)
            sum.appendTo(sb, 120);
        for (Quotient q : quotients) {
            // No plus goes before the first part written or before a negative quotient, which is
            // left to print its own minus.
            if (!first && q.sign() >= 0)
                sb.append('+');
            q.appendTo(sb, 120);
            first = false;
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
