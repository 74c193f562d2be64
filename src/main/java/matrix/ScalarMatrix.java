/*
 * Treats one expression as a 1x1 matrix: the single cell (0, 0) answers every matrix query, and
 * transpose returns the node itself. Tree operations wrap the scalar's result in a new
 * ScalarMatrix. Printing and precedence are delegated to the scalar, so the node prints as the
 * plain expression.
 */
package matrix;

import app.math.Value;
import calc.CalcContext;
import calc.Node;
import calc.Variable;
import expr.Expression;
import java.util.Collections;
import java.util.Iterator;
import meta.Annotation;

/** A scalar seen as a 1x1 matrix. */
public class ScalarMatrix extends Matrix {
    protected Expression scalar;

    public ScalarMatrix(Expression scalar) {
        this.scalar = scalar;
    }

    public Expression getScalar() {
        return scalar;
    }

    @Override
    public Iterator iterator() {
        // Iteration yields the scalar once.
        return Collections.singletonList(scalar).iterator();
    }

    @Override
    public int columnCount() {
        return 1;
    }

    @Override
    public int dimension(int i) {
        return i == 0 ? 1 : 0;
    }

    @Override
    public Expression element(int i, int j) {
        // Only (0, 0) holds the scalar; every other coordinate gives null.
        return i == 0 && j == 0 ? scalar : null;
    }

    @Override
    public ArgList row(int i) {
        // The index is ignored: every row is the scalar alone.
        return new ArgList(scalar);
    }

    @Override
    public int rowCount() {
        return 1;
    }

    @Override
    public Matrix transpose() {
        // A 1x1 matrix is its own transpose.
        return this;
    }

    @Override
    public Matrix asMatrix() {
        return this;
    }

    @Override
    public Matrix toMatrix() {
        return this;
    }

    @Override
    public ScalarMatrix substitute(Variable v, Node with) {
        return new ScalarMatrix(scalar.substitute(v, with));
    }

    @Override
    public ScalarMatrix simplify() {
        return new ScalarMatrix(scalar.simplify());
    }

    @Override
    public ScalarMatrix evaluate(CalcContext cxt) {
        return new ScalarMatrix(scalar.evaluate(cxt));
    }

    @Override
    public Value toNumeric() {
        // Evaluated with a null context, as ArgList and Matrix2 do.
        return scalar.evaluate(null);
    }

    @Override
    public Annotation getAnnotation() {
        return null;
    }

    @Override
    public boolean isSameAs(Node a) {
        return a instanceof ScalarMatrix && scalar.isSameAs(((ScalarMatrix) a).scalar);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return a instanceof ScalarMatrix && scalar.isEquivalent(((ScalarMatrix) a).scalar);
    }

    @Override
    public int precedence() {
        // Takes the scalar's precedence, so the node gets exactly the parentheses the bare
        // expression would.
        return scalar.precedence();
    }

    @Override
    public String toText(boolean html) {
        // No brackets: the scalar prints as itself.
        return scalar.toText(html);
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        scalar.appendTo(sb, prec);
    }

    @Override
    public String toString() {
        return scalar.toString();
    }
}
