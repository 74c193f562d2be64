package util.range;

import math.exception.MaxCountExceededException;
import math.exception.NullArgumentException;

/**
 * Counts ticks and notifies the listener each time the count goes past the limit.
 */
public abstract class Counter {

    public interface LimitListener {
        void onLimitReached(int limit);
    }

    private int count = 0;

    private int limit;

    private final LimitListener listener;

    /**
     * Limit 0 with the throwing default listener, so the first tick already throws.
     */
    public Counter() {
        this(0);
    }

    public Counter(int limit) {
        this(limit, new LimitListener() {
            @Override
            public void onLimitReached(int limit) {
                throw new MaxCountExceededException(limit);
            }
        });
    }

    public Counter(int limit, LimitListener listener) {
        if (listener == null) {
            throw new NullArgumentException();
        }
        this.limit = limit;
        this.listener = listener;
    }

    /**
     * Creates a counter bound to the range: the limit is the range end, the count starts at the
     * range's current position, and every tick also advances the range.
     */
    public static Counter fromRange(IntRangeIterator range) {
        return new Counter() {

            private IntRangeIterator iterator = range;
            private boolean catchingUp = true;
            {
                // The limit is set before the catch-up ticks, otherwise they would be checked
                // against limit 0.
                super.setLimit(iterator.getEnd());
                super.tickN(iterator.getCurrent());
                catchingUp = false;
            }

            @Override
            public void tick() {
                // Counts first, so a throwing listener stops the range from advancing.
                super.tick();
                if (!catchingUp) {
                    iterator.advance();
                }
            }
        };
    }

    public void tick() {
        // Increments before the check: with limit 3 the fourth tick notifies, and every later tick
        // notifies again.
        if (++count > limit) {
            listener.onLimitReached(limit);
        }
    }

    public void tickN(int n) {
        // Zero or a negative n does nothing.
        for (int k = 0; k < n; k++) {
            tick();
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
