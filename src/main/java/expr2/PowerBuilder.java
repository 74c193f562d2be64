package expr2;

import app.math.Interval;
import expr.Reference;

/** Builds x^n as an exact monomial. */
public class PowerBuilder {
    public Arithmetic build(Reference x, Interval n) {
        return new Term().withPower(x, n);
    }
}
