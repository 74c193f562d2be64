/*
 * Named variable that stands for a matrix. evaluate resolves it through Variable.evaluate and
 * turns a scalar Value into a ScalarMatrix. toMatrix refuses, because a bare symbol has no entries
 * of its own.
 */
package matrix;

import calc.CalcContext;
import calc.CalcException;
import calc.Evaluable;
import calc.Node;
import calc.UndefinedVariableException;
import calc.Variable;
import expr.Expression;
import app.math.Value;
import meta.Annotation;

public class MatrixSymbol extends Variable implements MatrixExpr {
    public MatrixSymbol(Variable variable) {
        // Copies only the name and subscript, so no annotation is carried over.
        super(variable.getName(), variable.getSubscript());
    }

    public MatrixSymbol(String str, Node node) {
        super(str, node);
    }

    public MatrixSymbol(String str, Node node, Annotation metadata) {
        super(str, node, metadata);
    }

    @Override
    public MatrixExpr substitute(Variable variable, Node node) {
        // The node returned by Variable.substitute is converted back into a matrix expression
        // through Matrices.toMatrix.
        return Matrices.toMatrix(super.substitute(variable, node));
    }

    @Override
    public MatrixExpr simplify() {
        return this;
    }

    @Override
    public Matrix evaluate(CalcContext calcContext) {
        try {
            Evaluable evaluate = super.evaluate(calcContext);
            if (evaluate instanceof Matrix) {
                return (Matrix) evaluate;
            }
            if (evaluate instanceof Value) {
                return new ScalarMatrix((Expression) evaluate);
            }
            // Any other resolved value, neither a Matrix nor a Value, is reported as an undefined
            // variable; the catch below rethrows it unchanged.
            throw new UndefinedVariableException(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Matrix toMatrix() {
        try {
            throw new CalcException("MatrixVariable");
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
