/*
 * Holds the values in the given list without copying it and prints them between open() and
 * close(), separated by ", ", giving [1, 2] by default; subclasses change only the brackets and
 * withElements.
 */
package interval.model;

import app.math.Value;
import calc.Node;
import java.util.List;

/** A flat list of values, the result of a function with several results (e.g. ±x). */
public class ListValue implements Value, IntervalCollection {
    protected List<Value> elements;

    public ListValue(List elements) {
        this.elements = elements;
    }

    @Override
    public ListValue withElements(List elements) {
        return new ListValue(elements);
    }

    @Override
    public int count() {
        return elements.size();
    }

    @Override
    public List<Value> getElements() {
        return elements;
    }

    protected String open() {
        return "[";
    }

    protected String close() {
        return "]";
    }

    @Override
    public boolean isSameAs(Node a) {
        // Compares only the element lists, so the brackets play no part.
        return a instanceof ListValue && base.Equality.listsEqual(elements, ((ListValue) a).elements);
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public String toText(boolean html) {
        StringBuilder sb = new StringBuilder(open());
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(elements.get(i).toText(html));
        }
        return sb.append(close()).toString();
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
