/*
 * Declares exact arithmetic on this package's forms. add, subtract, multiply, divide, reciprocal
 * and negate each return an Arithmetic, so results chain into further operations. It also exposes
 * a degree bound per variable, the set of variables and a sign, which ArithmeticUtil uses to
 * order, divide and normalize sums.
 */
package expr2;

import app.math.Interval;
import calc.Node;
import calc.Variable;
import expr.Expression;
import java.util.Set;

/** An exact rational form (sum, quotient or mixed) with its arithmetic. */
public interface Arithmetic extends Expression {
    Arithmetic add(Arithmetic a);

    Arithmetic subtract(Arithmetic a);

    Arithmetic multiply(Arithmetic a);

    Arithmetic divide(Arithmetic a);

    Arithmetic reciprocal();

    Arithmetic negate();

    Arithmetic lock();

    Arithmetic copy();

    /**
     * Narrows the return type of substitute, so substitution keeps an Arithmetic.
     */
    @Override
    Arithmetic substitute(Variable var, Node value);

    /**
     * ArithmeticUtil.gcd compares these bounds to order its operands and to check that each
     * remainder shrinks.
     */
    Interval upperBound(Variable var);

    Set variables();

    int sign();
}
