package bounds;

import app.math.Interval;
import app.math.Value;
import wrapper.WrappedNumber;

/** A real number used as the end of a range, with its closure. */
public class Bound extends WrappedNumber {
    private final Closure closure;
    private final boolean constant;

    public Bound(Interval value, Closure closure, boolean constant) {
        super(value);
        this.closure = closure;
        this.constant = constant;
    }

    @Override
    public WrappedNumber withInner(Interval value) {
        return new Bound(value, closure, constant);
    }
}
