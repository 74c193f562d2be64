package expr2;

import app.math.Interval;
import app.math.Value;
import calc.CalcContext;
import calc.Node;
import calc.Variable;
import expr.Expression;
import java.util.Set;
import limit.LimitPoint;
import limit.LimitValue;

/** A whole sum plus quotients: the mixed form q + r/d. */
public class Compound implements Arithmetic {
    public boolean simplified;

    public Compound(SumExpression sum) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Compound(Quotient quotient) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Compound addQuotient(Quotient q) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Compound addSum(SumExpression s) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Arithmetic add(Arithmetic a) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Arithmetic subtract(Arithmetic a) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Arithmetic multiply(Arithmetic a) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Arithmetic divide(Arithmetic a) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Arithmetic reciprocal() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Arithmetic negate() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Compound lock() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Compound copy() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Arithmetic substitute(Variable var, Node value) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Interval upperBound(Variable var) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public Set variables() {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public int sign() {
        throw new UnsupportedOperationException("issue 5");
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
    public boolean isSameAs(Node a) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public boolean isEquivalent(Node a) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public int precedence() {
        return 120;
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
}
