/*
 * Matrix addition node with three strategies. numericOp adds evaluated entries as Values for
 * evaluate. exprOp combines symbolic entries through Matrices.consolidate for toMatrix. matrixOp
 * drives simplify, building a new Plus through compute and simplifying each entry it combines.
 */
package matrix;

import calc.CalcContext;
import expr.Expression;
import app.math.Value;
import meta.Annotations;
import nodes.Commutative;

public class Plus extends BinaryMatrixExpression implements Commutative {
    public static final ElementwiseCombiner numericOp = new ElementwiseCombiner() {
        @Override
        protected Value combineEntries(Value value, Value value2) {
            return value.add(value2);
        }
    };
    public static final MatrixCombiner exprOp = new MatrixCombiner() {
        @Override
        protected Expression combineEntries(Expression expression, Expression expression2) {
            return Matrices.consolidate(expression, expression2, null);
        }
    };
    public static final MatrixBinaryOperator matrixOp = new MatrixBinaryOperator() {
        @Override
        protected MatrixExpr compute(MatrixExpr matrixExpr, MatrixExpr matrixExpr2) {
            return new Plus(matrixExpr, matrixExpr2);
        }

        @Override
        protected Expression combineEntries(Expression expression, Expression expression2) {
            // Reuses exprOp's entry rule and then simplifies, so simplify yields simplified
            // entries while toMatrix leaves them as consolidated.
            return Plus.exprOp.combineEntries(expression, expression2).simplify();
        }
    };

    public Plus(MatrixExpr matrixExpr, MatrixExpr matrixExpr2) {
        super(matrixExpr, matrixExpr2);
    }

    public Plus(MatrixExpr matrixExpr, MatrixExpr matrixExpr2, Annotations annotations) {
        super(matrixExpr, matrixExpr2, annotations);
    }

    @Override
    public int precedence() {
        // Below the 200 returned by MatrixVariableFixed and EmptyMatrix.
        return 120;
    }

    @Override
    public Matrix toMatrix() {
        return exprOp.apply((MatrixExpr) this.left, (MatrixExpr) this.right);
    }

    @Override
    protected MatrixExpr create(MatrixExpr matrixExpr, MatrixExpr matrixExpr2) {
        // Rebuilds a sum from new operands with the two-argument constructor, so the original
        // annotations are not carried over.
        return new Plus(matrixExpr, matrixExpr2);
    }

    @Override
    public MatrixExpr simplify() {
        return matrixOp.dispatch((MatrixExpr) this.left, (MatrixExpr) this.right);
    }

    @Override
    public Matrix evaluate(CalcContext calcContext) {
        return numericOp.combine((MatrixExpr) this.left, (MatrixExpr) this.right, calcContext);
    }

    @Override
    public String operator() {
        return "+";
    }
}
