/*
 * Wraps an arbitrary Node so it can stand where a numeric Expression is required. Substitution and
 * simplification unwrap the operand as soon as it becomes an Expression, a ScalarMatrix or a
 * one-element ArgList. Simplification also reduces a FunctionCall that reports a single constant
 * by partially evaluating it. Differentiation and interval evaluation simplify first and apply the
 * same unwrapping, throwing CalcException when no case matches.
 */
package expr;

import calc.CalcContext;
import calc.CalcException;
import calc.FunctionCall;
import calc.Node;
import calc.Variable;
import base.SingleArgFunction;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import app.math.Value;
import matrix.ArgList;
import matrix.ScalarMatrix;

/**
 * Wrapper to force a Node result to be a numeric Expression.
 */
public class NumberWrapper extends SingleArgFunction implements Expression {

    public NumberWrapper(Node argument) {
        super(argument);
    }

    @Override
    public Expression substitute(Variable var, Node replacement) {
        // Unlike simplify, substitution does not reduce a single-constant FunctionCall, so such a
        // result stays wrapped.
        Node arg = operand.substitute(var, replacement);
        if (arg instanceof Expression) return (Expression) arg;
        if (arg instanceof ScalarMatrix) return ((ScalarMatrix) arg).getScalar();
        if (arg instanceof ArgList && ((ArgList) arg).size() == 1) return ((ArgList) arg).get(0);
        return new NumberWrapper(arg);
    }

    @Override
    public Expression simplify() {
        Node a = operand.simplify();
        if (a instanceof Expression) return (Expression) a;
        if (a instanceof ScalarMatrix) return ((ScalarMatrix) a).getScalar();
        if (a instanceof ArgList && ((ArgList) a).size() == 1) return ((ArgList) a).get(0);
        if (a instanceof FunctionCall && ((FunctionCall) a).isSingleConstant()) {
            return ((FunctionCall) a).partialEvaluate().simplify();
        }
        // A new wrapper is allocated only when simplification produced a different operand object;
        // otherwise this same node is returned.
        if (a != operand) return new NumberWrapper(a);
        return this;
    }

    @Override
    public Value evaluate(CalcContext context) {
        // Evaluation never unwraps by shape. It relies on toNumeric of the evaluated value
        // instead.
        return operand.evaluate(context).toNumeric();
    }

    @Override
    public Node.NodeType type() {
        return Node.NodeType.Number;
    }

    @Override
    @SneakyThrows
    public Expression derivative(Variable var) {
        // Simplifying first lets the unwrapping rules see the operand's reduced form. A Node that
        // is still not numeric after that is rejected as "Not number expression".
        Node a = operand.simplify();
        if (a instanceof Expression) return ((Expression) a).derivative(var);
        if (a instanceof ScalarMatrix) return ((ScalarMatrix) a).getScalar().derivative(var);
        if (a instanceof ArgList && ((ArgList) a).size() == 1) return ((ArgList) a).get(0).derivative(var);
        if (a instanceof FunctionCall && ((FunctionCall) a).isSingleConstant()) return ((FunctionCall) a).partialEvaluate().derivative(var);
        throw new CalcException("Not number expression");
    }

    @Override
    public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
        // Uses the same unwrapping order as derivative, then delegates the limit evaluation to the
        // numeric expression that was found.
        Node a = operand.simplify();
        if (a instanceof Expression) return ((Expression) a).evaluateInterval(point);
        if (a instanceof ScalarMatrix) return ((ScalarMatrix) a).getScalar().evaluateInterval(point);
        if (a instanceof ArgList && ((ArgList) a).size() == 1) return ((ArgList) a).get(0).evaluateInterval(point);
        if (a instanceof FunctionCall && ((FunctionCall) a).isSingleConstant()) return ((FunctionCall) a).partialEvaluate().evaluateInterval(point);
        throw new CalcException("Not number expression");
    }
}
