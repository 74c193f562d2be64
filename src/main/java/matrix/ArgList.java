/*
 * Holds a vector of expressions as a one-column matrix: columnCount is 1, rowCount and
 * dimension(0) are the item count, and element(0, row) reads the items. transpose turns each item
 * into its own one-item ArgList inside a Matrix2. substitute, simplify and evaluate each build a
 * new ArgList and leave this one unchanged. toNumeric gives a single item's value alone and a
 * ListValue otherwise.
 */
package matrix;

import app.math.Value;
import calc.CalcContext;
import calc.Node;
import calc.Variable;
import expr.Expression;
import interval.model.ListValue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import meta.Annotation;

/** A vector of expressions: a matrix of one column, element(0, i) being the i-th item. */
public class ArgList extends Matrix {
    /**
     * The list handed to the constructor is stored and returned by getItems as it is, so changes
     * made through either reference are seen here.
     */
    protected List<Expression> items;

    /**
     * The raw list is stored without a copy or element checks; each item must be an Expression for
     * the other methods to work.
     */
    public ArgList(List items) {
        this.items = items;
    }

    public ArgList(Expression... items) {
        // The varargs go into a growable ArrayList copy, not a fixed-size view of the array.
        this(new ArrayList<Expression>(Arrays.asList(items)));
    }

    public Expression get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    public List<Expression> getItems() {
        return items;
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    @Override
    public int columnCount() {
        return 1;
    }

    @Override
    public int dimension(int i) {
        // Only dimension 0 exists; any other index gives 0.
        return i == 0 ? items.size() : 0;
    }

    @Override
    public Expression element(int col, int row) {
        // Out-of-range coordinates give null instead of throwing, and Matrix2.element relies on
        // this for short lists.
        return col == 0 && row >= 0 && row < items.size() ? items.get(row) : null;
    }

    @Override
    public ArgList row(int i) {
        // Wraps item i alone; an index outside the list throws from List.get.
        return new ArgList(items.get(i));
    }

    @Override
    public int rowCount() {
        return items.size();
    }

    @Override
    public Matrix transpose() {
        // Worked case: [a, b, c] becomes a Matrix2 of [a], [b] and [c], that is, three columns of
        // one row each.
        List<ArgList> columns = new ArrayList<ArgList>(items.size());
        for (Expression e : items) columns.add(new ArgList(e));
        return new Matrix2(columns);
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
    public ArgList substitute(Variable v, Node with) {
        List<Expression> l = new ArrayList<Expression>(items.size());
        for (Expression e : items) l.add(e.substitute(v, with));
        return new ArgList(l);
    }

    @Override
    public ArgList simplify() {
        List<Expression> l = new ArrayList<Expression>(items.size());
        for (Expression e : items) l.add(e.simplify());
        return new ArgList(l);
    }

    @Override
    public ArgList evaluate(CalcContext cxt) {
        List<Expression> l = new ArrayList<Expression>(items.size());
        for (Expression e : items) l.add(e.evaluate(cxt));
        return new ArgList(l);
    }

    @Override
    public Value toNumeric() {
        // A single item gives its own value, so [5] gives 5; [1, 2] gives a ListValue of both.
        // Evaluation uses a null context.
        if (items.size() == 1) {
            return items.get(0).evaluate(null);
        }
        List<Value> l = new ArrayList<Value>(items.size());
        for (Expression e : items) l.add(e.evaluate(null));
        return new ListValue(l);
    }

    @Override
    public Annotation getAnnotation() {
        return null;
    }

    @Override
    public boolean isSameAs(Node a) {
        // Item lists are compared pairwise by base.Equality; only another ArgList can match, so an
        // ArgList never equals a one-column Matrix2.
        return a instanceof ArgList && base.Equality.listsEqual(items, ((ArgList) a).items);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return a instanceof ArgList && base.Equality.listsEquivalent(items, ((ArgList) a).items);
    }

    @Override
    public int precedence() {
        // Fixed high precedence: the bracketed form never needs outer parentheses.
        return 200;
    }

    @Override
    public String toText(boolean html) {
        StringBuilder sb = new StringBuilder("[");
        // Prints as [a, b] with each item in its own text form.
        for (int i = 0; i < items.size(); i++) sb.append(i > 0 ? ", " : "").append(items.get(i).toText(html));
        return sb.append("]").toString();
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        sb.append("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(", ");
            // Items sit inside brackets, so each is appended at precedence 0 and needs no
            // parentheses of its own.
            items.get(i).appendTo(sb, 0);
        }
        sb.append("]");
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
