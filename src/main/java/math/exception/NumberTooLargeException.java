/*
 * Argument exception for a number above a limit, storing the limit and whether a value equal to it
 * was allowed.
 */
package math.exception;

import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.exception.util.LocalizedFormats;

public class NumberTooLargeException extends MathNumberException {

    private final Number boundary;

    private final boolean boundaryIncluded;

    public NumberTooLargeException(Number argument, Number max, boolean boundaryIncluded) {
        // An included bound picks NUMBER_TOO_LARGE and an excluded one picks the bound-excluded
        // pattern, as for 10 against an exclusive maximum of 10.
        this(boundaryIncluded ? LocalizedFormats.NUMBER_TOO_LARGE : LocalizedFormats.NUMBER_TOO_LARGE_BOUND_EXCLUDED,
                argument, max, boundaryIncluded);
    }

    public NumberTooLargeException(Localizable specific, Number argument, Number max, boolean boundaryIncluded) {
        super(specific, argument, max);
        boundary = max;
        this.boundaryIncluded = boundaryIncluded;
    }
}
