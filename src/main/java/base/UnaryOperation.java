package base;

import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import meta.Annotated;
import meta.Annotation;
import meta.Settings;

/**
 * Base of operator nodes with one operand, written before it (-x) or after it (x!) as
 * isPrefix() says.
 */
public abstract class UnaryOperation implements Node, Annotated {

    /** Evaluates an operand in a context. */
    public interface EvalMapper {
        Evaluable map(Node operand, CalcContext context);
    }

    /** Builds the simplified node for a simplified operand. */
    public interface SimplifyMapper {
        Node map(Node operand);
    }

    protected Node operand;
    protected Annotation settings;

    public UnaryOperation(Node operand) {
        this.operand = operand;
    }

    public UnaryOperation(Node operand, Settings settings) {
        this.operand = operand;
        this.settings = settings;
    }

    public Node getOperand() {
        return operand;
    }

    @Override
    public Annotation getAnnotation() {
        return settings;
    }

    @Override
    public int precedence() {
        return 160;
    }

    /** The operator as written. */
    public abstract String getOperator();

    /** True when the operator is written before the operand. */
    public abstract boolean isPrefix();

    @Override
    public String toText(boolean html) {
        boolean wrap = operand.precedence() < precedence();
        String o = (wrap ? "(" : "") + operand.toText(html) + (wrap ? ")" : "");
        return isPrefix() ? getOperator() + o : o + getOperator();
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        int p = precedence();
        if (p < prec) sb.append("(");
        if (isPrefix()) sb.append(getOperator());
        operand.appendTo(sb, p + 1);
        if (!isPrefix()) sb.append(getOperator());
        if (p < prec) sb.append(")");
    }

    @Override
    public boolean isSameAs(Node a) {
        return a != null && a.getClass() == getClass() && operand.isSameAs(((UnaryOperation) a).operand);
    }

    /** Equivalence with a node of the same class. */
    protected boolean matches(UnaryOperation other) {
        return operand.isEquivalent(other.operand);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return a != null && a.getClass() == getClass() && matches((UnaryOperation) a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && isSameAs((Node) o);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() ^ operand.hashCode();
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
