package polynomial;

import expr.Expression;
import expr.NumericValue;

/** One term c*k^n of an exact symbolic value. */
public class PolynomialTerm {
    protected Expression coefficient;
    protected NumericValue constant;
    protected Expression power;

    public PolynomialTerm(Expression coefficient, NumericValue constant, Expression power) {
        this.coefficient = coefficient;
        this.constant = constant;
        this.power = power;
    }

    public Expression simplify() {
        throw new UnsupportedOperationException("issue 5");
    }
}
