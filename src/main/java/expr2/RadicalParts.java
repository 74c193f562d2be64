package expr2;

import app.math.Interval;

/** A root split into a rational base and the radical that remains. */
public class RadicalParts {
    private final Interval base;
    private final RootPower radical;

    public RadicalParts(Interval base, RootPower radical) {
        this.base = base;
        this.radical = radical;
    }

    public Interval getBase() {
        return base;
    }

    public RootPower getRadical() {
        return radical;
    }
}
