/*
 * Norm node for scalars and vectors: a ScalarMatrix gives the absolute value of its scalar, and an
 * ArgList gives the square root of the sum of its entries' squared magnitudes. Reduction builds
 * expressions and evaluation builds Values by the same rules. Other matrices stay an unevaluated
 * norm when reduced and raise CalcException when evaluated, and differentiation always throws.
 */
package matrix;

import calc.CalcContext;
import calc.CalcException;
import calc.Variable;
import expr.AbsExpression;
import expr.Expression;
import expr.Product;
import expr.Sqrt;
import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.RationalNumber;
import app.math.Value;
import meta.Annotation;

public class Norm extends UnaryMatrixFunction {
    /**
     * Holds 1/2, used both to wrap the sum and as the exponent, so pow takes a square root.
     */
    private static RationalNumber PNORM_VECTOR = new RationalNumber(1, 2);

    public Norm(MatrixExpr matrixExpr) {
        super("norm", matrixExpr);
    }

    public Norm(MatrixExpr matrixExpr, Annotation context2) {
        super("norm", matrixExpr, context2);
    }

    @Override
    protected Expression wrapOperand(MatrixExpr matrixExpr) {
        return new Norm(matrixExpr);
    }

    protected Expression reduceMatrix(Matrix matrix) {
        if (matrix instanceof ScalarMatrix) {
            ScalarMatrix scalarMatrix = (ScalarMatrix) matrix;
            return new AbsExpression(scalarMatrix.getScalar());
        }
        if (matrix instanceof ArgList) {
            ArgList argList = (ArgList) matrix;
            int rowCount = argList.rowCount();
            // A single-entry vector reduces to the absolute value of that entry, skipping the
            // square and the root.
            if (rowCount == 1) {
                return new AbsExpression(argList.get(0));
            }
            Expression expression = Constants.ZERO;
            for (int i = 0; i < rowCount; i++) {
                Expression expression2 = argList.get(i);
                if (expression2 instanceof ComplexValue) {
                    ComplexValue complexValue = (ComplexValue) expression2;
                    // Multiplying by the conjugate gives the squared magnitude as a real value;
                    // for 3 + 4i that is 9 + 16 = 25.
                    expression2 = complexValue.multiply(complexValue.conjugate());
                } else if (expression2 instanceof Interval) {
                    Interval interval = (Interval) expression2;
                    expression2 = interval.multiply(interval);
                } else {
                    // Other entries are squared symbolically as x·x and simplified before being
                    // added.
                    expression2 = new Product(expression2, expression2).simplify();
                }
                // Folds the square into the running total through Matrices.consolidate, the same
                // entry combiner Plus uses.
                expression = Matrices.consolidate(expression, expression2, null);
            }
            // A fully numeric sum is raised to 1/2 directly; otherwise a Sqrt node is built and
            // simplified. Example: entries 3 and 4 give 9 + 16 = 25 and a norm of 5.
            return expression instanceof Value ? PNORM_VECTOR.wrap((Value) expression).pow(PNORM_VECTOR) : new Sqrt(expression).simplify();
        }
        return new Norm(matrix);
    }

    @Override
    protected Value evaluate(Matrix matrix, CalcContext calcContext) throws CalcException {
        if (matrix instanceof ScalarMatrix) {
            ScalarMatrix scalarMatrix = (ScalarMatrix) matrix;
            return AbsExpression.evaluator.mapValue(scalarMatrix.getScalar().evaluate(calcContext));
        }
        if (matrix instanceof ArgList) {
            ArgList argList = (ArgList) matrix;
            int rowCount = argList.rowCount();
            if (rowCount == 1) {
                return AbsExpression.evaluator.mapValue(argList.get(0).evaluate(calcContext));
            }
            Value value = Constants.ZERO;
            for (int i = 0; i < rowCount; i++) {
                Value evaluate = argList.get(i).evaluate(calcContext);
                if (evaluate instanceof ComplexValue) {
                    ComplexValue complexValue = (ComplexValue) evaluate;
                    // Unlike reduceMatrix, intervals are not special-cased here; every non-complex
                    // value is squared by multiplying it by itself.
                    value = value.add(complexValue.multiply(complexValue.conjugate()));
                } else {
                    value = value.add(evaluate.multiply(evaluate));
                }
            }
            // With zero rows the loop adds nothing, and the result is ZERO raised to 1/2.
            return PNORM_VECTOR.wrap(value).pow(PNORM_VECTOR);
        }
        throw new CalcException("Expected scalar or vector");
    }

    @Override
    protected Expression derive(Matrix matrix, Variable variable) {
        try {
            throw new CalcException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected Expression reduce(MatrixExpr matrixExpr) {
        if (matrixExpr instanceof Matrix) {
            return reduceMatrix((Matrix) matrixExpr);
        }
        return new Norm(matrixExpr);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
