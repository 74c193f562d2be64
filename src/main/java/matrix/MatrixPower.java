/*
 * Represents a matrix raised to a scalar exponent held in a ScalarMatrix on the right. evaluate,
 * toMatrix and simplify all end in PowerOp.powerOfMatrix. There, an ArgList base is raised entry
 * by entry with Matrices.scalarPower, while any other matrix needs an integer exponent of
 * magnitude at most 100 and becomes an identity, itself, a repeated product or a power of its
 * inverse. simplify computes the power eagerly only when the base simplifies to a Matrix and the
 * exponent scalar is a Value; otherwise it rebuilds the node.
 */
package matrix;

import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Evaluable;
import calc.Node;
import meta.Annotations;
import calc.ops.Exponentiable;
import expr.Expression;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

public class MatrixPower extends BinaryMatrixExpression implements Exponentiable {

    public static final MatrixPower.PowerOp POWER_OP = new MatrixPower.PowerOp();

    public static final MatrixCombiner TO_MATRIX = new MatrixCombiner() {

        @Override
        public Matrix apply(MatrixExpr L, MatrixExpr R) {

            MatrixExpr m = L;
            // The right operand must be a ScalarMatrix, and any other kind fails this cast.
            ScalarMatrix p = (ScalarMatrix) R;

            Matrix M = m.toMatrix();
            Expression exp = p.getScalar();

            // Unlike evaluate, this path passes a null context to powerOfMatrix.
            return POWER_OP.powerOfMatrix(M, exp, null);
        }

        @Override
        @SneakyThrows
        protected Expression combineEntries(Expression l, Expression r) {
            // Entrywise combination is rejected here with CalcException; powers go through apply
            // instead.
            throw new CalcException();
        }
    };

    public static final MatrixBinaryOperator SIMPLIFY_OP = new MatrixBinaryOperator() {
        @Override
        public Node combine(Node L, Node R) {
            return dispatch((MatrixExpr) L, (MatrixExpr) R);
        }

        @Override
        @SneakyThrows
        protected MatrixExpr compute(MatrixExpr a, MatrixExpr b) {
            throw new CalcException();
        }

        @Override
        public MatrixExpr dispatch(MatrixExpr M, MatrixExpr N) {
            MatrixExpr Ms = M.simplify();
            MatrixExpr Ns = N.simplify();

            if(Ms instanceof Matrix) {
                Matrix m = (Matrix) Ms;
                Expression exp = ((ScalarMatrix) Ns).getScalar();

                // An exponent still symbolic after simplification, such as a variable, leaves the
                // power unevaluated in a rebuilt MatrixPower.
                if(exp instanceof Value) {
                    return POWER_OP.powerOfMatrix(m, exp, null);
                }
            }

            return new MatrixPower(Ms, (ScalarMatrix) Ns);
        }

        @Override
        @SneakyThrows
        protected Expression combineEntries(Expression e, Expression f) {
            throw new CalcException();
        }
    };

    public MatrixPower(MatrixExpr L, ScalarMatrix R) {
        super(L, R);
    }

    public MatrixPower(MatrixExpr left, ScalarMatrix right, Annotations metadata) {
        super(left, right, metadata);
    }


    @Override
    public String toText(boolean reduced) {
        String a = ((MatrixExpr) left).toText(reduced);
        String b = ((MatrixExpr) right).toText(reduced);

        // The base gets parentheses at precedence 180 or below, but the exponent only below 180.
        // So a base of equal precedence is bracketed while an exponent of equal precedence is not,
        // which makes the operator right associative.
        if(((MatrixExpr) left).precedence() <= 180) {
            a = "(" + a + ")";
        }
        if(((MatrixExpr) right).precedence() < 180) {
            b = "(" + b + ")";
        }
        return a + "^" + b;
    }

    @Override
    public int precedence() {
        return 180;
    }

    @Override
    public Matrix toMatrix() {
        return TO_MATRIX.apply((MatrixExpr) left, (MatrixExpr) right);
    }

    @Override
    protected MatrixExpr create(MatrixExpr L, MatrixExpr R) {
        return new MatrixPower(L, (ScalarMatrix) R);
    }

    @Override
    public MatrixExpr simplify() {
        return SIMPLIFY_OP.dispatch((MatrixExpr) left, (MatrixExpr) right);
    }

    @Override
    public Matrix evaluate(CalcContext cxt) {
        return POWER_OP.combine((MatrixExpr) left, (MatrixExpr) right, cxt);
    }

    @Override
    public String operator() {
        return "^";
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        int myPrec = precedence();

        // Same rule as toText: the base must bind strictly tighter than 180 and is written with
        // prec 181, while the exponent may equal 180.
        if(((MatrixExpr) left).precedence() > myPrec) { // always right associative
            ((MatrixExpr) left).appendTo(sb, myPrec + 1);
        } else {
            sb.append("(");
            ((MatrixExpr) left).appendTo(sb, 0);
            sb.append(")");
        }
        sb.append(operator());
        if(((MatrixExpr) right).precedence() >= myPrec) {
            ((MatrixExpr) right).appendTo(sb, myPrec);
        } else {
            sb.append("(");
            ((MatrixExpr) right).appendTo(sb, 0);
            sb.append(")");
        }
    }



// Helper classes
// ------------------------------------------------------------------------------------------------------------------------


    public static final class PowerOp extends ElementwiseCombiner {

        @Override
        public Evaluable combineNodes(Node L, Node R, CalcContext cxt) {
            return combine((MatrixExpr) L, (MatrixExpr) R, cxt);
        }

        // Warning -- Matrix exponentiation is not commutative.
        // The caller of this method shall ensure the arguments are in the correct order.
        @Override
        public Matrix combine(MatrixExpr M, MatrixExpr N, CalcContext cxt) {
            return powerOfMatrix(M.evaluate(cxt), ((ScalarMatrix) N).getScalar(), cxt);
        }

        @Override
        protected Value combineEntries(Value e, Value f) {
            return e.pow(f);
        }

        // The inner workings of matrix exponentiation goes here
        @SneakyThrows
        protected Matrix powerOfMatrix(Matrix M, Expression exp, CalcContext cxt) {
            // ArgList bases skip the integer and range checks entirely, since each item is raised
            // by Matrices.scalarPower.
            if(M instanceof ArgList) { // Check if we must apply it elementwise
                return powerElementwise((ArgList) M, exp, cxt);
            }

            Value n = exp.evaluate(cxt);

            if(!NumberUtil.isInteger(n)) throw new CalcException("Expected integer power: " + n);

            // Size of the identity returned for exponent 0, taken as the smaller of the column and
            // row counts, e.g. 3 for a matrix with 3 columns and 4 rows.
            int rows = Math.min(M.columnCount(), M.rowCount());

            BigInteger nint = NumberUtil.toInteger(n).toBigInteger();

            // The bound is tested on the double value, so a huge BigInteger is rejected here
            // before intValue could wrap it. For example, 101 or -101 fall through to the "Power
            // is too large" exception.
            if(Math.abs(nint.doubleValue()) <= 100) {
                int pow = nint.intValue();

                if(pow == 0) {
                    return Matrices.identity(rows);
                } else if(pow > 0) {
                    // Exponent 1 returns the same Matrix instance, not a copy.
                    if(pow == 1) return M; // A^1 = A
                    else {
                        return Matrices.matrixPower(M, pow, cxt);
                    }
                } else {
                    // Negative exponents invert first and then raise the inverse to the positive
                    // power: for -3 this is matrixPower(inverse(M), 3).
                    Matrix neg = Matrices.inverse(M, cxt);

                    if(pow == -1) { // A^-1 = A-inverse
                        return neg;
                    } else {
                        return Matrices.matrixPower(neg, -pow, cxt); // raise to inverted power
                    }
                }
            }

            throw new CalcException("Power is too large: " + n);
        }


        protected Matrix powerElementwise(ArgList M, Expression exp, CalcContext cxt) {
            Value exponent = exp.evaluate(cxt);

            List<Expression> args = new ArrayList<>();

            // The exponent is evaluated once and reused for every item, and the result is a new
            // ArgList of the same length.
            for(Expression row : M.getItems()) {
                args.add(Matrices.scalarPower(row, exponent, cxt));
            }

            return new ArgList(args);
        }
    }
}
