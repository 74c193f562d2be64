/*
 * Models an infinity as a complex value whose real part is the magnitude and whose imaginary part
 * is zero, plus a direction used in its text.
 */
package app.math;

/** A complex infinity of the given magnitude in the given direction. */
public class Infinity extends ComplexValue {
    private final Value direction;

    public Infinity(Interval magnitude, Value direction) {
        super(magnitude, Constants.ZERO);
        this.direction = direction;
    }

    public Value getDirection() {
        return direction;
    }

    @Override
    public String toText(boolean html) {
        // A missing or unit direction prints ∞ and direction -1 prints -∞; any other direction is
        // printed in parentheses in front of ∞.
        if (direction == null || NumberUtil.isOne(direction)) return "\u221e";
        if (NumberUtil.isOne(direction.negate())) return "-\u221e";
        return "(" + direction.toText(html) + ")\u221e";
    }
}
