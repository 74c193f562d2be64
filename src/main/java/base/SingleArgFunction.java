/*
 * Wraps a single node and forwards text, precedence, type, substitution, simplification and
 * evaluation to it. simplify and substitute return the inner node's result, so the wrapper is
 * dropped from the resulting tree. It reports no annotation. isSameAs needs the same class on both
 * sides. isEquivalent unwraps the other node when it is also a SingleArgFunction, and otherwise
 * compares the operand directly against it.
 */
package base;

import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import meta.Annotated;
import meta.Annotation;

/** A node that wraps one other node and passes everything on to it. */
public abstract class SingleArgFunction implements Node, Annotated {
    protected Node operand;

    public SingleArgFunction(Node operand) {
        this.operand = operand;
    }

    public Node getNode() {
        return operand;
    }

    @Override
    public Annotation getAnnotation() {
        return null;
    }

    @Override
    public boolean isSameAs(Node a) {
        return a != null && a.getClass() == getClass() && operand.isSameAs(((SingleArgFunction) a).operand);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return operand.isEquivalent(a instanceof SingleArgFunction ? ((SingleArgFunction) a).operand : a);
    }

    @Override
    public String toText(boolean html) {
        return operand.toText(html);
    }

    @Override
    public int precedence() {
        return operand.precedence();
    }

    @Override
    public Node substitute(calc.Variable var, Node value) {
        return operand.substitute(var, value);
    }

    @Override
    public Node simplify() {
        return operand.simplify();
    }

    @Override
    public Evaluable evaluate(CalcContext ctx) {
        return operand.evaluate(ctx);
    }

    @Override
    public NodeType type() {
        return operand.type();
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        // The caller's precedence is passed straight through, so the operand parenthesises itself
        // as if it stood in the wrapper's place.
        operand.appendTo(sb, prec);
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
