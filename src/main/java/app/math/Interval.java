package app.math;

import app.config.DisplaySettings;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import meta.Annotated;
import meta.Annotation;

/**
 * A real number of any exactness (the name is the one the code uses for it). Real numbers are
 * totally ordered.
 */
public abstract class Interval implements Value, Comparable<Interval>, Cloneable, Annotated {
    /** The number base or form this value asks to be shown in (bin, oct, hex), or null. */
    DisplaySettings.NumberFormat format;
    /** Where a number typed on a line stands in its text, or null. */
    private Annotation span;

    /** This number as typed at the span of its line. */
    public Interval typedAt(Annotation span) {
        this.span = span;
        return this;
    }

    @Override
    public Annotation getAnnotation() {
        return span;
    }

    /** A typed number's value, evaluated or simplified, is a copy without its span: no result shows the place of the input. */
    @Override
    public Value evaluate(CalcContext context) {
        return span == null ? this : withFormat(format).typedAt(null);
    }

    @Override
    public Value simplify() {
        return evaluate(null);
    }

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
        return (Interval) Value.super.negate();
    }

    public Interval pow(Constants n) {
        return (Interval) pow((Value) n);
    }

    /** The same number in lowest terms. */
    public Interval reduce() {
        return this;
    }

    /** Picks one of two degrees (expr2 degree bounds): the argument, which the callers put second when they keep it. */
    public Interval union(Interval v) {
        return v;
    }

    @Override
    public int compareTo(Interval v) {
        return NumberUtil.compare(this, v);
    }

    /** Compares, failing when the two are not comparable (NaN, undefined). */
    public int compareWith(Interval v) throws CalcException {
        if (NumberUtil.isNaN(this) || NumberUtil.isNaN(v)) throw new CalcException("Not comparable");
        return compareTo(v);
    }

    /** A copy shown in the given number format. */
    Interval withFormat(DisplaySettings.NumberFormat format) {
        try {
            Interval copy = (Interval) clone();
            copy.format = format;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toText(boolean html) {
        return NumberUtil.toText(this, null);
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
