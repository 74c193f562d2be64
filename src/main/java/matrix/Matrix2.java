/*
 * Holds a matrix as a list of ArgLists: element(i, j) is entry j of list i, columnCount is the
 * number of lists, and rowCount is the length of the longest. Lists may differ in length; a
 * missing entry reads as null through ArgList.element. transpose builds rowCount new lists, one
 * entry from every stored list each, so null fills the gaps. substitute, simplify and evaluate map
 * over the lists into a new Matrix2.
 */
package matrix;

import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import lombok.SneakyThrows;
import meta.Annotation;

/** A matrix held as a list of ArgLists; element(i, j) is entry j of list i. */
public class Matrix2 extends Matrix {
    /**
     * Each entry is an ArgList; the constructor, getRows and row(i) share this list and its
     * members without copying.
     */
    protected List<ArgList> rows;

    /**
     * The raw list is stored as given; each element must be an ArgList.
     */
    public Matrix2(List rows) {
        this.rows = rows;
    }

    public List<ArgList> getRows() {
        return rows;
    }

    @Override
    public Iterator iterator() {
        return rows.iterator();
    }

    @Override
    public int columnCount() {
        return rows.size();
    }

    @Override
    public int dimension(int i) {
        // Dimension i is the length of list i, or 0 outside the list range.
        return i >= 0 && i < rows.size() ? rows.get(i).size() : 0;
    }

    @Override
    public Expression element(int i, int j) {
        // A j beyond list i's length also gives null, through ArgList.element.
        return i >= 0 && i < rows.size() ? rows.get(i).element(0, j) : null;
    }

    @Override
    public ArgList row(int i) {
        // Returns the stored list itself, not a copy.
        return rows.get(i);
    }

    @Override
    public int rowCount() {
        int n = 0;
        // Worked case: lists of sizes 2 and 3 give rowCount 3.
        for (ArgList l : rows) n = Math.max(n, l.size());
        return n;
    }

    @Override
    public Matrix transpose() {
        // Worked case: [[a, b], [c]] has rowCount 2, so it becomes [[a, c], [b, null]].
        int n = rowCount();
        List<ArgList> t = new ArrayList<ArgList>(n);
        for (int j = 0; j < n; j++) {
            List<Expression> l = new ArrayList<Expression>(rows.size());
            for (int i = 0; i < rows.size(); i++) l.add(element(i, j));
            t.add(new ArgList(l));
        }
        return new Matrix2(t);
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
    public Matrix2 substitute(Variable v, Node with) {
        List<ArgList> l = new ArrayList<ArgList>(rows.size());
        for (ArgList r : rows) l.add(r.substitute(v, with));
        return new Matrix2(l);
    }

    @Override
    public Matrix2 simplify() {
        List<ArgList> l = new ArrayList<ArgList>(rows.size());
        for (ArgList r : rows) l.add(r.simplify());
        return new Matrix2(l);
    }

    @Override
    public Matrix2 evaluate(CalcContext cxt) {
        List<ArgList> l = new ArrayList<ArgList>(rows.size());
        for (ArgList r : rows) l.add(r.evaluate(cxt));
        return new Matrix2(l);
    }

    @Override
    @SneakyThrows
    public Value toNumeric() {
        // Only a matrix of exactly one list has a numeric value, which is that list's own
        // toNumeric: one value or a ListValue.
        if (rows.size() != 1) {
            throw new CalcException("Not a number");
        }
        return rows.get(0).toNumeric();
    }

    @Override
    public Annotation getAnnotation() {
        return null;
    }

    @Override
    public boolean isSameAs(Node a) {
        // Lists are compared pairwise by base.Equality, and only another Matrix2 can match.
        return a instanceof Matrix2 && base.Equality.listsEqual(rows, ((Matrix2) a).rows);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return a instanceof Matrix2 && base.Equality.listsEquivalent(rows, ((Matrix2) a).rows);
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public String toText(boolean html) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < rows.size(); i++) sb.append(i > 0 ? ", " : "").append(rows.get(i).toText(html));
        return sb.append("]").toString();
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        sb.append("[");
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) sb.append(", ");
            rows.get(i).appendTo(sb, 0);
        }
        sb.append("]");
    }

    @Override
    public String toString() {
        return rows.toString();
    }
}
