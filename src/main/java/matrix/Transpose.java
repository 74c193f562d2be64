/*
 * Represents a matrix transpose node, printed as a postfix ^T. toMatrix goes through transposer,
 * whose mapElements is Matrices.transpose and whose mapElement leaves a scalar unchanged. simplify
 * simplifies the operand and transposes it once it is a concrete Matrix, otherwise it rebuilds a
 * Transpose around the result. evaluate evaluates the operand first and then transposes it.
 */
package matrix;

import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import expr.Expression;
import meta.Settings;

public class Transpose extends UnaryMatrixOperation {
    public static final MatrixMapper transposer = new MatrixMapper() {
        @Override
        public Matrix mapElements(Matrix m) {
            return Matrices.transpose(m);
        }

        @Override
        protected Expression mapElement(Expression e) {
            return e;
        }
    };

    public static final SimplifyMapper simplifier = new SimplifyMapper() {
        @Override
        public Node map(Node o) {
            return simplifyOperand((MatrixExpr)o);
        }

        public MatrixExpr simplifyOperand(MatrixExpr o) {
            MatrixExpr simplified = o.simplify();
            if (simplified instanceof Matrix) {
                Matrix m = (Matrix)simplified;
                return transposer.mapElements(m);
            } else {
                return new Transpose(simplified);
            }
        }
    };

    public static final EvalMapper evaluator = new EvalMapper() {

        @Override
        public Evaluable map(Node o, CalcContext context) {
            return evaluateOperand((MatrixExpr)o, context);
        }

        public Matrix evaluateOperand(MatrixExpr o, CalcContext context) {
            Matrix evaluated = o.evaluate(context);
            return Matrices.transpose(evaluated);
        }
    };

    public Transpose(MatrixExpr o) {
        super(o);
    }

    public Transpose(MatrixExpr o, Settings settings) {
        super(o, settings);
    }

    @Override
    public String toText(boolean addHtml) {
        String oText = ((MatrixExpr) operand).toText(addHtml);
        // An operand of equal or lower precedence is parenthesised, so a Transpose of a Transpose
        // whose text is A^T prints as (A^T)^T.
        if (((MatrixExpr) operand).precedence() <= precedence()) {
            oText = "("+oText+")";
        }
        oText = oText+"^T";
        return oText;
    }

    @Override
    public int precedence() {
        return 180;
    }

    @Override
    public Matrix toMatrix() {
        return transposer.transform((MatrixExpr) operand);
    }

    @Override
    protected MatrixExpr withOperand(MatrixExpr newOperand) {
        return new Transpose(newOperand);
    }

    @Override
    public MatrixExpr simplify() {
        return (MatrixExpr) simplifier.map(operand);
    }

    @Override
    public Matrix evaluate(CalcContext context) {
        return (Matrix) evaluator.map(operand, context);
    }

    @Override
    public String getOperator() {
        return "^T";
    }

    @Override
    public boolean isPrefix() {
        return false;
    }

    @Override
    public void appendTo(StringBuilder sb, int parentPrecedence) {
        int opPrecedence = precedence();
        // Follows the rule in toText: only an operand binding tighter than 180 is appended bare,
        // with opPrecedence+1 as its context. parentPrecedence is not consulted.
        if (((MatrixExpr)operand).precedence() > opPrecedence) {
            ((MatrixExpr) operand).appendTo(sb, opPrecedence+1);
        } else {
            sb.append("(");
            ((MatrixExpr) operand).appendTo(sb, 0);
            sb.append(")");
        }
        sb.append("^T");
    }
}
