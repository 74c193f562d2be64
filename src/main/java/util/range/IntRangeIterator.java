/*
 * Integer iterator that moves from a start toward an exclusive end in fixed steps. An overflow
 * handler is called when advancing from a position that is already out of range. Instances are
 * built with create() and then withStart and withEnd, each of which returns a new iterator
 * positioned at its start.
 */
package util.range;

import java.util.Iterator;

import math.exception.MathUnsupportedOperationException;
import math.exception.MaxCountExceededException;
import math.exception.NotPositiveException;
import math.exception.NullArgumentException;

public class IntRangeIterator implements Iterator<Integer> {

    public static interface OverflowHandler {
        void onOutOfRange(int limit);
    }

    private static final OverflowHandler DEFAULT_HANDLER = new OverflowHandler() {
        @Override
        public void onOutOfRange(int limit) {
            throw new MaxCountExceededException(limit);
        }
    };

    private final int start;
    private final int end;
    private final int step;
    private int current = 0;

    private final OverflowHandler handler;

    private IntRangeIterator(int start, int end, int step, OverflowHandler handler) {
        if (handler == null) {
            throw new NullArgumentException();
        }
        this.start = start;
        this.end = end;
        this.step = step;
        this.handler = handler;
        this.current = start;
    }

    public static IntRangeIterator create() {
        // Start and end are both 0, so this range is empty until withEnd moves the end.
        return new IntRangeIterator(0, 0, 1, DEFAULT_HANDLER);
    }

    public IntRangeIterator withStart(int start) {
        return new IntRangeIterator(start, this.end, this.step, this.handler);
    }

    public IntRangeIterator withEnd(int end) {
        return new IntRangeIterator(this.start, end, this.step, this.handler);
    }

    /**
     * Whether the position the given number of steps ahead is still before the end.
     */
    public boolean isInRange(int ahead) {
        // With step 1, current 2 and end 3, isInRange(0) tests 2 < 3 and gives true. With step -1
        // the test flips, so start 5 and end 2 visits 5, 4, 3.
        final int next = current + ahead * step;
        return step < 0 ? next > end : next < end;
    }

    @Override
    public boolean hasNext() {
        return isInRange(0);
    }

    @Override
    public Integer next() {
        // The value is saved before advancing, so next returns the position it was called on.
        final int current = this.current;
        advance();
        return current;
    }

    @Override
    public void remove() {
        throw new MathUnsupportedOperationException();
    }

    public int getCurrent() {
        return this.current;
    }

    public int getEnd() {
        return this.end;
    }

    public void advance() {
        advanceBy(1);
    }

    public void advanceBy(int steps) {
        if (steps <= 0) {
            throw new NotPositiveException(steps);
        }
        if (!isInRange(0)) {
            // The default handler throws MaxCountExceededException; a handler that returns lets
            // current move past the end.
            handler.onOutOfRange(end);
        }
        current += steps * step;
    }
}
