package expr2;

import expr.Expression;

/** Prepares an expression for the equation solver. */
public class ExpressionFactory {
    /** The exact form of the expression where there is one, simplified. */
    public static Expression wrap(Expression e) {
        return ArithmeticUtil.isArithmetic(e) ? ArithmeticUtil.toArithmetic(e).simplify() : e.simplify();
    }
}
