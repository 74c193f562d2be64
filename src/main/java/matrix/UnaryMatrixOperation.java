/*
 * Base for one-operand matrix nodes; it reports the Matrix node type and implements substitution.
 * The operand substitutes first. A new node is built through withOperand only when a different
 * object comes back; otherwise the node returns itself.
 */
package matrix;

import calc.Node;
import calc.Variable;
import base.UnaryOperation;
import meta.Settings;

public abstract class UnaryMatrixOperation extends UnaryOperation implements MatrixExpr {
    public UnaryMatrixOperation(MatrixExpr o) {
        super(o);
    }

    public UnaryMatrixOperation(MatrixExpr o, Settings settings) {
        super(o, settings);
    }

    protected abstract MatrixExpr withOperand(MatrixExpr newOperand);

    @Override
    public MatrixExpr substitute(Variable var, Node substitution) {
        MatrixExpr newO = ((MatrixExpr)operand).substitute(var, substitution);
        if (newO != operand) {
            return withOperand(newO);
        } else {
            return this;
        }
    }

    @Override
    public NodeType type() {
        return NodeType.Matrix;
    }
}
