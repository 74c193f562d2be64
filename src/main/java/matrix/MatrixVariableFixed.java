/*
 * Matrix symbol bound to a fixed value: resolve returns that value for any context, and
 * substitute, simplify, evaluate and toMatrix all act on it. When value is null, substitute and
 * simplify return the symbol itself, while evaluate and toMatrix throw CalcException("No value").
 */
package matrix;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.FixedFunction;
import expr.Reference;
import meta.Annotation;

public class MatrixVariableFixed extends MatrixSymbol {
    /**
     * May be null; the forwarding methods below fall back as described when it is.
     */
    protected MatrixExpr value;

    public MatrixVariableFixed(String str, Node node, MatrixExpr matrixExpr) {
        super(str, node);
        this.value = matrixExpr;
    }

    public MatrixVariableFixed(String str, Node node, MatrixExpr matrixExpr, Annotation metadata) {
        super(str, node, metadata);
        this.value = matrixExpr;
    }

    @Override
    public Node resolve(CalcContext calcContext) {
        // The context is ignored, and the bound value is returned even when it is null.
        return this.value;
    }

    @Override
    public MatrixSymbol asVarRef() {
        return this;
    }

    @Override
    public Reference asIndexedRef() {
        // Builds an indexed reference from the symbol's name and subscript, with the value
        // converted to a scalar by Matrices.toScalar.
        return new FixedFunction(this.name, this.subscript, Matrices.toScalar(this.value));
    }

    @Override
    public MatrixExpr substitute(Variable variable, Node node) {
        MatrixExpr matrixExpr = this.value;
        if (matrixExpr != null) {
            // Substitution goes into the bound value, so the result no longer refers to this
            // symbol by name.
            return matrixExpr.substitute(variable, node);
        }
        return this;
    }

    @Override
    public MatrixExpr simplify() {
        MatrixExpr matrixExpr = this.value;
        if (matrixExpr != null) {
            return matrixExpr.simplify();
        }
        return this;
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public Variable.VariableKind kind() {
        return Variable.VariableKind.Fixed;
    }

    @Override
    public Matrix evaluate(CalcContext calcContext) {
        try {
            MatrixExpr matrixExpr = this.value;
            if (matrixExpr != null) {
                return matrixExpr.evaluate(calcContext);
            }
            throw new CalcException("No value");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Matrix toMatrix() {
        try {
            MatrixExpr matrixExpr = this.value;
            if (matrixExpr != null) {
                return matrixExpr.toMatrix();
            }
            throw new CalcException("No value");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
