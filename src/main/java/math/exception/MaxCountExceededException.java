/*
 * Illegal-state exception that records the counter limit that was exceeded and exposes it through
 * getCount.
 */
package math.exception;

import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Exception to be thrown when some counter maximum value is exceeded.
 *
 */
public class MaxCountExceededException extends MathIllegalStateException {

    private final Number count;

    public MaxCountExceededException(Number max) {
        this(LocalizedFormats.MAX_COUNT_EXCEEDED, max);
    }

    public MaxCountExceededException(Localizable pattern,
                                     Number max,
                                     Object... arguments) {
        // The implicit super() has already added the generic illegal-state message, so this adds a
        // second entry after it.
        getContext().addMessage(pattern, max, arguments);
        this.count = max;
    }

    public Number getCount() {
        return count;
    }
}
