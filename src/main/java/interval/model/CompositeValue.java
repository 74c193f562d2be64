package interval.model;

import java.util.List;

/** A list of values written between the given brackets, e.g. {left, right}. */
public class CompositeValue extends ListValue {
    private final String open, close;

    public CompositeValue(List elements, String open, String close) {
        super(elements);
        this.open = open;
        this.close = close;
    }

    @Override
    public CompositeValue withElements(List elements) {
        return new CompositeValue(elements, open, close);
    }

    @Override
    protected String open() {
        return open;
    }

    @Override
    protected String close() {
        return close;
    }
}
