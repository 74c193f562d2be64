package app.math;

import calc.CalcException;
import calc.Node;

/**
 * A real number of any exactness (the name is the one the code uses for it). Real numbers are
 * totally ordered.
 */
public abstract class Interval implements Value, Comparable<Interval> {

    public Interval add(Interval v) {
        return (Interval) add((Value) v);
    }

    public Interval subtract(Interval v) {
        return (Interval) subtract((Value) v);
    }

    public Interval multiply(Interval v) {
        return (Interval) multiply((Value) v);
    }

    public Interval divide(Interval v) {
        return (Interval) divide((Value) v);
    }

    @Override
    public Interval negate() {
        throw new UnsupportedOperationException("issue 4");
    }

    public Interval pow(Constants n) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** The same number in lowest terms. */
    public Interval reduce() {
        throw new UnsupportedOperationException("issue 4");
    }

    /** Picks one of two degrees (expr2 degree bounds). */
    public Interval union(Interval v) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public int compareTo(Interval v) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** Compares, failing when the two are not comparable (NaN, undefined). */
    public int compareWith(Interval v) throws CalcException {
        throw new UnsupportedOperationException("issue 4");
    }

    @Override
    public Interval toInterval() {
        return this;
    }

    @Override
    public boolean isSameAs(Node a) {
        return a instanceof Value && isSame((Value) a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && isSame((Value) o);
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
