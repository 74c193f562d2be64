/*
 * Rank node: a concrete matrix reduces to a constant holding Matrices.rank, and evaluation wraps
 * the computed rank in a Constants and evaluates it. Any other operand stays a symbolic rank node.
 */
package matrix;

import calc.CalcContext;
import calc.CalcException;
import calc.Variable;
import expr.Expression;
import app.math.Constants;
import app.math.Value;
import meta.Annotation;

public class Rank extends UnaryMatrixFunction {
    public Rank(MatrixExpr matrixExpr) {
        super("rank", matrixExpr);
    }

    public Rank(MatrixExpr matrixExpr, Annotation context2) {
        super("rank", matrixExpr, context2);
    }

    @Override
    protected Expression wrapOperand(MatrixExpr matrixExpr) {
        return new Rank(matrixExpr);
    }

    @Override
    protected Value evaluate(Matrix matrix, CalcContext calcContext) throws CalcException {
        Constants constants = new Constants(Matrices.rank(matrix, calcContext));
        return constants.evaluate(calcContext);
    }

    @Override
    protected Expression derive(Matrix matrix, Variable variable) {
        // Rank is a whole number for every matrix, so its derivative is taken as zero.
        return Constants.ZERO;
    }

    @Override
    protected Expression reduce(MatrixExpr matrixExpr) throws CalcException {
        if (matrixExpr instanceof Matrix) {
            // Computed with no calculation context, passing null to Matrices.rank.
            return new Constants(Matrices.rank((Matrix) matrixExpr, null));
        }
        return new Rank(matrixExpr);
    }
}
