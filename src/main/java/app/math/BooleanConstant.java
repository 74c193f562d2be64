/*
 * Holds the truth values as two shared instances, and simplifying, substituting or evaluating a
 * constant returns that same instance unchanged.
 */
package app.math;

import calc.CalcContext;
import calc.Node;
import calc.Reducible;
import calc.Variable;

/** The truth values. */
public class BooleanConstant implements Value, Reducible {
    public static final BooleanConstant TRUE = new BooleanConstant(true);
    public static final BooleanConstant FALSE = new BooleanConstant(false);

    private final boolean value;

    /**
     * The constructor is private, so TRUE and FALSE are the only instances and isSameAs can
     * compare by identity.
     */
    private BooleanConstant(boolean value) {
        this.value = value;
    }

    @Override
    public boolean isTrue() {
        return value;
    }

    @Override
    public BooleanConstant simplify() {
        return this;
    }

    @Override
    public BooleanConstant substitute(Variable variable, Node value) {
        return this;
    }

    @Override
    public BooleanConstant evaluate(CalcContext context) {
        return this;
    }

    @Override
    public NodeType type() {
        return NodeType.Boolean;
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public boolean isSameAs(Node a) {
        return a == this;
    }

    @Override
    public String toText(boolean html) {
        return value ? "true" : "false";
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
