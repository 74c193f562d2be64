/*
 * Binary matrix node whose three code paths all go through dividing combiners: simplify uses
 * MultiplyOperator, evaluate uses MultiplyCombiner on concrete Values and toMatrix uses
 * SumCombiner on Expressions. In each path, single entries are divided, a matrix right operand is
 * inverted and multiplied in from the right, and a scalar left operand is multiplied into each
 * entry of the inverse of the right matrix. The conjugate flag only changes precedence and the
 * printed operator symbol; create carries it through substitution.
 */
package matrix;

import app.math.Value;
import calc.CalcContext;
import expr.Expression;
import java.util.ArrayList;
import expr.base.Derivable;
import meta.Annotations;
import syntax.Notation;

public class MatrixMultiply extends BinaryMatrixExpression implements Derivable {
	/**
	 * Defaults to false when the two-argument constructor is used.
	 */
	protected boolean conjugate;
	public static final ElementwiseCombiner multiplier = new MultiplyCombiner();
	public static final MatrixCombiner adder = new SumCombiner();
	/**
	 * Shared by every instance; none of the three combiner classes holds fields.
	 */
	public static final MatrixBinaryOperator multiplyOperator = new MultiplyOperator();

	public MatrixMultiply(MatrixExpr left, MatrixExpr right) {
		super(left, right);
	}

	public MatrixMultiply(MatrixExpr left, MatrixExpr right, Annotations annotations) {
		super(left, right, annotations);
		this.conjugate = annotations.conjugate;
	}

	public MatrixMultiply(MatrixExpr left, MatrixExpr right, boolean conjugate) {
		super(left, right);
		this.conjugate = conjugate;
	}

	public int precedence() {
		// The conjugate form binds tighter, at 140 against 130.
		return this.conjugate ? 140 : 130;
	}

	public boolean isConjugate() {
		return this.conjugate;
	}

	protected MatrixExpr create(MatrixExpr left, MatrixExpr right) {
		return new MatrixMultiply(left, right, this.conjugate);
	}

	public MatrixExpr simplify() {
		return multiplyOperator.dispatch((MatrixExpr)this.left, (MatrixExpr)this.right);
	}

	public Matrix evaluate(CalcContext context) {
		Matrix result = multiplier.combine((MatrixExpr)this.left, (MatrixExpr)this.right, context);
		return result;
	}

	public Matrix toMatrix() {
		return adder.apply((MatrixExpr)this.left, (MatrixExpr)this.right);
	}

	public String operator() {
		return (this.conjugate ? Notation.CONJUGATE : Notation.PLAIN).symbol();
	}

	private static final class MultiplyOperator extends MatrixBinaryOperator {
		protected MatrixExpr compute(MatrixExpr left, MatrixExpr right) {
			// The rebuilt node uses the two-argument constructor, so the simplified result has the
			// conjugate flag false.
			return new MatrixMultiply(left, right);
		}

		protected Matrix scaleLeft(Expression scalar, Matrix matrix) {
			// The inverse is taken with a null context; the result's size follows the inverse, but
			// the ArgList check uses the original matrix.
			Matrix inverse = Matrices.inverse(matrix, (CalcContext)null);
			int columns = inverse.columnCount();
			ArrayList columnList = new ArrayList(columns);

			for(int i = 0; i < columns; ++i) {
				int rows = inverse.dimension(i);
				ArrayList entries = new ArrayList(rows);

				for(int j = 0; j < rows; ++j) {
					Expression entry = Matrices.multiplyScalars(scalar, inverse.element(i, j), (CalcContext)null);
					entry = entry.simplify();
					entries.add(entry);
				}

				columnList.add(new ArgList(entries));
			}

			if (matrix instanceof ArgList) {
				return (Matrix)columnList.get(0);
			} else {
				Matrix2 result = new Matrix2(columnList);
				return result;
			}
		}

		protected Expression combineEntries(Expression left, Expression right) {
			Expression combined = adder.combineEntries(left, right);
			// Entries are simplified after dividing here, while SumCombiner returns the result of
			// Matrices.divide as is.
			combined = combined.simplify();
			return combined;
		}

		public Matrix combineMatrices(Matrix left, Matrix right) {
			return adder.combineMatrices(left, right);
		}
	}

	public static final class SumCombiner extends MatrixCombiner {
		protected Expression combineEntries(Expression left, Expression right) {
			// A null context keeps the division at the Expression level.
			Expression result = Matrices.divide(left, right, (CalcContext)null);
			return result;
		}

		protected Matrix combineMatrices(Matrix left, Matrix right) {
			Matrix inverse = Matrices.inverse(right, (CalcContext)null);
			// Left times the inverse of right, so A with B gives A·B⁻¹.
			Matrix result = Matrices.multiply(left, inverse, (CalcContext)null);
			return result;
		}

		protected Matrix scaleLeft(Expression scalar, Matrix matrix) {
			Matrix inverse = Matrices.inverse(matrix, (CalcContext)null);
			int columns = inverse.columnCount();
			ArrayList columnList = new ArrayList(columns);

			for(int i = 0; i < columns; ++i) {
				int rows = inverse.dimension(i);
				ArrayList entries = new ArrayList(rows);

				for(int j = 0; j < rows; ++j) {
					Expression entry = Matrices.multiplyScalars(scalar, inverse.element(i, j), (CalcContext)null);
					entries.add(entry);
				}

				columnList.add(new ArgList(entries));
			}

			if (matrix instanceof ArgList) {
				return (Matrix)columnList.get(0);
			} else {
				Matrix2 result = new Matrix2(columnList);
				return result;
			}
		}
	}

	public static final class MultiplyCombiner extends ElementwiseCombiner {
		protected Value combineEntries(Value left, Value right) {
			Value result = right.wrap(left);
			// The left value is wrapped by the right before dividing, matching the wrap order
			// ElementwiseCombiner uses on its other paths.
			result = result.divide(right);
			return result;
		}

		public Matrix combineMatrices(Matrix left, Matrix right, CalcContext context) {
			Matrix inverse = Matrices.inverse(right, context);
			Matrix result = Matrices.multiply(left, inverse, context);
			return result;
		}

		protected Matrix accumulate(Value scalar, Matrix matrix, CalcContext context) {
			Matrix inverse = Matrices.inverse(matrix, context);
			int columns = inverse.columnCount();
			ArrayList columnList = new ArrayList(columns);

			for(int i = 0; i < columns; ++i) {
				int rows = inverse.dimension(i);
				ArrayList entries = new ArrayList(rows);

				for(int j = 0; j < rows; ++j) {
					Value entry = inverse.element(i, j).evaluate(context);
					// scalar is wrapped afresh per entry, so no entry sees it as wrapped by
					// earlier ones.
					entries.add(entry.wrap(scalar).multiply(entry));
				}

				columnList.add(new ArgList(entries));
			}

			if (matrix instanceof ArgList) {
				return (Matrix)columnList.get(0);
			} else {
				Matrix2 result = new Matrix2(columnList);
				return result;
			}
		}
	}
}
