/*
 * Performs the same four-way split as the other combiners, but on symbolic Expressions. apply
 * turns each non-scalar operand into a Matrix with toMatrix and combines entries through the
 * subclass's combineEntries. Results come back as an ArgList when the input was one and as a
 * Matrix2 otherwise.
 */
package matrix;

import app.math.Constants;
import expr.Expression;
import java.util.ArrayList;

public abstract class MatrixCombiner {
	public Matrix apply(MatrixExpr left, MatrixExpr right) {
		// Unlike ElementwiseCombiner, no context is involved and entries stay Expressions.
		Matrix leftMatrix = left instanceof ScalarMatrix ? (Matrix)left : left.toMatrix();
		Matrix rightMatrix = right instanceof ScalarMatrix ? (Matrix)right : right.toMatrix();
		if (leftMatrix instanceof ScalarMatrix) {
			Expression leftScalar = ((ScalarMatrix)leftMatrix).getScalar();
			if (rightMatrix instanceof ScalarMatrix) {
				Expression rightScalar = ((ScalarMatrix)rightMatrix).getScalar();
				Expression combined = this.combineEntries(leftScalar, rightScalar);
				return new ScalarMatrix(combined);
			} else {
				Matrix result = this.scaleLeft(leftScalar, rightMatrix);
				return result;
			}
		} else if (rightMatrix instanceof ScalarMatrix) {
			Expression rightScalar = ((ScalarMatrix)rightMatrix).getScalar();
			Matrix result = this.scaleRight(leftMatrix, rightScalar);
			return result;
		} else {
			Matrix result = this.combineMatrices(leftMatrix, rightMatrix);
			return result;
		}
	}

	protected Matrix combineMatrices(Matrix left, Matrix right) {
		int columns = Math.max(left.columnCount(), right.columnCount());
		ArrayList columnList = new ArrayList(columns);

		for(int i = 0; i < columns; ++i) {
			int rows = Math.max(left.dimension(i), right.dimension(i));
			ArrayList entries = new ArrayList(rows);

			for(int j = 0; j < rows; ++j) {
				Expression leftEntry = left.element(i, j);
				Expression rightEntry = right.element(i, j);
				// A null entry counts as ZERO, so a 2-entry column against a 3-entry column gives
				// 3 entries, the last built from ZERO and the longer column's entry.
				leftEntry = leftEntry == null ? Constants.ZERO : leftEntry;
				rightEntry = rightEntry == null ? Constants.ZERO : rightEntry;
				Expression combined = this.combineEntries(leftEntry, rightEntry);
				entries.add(combined);
			}

			columnList.add(new ArgList(entries));
		}

		// When both inputs are ArgLists, only the first built column is returned.
		if (left instanceof ArgList && right instanceof ArgList) {
			return (Matrix)columnList.get(0);
		} else {
			Matrix result = new Matrix2(columnList);
			return result;
		}
	}

	protected Matrix scaleRight(Matrix matrix, Expression scalar) {
		int columns = matrix.columnCount();
		ArrayList columnList = new ArrayList(columns);

		for(int i = 0; i < columns; ++i) {
			int rows = matrix.dimension(i);
			ArrayList entries = new ArrayList(rows);

			for(int j = 0; j < rows; ++j) {
				Expression entry = matrix.element(i, j);
				// The scalar is kept on the right of combineEntries here and on the left in
				// scaleLeft.
				entry = this.combineEntries(entry, scalar);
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

	/**
	 * Subclasses may override this and combineMatrices to replace the entrywise rule, as
	 * SumCombiner does.
	 */
	protected Matrix scaleLeft(Expression scalar, Matrix matrix) {
		int columns = matrix.columnCount();
		ArrayList columnList = new ArrayList(columns);

		for(int i = 0; i < columns; ++i) {
			int rows = matrix.dimension(i);
			ArrayList entries = new ArrayList(rows);

			for(int j = 0; j < rows; ++j) {
				Expression entry = this.combineEntries(scalar, matrix.element(i, j));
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

	protected abstract Expression combineEntries(Expression left, Expression right);
}
