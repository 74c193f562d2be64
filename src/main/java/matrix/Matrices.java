/*
 * Static helpers that build, combine and reduce matrices of symbolic Expression elements. When
 * both operands are Values they fold to a numeric result; otherwise they build Product, Subtract,
 * SumExpression, Negate, Power or Power2 nodes, usually simplified. A Matrix is read through
 * element(first, second), and results are built as a Matrix2 from a list of ArgList, one per first
 * index. Many helpers read null or EmptyExpr elements as zero, and a non-null CalcContext makes
 * them evaluate elements before combining. determinant, cofactorMatrix and transpose feed inverse,
 * while eliminate does fraction-free reduction for rank.
 */
package matrix;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.EmptyExpr;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.Negate;
import expr.NumberWrapper;
import expr.Power;
import expr.Power2;
import expr.Product;
import expr.SumExpression;
import expr.Subtract;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import lombok.SneakyThrows;
import operation.Wrapper;

public abstract class Matrices {
    /**
     * Sums the main diagonal up to the smaller of the two dimensions, so a 2x3 matrix uses
     * element(0,0) and element(1,1). The first element is taken as is, while later null or
     * EmptyExpr diagonal elements are skipped. For a 3x3 diagonal a, b, c the chain is
     * SumExpression(SumExpression(a, b), c) before simplify.
     */
    public static Expression trace(Matrix m) {
        int dimension = Math.min(m.columnCount(), m.rowCount());
        if (dimension == 0) {
            return Constants.ZERO;
        } else if (dimension == 1) {
            // A single element is returned without the null or EmptyExpr filter and without
            // simplification.
            return m.element(0, 0);
        } else {
            Expression sum = m.element(0, 0);
            for (int i = 1; i < dimension; i++) {
                Expression element = m.element(i, i);
                if (element != null && !(element instanceof EmptyExpr)) {
                    sum = new SumExpression(sum, element);
                }
            }
            return sum.simplify();
        }
    }

    @SneakyThrows
    public static Matrix cofactorMatrix(Matrix m) {
        int m0 = m.columnCount();
        if (m.rowCount() != m0) {
            throw new CalcException("Not square");
        } else if (m0 == 0) {
            return new Matrix2(Collections.<ArgList>emptyList());
        } else if (m0 == 1) {
            if (m.element(0,0) instanceof EmptyExpr) {
                return m;
            }
            return new Matrix2(Collections.singletonList(new ArgList(Constants.ONE)));
        }
        int minorSize = m0-1;
        List<ArgList> columns = new ArrayList<ArgList>(minorSize);
        for (int col = 0; col < m0; col++) {
            List<Expression> cofactors = new ArrayList<Expression>(minorSize);
            for (int row = 0; row < m0; row++) {
                Matrix minor = minor(m, col, row);
                Expression cofactor = determinant(minor);
                // The low bit of col + row gives the checkerboard sign of the cofactor.
                if (((col+row)&1)!=0) {
                    cofactor = new Negate(cofactor);
                }
                cofactor = cofactor.simplify();
                cofactors.add(cofactor);
            }
            columns.add(new ArgList(cofactors));
        }
        return new Matrix2(columns);
    }

    /**
     * Builds an evaluated copy element by element, turning null or EmptyExpr into zero; a
     * ScalarMatrix evaluates itself instead.
     */
    public static Matrix evaluate(Matrix m, CalcContext context) {
        if (m instanceof ScalarMatrix) {
            return m.evaluate(context);
        } else {
            List<ArgList> columns = new ArrayList<ArgList>();
            int m0 = m.columnCount();
            int m1 = m.rowCount();
            for (int col = 0; col < m0; col++) {
                List<Expression> rows = new ArrayList<Expression>();
                for (int row = 0; row < m1; row++) {
                    Expression E = m.element(col, row);
                    if (E==null || E instanceof EmptyExpr) {
                        E = Constants.ZERO;
                    } else {
                        E = E.evaluate(context);
                    }
                    rows.add(E);
                }
                ArgList list = new ArgList(rows);
                columns.add(list);
            }
            // An ArgList input comes back as a single ArgList rather than wrapped in a Matrix2.
            if (m instanceof ArgList) {
                return columns.get(0);
            } else {
                return new Matrix2(columns);
            }
        }
    }

    /**
     * A non-square matrix yields zero rather than an error, and the 0x0 case yields one, the empty
     * product. Sizes of 2 and above go to expandDeterminant.
     */
    public static Expression determinant(Matrix m) {
        int m0 = m.columnCount();
        if (m.rowCount() != m0) {
            return Constants.ZERO;
        } else if (m0 == 0) {
            return Constants.ONE;
        } else if (m0 == 1) {
            return m.element(0, 0);
        } else {
            return expandDeterminant(m, m0);
        }
    }

    /**
     * Computes a k0 x k0 determinant by condensation. It takes the first usable pivot head among
     * element(0, i) and forms a (k0-1) x (k0-1) residual of entries r*head - q*p. It recurses on
     * that residual, then puts the result over head^(k0-2) with the same Power node that divide
     * builds for a symbolic quotient. For diagonal 2, 3, 4 the residual is diagonal 6, 8 with
     * determinant 48, and 48 over 2 gives 24.
     */
    protected static Expression expandDeterminant(Matrix m, int k0) {
        if (k0 == 2) {
            Expression a = m.element(0,0);
            Expression b = m.element(0,1);
            Expression c = m.element(1,0);
            Expression d = m.element(1,1);
            return determinant2x2(a, b, c, d);
        } else {
            Expression head = null;
            int firstNonZero = 0;
            // Null, EmptyExpr and zero entries are passed over when choosing the pivot.
            for (; firstNonZero < k0; firstNonZero++) {
                head = m.element(0, firstNonZero);
                if (head == null || head instanceof EmptyExpr || NumberUtil.isZero(head)) {
                    continue;
                }
                break;
            }
            // no usable pivot in the first row
            if (firstNonZero >= k0) {
                return Constants.ZERO;
            }
            int k = k0-1;  // size of the result
            List<ArgList> columns = new ArrayList<ArgList>(k);
            // Bringing index firstNonZero to the front takes firstNonZero adjacent swaps, so an
            // odd index flips the sign of the result.
            boolean negate = ((firstNonZero&1)!=0);
            for (int col = 1; col < k0; col++) {
                // q shares the pivot's second index. Each residual entry r*head - q*p cancels
                // against the pivot line, and index firstNonZero is skipped so the residual is one
                // smaller in both directions.
                Expression q = m.element(col, firstNonZero);
                List<Expression> rows = new ArrayList<Expression>(k);
                for (int row = 0; row < k0; row++) {
                    if (row==firstNonZero) {
                        continue;
                    }
                    Expression p = m.element(0, row);
                    Expression r = m.element(col, row);
                    Expression difference = new Subtract(new Product(r, head), new Product(q, p));
                    difference = difference.simplify();
                    rows.add(difference);
                }
                ArgList list = new ArgList(rows);
                columns.add(list);
            }
            Matrix residual = new Matrix2(columns);
            Expression inner = expandDeterminant(residual, k);
            // Apply scaling
            Expression scaling;
            // head^(k0-2) needs Power2 only when the exponent exceeds one; for k0 = 3 it is 1, so
            // head is used directly.
            if (k > 2) {
                scaling = new Power2(head, new Constants((k0-2)));
                scaling = new Power(inner, scaling);
            } else {
                scaling = new Power(inner, head);
            }
            if (negate) {
                scaling = new Negate(scaling);
            }
            scaling = scaling.simplify();
            return scaling;
        }
    }

    /**
     * Returns a*d - b*c, where a and d come from element(0,0) and element(1,1).
     */
    protected static Expression determinant2x2(Expression a, Expression b, Expression c, Expression d) {
        Expression E = new Subtract(new Product(a, d), new Product(b, c));
        return E.simplify();
    }

    /**
     * Null or EmptyExpr sides become zero, and other sides are evaluated when a context is given.
     * Two Values are divided numerically; otherwise the result is an unsimplified Power(L, R)
     * node.
     */
    public static Expression divide(Expression L, Expression R, CalcContext context) {
        if (L == null || L instanceof EmptyExpr) {
            L = Constants.ZERO;
        } else if (context != null) {
            L = L.evaluate(context);
        }
        if (R == null || R instanceof EmptyExpr) {
            R = Constants.ZERO;
        } else if (context != null) {
            R = R.evaluate(context);
        }
        if (L instanceof Value && R instanceof Value) {
            Value vR = (Value) R;
            Value vL = (Value)L;
            Value reciprocal = vL;
            reciprocal = reciprocal.divide(vR);
            return reciprocal;
        } else {
            return new Power(L, R);
        }
    }

    public static Matrix2 identity(int size) {
        return diagonal(size, Constants.ONE);
    }

    /**
     * Builds a size x size matrix with E at every diagonal position and zero elsewhere, sharing
     * the one E instance; size 0 gives an empty Matrix2.
     */
    public static Matrix2 diagonal(int size, Expression E) {
        List<ArgList> columns = new ArrayList<ArgList>();
        for (int col = 0; col < size; col++) {
            List<Expression> rows = new ArrayList<Expression>();
            for (int row = 0; row < size; row++) {
                if (row==col) {
                    rows.add(E);
                } else {
                    rows.add(Constants.ZERO);
                }
            }
            columns.add(new ArgList(rows));
        }
        return new Matrix2(columns);
    }

    @SneakyThrows
    protected static Matrix inverse(Matrix m, CalcContext context) {
        Expression determinant = determinant(m);
        if (context != null) {
            determinant = determinant.evaluate(context);
        }
        if (NumberUtil.isZero(determinant)) {
            throw new CalcException("Determinant is zero");
        }
        Matrix cofactorMatrix = cofactorMatrix(m);
        cofactorMatrix = transpose(cofactorMatrix);
        Expression scalingFactor = new Power(Constants.ONE, determinant);
        scalingFactor = scalingFactor.simplify();

        if (context != null) {
            return new MatrixSum(cofactorMatrix, new ScalarMatrix(scalingFactor)).evaluate(context);
        }
        return (Matrix) new MatrixSum(cofactorMatrix, new ScalarMatrix(scalingFactor)).simplify();
    }

    /**
     * The result entry at (col, row) is the sum over i of L.element(col, i) * R.element(i, row),
     * giving L.columnCount() first indices and R.rowCount() second indices. Each sum runs to the
     * smaller of L.dimension(col) and R.columnCount(). For L = (1, 2) and R with element(0,0) = 5
     * and element(1,0) = 6, the single entry is 1*5 + 2*6 = 17.
     */
    public static Matrix multiply(Matrix L, Matrix R, CalcContext context) {
        int columnCount = L.columnCount();
        int rowCount = R.rowCount();
        List<ArgList> newColumns = new ArrayList<ArgList>(columnCount);
        for (int col = 0; col < columnCount; col++) {
            int matchingElements = Math.min(L.dimension(col), R.columnCount());
            List<Expression> newRows = new ArrayList<Expression>(matchingElements);
            for (int row = 0; row < rowCount; row++) {
                Expression sum = Constants.ZERO;
                for (int i = 0; i < matchingElements; i++) {
                    Expression LE = L.element(col, i);
                    Expression RE = R.element(i, row);
                    if (LE == null || LE instanceof EmptyExpr) {
                        LE = Constants.ZERO;
                    } else if (context != null) {
                        LE = LE.evaluate(context);
                    }
                    if (RE == null || RE instanceof EmptyExpr) {
                        RE = Constants.ZERO;
                    } else if (context != null) {
                        RE = RE.evaluate(context);
                    }
                    Expression product;
                    if (LE instanceof Value && RE instanceof Value) {
                        product = ((Value) LE).multiply((Value)RE);

                    } else {
                        product = new Product(LE, RE);
                    }
                    // The running sum stays a Value only while every product is numeric; once a
                    // symbolic term appears it becomes a SumExpression that is simplified after
                    // each addition.
                    if (sum instanceof Value && product instanceof Value) {
                        sum = ((Value) sum).add((Value) product);
                    } else {
                        sum = new SumExpression(sum, product);
                        sum = sum.simplify();
                    }
                }
                newRows.add(sum);
            }
            newColumns.add(new ArgList(newRows));
        }
        return new Matrix2(newColumns);
    }


    /**
     * With no context, each element becomes a simplified Product with factor. With a context, the
     * element is evaluated, must then be a Value for the cast, and is multiplied numerically. Null
     * or EmptyExpr elements become zero without scaling.
     */
    public static ArgList scaleRow(ArgList row, Value factor, CalcContext context) {
        int m1 = row.rowCount();
        List<Expression> elements = new ArrayList<Expression>(m1);
        for (int j = 0; j < m1; j++) {
            Expression e = row.get(j);
            if (e == null || e instanceof EmptyExpr) {
                e = Constants.ZERO;
            } else {
                if (context == null) {
                    e = new Product(e, factor).simplify();
                } else {
                    e = e.evaluate(context);
                    e = ((Value) e).multiply(factor);
                }
            }
            elements.add(e);
        }
        return new ArgList(elements);
    }

    /**
     * Each position holds row1's element minus row2's, as a simplified Subtract or as
     * Value.subtract with a context; eliminate depends on this difference to cancel the pivot
     * entry. The result is as long as the longer list, and null or EmptyExpr entries count as
     * zero.
     */
    public static ArgList addRows(ArgList row1, ArgList row2, CalcContext context) {
        int m1 = Math.max(row1.rowCount(), row2.rowCount());
        List<Expression> elements = new ArrayList<Expression>(m1);
        for (int j = 0; j < m1; j++) {
            Expression E1 = row1.get(j);
            if (E1 == null || E1 instanceof EmptyExpr) {
                E1 = Constants.ZERO;
            }
            Expression E2 = row2.get(j);
            if (E2 == null || E2 instanceof EmptyExpr) {
                E2 = Constants.ZERO;
            }
            if (context == null) {
                Expression elem = new Subtract(E1, E2).simplify();
                elements.add(elem);
            } else {
                Value difference = E1.evaluate(context).subtract(E2.evaluate(context));
                elements.add(difference);
            }
        }
        return new ArgList(elements);
    }

    /**
     * Eliminate columns one at a time
     * We need at least one non-zero coefficient in the pivot column
     * @param columns columns operated on
     * @param m1 width of columns
     * @param context for evaluation
     * @return rank of the matrix obtained when the algorithm stops
     */
    public static int eliminate(List<ArgList> columns, int m1, CalcContext context) throws CalcException {
        // Works in place, swapping and replacing entries of the columns list. Each list below the
        // pivot becomes row*divisor - pivot*C, which zeroes its pivotColumn entry without
        // division. Example: (2, 4) and (1, 3) give (2, 6) - (2, 4) = (0, 2), a second pivot, rank
        // 2. With (1, 2) and (2, 4) the result is (0, 0); the next column has no pivot and
        // reaching m1 = 2 ends the loop with rank 1.
        int m0 = columns.size();
        int pivotRow = 0;
        int pivotColumn = 0;
        while (pivotRow < m0) {
            // Scan for the first non-zero coefficient in the pivot column
            Value divisor = null;
            ArgList pivot = null;
            int i = pivotRow;
            for (; i < m0; i++) {
                pivot = columns.get(i);
                Expression E = pivot.get(pivotColumn);
                if (E == null || E instanceof EmptyExpr) {
                    E = Constants.ZERO;
                } else if (context != null) {
                    E = E.evaluate(context);
                }
                // Every scanned entry must come out as a Value, so a symbolic entry without a
                // context, or one that evaluates to a non-number, raises a CalcException.
                if (!(E instanceof Value)) {
                    throw new CalcException("Can't compute rank");
                }
                if (NumberUtil.isZero(E)) {
                    continue;
                }
                divisor = (Value) E;
                break;
            }
            if (divisor == null) {
                // pivot column is exhausted
                pivotColumn++;
                if (pivotColumn >= m1) {
                    // no more pivot columns
                    break;
                } else {
                    // continue scanning through new pivot column
                    continue;
                }
            }

            if (i != pivotRow) {
                // move pivot row to the top
                columns.set(i, columns.get(pivotRow));
                columns.set(pivotRow, pivot);
            }
            i = pivotRow+1;
            // combine with the rows below
            for (int j = i; j < m0; j++) {
                ArgList row = columns.get(j);
                // find coefficient to nullify
                Expression C = row.get(pivotColumn);
                if (C == null || C instanceof EmptyExpr) {
                    C = Constants.ZERO;
                } else if (context != null) {
                    C = C.evaluate(context);
                }
                // scale the row by the pivot value
                row = scaleRow(row, divisor, context);
                ArgList scaled = scaleRow(pivot, (Value) C, context);
                // subtract one from another
                row = addRows(row, scaled, context);
                columns.set(j, row);
            }
            // ready on to the next column
            pivotRow++;
            pivotColumn++;
        }
        // remaining rows are zero rows
        return pivotRow;
    }

    /**
     * Degenerate sizes are handled directly: no elements gives 0, and with smaller dimension 1 a
     * ScalarMatrix or ArgList has rank 1 exactly when some element is nonzero. Every other case is
     * cast to Matrix2 and reduced by eliminate.
     */
    public static int rank(Matrix m, CalcContext context) throws CalcException {
        int m0 = m.columnCount();
        int m1 = m.rowCount();
        int marKK = Math.min(m0, m1);
        if (marKK == 0) {
            return 0;  // no columns or rows
        } else if (marKK == 1) {
            if (m instanceof ScalarMatrix) {
                ScalarMatrix M = (ScalarMatrix)m;
                if (NumberUtil.isZero(M.getScalar())) {
                    return 0;
                } else {
                    return 1;
                }
            } else if (m instanceof ArgList) {
                // check all row members
                for (int j = 0; j < m1; j++) {
                    Expression E = m.element(0, j);
                    if (!NumberUtil.isZero(E)) {
                        return 1;
                    }
                }
                return 0;
            }
        }
        // Convert matrix elements to columns so we can manipulate them
        Matrix2 m2 = (Matrix2)m;
        // Copying getRows() into a new ArrayList lets eliminate swap and replace entries without
        // altering the matrix's own list.
        List<ArgList> columns = new ArrayList<ArgList>(m2.getRows());
        // Eliminate columns one at a time
        int rank = eliminate(columns, m1, context);
        return rank;
    }

    /**
     * Copies every element except those with first index exclCol or second index exclRow, keeping
     * order and sharing the element objects; null and EmptyExpr are kept as they are. If either
     * dimension is zero the result is an empty Matrix2.
     */
    public static Matrix minor(Matrix m, int exclCol, int exclRow) {
        int m0 = m.columnCount();
        int m1 = m.rowCount();
        if (m0 > 0 && m1 > 0) {
            List<ArgList> columns = new ArrayList<ArgList>(m0-1);
            for (int col = 0; col < m0; col++) {
                if (col==exclCol) {
                    continue;
                } else {
                    List<Expression> rows = new ArrayList<Expression>(m1-1);
                    for (int row = 0; row < m1; row++) {
                        if (row==exclRow) {
                            continue;
                        } else {
                            Expression E = m.element(col, row);
                            rows.add(E);
                        }
                    }
                    columns.add(new ArgList(rows));
                }
            }
            return new Matrix2(columns);
        } else {
            return new Matrix2(Collections.<ArgList>emptyList());
        }
    }

    /**
     * Computes L minus R, numerically when both normalise to Values, otherwise as an unsimplified
     * Subtract node.
     */
    public static Expression subtract(Expression L, Expression R, CalcContext context) {
        if (L == null || L instanceof EmptyExpr) {
            L = Constants.ZERO;
        } else if (context != null) {
            L = L.evaluate(context);
        }
        if (R == null || R instanceof EmptyExpr) {
            R = Constants.ZERO;
        } else if (context != null) {
            R = R.evaluate(context);
        }
        if (L instanceof Value && R instanceof Value) {
            Value vR = (Value) R;
            Value vL = (Value)L;
            Value difference = vL;
            difference = difference.subtract(vR);
            return difference;
        } else {
            return new Subtract(L, R);
        }
    }

    /**
     * Adds L and R, numerically when both normalise to Values, otherwise as an unsimplified
     * SumExpression.
     */
    public static Expression consolidate(Expression L, Expression R, CalcContext context) {
        if (L == null || L instanceof EmptyExpr) {
            L = Constants.ZERO;
        } else if (context != null) {
            L = L.evaluate(context);
        }
        if (R == null || R instanceof EmptyExpr) {
            R = Constants.ZERO;
        } else if (context != null) {
            R = R.evaluate(context);
        }
        if (L instanceof Value && R instanceof Value) {
            Value vR = (Value) R;
            Value vL = (Value)L;
            Value sum = vL.add(vR);
            return sum;
        } else {
            return new SumExpression(L, R);
        }
    }

    /**
     * Negates e rather than taking a reciprocal: a Value is negated numerically, anything else is
     * wrapped in a simplified Negate, and null or EmptyExpr gives the negation of zero.
     */
    public static Expression invert(Expression e, CalcContext context) {
        if (e == null || e instanceof EmptyExpr) {
            e = Constants.ZERO;
        } else if (context != null) {
            e = e.evaluate(context);
        }

        if (e instanceof Value) {
            return ((Value) e).negate();
        } else {
            return new Negate(e).simplify();
        }
    }

    /**
     * Computes L times R, numerically for two Values, otherwise as an unsimplified Product.
     */
    public static Expression multiplyScalars(Expression L, Expression R, CalcContext context) {
        if (L == null || L instanceof EmptyExpr) {
            L = Constants.ZERO;
        } else if (context != null) {
            L = L.evaluate(context);
        }
        if (R == null || R instanceof EmptyExpr) {
            R = Constants.ZERO;
        } else if (context != null) {
            R = R.evaluate(context);
        }
        if (L instanceof Value && R instanceof Value) {
            Value vR = (Value)R;
            Value vL = (Value)L;
            Value product = vL;
            product = product.multiply(vR);
            return product;
        } else {
            return new Product(L, R);
        }
    }

    /**
     * Negates each element by the same rules as invert, and an ArgList input stays an ArgList.
     */
    public static Matrix invertElements(Matrix matrix, CalcContext context) {
        List<ArgList> columns = new ArrayList<ArgList>();
        int m0 = matrix.columnCount();
        int m1 = matrix.rowCount();
        for (int col = 0; col < m0; col++) {
            List<Expression> rows = new ArrayList<Expression>();
            for (int row = 0; row < m1; row++) {
                Expression E = matrix.element(col, row);
                if (E == null || E instanceof EmptyExpr) {
                    E = Constants.ZERO;
                } else if (context != null) {
                    E = E.evaluate(context);
                }
                if (E instanceof Value) {
                    E = ((Value) E).negate();
                } else {
                    E = new Negate(E).simplify();
                }
                rows.add(E);
            }
            columns.add(new ArgList(rows));
        }
        if (matrix instanceof ArgList) {
            return columns.get(0);
        } else {
            return new Matrix2(columns);
        }
    }

    /**
     * Uses binary exponentiation: an odd exponent multiplies base into result, then the exponent
     * halves and base is squared. For count 5, result = A and base = A^2, then base = A^4, then
     * result = A * A^4 = A^5, and the break skips a needless squaring. count 1 returns source
     * itself, and count 0 or less returns null because result is never set.
     */
    public static Matrix matrixPower(Matrix source, int count, CalcContext context) {
        // quick power algorithm
        Matrix base = source;
        Matrix result = null;
        int power = count;
        while (power > 0) {
            if ((power&1)!=0) {
                if (result == null) {
                    // just a single factor
                    result = base;
                } else {
                    // concatenate factors
                    result = Matrices.multiply(result, base, context);
                }
                power--;
                if (power == 0) {
                    break;
                }
            }
            power /= 2;
            base = Matrices.multiply(base, base, context);
        }
        return result;
    }

    /**
     * Two Values use Value.pow. Otherwise a zero exponent gives ONE and an exponent of one gives E
     * simplified. Any other exponent gives a simplified Power2(E, power).
     */
    public static Expression scalarPower(Expression E, Expression power, CalcContext context) {
        if (E == null || E instanceof EmptyExpr) {
            E = Constants.ZERO;
        } else if (context != null) {
            E = E.evaluate(context);
        }
        if (power == null || power instanceof EmptyExpr) {
            power = Constants.ZERO;
        } else if (context != null) {
            power = power.evaluate(context);
        }
        if (E instanceof Value && power instanceof Value) {
            Value vPower = (Value)power;
            Value vE = (Value)E;
            Value product = vE;
            return product.pow(vPower);
        } else {
            if (NumberUtil.isZero(power)) {
                return Constants.ONE;
            } else if (NumberUtil.isOne(power)) {
                return E.simplify();
            } else {
                Power2 pow = new Power2(E, power);
                return pow.simplify();
            }
        }
    }

    /**
     * Lifts a node to MatrixExpr: a matrix node passes through, an Expression becomes a
     * ScalarMatrix and a Variable becomes its reference. A Wrapper is unwrapped recursively, and
     * anything else is held in a MatrixWrapper. The checks run in this order, so the first
     * matching type wins.
     */
    public static MatrixExpr toMatrix(Node o) {
        if (o instanceof MatrixExpr) {
            return (MatrixExpr)o;
        } else if (o instanceof Expression) {
            return new ScalarMatrix((Expression)o);
        } else if (o instanceof Variable) {
            return ((Variable) o).asVarRef();
        } else if (o instanceof Wrapper) {
            return toMatrix(((Wrapper)o).unwrap());
        } else {
            return new MatrixWrapper(o);
        }
    }

    /**
     * Lowers a node to an Expression: an Expression passes through and a ScalarMatrix yields its
     * scalar. A Wrapper is unwrapped recursively, and anything else is held in a NumberWrapper.
     */
    public static Expression toScalar(Node o) {
        if (o instanceof Expression) {
            return (Expression)o;
        } else if (o instanceof ScalarMatrix) {
            ScalarMatrix sm = (ScalarMatrix)o;
            return sm.getScalar();
        } else if (o instanceof Wrapper) {
            return toScalar(((Wrapper)o).unwrap());
        } else {
            return new NumberWrapper(o);
        }
    }

    /**
     * Entry (j, i) of the source becomes entry (i, j) of the result, so 2 first indices by 3
     * second indices become 3 by 2. Null or EmptyExpr elements become zero, and the result is
     * always a Matrix2, even for an ArgList input.
     */
    public static Matrix transpose(Matrix m) {
        List<ArgList> outerList = new ArrayList<ArgList>();
        int m0 = m.columnCount();  // number of columns
        int m1 = m.rowCount();     // number of rows
        for (int i = 0; i < m1; i++) {  // row index of the original becomes column in transposed
            List<Expression> innerList = new ArrayList<Expression>();
            for (int j = 0; j < m0; j++) { // column index of the original becomes row in the transposed
                Expression e = m.element(j, i);  // get element with j column and i row
                if (e == null || e instanceof EmptyExpr) {
                    e = Constants.ZERO;
                }
                innerList.add(e);
            }
            outerList.add(new ArgList(innerList));
        }
        return new Matrix2(outerList);
    }
}
