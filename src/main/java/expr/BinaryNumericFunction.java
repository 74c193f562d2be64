/*
 * Defines a two-operand expression node whose value is left times (right plus one), computed
 * through one shared BinaryOperator. Rebuilding a pair yields a fresh node without annotations,
 * while simplification and differentiation always throw a CalcException.
 */
package expr;

import calc.CalcContext;
import calc.CalcException;
import calc.Variable;
import lombok.SneakyThrows;
import app.math.Constants;
import app.math.Value;
import meta.Annotations;

public class BinaryNumericFunction extends SumExpression {

    // a * (b + 1)
    public static final BinaryOperator operator = new BinaryOperator() {
        @Override
        public Value combine(Value a, Value b) {
            // For a = 3 and b = 4 this gives 3 * (4 + 1) = 15. When b = -1 the result is zero for
            // any a.
            return a.multiply(b.add(Constants.ONE));
        }
    };

    public BinaryNumericFunction(Expression left, Expression right) {
        super(left, right);
    }

    public BinaryNumericFunction(Expression left, Expression right, Annotations annotations) {
        super(left, right, annotations);
    }

    @Override
    protected Expression rebuildPair(Expression left, Expression right) {
        return new BinaryNumericFunction(left, right);
    }

    @Override
    @SneakyThrows
    public Expression simplify() {
        throw new CalcException("Not supported");
    }

    @Override
    public Value evaluate(CalcContext context) {
        return operator.evaluateOperands((Expression) left, (Expression) right, context);
    }

    @Override
    @SneakyThrows
    public Expression derivative(Variable var) {
        throw new CalcException("Not supported");
    }
}
