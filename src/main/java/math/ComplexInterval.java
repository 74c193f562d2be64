package math;

import app.math.ComplexValue;
import app.math.Interval;
import app.math.Value;

/** The range lo..hi, kept as a pair. */
public class ComplexInterval extends ComplexValue {
    public ComplexInterval(Interval lo, Interval hi) {
        super(lo, hi);
    }

    /** The range with lo <= hi; a range of one number is that number. */
    public Value normalized() {
        throw new UnsupportedOperationException("issue 4");
    }
}
