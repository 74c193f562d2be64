/*
 * Represents left minus right on matrix expressions through three shared strategy objects.
 * ELEMENTWISE subtracts evaluated Values entry by entry for evaluate, and MATRIX_COMBINER
 * subtracts entry expressions with Matrices.subtract for toMatrix. DIFFERENCE_OP drives simplify,
 * either building a new MatrixDifference through compute or subtracting and simplifying entries.
 */
package matrix;

import app.math.Value;
import calc.CalcContext;
import meta.Annotations;
import calc.ops.Differenceable;
import expr.Expression;

public class MatrixDifference extends BinaryMatrixExpression implements Differenceable {

    public static final ElementwiseCombiner ELEMENTWISE = new ElementwiseCombiner() {

        @Override
        protected Value combineEntries(Value e, Value f) {
            return e.subtract(f);
        }
    };

    public static final MatrixCombiner MATRIX_COMBINER = new MatrixCombiner() {
        @Override
        protected Expression combineEntries(Expression e, Expression f) {
            return Matrices.subtract(e, f, null);
        }
    };

    public static final MatrixBinaryOperator DIFFERENCE_OP = new MatrixBinaryOperator() {
        @Override
        protected MatrixExpr compute(MatrixExpr a, MatrixExpr b) {
            return new MatrixDifference(a, b);
        }

        @Override
        protected Expression combineEntries(Expression e, Expression f) {
            // Each entry difference from MATRIX_COMBINER is simplified before use, so simplify
            // yields reduced entries rather than raw subtraction nodes.
            return MATRIX_COMBINER.combineEntries(e, f).simplify();
        }
    };

    public MatrixDifference(MatrixExpr L, MatrixExpr R) {
        super(L, R);
    }

    public MatrixDifference(MatrixExpr left, MatrixExpr right, Annotations metadata) {
        super(left, right, metadata);
    }

    @Override
    public int precedence() {
        // At 120, a difference sits below the products and powers in this package (130 to 180), so
        // operands of those kinds need no parentheses.
        return 120;
    }

    @Override
    public Matrix toMatrix() {
        return MATRIX_COMBINER.apply((MatrixExpr) left, (MatrixExpr) right);
    }

    @Override
    protected MatrixExpr create(MatrixExpr L, MatrixExpr R) {
        return new MatrixDifference(L, R);
    }

    @Override
    public MatrixExpr simplify() {
        return DIFFERENCE_OP.dispatch((MatrixExpr) left, (MatrixExpr) right);
    }

    @Override
    public Matrix evaluate(CalcContext cxt) {
        return ELEMENTWISE.combine((MatrixExpr) left, (MatrixExpr) right, cxt);
    }

    @Override
    public String operator() {
        return "-";
    }
}
