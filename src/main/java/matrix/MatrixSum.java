/*
 * Represents a binary matrix node whose evaluation multiplies its operands. Two ArgList operands
 * give a dot product when transposed is set and a three-component cross product otherwise; other
 * matrices go through Matrices.multiply. evaluate uses the MatrixProduct instances with the
 * caller's context, and toMatrix reaches the same MatrixProduct code through ElementSum with a
 * null context. simplify dispatches through ElementDifference, whose compute builds a MatrixSum
 * with elementwise false. The elementwise flag changes only precedence, printed operator and the
 * rewrapping after simplify.
 */
package matrix;

import app.math.Constants;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import meta.Annotations;
import support.Symbols;
import core.BinaryExpression;
import base.BinaryBase;
import expr.Expression;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

public class MatrixSum extends BinaryMatrixExpression implements BinaryExpression {

    public static final ElementwiseCombiner plainProduct = new MatrixProduct(false);
    public static final ElementwiseCombiner scaledProduct = new MatrixProduct(true);

    public static final MatrixCombiner plainSum = new ElementSum(false);
    public static final MatrixCombiner scaledSum = new ElementSum(true);

    public static final MatrixBinaryOperator plainDifference = new ElementDifference(false);
    public static final MatrixBinaryOperator scaledDifference = new ElementDifference(true);

    /**
     * Both flags default to false with the two-operand constructor. transposed selects the scaled
     * strategies everywhere, while elementwise affects only precedence, operator text and
     * simplify.
     */
    protected boolean elementwise, transposed;

    public MatrixSum(MatrixExpr l, MatrixExpr r) {
        super(l, r);
    }

    public MatrixSum(MatrixExpr L, MatrixExpr R, Annotations metadata) {
        super(L, R, metadata);
        this.elementwise = metadata.elementwise;
        this.transposed = metadata.transposed;
    }

    public MatrixSum(MatrixExpr L, MatrixExpr R, boolean elmwise, boolean trnsp) {
        super(L, R);
        this.elementwise = elmwise;
        this.transposed = trnsp;
    }

    @Override
    public boolean isElementwise() { return elementwise; }

    @Override
    public int precedence() {
        return elementwise ? 140 : 130;
    }

    @Override
    public boolean isTransposed() { return transposed; }

    @Override
    public Matrix toMatrix() {
        if(transposed) return scaledSum.apply((MatrixExpr) left, (MatrixExpr) right);
        else return plainSum.apply((MatrixExpr) left, (MatrixExpr) right);
    }

    @Override
    protected boolean isSameOperation(BinaryBase obj) {
        if(!(obj instanceof BinaryExpression)) return false;
        // The elementwise flag is not part of this comparison; only transposed and operand
        // equivalence are.
        if(transposed != ((BinaryExpression) obj).isTransposed()) return false;

        return ((MatrixExpr) left).isEquivalent(obj.getLeft()) && ((MatrixExpr) right).isEquivalent(obj.getRight());
    }

    @Override
    protected MatrixExpr create(MatrixExpr L, MatrixExpr R) {
        return new MatrixSum(L, R, elementwise, transposed);
    }

    @Override
    public MatrixExpr simplify() {
        MatrixExpr s = transposed ? scaledDifference.dispatch((MatrixExpr) left, (MatrixExpr) right)
                          : plainDifference.dispatch((MatrixExpr) left, (MatrixExpr) right);
        // ElementDifference.compute always builds a MatrixSum with elementwise false, so an
        // elementwise node would lose the flag after simplification. It is restored here, keeping
        // the transposed flag of the result.
        if(elementwise && s instanceof MatrixSum) {
            MatrixSum m = (MatrixSum) s;
            return new MatrixSum((MatrixExpr) m.getLeft(), (MatrixExpr) m.getRight(), true, m.transposed);
        }
        return s;
    }

    @Override
    public Matrix evaluate(CalcContext cxt) {
        // transposed picks scaledProduct (dot product for two ArgLists) over plainProduct (cross
        // product); both fall back to Matrices.multiply for other matrices.
        if(transposed)
            return scaledProduct.combine((MatrixExpr) left, (MatrixExpr) right, cxt);
        else
            return plainProduct.combine((MatrixExpr) left, (MatrixExpr) right, cxt);
    }

    @Override
    public String operator() {
        // An elementwise node prints no symbol; otherwise transposed prints the dot and the rest
        // the times sign.
        return elementwise ? ""
                : (transposed ? Symbols.DOT
                        : Symbols.MULTIPLY).text();
    }


// Helper Classes
// ------------------------------------------------------------------------------------------------------------------------


    public static final class MatrixProduct extends ElementwiseCombiner {

        boolean scaled;

        public MatrixProduct(boolean scaled) {
            this.scaled = scaled;
        }

        @Override
        @SneakyThrows
        public Matrix combineMatrices(Matrix a, Matrix b, CalcContext cxt) {
            if(a instanceof ArgList && b instanceof ArgList) {
                ArgList va = (ArgList) a;
                ArgList vb = (ArgList) b;

                if(scaled) { // perform dot product
                    return dotProduct(va, vb, cxt);
                }

                // The cross product is rejected for a vector whose length is not 3.
                if(va.size() != 3 || vb.size() != 3) {
                    // For example, vectors of sizes 2 and 3 end here with CalcException.
                    throw new CalcException();
                }

                return crossProduct(va, vb, cxt);
            }

            // Any pair that is not two ArgLists, including one ArgList with a general matrix, goes
            // to Matrices.multiply.
            return Matrices.multiply(a, b, cxt);
        }


        @Override
        protected Value combineEntries(Value e, Value f) {
            return e.multiply(f);
        }


        /**
         * Computes the cross product of two vectors for rank 3 vectors.
         * @param a the first vector
         * @param b the second vector
         * @param cxt the context
         * @return the cross product of a and b
         */
        protected ArgList crossProduct(ArgList a, ArgList b, CalcContext cxt) {
            List<Expression> vec = new ArrayList<>(3);

            // The components are a1·b2 − a2·b1, a2·b0 − a0·b2 and a0·b1 − a1·b0, each simplified;
            // e.g. a = (1,0,0) and b = (0,1,0) give (0,0,1).
            Expression v0 = Matrices.subtract(Matrices.multiplyScalars(a.get(1), b.get(2), cxt),
                                        Matrices.multiplyScalars(a.get(2), b.get(1), cxt), cxt).simplify();

            Expression v1 = Matrices.subtract(Matrices.multiplyScalars(a.get(2), b.get(0), cxt),
                                                 Matrices.multiplyScalars(a.get(0), b.get(2), cxt), cxt).simplify();

            Expression v2 = Matrices.subtract(Matrices.multiplyScalars(a.get(0), b.get(1), cxt),
                                                    Matrices.multiplyScalars(a.get(1), b.get(0), cxt), cxt).simplify();

            vec.add(v0);
            vec.add(v1);
            vec.add(v2);

            return new ArgList(vec);
        }


        protected ScalarMatrix dotProduct(ArgList a, ArgList b, CalcContext cxt) {
            // Only the first min(size) entries take part, so extra entries of the longer vector
            // are ignored, and empty vectors give the simplified ZERO.
            int len = Math.min(a.size(), b.size());

            Expression result = Constants.ZERO;

            for(int i = 0; i < len; i++) {
                Expression ai = a.get(i);
                Expression bi = b.get(i);

                // Each product ai·bi is merged into the running result with Matrices.consolidate,
                // starting from ZERO. The total is simplified once after the loop and then wrapped
                // as a ScalarMatrix.
                result = Matrices.consolidate(result, Matrices.multiplyScalars(ai, bi, cxt), cxt);
            }

            return new ScalarMatrix(result.simplify());
        }
    }

    public static final class ElementSum extends MatrixCombiner {

        boolean scaled;

        public ElementSum(boolean scaled) {
            this.scaled = scaled;
        }

        @Override
        protected Matrix combineMatrices(Matrix v, Matrix w) {
            if(scaled) {
                // Delegates to the MatrixProduct instances with a null context, so toMatrix
                // applies the same dot, cross or Matrices.multiply rules as evaluate.
                return scaledProduct.combineMatrices(v, w, null);
            }

            return plainProduct.combineMatrices(v, w, null);
        }

        @Override
        protected Expression combineEntries(Expression e, Expression f) {
            // Entries are combined with Matrices.multiplyScalars, without a context.
            return Matrices.multiplyScalars(e, f, null);
        }
    }

    private static final class ElementDifference extends MatrixBinaryOperator {

        boolean scaled;

        public ElementDifference(boolean scaled) {
            this.scaled = scaled;
        }

        @Override
        protected MatrixExpr compute(MatrixExpr a, MatrixExpr b) {
            // The node is built with transposed set from this operator's scaled setting.
            return new MatrixSum(a, b, false, scaled);
        }

        @Override
        public Matrix combineMatrices(Matrix v, Matrix w) {
            // Matrix combination here also delegates to the MatrixProduct instance chosen by
            // scaled, with a null context.
            if(scaled) {
                return scaledProduct.combineMatrices(v, w, null);
            }

            return plainProduct.combineMatrices(v, w, null);
        }

        @Override
        protected Expression combineEntries(Expression e, Expression f) {
            // Entries go through ElementSum's multiplyScalars and are then simplified.
            return plainSum.combineEntries(e, f).simplify();
        }
    }

}
