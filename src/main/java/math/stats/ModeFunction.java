/*
 * Calculator function mode that counts how often each interval occurs and returns the single value
 * with the highest count. Empty input raises Empty, and a tie for the highest count raises
 * Duplicate.
 */
package math.stats;

import calc.CalcException;

import expr.Expression;

import app.math.Interval;
import app.math.Value;

import meta.Annotation;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ModeFunction extends StatisticsFunction {
    public ModeFunction(final List<Expression> args) {
        super("mode", args);
    }
    
    public ModeFunction(final List<Expression> args, final Annotation c) {
        super("mode", args, c);
    }

    @Override
    protected Value compute(final List<Interval> args)
                throws CalcException {
        Interval mode;
        // TreeMap groups keys by compareTo rather than equals and visits them in ascending order.
        final Map<Interval, Integer> m = new TreeMap<>();
        final int n = args.size();
        // max starts at 1, so when every value is distinct each entry ties at 1 and the call fails
        // with Duplicate; for example, 1, 2, 3 has no mode.
        int max = 1;
        if (n == 0) {
            throw new CalcException("Empty");
        } else if (n == 1) {
            return args.get(0);
        }
        for (final Interval a : args) {
            final Integer c = m.get(a);
            if (c == null) {
                m.put(a, 1);
            } else {
                m.put(a, c + 1);
                // c is the count before this increment, so c >= max means the new count c+1
                // reaches at least the current maximum. For 4, 4, 7, 4, max rises to 2 and then to
                // 3.
                if (c >= max) {
                    max = c + 1;
                }
            }
        }
        mode = null;
        for (final Map.Entry<Interval, Integer> e : m.entrySet()) {
            if (e.getValue() == max) {
                if (mode != null) {
                    // A second key at the maximum count means more than one mode, as with 1, 1, 2,
                    // 2.
                    throw new CalcException("Duplicate");
                } else {
                    mode = e.getKey();
                }
            }
        }

        return mode;
    }

    @Override
    protected ModeFunction withArguments(final List<Expression> args) {
        return new ModeFunction(args);
    }
}
