package expr2;

import app.math.Interval;

/** A root split into a rational base and the radical that remains. */
public class RadicalParts {
    private final Interval base;
    private final RadicalTerm radical;

    public RadicalParts(Interval base, RadicalTerm radical) {
        this.base = base;
        this.radical = radical;
    }

    public Interval getBase() {
        return base;
    }

    public RadicalTerm getRadical() {
        return radical;
    }
}
