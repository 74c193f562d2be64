package util.range;

import math.exception.InternalException;
import math.exception.NonMonotonicSequenceException;

/**
 * A utility for determining the monotonicity of sequences.
 */
public abstract class Monotonicity {

    /**
     * Check that the given array is monotonic.
     * @param val Values.
     * @param dir Direction (increasing or decreasing sequence).
     * @param strict Whether the sequence must be strictly increasing or
     * decreasing.
     * @param abort Whether to throw an exception if the check fails.
     * @return {@code true} if the array is ordered, {@code false} otherwise.
     */
    public static boolean isMonotonic(double[] val,
                                            Direction dir,
                                            boolean strict,
                                            boolean abort) {
        // At least one value is required; an empty array throws ArrayIndexOutOfBoundsException
        // here.
        double previous = val[0];
        final int max = val.length;

        int index;
        ITEM:
        for (index = 1; index < max; index++) {
            // A NaN compares false in every test below, so it never breaks the order.
            switch (dir) {
                case INCREASING:
                    if (strict) {
                        if (val[index] <= previous) {
                            // The labelled break leaves the loop with index on the first offending
                            // element.
                            break ITEM;
                        }
                    } else {
                        // Non-strict increasing.
                        if (val[index] < previous) {
                            break ITEM;
                        }
                    }
                    break;
                case DECREASING:
                    if (strict) {
                        if (val[index] >= previous) {
                            break ITEM;
                        }
                    } else {
                        // Non-strict decreasing.
                        if (val[index] > previous) {
                            break ITEM;
                        }
                    }
                    break;
                default:
                    // Should never happen.
                    throw new InternalException();
            }
            // Each value is compared only with its neighbour: {1, 2, 2, 3} passes non-strict
            // increasing and fails strict at index 2.
            previous = val[index];
        }

        // Index reaches max only when no element broke the order; a one-element array always
        // passes.
        if (index == max) {
            // Loop completed.
            return true;
        }

        if (abort) {
            // Reports the offending value, its predecessor and its index.
            throw new NonMonotonicSequenceException(val[index], previous, index, dir, strict);
        } else {
            return false;
        }
    }

    public enum Direction { INCREASING, DECREASING }

}
