package expr2;

import app.math.Constants;
import app.math.Interval;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.Reference;
import java.util.Map;
import java.util.Set;
import limit.LimitPoint;
import limit.LimitValue;

/**
 * A coefficient times a product of factors (a variable or root to a power). Changed only on
 * copies once locked: mutators work on copyIfLocked() and return unlocked().
 */
public class Term implements Expression {

    /** Makes the term of a constant. */
    public static class Factory {
        public static Term of(Interval value) {
            return new Term(value);
        }
    }

    public Value coefficient = Constants.ONE;
    protected int lockCount;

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

    public Term copy() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term copyIfLocked() {
        return lockCount > 0 ? copy() : this;
    }

    public Term negate() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term reciprocal() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term multiply(Term t) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term divide(Term t) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term multiplyTerm(Term t) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term multiplyBy(Value v) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term multiplyByExpr(Value v) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term scaleBy(Value v) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term applyFunction(Transformer f) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term mapTerms(Transformer f) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term replace(Reference symbol, Interval value) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term withPower(Reference symbol, Interval power) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Interval degree() throws CalcException {
        throw new UnsupportedOperationException("issue 5");
    }

    public Interval degreeIn(Variable v) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Interval referenceDegree(Reference symbol) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** The factors without the coefficient, as text: terms with one key add up. */
    public String getKey() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Set<Reference> variables() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Map getFactors() {
        throw new UnsupportedOperationException("issue 5");
    }

    public int sign() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Value expand() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term asPower() {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean sameAs(Term t) {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean isEquivalentTo(Term t) {
        throw new UnsupportedOperationException("issue 5");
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
    public Expression simplify() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Value evaluate(CalcContext context) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Expression derivative(Variable variable) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public LimitValue evaluateInterval(LimitPoint point) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Arithmetic substitute(Variable variable, Node value) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public int precedence() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public String toText(boolean html) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        throw new UnsupportedOperationException("issue 5");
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
