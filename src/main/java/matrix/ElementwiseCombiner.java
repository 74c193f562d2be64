/*
 * Evaluates a binary matrix operation down to concrete Values. combine sorts each operand into a
 * scalar or a full matrix and routes the pair to one of four paths: scalar with scalar, scalar
 * with matrix (accumulate), matrix with scalar (scaleMatrix) or matrix with matrix
 * (combineMatrices). Each path ends in the subclass's combineEntries, and before each call the
 * left argument is wrapped by the right one through Value.wrap. Results are built column by column
 * as ArgLists and packed into a Matrix2, unless the input was itself an ArgList.
 */
package matrix;

import app.math.Constants;
import app.math.Value;
import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import expr.Expression;
import java.util.ArrayList;
import base.BinaryBase;

public abstract class ElementwiseCombiner implements BinaryBase.ContextCombiner {
	/**
	 * Both nodes are cast to MatrixExpr, so a node of any other kind ends in a ClassCastException.
	 */
	public Evaluable combineNodes(Node left, Node right, CalcContext context) {
		return this.combine((MatrixExpr)left, (MatrixExpr)right, context);
	}

	public Matrix combine(MatrixExpr left, MatrixExpr right, CalcContext context) {
		// A ScalarMatrix operand is used as it is; any other operand is evaluated under the
		// context first.
		Matrix leftMatrix = left instanceof ScalarMatrix ? (Matrix)left : left.evaluate(context);
		Matrix rightMatrix = right instanceof ScalarMatrix ? (Matrix)right : right.evaluate(context);
		if (leftMatrix instanceof ScalarMatrix) {
			Value leftValue = ((ScalarMatrix)leftMatrix).getScalar().evaluate(context);
			if (rightMatrix instanceof ScalarMatrix) {
				Value rightValue = ((ScalarMatrix)rightMatrix).getScalar().evaluate(context);
				leftValue = rightValue.wrap(leftValue);
				Value combined = this.combineEntries(leftValue, rightValue);
				return new ScalarMatrix(combined);
			} else {
				Matrix result = this.accumulate(leftValue, rightMatrix, context);
				return result;
			}
		} else if (rightMatrix instanceof ScalarMatrix) {
			Value rightValue = ((ScalarMatrix)rightMatrix).getScalar().evaluate(context);
			Matrix result = this.scaleMatrix(leftMatrix, rightValue, context);
			return result;
		} else {
			Matrix result = this.combineMatrices(leftMatrix, rightMatrix, context);
			return result;
		}
	}

	public Matrix combineMatrices(Matrix left, Matrix right, CalcContext context) {
		// Sizes are the larger of the two, and a missing entry (null from element) counts as ZERO:
		// a 2-entry column against a 3-entry column gives 3 entries, the last pairing ZERO with
		// the longer column's entry.
		int columns = Math.max(left.columnCount(), right.columnCount());
		ArrayList columnList = new ArrayList(columns);

		for(int i = 0; i < columns; ++i) {
			int rows = Math.max(left.dimension(i), right.dimension(i));
			ArrayList entries = new ArrayList(rows);

			for(int j = 0; j < rows; ++j) {
				Expression leftEntry = left.element(i, j);
				Expression rightEntry = right.element(i, j);
				Value leftValue = leftEntry == null ? Constants.ZERO : leftEntry.evaluate(context);
				Value rightValue = rightEntry == null ? Constants.ZERO : rightEntry.evaluate(context);
				leftValue = rightValue.wrap(leftValue);
				Value combined = this.combineEntries(leftValue, rightValue);
				entries.add(combined);
			}

			columnList.add(new ArgList(entries));
		}

		// When both inputs are ArgLists, only the first built column is returned, as an ArgList.
		if (left instanceof ArgList && right instanceof ArgList) {
			return (Matrix)columnList.get(0);
		} else {
			Matrix result = new Matrix2(columnList);
			return result;
		}
	}

	protected Matrix scaleMatrix(Matrix matrix, Value scalar, CalcContext context) {
		int columns = matrix.columnCount();
		ArrayList columnList = new ArrayList(columns);

		for(int i = 0; i < columns; ++i) {
			int rows = matrix.dimension(i);
			ArrayList entries = new ArrayList(rows);

			for(int j = 0; j < rows; ++j) {
				Value entry = matrix.element(i, j).evaluate(context);
				entry = scalar.wrap(entry);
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
	 * scalar is wrapped afresh for each entry, so no entry sees the value as wrapped by the entries
	 * before it.
	 */
	protected Matrix accumulate(Value scalar, Matrix matrix, CalcContext context) {
		int columns = matrix.columnCount();
		ArrayList columnList = new ArrayList(columns);

		for(int i = 0; i < columns; ++i) {
			int rows = matrix.dimension(i);
			ArrayList entries = new ArrayList(rows);

			for(int j = 0; j < rows; ++j) {
				Value entry = matrix.element(i, j).evaluate(context);
				// Here the scalar is the left argument to combineEntries, so for a non-commutative
				// operation the result reads scalar op entry.
				Value wrapped = entry.wrap(scalar);
				Value combined = this.combineEntries(wrapped, entry);
				entries.add(combined);
			}

			columnList.add(new ArgList(entries));
		}

		if (matrix instanceof ArgList) {
			return (Matrix)columnList.get(0);
		} else {
			return new Matrix2(columnList);
		}
	}

	protected abstract Value combineEntries(Value left, Value right);
}
