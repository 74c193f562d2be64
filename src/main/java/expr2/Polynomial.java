package expr2;

import app.math.Value;
import calc.CalcContext;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.NumericValue;
import java.util.Collection;
import java.util.SortedMap;
import limit.LimitPoint;
import limit.LimitValue;
import polynomial.PolynomialTerm;

/**
 * An exact number written with symbolic constants: a constant plus terms c*k^n where k is a
 * constant such as e or pi (exact limits, exact trigonometric values).
 */
public class Polynomial implements Expression {
    public static final Polynomial ZERO = new Polynomial();

    /** Makes exact values. */
    public static class Factory {
        public static Polynomial wrap(Value v) {
            throw new UnsupportedOperationException("issue 5");
        }

        public static Polynomial wrap(NumericValue k) {
            throw new UnsupportedOperationException("issue 5");
        }

        /** The n-th root of p. */
        public static Polynomial power(int n, Polynomial p) {
            throw new UnsupportedOperationException("issue 5");
        }
    }

    public Polynomial add(Polynomial p) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Polynomial subtract(Polynomial p) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Polynomial multiply(Polynomial p) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Polynomial divide(Polynomial p) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Polynomial negate() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Polynomial reciprocal() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Polynomial scale(Value v) {
        throw new UnsupportedOperationException("issue 5");
    }

    public int signum() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Value getBase() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Value toValue() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Expression getConstant() {
        throw new UnsupportedOperationException("issue 5");
    }

    public SortedMap<NumericValue, PolynomialTerm> getTerms() {
        throw new UnsupportedOperationException("issue 5");
    }

    public Collection getOtherTerms() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Expression simplify() {
        throw new UnsupportedOperationException("issue 5");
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
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public boolean isEquivalent(Node a) {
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
