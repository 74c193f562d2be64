package angle;

import app.math.Interval;
import app.math.Value;
import wrapper.WrappedNumber;

/** A number with an angle unit. */
public class Angle extends WrappedNumber {
    private final AngleUnit unit;
    /** Written as a decimal number rather than degrees, minutes and seconds. */
    private boolean decimal = true;

    public Angle(Interval value, AngleUnit unit) {
        super(value);
        this.unit = unit;
    }

    public AngleUnit getUnit() {
        return unit;
    }

    public Angle convertTo(AngleUnit unit) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setDecimal(boolean decimal) {
        this.decimal = decimal;
    }

    @Override
    public WrappedNumber withInner(Interval value) {
        Angle a = new Angle(value, unit);
        a.decimal = decimal;
        return a;
    }
}
