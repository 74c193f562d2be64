/*
 * Models an expression node with a left and a right operand and an optional annotation, and leaves
 * the operator text and the precedence to subclasses. There are two renderers. toText decides the
 * parentheses for each operand itself. appendTo instead passes a minimum precedence down, so each
 * child decides whether to wrap itself. Matching comes in two strengths: isSameAs compares exact
 * structure, and isEquivalent goes through isSameOperation, which subclasses can loosen. equals
 * follows isSameAs.
 */
package base;

import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import meta.Annotated;
import meta.Annotation;
import meta.Annotations;

/**
 * Base of every node with two operands. Text output writes left, operator(), right, with
 * parentheses where an operand binds weaker than this node.
 */
public abstract class BinaryBase implements Node, Annotated {

    /** Builds a node from two simplified operands. */
    public interface Combiner {
        Node combine(Node left, Node right);
    }

    /** Evaluates two operands in a context. */
    public interface ContextCombiner {
        Evaluable combineNodes(Node left, Node right, CalcContext context);
    }

    protected Node left, right;
    protected Annotations annotation;

    public BinaryBase(Node left, Node right) {
        this.left = left;
        this.right = right;
    }

    public BinaryBase(Node left, Node right, Annotations annotation) {
        this(left, right);
        this.annotation = annotation;
    }

    public Node getLeft() {
        return left;
    }

    public Node getRight() {
        return right;
    }

    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    /** The operator as written between the operands. */
    public abstract String operator();

    @Override
    public String toText(boolean html) {
        StringBuilder sb = new StringBuilder();
        // The left operand is wrapped only when it binds strictly weaker than this node, so a
        // chain such as a-b-c prints without parentheses.
        boolean wrap = left.precedence() < precedence();
        sb.append(wrap ? "(" : "").append(left.toText(html)).append(wrap ? ")" : "");
        sb.append(operator());
        // The right operand is wrapped at equal precedence as well, so a-(b-c) keeps its
        // parentheses when both operators share one level.
        wrap = right.precedence() <= precedence();
        sb.append(wrap ? "(" : "").append(right.toText(html)).append(wrap ? ")" : "");
        return sb.toString();
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        // The left child gets p and the right child gets p+1, so only an equal-precedence right
        // operand wraps itself, which matches the rule in toText.
        int p = precedence();
        if (p < prec) sb.append("(");
        left.appendTo(sb, p);
        sb.append(operator());
        right.appendTo(sb, p + 1);
        if (p < prec) sb.append(")");
    }

    @Override
    public boolean isSameAs(Node a) {
        // The runtime class must match exactly, so nodes of two different subclasses never match,
        // even with identical operands.
        if (a == null || a.getClass() != getClass()) return false;
        BinaryBase b = (BinaryBase) a;
        return left.isSameAs(b.left) && right.isSameAs(b.right);
    }

    /** Equivalence with a node of the same class. */
    protected boolean isSameOperation(BinaryBase b) {
        return left.isEquivalent(b.left) && right.isEquivalent(b.right);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return a != null && a.getClass() == getClass() && isSameOperation((BinaryBase) a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && isSameAs((Node) o);
    }

    @Override
    public int hashCode() {
        // The class hash is mixed in, so two different operators over the same operands usually
        // hash apart.
        return getClass().hashCode() ^ (31 * left.hashCode() + right.hashCode());
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
