package expr2;

import expr.Expression;

/** Prepares an expression for the equation solver. */
public class ExpressionFactory {
    public static Expression wrap(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }
}
