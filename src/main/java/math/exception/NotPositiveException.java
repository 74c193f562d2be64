package math.exception;

import org.apache.commons.math3.exception.util.Localizable;

/**
 * Exception to be thrown when a strictly positive number is expected.
 *
 */
public class NotPositiveException extends NumberTooSmallException {

    public NotPositiveException(Number value) {
        // Zero is the minimum with the boundary excluded, so zero itself fails.
        super(value, ZERO, false);
    }

    public NotPositiveException(Localizable pattern, Number value) {
        super(pattern, value, ZERO, false);
    }
}
