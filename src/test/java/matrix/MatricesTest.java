/*
 * Checks matrix node types evaluated directly and through the Matrices helpers, on a = [[1, 2],
 * [3, 4]] and b = [[5, 6], [7, 8]]. Results are compared as text or as doubles. The classes are
 * used by what they compute: Plus adds, MatrixDifference subtracts, MatrixSum multiplies,
 * MatrixMultiply divides.
 */
package matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.RationalNumber;
import calc.CalcContext;
import calc.Node;
import expr.Expression;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MatricesTest {
    static final CalcContext C = new CalcContext();

    /** A matrix from its rows. */
    static Matrix2 m(long[]... rows) {
        List<ArgList> l = new ArrayList<>();
        for (long[] r : rows) {
            List<Expression> e = new ArrayList<>();
            for (long x : r) e.add(new Constants(x));
            l.add(new ArgList(e));
        }
        return new Matrix2(l);
    }

    static void same(String expected, Node actual) {
        assertEquals(expected, actual.toText(false));
    }

    final Matrix2 a = m(new long[] {1, 2}, new long[] {3, 4}), b = m(new long[] {5, 6}, new long[] {7, 8});

    @Test
    public void matrixOperations() {
        same("[[6, 8], [10, 12]]", new Plus(a, b).evaluate(C));
        same("[[-4, -4], [-4, -4]]", new MatrixDifference(a, b).evaluate(C));
        // MatrixSum gives the matrix product: the first row is 1*5+2*7 = 19 and 1*6+2*8 = 22.
        same("[[19, 22], [43, 50]]", new MatrixSum(a, b).evaluate(C));
        same("[[7, 10], [15, 22]]", new MatrixPower(a, new ScalarMatrix(Constants.TWO)).evaluate(C));
        same("[[-1, -2], [-3, -4]]", new MatrixNegate(a).evaluate(C));
        same("[[1, 3], [2, 4]]", new Transpose(a).evaluate(C));
        same("[[4, -2], [-3, 1]]", new Adjugate(a).evaluate(C));
        same("[[1, 0], [0, 1]]", new IdentityMatrix(Constants.TWO).evaluate(C));
        // A scalar on the left scales every entry.
        same("[[2, 4], [6, 8]]", new MatrixSum(new ScalarMatrix(Constants.TWO), a).evaluate(C));
        assertEquals(-2, NumberUtil.toDouble(new Determinant(a).evaluate(C)), 0);
        assertEquals(5, NumberUtil.toDouble(new TraceFunction(a).evaluate(C)), 0);
        assertEquals(2, NumberUtil.toDouble(new Rank(a).evaluate(C)), 0);
        // sqrt(3^2+4^2) = 5.
        assertEquals(5, NumberUtil.toDouble(new Norm(new ArgList(new Constants(3), new Constants(4))).evaluate(C)), 1e-12);
        assertTrue(new MatrixEqual(a, m(new long[] {1, 2}, new long[] {3, 4})).evaluate(C).isTrue());
        assertTrue(!new MatrixEqual(a, b).evaluate(C).isTrue());
    }

    @Test
    public void inverseAndDivision() {
        // A power of -1 gives the inverse: adj(a)/det(a) = [[4, -2], [-3, 1]]/-2.
        Matrix inv = new MatrixPower(a, new ScalarMatrix(new Constants(-1))).evaluate(C);
        assertEquals(-2, NumberUtil.toDouble((app.math.Value) inv.element(0, 0)), 0);
        assertEquals(1.5, NumberUtil.toDouble((app.math.Value) inv.element(1, 0)), 0);
        assertEquals(-0.5, NumberUtil.toDouble((app.math.Value) inv.element(1, 1)), 0);
        // MatrixMultiply is a times the inverse of b
        same("[[3, -2], [2, -1]]", new MatrixMultiply(a, b).evaluate(C));
    }

    @Test
    public void symbolicPathsAgreeWithEvaluation() {
        // simplify yields the same matrices as evaluate.
        same("[[-4, -4], [-4, -4]]", new MatrixDifference(a, b).simplify());
        same("[[19, 22], [43, 50]]", new MatrixSum(a, b).simplify());
        same("[[-1, -2], [-3, -4]]", new MatrixNegate(a).simplify());
        // The scalar helpers take a null context here.
        same("-3", Matrices.subtract(Constants.ONE, new Constants(4), null));
        same("1/4", Matrices.divide(Constants.ONE, new Constants(4), null));
        same("8", Matrices.multiplyScalars(Constants.TWO, new Constants(4), null));
        same("9", Matrices.scalarPower(new Constants(3), Constants.TWO, null));
        same("[6, 9]", Matrices.scaleRow(new ArgList(Constants.TWO, Constants.THREE), Constants.THREE, C));
    }

    @Test
    public void determinantAndRankOfLargerMatrices() throws Exception {
        // Expanding along the first row: 2(3-2) + 1(1-3) = 0; with the last entry 0 instead,
        // 2(0-2) + 1(1-3) = -6.
        assertEquals(0, NumberUtil.toDouble((app.math.Value) Matrices.determinant(m(new long[] {2, 0, 1}, new long[] {1, 3, 2}, new long[] {1, 1, 1}))), 0);
        assertEquals(-6, NumberUtil.toDouble((app.math.Value) Matrices.determinant(m(new long[] {2, 0, 1}, new long[] {1, 3, 2}, new long[] {1, 1, 0}))), 0);
        // The second row is twice the first, so the rank is 1; for 1..9 the third row is
        // dependent, giving 2; the zero vector has rank 0.
        assertEquals(1, Matrices.rank(m(new long[] {1, 2}, new long[] {2, 4}), C));
        assertEquals(2, Matrices.rank(m(new long[] {1, 2, 3}, new long[] {4, 5, 6}, new long[] {7, 8, 9}), C));
        assertEquals(0, Matrices.rank(new ArgList(Constants.ZERO, Constants.ZERO), C));
    }

    @Test
    public void vectorProducts() {
        ArgList u = new ArgList(new Constants(1), new Constants(2), new Constants(3));
        ArgList w = new ArgList(new Constants(4), new Constants(5), new Constants(6));
        // With these flags the result is the dot product 4+10+18; the two-argument form gives the
        // cross product (2*6-3*5, 3*4-1*6, 1*5-2*4).
        same("32", new MatrixSum(u, w, false, true).evaluate(C));
        same("[-3, 6, -3]", new MatrixSum(u, w).evaluate(C));
    }

    @Test
    public void textAndNumericValue() {
        same("[[1, 2], [3, 4]]", a);
        StringBuilder sb = new StringBuilder();
        new ArgList(Constants.ONE, new RationalNumber(1, 2)).appendTo(sb, 0);
        assertEquals("[1, 1/2]", sb.toString());
        // A one-entry list becomes a plain number, while two entries become a ListValue.
        assertEquals(7, NumberUtil.toDouble(new ArgList(new Constants(7)).toNumeric()), 0);
        assertEquals(2, ((interval.model.ListValue) new ArgList(Constants.ONE, Constants.TWO).toNumeric()).count());
    }
}
