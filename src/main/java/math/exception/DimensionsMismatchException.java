/*
 * Argument exception for a size mismatch, passing the expected size on as the reported number and
 * the actual size as a message argument.
 */
package math.exception;

import org.apache.commons.math3.exception.util.LocalizedFormats;
import org.apache.commons.math3.exception.util.Localizable;

public class DimensionsMismatchException extends MathNumberException {

    private final int dimension;

    public DimensionsMismatchException(int expected, int dimension) {
        // Falls back to the simple dimensions-mismatch message pattern.
        this(LocalizedFormats.DIMENSIONS_MISMATCH_SIMPLE, expected, dimension);
    }

    public DimensionsMismatchException(Localizable specific, int expected, int dimension) {
        super(specific, expected, dimension);
        this.dimension = dimension;
    }
}
