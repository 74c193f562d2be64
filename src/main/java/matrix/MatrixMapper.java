/*
 * Maps a matrix element by element. transform first turns its argument into a concrete Matrix. A
 * ScalarMatrix then has its scalar mapped and rewrapped; any other matrix goes to mapElements,
 * which calls the subclass's mapElement once per element. Subclasses may override mapElements to
 * replace the whole walk.
 */
package matrix;

import expr.Expression;
import java.util.ArrayList;
import java.util.List;

public abstract class MatrixMapper {
    public MatrixMapper() {
    }

    public Matrix transform(MatrixExpr m) {
        Matrix matrix;
        if (m instanceof ScalarMatrix) {
            matrix = (Matrix)m;
        } else {
            matrix = m.toMatrix();
        }
        if (matrix instanceof ScalarMatrix) {
            ScalarMatrix sm = (ScalarMatrix)matrix;
            Expression scalar = sm.getScalar();
            return new ScalarMatrix(mapElement(scalar));
        } else {
            return mapElements(matrix);
        }
    }

    protected Matrix mapElements(Matrix matrix) {
        int columnCount = matrix.columnCount();
        List<ArgList> mappedColumns = new ArrayList<ArgList>(columnCount);
        for (int col = 0; col < columnCount; col++) {
            // Each column uses its own dimension, so ragged shapes are kept. An ArgList input
            // comes back as an ArgList.
            int rowCount = matrix.dimension(col);
            List<Expression> mappedElements = new ArrayList<Expression>(rowCount);
            for (int row = 0; row < rowCount; row++) {
                Expression e = matrix.element(col, row);
                Expression transposed = mapElement(e);
                mappedElements.add(transposed);
            }
            mappedColumns.add(new ArgList(mappedElements));
        }
        if (matrix instanceof ArgList) {
            return mappedColumns.get(0);
        } else {
            return new Matrix2(mappedColumns);
        }
    }

    protected abstract Expression mapElement(Expression o);
}
