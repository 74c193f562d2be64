package expr2;

import app.math.Value;
import calc.Node;
import expr.Exp;
import expr.Expression;
import expr.Reference;
import java.math.BigInteger;
import java.util.Map;

/** Converts expression trees to the exact forms of this package (sums, quotients) and back. */
public class ArithmeticUtil {

    public static boolean isArithmetic(Node n) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Arithmetic toArithmetic(Node n) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static boolean isSum(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static SumExpression toSum(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Term toTerm(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Value toCoefficient(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Only non-negative integer powers of the variables. */
    public static boolean isPolynomial(SumExpression s) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Integer powers of the variables, negative ones allowed. */
    public static boolean isLaurentPolynomial(SumExpression s) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static SumExpression gcd(SumExpression a, SumExpression b, Reference var) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Polynomial division: {quotient, remainder}. */
    public static SumExpression[] divide(SumExpression a, SumExpression b) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Scales a {numerator, denominator} pair in place to its normal form. */
    public static void normalize(SumExpression[] fraction) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Divides each term by the given expression. */
    public static Transformer inverse(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Arithmetic powerOf(Arithmetic a, int n) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static boolean canSimplify(Exp e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Expression simplifyForm(Exp e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static boolean isRoot(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static RadicalParts toRadicalParts(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** The integer factor of a product, null when there is none. */
    public static BigInteger integerPart(Object coefficient, Map factors) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static BigInteger integerPartOfSum(SumExpression s) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Polynomial power(Polynomial p, BigInteger n) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static Polynomial toRoot(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }
}
