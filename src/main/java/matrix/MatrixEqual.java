package matrix;

import app.math.BooleanConstant;
import app.math.NumberUtil;
import calc.BinaryNode;
import calc.CalcContext;
import calc.Node;
import calc.Reducible;
import meta.Annotations;
import expr.Expression;

public class MatrixEqual extends BinaryNode {

    public MatrixEqual(MatrixExpr L, MatrixExpr R) {
        super(L, R);
    }

    public MatrixEqual(MatrixExpr L, MatrixExpr R, Annotations metadata) {
        super(L, R, metadata);
    }

    @Override
    public int precedence() {
        return 90;
    }

    @Override
    protected Reducible create(Node L, Node R) {
        return new MatrixEqual((MatrixExpr) L, (MatrixExpr) R);
    }

    @Override
    public Reducible simplify() {
        return new MatrixEqual(((MatrixExpr) left).simplify(), ((MatrixExpr) right).simplify());
    }

    @Override
    public BooleanConstant evaluate(CalcContext cxt) {
        // Equality is decided by evaluating left minus right and testing every entry of the result
        // for zero.
        MatrixExpr diff = new MatrixDifference((MatrixExpr) left, (MatrixExpr) right);

        Matrix res = diff.simplify().evaluate(cxt);

        boolean eq = true;
        // Check if all entries of res are zero
        int mc = res.columnCount();
        // The outer bound is the column count of the difference, while each inner loop covers the
        // entries of one column, so a vector's entries are all checked too.
        for(int i = 0; i < mc; i++) {
            for(int j = 0; j < res.dimension(i); j++) {
                Expression r = res.element(i, j);
                // A null entry is skipped, so it never turns the result false.
                if(r != null && !NumberUtil.isZero(r)) {
                    eq = false;
                    break;
                }
            }
        }

        return eq ? BooleanConstant.TRUE : BooleanConstant.FALSE;
    }

    @Override
    public String operator() {
        return "=";
    }
}
