/*
 * Argument exception for a sequence element that breaks the expected ordering, keeping the
 * direction, strictness, position and preceding value.
 */
package math.exception;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public class NonMonotonicSequenceException extends MathNumberException {

    private final util.range.Monotonicity.Direction direction;

    private final boolean strict;

    private final int index;

    private final Number previous;

    public NonMonotonicSequenceException(Number wrong, Number previous, int index,
                                         util.range.Monotonicity.Direction direction, boolean strict) {
        // Only INCREASING selects an increasing pattern; every other direction takes a decreasing
        // one. For index 5, the arguments give 5 and 4 as the positions of the bad element and its
        // predecessor.
        super(direction == util.range.Monotonicity.Direction.INCREASING ? (strict ? LocalizedFormats.NOT_STRICTLY_INCREASING_SEQUENCE : LocalizedFormats.NOT_INCREASING_SEQUENCE) : (strict ? LocalizedFormats.NOT_STRICTLY_DECREASING_SEQUENCE : LocalizedFormats.NOT_DECREASING_SEQUENCE),
              wrong, previous, index, index - 1);
        this.direction = direction;
        this.strict = strict;
        this.index = index;
        this.previous = previous;
    }
}
