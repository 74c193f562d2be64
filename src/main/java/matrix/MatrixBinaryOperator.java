/*
 * Simplifies a binary matrix operation symbolically. dispatch simplifies both operands; when both
 * are concrete matrices, it combines them entry by entry as Expressions through combineEntries,
 * and otherwise compute builds a new unevaluated node from the simplified operands. No context is
 * used, so entries stay symbolic. Each column-by-column build returns an ArgList when the input
 * was one and a Matrix2 otherwise.
 */
package matrix;

import app.math.Constants;
import calc.Node;
import expr.Expression;
import java.util.ArrayList;
import base.BinaryBase;

public abstract class MatrixBinaryOperator implements BinaryBase.Combiner {
	/**
	 * Entry point from BinaryBase; both nodes must be MatrixExpr.
	 */
	public Node combine(Node left, Node right) {
		return this.dispatch((MatrixExpr)left, (MatrixExpr)right);
	}

	protected abstract MatrixExpr compute(MatrixExpr left, MatrixExpr right);

	public MatrixExpr dispatch(MatrixExpr left, MatrixExpr right) {
		MatrixExpr simplifiedLeft = left.simplify();
		MatrixExpr simplifiedRight = right.simplify();
		MatrixExpr result;
		if (simplifiedLeft instanceof Matrix) {
			Matrix leftMatrix = (Matrix)simplifiedLeft;
			// ScalarMatrix is tested before the general Matrix case because a ScalarMatrix is also
			// a Matrix and would otherwise fall into combineMatrices.
			if (simplifiedRight instanceof ScalarMatrix) {
				if (simplifiedLeft instanceof ScalarMatrix) {
					result = new ScalarMatrix(this.combineEntries(((ScalarMatrix)leftMatrix).getScalar(), ((ScalarMatrix)simplifiedRight).getScalar()));
				} else {
					result = this.scaleRight(leftMatrix, ((ScalarMatrix)simplifiedRight).getScalar());
				}
			} else if (simplifiedRight instanceof Matrix) {
				Matrix rightMatrix = (Matrix)simplifiedRight;
				if (simplifiedLeft instanceof ScalarMatrix) {
					result = this.scaleLeft(((ScalarMatrix)simplifiedLeft).getScalar(), rightMatrix);
				} else {
					result = this.combineMatrices(leftMatrix, rightMatrix);
				}
			} else {
				// One side stayed symbolic, so the subclass rebuilds the node from the simplified
				// operands.
				result = this.compute(leftMatrix, simplifiedRight);
			}
		} else if (simplifiedRight instanceof Matrix) {
			result = this.compute(simplifiedLeft, (Matrix)simplifiedRight);
		} else {
			result = this.compute(simplifiedLeft, simplifiedRight);
		}

		return result;
	}

	public Matrix combineMatrices(Matrix left, Matrix right) {
		int columns = Math.max(left.columnCount(), right.columnCount());
		ArrayList columnList = new ArrayList(columns);

		for(int i = 0; i < columns; ++i) {
			int rows = Math.max(left.dimension(i), right.dimension(i));
			ArrayList entries = new ArrayList(rows);

			for(int j = 0; j < rows; ++j) {
				Expression leftEntry = left.element(i, j);
				Expression rightEntry = right.element(i, j);
				// A missing entry counts as ZERO: a 2-entry column against a 3-entry column gives
				// 3 entries, the last pairing ZERO with the longer column's entry.
				leftEntry = leftEntry == null ? Constants.ZERO : leftEntry;
				rightEntry = rightEntry == null ? Constants.ZERO : rightEntry;
				Expression combined = this.combineEntries(leftEntry, rightEntry);
				entries.add(combined);
			}

			columnList.add(new ArgList(entries));
		}

		// Two ArgList inputs yield only the first built column.
		if (left instanceof ArgList && right instanceof ArgList) {
			return (Matrix)columnList.get(0);
		} else {
			Matrix result = new Matrix2(columnList);
			return result;
		}
	}

	/**
	 * The matrix stays on the left and each entry goes in as combineEntries(entry, scalar), while
	 * scaleLeft keeps the scalar first; the order matters for non-commutative entry operations.
	 */
	protected Matrix scaleRight(Matrix matrix, Expression scalar) {
		int columns = matrix.columnCount();
		ArrayList columnList = new ArrayList(columns);

		for(int i = 0; i < columns; ++i) {
			int rows = matrix.dimension(i);
			ArrayList entries = new ArrayList(rows);

			for(int j = 0; j < rows; ++j) {
				Expression entry = matrix.element(i, j);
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
