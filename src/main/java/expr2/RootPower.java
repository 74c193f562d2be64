package expr2;

import app.math.Constants;
import app.math.Interval;

/** A coefficient times roots written as powers (the power form of a radical term). */
public class RootPower extends Term {
    protected Interval radicand = Constants.ONE;
    protected int index = 1;

    public RootPower(Interval coefficient) {
        super(coefficient);
    }

    public void addRoot(Term root, int index) {
        Interval r = (Interval) root.coefficient;
        this.radicand = this.index == index ? radicand.multiply(r) : radicand.pow(new Constants(index)).multiply(r.pow(new Constants(this.index)));
        this.index = this.index == index ? index : this.index * index;
        put(new RadicalTerm(radicand, this.index).divideCoefficient(Constants.ONE), Constants.ONE);
    }

    /** The same roots taken once more to the n-th root. */
    public Term multiplyRoots(Constants n) {
        return new RadicalTerm(radicand, index * n.toBigInteger().intValue());
    }

    public Term withExponent(Term exponent) {
        return multiplyTerm(exponent);
    }
}
