/*
 * Represents a prefix "-" over a matrix expression by applying Matrices.invert to each element.
 * evaluate evaluates the operand and then maps it with Matrices.invertElements. toMatrix
 * transforms the operand through NEGATE_ELEMENTS. simplify simplifies the operand first and maps
 * elements only when the result is a concrete Matrix.
 */
package matrix;

import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import meta.Settings;
import calc.ops.Negatable;
import base.UnaryOperation;
import expr.Expression;

public class MatrixNegate extends UnaryMatrixOperation implements Negatable {

    public static final UnaryOperation.EvalMapper EVALUATOR = new UnaryOperation.EvalMapper() {

        @Override
        public Evaluable map(Node x, CalcContext cxt) {
            return negate((MatrixExpr) x, cxt);
        }

        public Matrix negate(MatrixExpr m, CalcContext cxt) {
            // The context goes only to the operand's evaluation; invertElements receives null.
            return Matrices.invertElements(m.evaluate(cxt), null);
        }
    };

    public static final MatrixMapper NEGATE_ELEMENTS = new MatrixMapper() {

        @Override
        protected Expression mapElement(Expression e) {
            return Matrices.invert(e, null);
        }
    };


    public static final UnaryOperation.SimplifyMapper SIMPLIFY_MAPPER = new UnaryOperation.SimplifyMapper() {

        @Override
        public Node map(Node x) {
            return simplify((MatrixExpr) x);
        }

        // When the simplified operand is not a concrete Matrix there are no elements to map, so
        // the node is rebuilt around the simplified operand and the negation stays symbolic.
        public MatrixExpr simplify(MatrixExpr m) {
            MatrixExpr sm = m.simplify();

            if(sm instanceof Matrix) {
                Matrix mm = (Matrix) sm;
                return NEGATE_ELEMENTS.mapElements(mm);
            }

            // X cannot be simplified further
            return new MatrixNegate(sm);
        }
    };

    public MatrixNegate(MatrixExpr operand) {
        super(operand);
    }

    public MatrixNegate(MatrixExpr operand, Settings settings) {
        super(operand, settings);
    }

    @Override
    public Matrix toMatrix() {
        return NEGATE_ELEMENTS.transform((MatrixExpr) operand);
    }

    @Override
    protected MatrixExpr withOperand(MatrixExpr expr) {
        return new MatrixNegate(expr);
    }

    @Override
    public MatrixExpr simplify() {
        return (MatrixExpr) SIMPLIFY_MAPPER.map(operand);
    }

    @Override
    public Matrix evaluate(CalcContext cxt) {
        // The cast relies on EVALUATOR returning the Matrix produced by invertElements.
        return (Matrix) EVALUATOR.map(operand, cxt);
    }

    @Override
    public String getOperator() {
        return "-";
    }

    @Override
    public boolean isPrefix() {
        return true;
    }
}
