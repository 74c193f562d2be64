/*
 * Base for matrix-valued nodes with two matrix operands: substitution recurses into both sides and
 * rebuilds through the subclass factory create, and the node always reports the Matrix type.
 */
package matrix;

import calc.Node;
import calc.Variable;
import base.BinaryBase;
import meta.Annotations;

public abstract class BinaryMatrixExpression extends BinaryBase implements MatrixExpr {
	public BinaryMatrixExpression(MatrixExpr left, MatrixExpr right) {
		super(left, right);
	}

	public BinaryMatrixExpression(MatrixExpr left, MatrixExpr right, Annotations annotations) {
		super(left, right, annotations);
	}

	protected abstract MatrixExpr create(MatrixExpr left, MatrixExpr right);

	public MatrixExpr substitute(Variable variable, Node replacement) {
		MatrixExpr newLeft = ((MatrixExpr)this.left).substitute(variable, replacement);
		MatrixExpr newRight = ((MatrixExpr)this.right).substitute(variable, replacement);
		// Reference comparison: when neither side changed, the same node is returned, so untouched
		// subtrees are shared rather than rebuilt.
		if (newLeft == this.left && newRight == this.right) {
			return this;
		} else {
			MatrixExpr created = this.create(newLeft, newRight);
			return created;
		}
	}

	public Node.NodeType type() {
		return Node.NodeType.Matrix;
	}
}
