package math.exception;

import u9.LocalizedFormats;
import u9.Localizable;

public class DimensionsMismatchException extends MathNumberException {

    private final int dimension;

    public DimensionsMismatchException(int expected, int dimension) {
        // expected becomes the base class number value; only dimension is kept here.
        this(LocalizedFormats.DIMENSIONS_MISMATCH_SIMPLE, expected, dimension);
    }

    public DimensionsMismatchException(Localizable specific, int expected, int dimension) {
        super(specific, expected, dimension);
        this.dimension = dimension;
    }
}
