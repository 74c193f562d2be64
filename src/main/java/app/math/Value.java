package app.math;

import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import calc.Variable;
import expr.Expression;
import limit.LimitPoint;
import limit.LimitValue;
import matrix.Matrix;
import matrix.ScalarMatrix;

/**
 * A number: a constant expression node that evaluates to itself. Arithmetic works on the most
 * general kind of its two operands (integer, fraction, decimal, double, complex).
 */
public interface Value extends Expression, Evaluable {

    default Value add(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    default Value subtract(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    default Value multiply(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    default Value divide(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    default Value negate() {
        throw new UnsupportedOperationException("issue 4");
    }

    default Value reciprocal() {
        throw new UnsupportedOperationException("issue 4");
    }

    default Value pow(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** The argument converted to this value's kind of number. */
    default Value wrap(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** -1, 0 or 1. */
    default int getDegree() {
        throw new UnsupportedOperationException("issue 4");
    }

    /** Equal as numbers, whatever the representation. */
    default boolean isEqualTo(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** Equal in value and representation. */
    default boolean isSame(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    default boolean greaterThan(Value v) {
        throw new UnsupportedOperationException("issue 4");
    }

    default boolean isTrue() {
        return false;
    }

    default Interval toInterval() {
        return (Interval) this;
    }

    @Override
    default Value simplify() {
        return this;
    }

    @Override
    default Value evaluate(CalcContext context) {
        return this;
    }

    @Override
    default Expression derivative(Variable variable) {
        return Constants.ZERO;
    }

    @Override
    default LimitValue evaluateInterval(LimitPoint point) {
        return new LimitValue(this);
    }

    @Override
    default Value substitute(Variable variable, Node value) {
        return this;
    }

    @Override
    default NodeType type() {
        return NodeType.Number;
    }

    @Override
    default boolean isEquivalent(Node a) {
        return isSameAs(a);
    }

    @Override
    default int precedence() {
        return 200;
    }

    @Override
    default void appendTo(StringBuilder sb, int prec) {
        boolean wrap = precedence() < prec;
        sb.append(wrap ? "(" : "").append(toText(false)).append(wrap ? ")" : "");
    }

    @Override
    default Matrix asMatrix() {
        return new ScalarMatrix(this);
    }

    @Override
    default Value toNumeric() {
        return this;
    }
}
