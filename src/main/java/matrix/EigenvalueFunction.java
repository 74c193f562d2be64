/*
 * Computes the eigenvalues of a matrix expression. evaluate reduces the operand to a concrete
 * Matrix, then computeEigenvalues builds the characteristic determinant in the shared lambda
 * symbol, hands it to the equation solver and returns the roots as an ArgList. Derivative and
 * substitution just rewrap the new operand, and applyToResult always throws CalcError.
 */
package matrix;

import app.math.ComplexValue;
import app.math.NumberUtil;
import calc.CalcContext;
import calc.CalcError;
import calc.CalcException;
import expr.Expression;
import expr.Reference;
import expr2.ExpressionFactory;
import interval.model.SolutionSet;
import java.util.List;
import math.engine.ExpressionEvaluator;
import meta.Annotation;

public class EigenvalueFunction extends MatrixUnaryOp {
	/**
	 * Shared unknown that is placed on the diagonal and then solved for; every call uses this one
	 * Reference.
	 */
	protected static Reference lambdaSymbol = new Reference("_lambda_", null);

	public EigenvalueFunction(MatrixExpr operand) {
		super("eigenvalue", operand);
	}

	public EigenvalueFunction(MatrixExpr operand, Annotation context) {
		super("eigenvalue", operand, context);
	}

	public ArgList evaluate(CalcContext context) {
		try {
			if (this.argument == null) {
				throw new CalcException("Null expr");
			} else {
				Matrix evaluated = ((MatrixExpr)this.argument).evaluate(context);
				ArgList eigenvalues = computeEigenvalues(evaluated, context);
				return eigenvalues;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Solves det(matrix - lambda * I) = 0 for lambda.
	public static ArgList computeEigenvalues(Matrix matrix, CalcContext context) {
		try {
			// The diagonal size comes from columnCount, so a 3-column matrix gets a 3x3 diagonal
			// of the lambda symbol.
			Matrix2 lambdaDiagonal = Matrices.diagonal(matrix.columnCount(), lambdaSymbol);
			Expression determinant = Matrices.determinant(MatrixDifference.MATRIX_COMBINER.apply(matrix, lambdaDiagonal));
			// A determinant that is identically zero has no isolated roots to solve for, so it is
			// rejected before the solver runs.
			if (NumberUtil.isZero(determinant)) {
				throw new CalcException("Zero determinant");
			} else {
				SolutionSet solutions = (new ExpressionEvaluator(null)).solveSystem(ExpressionFactory.wrap(determinant), lambdaSymbol, context);
				solutions.setPrecision(null);
				solutions.setLimit(null);
				if (solutions.isSymbolic()) {
					List roots = solutions.getSymbolicRoots();
					// Symbolic roots come out in ComplexValue.COMPARATOR order; numeric roots are
					// returned in the order the solver gives them.
					roots.sort(ComplexValue.COMPARATOR);
					return new ArgList(roots);
				} else {
					List roots = solutions.getNumericRoots();
					return new ArgList(roots);
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	protected Matrix applyToResult(Matrix matrix) {
		throw new CalcError("Not implemented");
	}

	protected MatrixExpr applyToDerivative(MatrixExpr operand) {
		return new EigenvalueFunction(operand);
	}

	protected MatrixExpr applyToSubstitution(MatrixExpr operand) {
		return new EigenvalueFunction(operand);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
