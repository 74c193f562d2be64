/*
 * Matrix node for the adjugate, computed as the transpose of the cofactor matrix once a concrete
 * Matrix is available and otherwise kept as a symbolic adj node.
 */
package matrix;

import meta.Annotation;

public class Adjugate extends MatrixUnaryOp {
    public Adjugate(MatrixExpr matrixExpr) {
        super("adj", matrixExpr);
    }

    public Adjugate(MatrixExpr matrixExpr, Annotation context2) {
        super("adj", matrixExpr, context2);
    }

    @Override
    protected Matrix applyToResult(Matrix matrix) {
        // Example: for [[a, b], [c, d]] the cofactors are [[d, -c], [-b, a]], which transpose to
        // [[d, -b], [-c, a]].
        return Matrices.transpose(Matrices.cofactorMatrix(matrix));
    }

    @Override
    protected MatrixExpr applyToDerivative(MatrixExpr matrixExpr) {
        if (matrixExpr instanceof Matrix) {
            return applyToResult((Matrix) matrixExpr);
        }
        return new Adjugate(matrixExpr);
    }

    @Override
    protected MatrixExpr applyToSubstitution(MatrixExpr matrixExpr) {
        return new Adjugate(matrixExpr);
    }
}
