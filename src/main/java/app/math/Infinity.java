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
}
