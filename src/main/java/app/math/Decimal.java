/*
 * Holds a BigDecimal together with a flag that marks it as only approximate; negate keeps the
 * flag, so exactness carries through, and isExact reports the inverse of the flag.
 */
package app.math;

import java.math.BigDecimal;

/** A decimal number, exact or an approximation (e, numeric results). */
public class Decimal extends Interval {
    private final BigDecimal value;
    private final boolean approximate;

    public Decimal(BigDecimal value) {
        // A value built without the flag counts as exact.
        this(value, false);
    }

    public Decimal(BigDecimal value, boolean approximate) {
        this.value = value;
        this.approximate = approximate;
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    public boolean isExact() {
        return !approximate;
    }

    @Override
    public Decimal negate() {
        return new Decimal(value.negate(), approximate);
    }

    @Override
    public int getSignum() {
        return value.signum();
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
