/*
 * Determinant node that expands a concrete matrix into a scalar expression with
 * Matrices.determinant and then evaluates, differentiates or simplifies that expression. An
 * operand that is not a concrete Matrix stays wrapped in a new det node.
 */
package matrix;

import calc.CalcContext;
import calc.Variable;
import expr.Expression;
import app.math.Value;
import meta.Annotation;

public class Determinant extends UnaryMatrixFunction {
    public Determinant(MatrixExpr matrixExpr) {
        super("det", matrixExpr);
    }

    public Determinant(MatrixExpr matrixExpr, Annotation context2) {
        super("det", matrixExpr, context2);
    }

    @Override
    protected Expression wrapOperand(MatrixExpr matrixExpr) {
        return new Determinant(matrixExpr);
    }

    @Override
    protected Value evaluate(Matrix matrix, CalcContext calcContext) {
        return Matrices.determinant(matrix).evaluate(calcContext);
    }

    @Override
    protected Expression derive(Matrix matrix, Variable variable) {
        // Differentiates the expanded determinant expression rather than the matrix, so the result
        // is an ordinary scalar derivative.
        return Matrices.determinant(matrix).derivative(variable);
    }

    @Override
    protected Expression reduce(MatrixExpr matrixExpr) {
        if (matrixExpr instanceof Matrix) {
            return Matrices.determinant((Matrix) matrixExpr).simplify();
        }
        return new Determinant(matrixExpr);
    }
}
