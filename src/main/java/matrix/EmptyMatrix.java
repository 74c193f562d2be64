/*
 * Placeholder matrix expression that prints as "?", equals any other EmptyMatrix and stays
 * unchanged under substitution and simplification. Any attempt to get a value through evaluate or
 * toMatrix throws a CalcException, and appendTo writes nothing. The annotation given at
 * construction is kept for getAnnotation.
 */
package matrix;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import meta.Annotated;
import meta.Annotation;

public class EmptyMatrix implements MatrixExpr, Annotated {
    protected Annotation context;
    /**
     * Read only through isSet; nothing in this class assigns it, so it stays false unless code
     * with protected access sets it.
     */
    protected boolean flag;

    public EmptyMatrix(Annotation sourceInfo) {
        this.context = sourceInfo;
    }

    @Override
    public boolean isSameAs(Node node) {
        return node instanceof EmptyMatrix;
    }

    @Override
    public String toText(boolean z) {
        return "?";
    }

    public boolean isSet() {
        return this.flag;
    }

    @Override
    public Matrix toMatrix() {
        try {
            // The CalcException leaves through sneakyThrow without a throws clause; the outer
            // throw never runs and only satisfies the compiler's flow check.
            throw new CalcException("Empty expression");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public MatrixExpr substitute(Variable variable, Node node) {
        return this;
    }

    @Override
    public MatrixExpr simplify() {
        return this;
    }

    @Override
    public int precedence() {
        // Same value as MatrixVariableFixed and above Plus at 120.
        return 200;
    }

    @Override
    public boolean isEquivalent(Node node) {
        return node instanceof EmptyMatrix;
    }

    @Override
    public void appendTo(StringBuilder stringBuilder, int i) {
    }

    @Override
    public Annotation getAnnotation() {
        return this.context;
    }

    @Override
    public Matrix evaluate(CalcContext calcContext) {
        try {
            throw new CalcException("Empty expression");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EmptyMatrix;
    }

    @Override
    public String toString() {
        return toText(false);
    }

    @Override
    public Node.NodeType type() {
        return Node.NodeType.Matrix;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
