/*
 * Wraps a general node so it can be used as a matrix expression. Substitution and simplification
 * unwrap the result when it is already a matrix expression. evaluate asks the operand's evaluated
 * value for asMatrix, and toMatrix works on the simplified operand.
 */
package matrix;

import calc.CalcContext;
import calc.CalcException;
import calc.Evaluable;
import calc.Node;
import calc.Variable;
import base.SingleArgFunction;

public class MatrixWrapper extends SingleArgFunction implements MatrixExpr {
    public MatrixWrapper(Node node) {
        super(node);
    }

    @Override
    public MatrixExpr substitute(Variable variable, Node node) {
        Node substitute = this.operand.substitute(variable, node);
        if (substitute instanceof MatrixExpr) {
            return (MatrixExpr) substitute;
        }
        // Identity check: if substitution returned the same operand object, this wrapper is reused
        // instead of being rebuilt.
        return substitute != this.operand ? new MatrixWrapper(substitute) : this;
    }

    @Override
    public MatrixExpr simplify() {
        Node simplify = this.operand.simplify();
        if (simplify instanceof MatrixExpr) {
            return (MatrixExpr) simplify;
        }
        // Unlike substitute, this builds a new wrapper even when simplify returned the same
        // operand.
        return new MatrixWrapper(simplify);
    }

    @Override
    public Matrix evaluate(CalcContext calcContext) {
        Evaluable evaluate = this.operand.evaluate(calcContext);
        return evaluate.asMatrix();
    }

    @Override
    public Matrix toMatrix() {
        try {
            Node simplify = this.operand.simplify();
            if (simplify instanceof MatrixExpr) {
                return ((MatrixExpr) simplify).toMatrix();
            }
            // Reached when the simplified operand is not a MatrixExpr.
            throw new CalcException("Not matrix expression");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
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
