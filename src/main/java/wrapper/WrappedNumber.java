package wrapper;

import app.math.Interval;
import app.math.Value;

/** A real number that carries more than its value (a unit, a bound); arithmetic uses the value. */
public abstract class WrappedNumber extends Interval {
    protected final Interval inner;

    protected WrappedNumber(Interval inner) {
        this.inner = inner;
    }

    public Interval getInner() {
        return inner;
    }

    /** The same wrapper around another value. */
    public abstract WrappedNumber withInner(Interval value);

    @Override
    public int getSignum() {
        return inner.getSignum();
    }

    @Override
    public String toText(boolean html) {
        return inner.toText(html);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
