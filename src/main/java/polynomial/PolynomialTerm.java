package polynomial;

import app.math.Value;
import expr.Expression;
import expr.NumericValue;
import expr.Product;

/** One factor k^(c*n) of an exact symbolic value. */
public class PolynomialTerm {
    protected Expression coefficient;
    protected NumericValue constant;
    protected Expression power;

    public PolynomialTerm(Expression coefficient, NumericValue constant, Expression power) {
        this.coefficient = coefficient;
        this.constant = constant;
        this.power = power;
    }

    /** The exponent c*n, the logarithm of the factor to the base k. */
    public Expression simplify() {
        return coefficient instanceof Value && power instanceof Value ? ((Value) coefficient).multiply((Value) power)
                : new Product(coefficient, power).simplify();
    }
}
