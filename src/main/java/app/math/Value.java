/*
 * Gives every number its arithmetic and its role as an expression node through default methods:
 * the arithmetic operations all route through NumberUtil, while the expression-tree methods treat
 * a number as a leaf that evaluates, simplifies and substitutes to itself and differentiates to
 * zero.
 */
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
        return NumberUtil.arith(this, v, NumberUtil.ADD);
    }

    default Value subtract(Value v) {
        return NumberUtil.arith(this, v, NumberUtil.SUBTRACT);
    }

    default Value multiply(Value v) {
        return NumberUtil.arith(this, v, NumberUtil.MULTIPLY);
    }

    default Value divide(Value v) {
        return NumberUtil.arith(this, v, NumberUtil.DIVIDE);
    }

    default Value negate() {
        // Negation and reciprocal reuse the binary path as 0 − this and 1 ÷ this, so they follow
        // the same promotion between number kinds as subtraction and division.
        return NumberUtil.arith(Constants.ZERO, this, NumberUtil.SUBTRACT);
    }

    default Value reciprocal() {
        return NumberUtil.arith(Constants.ONE, this, NumberUtil.DIVIDE);
    }

    default Value pow(Value v) {
        return NumberUtil.pow(this, v);
    }

    /** The argument converted to the more general kind of number of the two. */
    default Value wrap(Value v) {
        return NumberUtil.wrap(this, v);
    }

    /** -1, 0 or 1. */
    default int getSignum() {
        return NumberUtil.sign(this);
    }

    /** Equal as numbers, whatever the representation. */
    default boolean isEqualTo(Value v) {
        return NumberUtil.equal(this, v);
    }

    /** Equal in value and representation. */
    default boolean isSame(Value v) {
        return NumberUtil.same(this, v);
    }

    default boolean greaterThan(Value v) {
        // Both sides are unwrapped first; the comparison runs only when both are Interval values
        // and neither is NaN, so a complex or NaN operand yields false rather than an ordering.
        Value a = NumberUtil.unwrap(this), b = NumberUtil.unwrap(v);
        return a instanceof Interval && b instanceof Interval && !NumberUtil.isNaN(a) && !NumberUtil.isNaN(b)
                && NumberUtil.compare((Interval) a, (Interval) b) > 0;
    }

    default boolean isTrue() {
        return false;
    }

    default Interval toInterval() {
        // Valid only for values that are Interval instances; any other kind throws
        // ClassCastException.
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
        // Passes a null context, which the default evaluate ignores by returning this.
        return new LimitValue(evaluate(null));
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
        // With 200, appendTo adds parentheses only when the surrounding precedence exceeds 200.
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
