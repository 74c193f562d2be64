/*
 * Argument exception for a number below a minimum; the minimum and whether it is inclusive are
 * kept along with the offending value.
 */
package math.exception;

import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Exception to be thrown when a number is smaller than some allowed minimum.
 *
 */
public class NumberTooSmallException extends MathNumberException {

    private final Number boundary;

    private final boolean boundaryIncluded;

    public NumberTooSmallException(Number wrong, Number min, boolean boundaryIncluded) {
        // True selects NUMBER_TOO_SMALL and false the bound-excluded pattern: with an excluded
        // bound of 0, a value of 0 is already too small.
        this(boundaryIncluded ? LocalizedFormats.NUMBER_TOO_SMALL : LocalizedFormats.NUMBER_TOO_SMALL_BOUND_EXCLUDED,
                wrong, min, boundaryIncluded);
    }

    public NumberTooSmallException(Localizable specific, Number wrong, Number min, boolean boundaryIncluded) {
        super(specific, wrong, min);
        boundary = min;
        this.boundaryIncluded = boundaryIncluded;
    }
}
