package angle;

import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import expr.Degree;
import java.math.BigDecimal;
import support.Symbols;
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

    /** The same angle in another unit; DEFAULT is degrees, as the degree sign leaves it. */
    public Angle convertTo(AngleUnit unit) {
        boolean from = this.unit == AngleUnit.RADIAN, to = unit == AngleUnit.RADIAN;
        Interval v = from == to ? inner
                : to ? inner.multiply(Degree.DEGREE_TO_RADIANS) : inner.multiply(new RealNumber(180 / Math.PI));
        Angle a = new Angle(v, unit);
        a.decimal = decimal;
        return a;
    }

    public boolean isDecimal() {
        return decimal;
    }

    public void setDecimal(boolean decimal) {
        this.decimal = decimal;
    }

    @Override
    public String toText(boolean html) {
        if (decimal || unit == AngleUnit.RADIAN) {
            return super.toText(html);
        }
        double v = NumberUtil.toDouble(inner);
        long ms = Math.round(Math.abs(v) * 3600000);
        return (v < 0 ? "-" : "") + ms / 3600000 + Symbols.DEGREE.text() + ms / 60000 % 60
                + (html ? Symbols.PRIME_SYMBOL : Symbols.PRIME_PLAIN).text()
                + BigDecimal.valueOf(ms % 60000, 3).stripTrailingZeros().toPlainString()
                + (html ? Symbols.DOUBLE_PRIME_SYMBOL : Symbols.DOUBLE_PRIME_PLAIN).text();
    }

    @Override
    public WrappedNumber withInner(Interval value) {
        Angle a = new Angle(value, unit);
        a.decimal = decimal;
        return a;
    }
}
