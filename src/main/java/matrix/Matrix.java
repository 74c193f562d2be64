/*
 * Abstract concrete matrix with row and column counts, element and row access, and transpose,
 * reporting the Matrix node type.
 */
package matrix;

import calc.Evaluable;
import calc.Node;
import expr.Expression;
import meta.Annotated;

public abstract class Matrix implements MatrixExpr, Evaluable, Iterable, Annotated {
    public abstract int columnCount();

    public abstract int dimension(int i);

    public abstract Expression element(int i, int i2);

    public abstract ArgList row(int i);

    public abstract int rowCount();

    public abstract Matrix transpose();

    @Override
    public Node.NodeType type() {
        return Node.NodeType.Matrix;
    }
}
