package expr2;

import app.math.Constants;
import app.math.Interval;

/** A coefficient times roots written as powers (the power form of a radical term). */
public class RootPower extends Term {
    public RootPower(Interval coefficient) {
        super(coefficient);
    }

    public void addRoot(Term root, int index) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** The same roots taken once more to the n-th root. */
    public Term multiplyRoots(Constants n) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Term withExponent(Term exponent) {
        throw new UnsupportedOperationException("issue 5");
    }
}
