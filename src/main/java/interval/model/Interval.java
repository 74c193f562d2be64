/*
 * Represents a real interval as two endpoint expressions, each with an open or closed flag, and
 * turns it into comparison constraints on a reference. Endpoints are ordered through compareWith,
 * whose sign is read like compareTo, so containsPoint, isEmpty, isDegenerate, intersect and union
 * all depend on it and pass on any CalcException it raises. intersect returns the smallest
 * interval spanning both inputs, while union returns their overlap. IntervalSet relies on exactly
 * these results when it merges and restricts intervals. Evaluation and differentiation are not
 * supported and throw.
 */
package interval.model;

import calc.CalcContext;
import calc.CalcException;
import calc.EqualNumeric;
import calc.ExpressionList;
import calc.BinaryExpression;
import calc.GreaterOrEqual;
import calc.GreaterThan;
import calc.LessOrEqual;
import calc.LessThan;
import calc.Node;
import calc.Reducible;
import calc.Variable;
import expr.Expression;
import expr.Reference;
import limit.LimitPoint;
import limit.LimitValue;
import app.math.Constants;
import app.math.RealNumber;
import app.math.Value;

public class Interval implements Expression
{
    /**
     * Closed single-point interval [0,0], so isDegenerate is true for it and toReducible yields an
     * equality.
     */
    public static final Interval ZERO_POINT;
    /**
     * Open at both infinite ends; toReducible turns it into a list of two strict comparisons
     * against the infinities.
     */
    public static final Interval UNBOUNDED;
    /**
     * Endpoints are stored as given and the constructor does not check lower <= upper, so an
     * inverted interval can exist and isEmpty reports it as empty.
     */
    protected app.math.Interval lower;
    protected app.math.Interval upper;
    protected boolean lowerOpen;
    protected boolean upperOpen;
    
    static 
    {
        final Constants zero = Constants.ZERO;
        ZERO_POINT = new Interval(zero, zero, false, false);
        UNBOUNDED = new Interval(RealNumber.NEGATIVE_INFINITY, RealNumber.POSITIVE_INFINITY, true, true);
    }
    
    public Interval(final app.math.Interval lower, final app.math.Interval upper, final boolean lowerOpen, final boolean upperOpen) {
        this.lower = lower;
        this.upper = upper;
        this.lowerOpen = lowerOpen;
        this.upperOpen = upperOpen;
    }
    
    /**
     * Strict match: equalsInterval compares endpoints with isSameAs, while isEquivalent compares
     * them with the looser isEquivalent.
     */
    @Override
    public boolean isSameAs(final Node node) {
        if (node instanceof Interval) {
            return this.equalsInterval((Interval)node);
        }
        return false;
    }
    
    @Override
    public String toText(final boolean b) {
        // Writes the usual bracket notation, e.g. "(1, 3]", with a space after the comma, unlike
        // appendTo.
        return new StringBuilder().append(this.lowerOpen ? '(' : '[').append(this.lower.toText(b)).append(", ").append(this.upper.toText(b)).append(this.upperOpen ? ')' : ']').toString();
    }
    
    @Override
    public int precedence() {
        return 190;
    }
    
    @Override
    public boolean isEquivalent(final Node node) {
        if (node instanceof Interval) {
            final Interval interval = (Interval)node;
            return this == interval || (this.lowerOpen == interval.lowerOpen && this.upperOpen == interval.upperOpen && this.lower.isEquivalent(interval.lower) && this.upper.isEquivalent(interval.upper));
        }
        return false;
    }
    
    public boolean isUpperOpen() {
        return this.upperOpen;
    }
    
    /**
     * When b is true, both endpoints are first evaluated with a null context, so they must
     * evaluate without variable bindings; otherwise the stored endpoint expressions are used
     * unchanged.
     */
    public Reducible toReducible(final Reference reference, final boolean b) throws CalcException {
        Expression expression;
        Expression expression2;
        if (b) {
            expression = this.lower.evaluate(null);
            expression2 = this.upper.evaluate(null);
        }
        else {
            expression = this.lower;
            expression2 = this.upper;
        }
        // The degenerate test looks at the stored endpoints, not the evaluated ones; [2,2] becomes
        // the single constraint ref = 2.
        if (this.isDegenerate()) {
            return new EqualNumeric(reference, expression);
        }
        final boolean equivalent = expression.isEquivalent(RealNumber.NEGATIVE_INFINITY);
        final boolean equivalent2 = expression2.isEquivalent(RealNumber.POSITIVE_INFINITY);
        // b2 is true when both ends are infinite or neither is; then both bounds are kept, and the
        // lower bound is written with the endpoint first (c < ref) so the pair reads in order.
        // When only one end is infinite, that side carries no information and is dropped.
        final boolean b2 = (equivalent && equivalent2) || (!equivalent && !equivalent2);
        BinaryExpression binaryExpression;
        if (this.lowerOpen) {
            if (b2) {
                binaryExpression = new LessThan(expression, reference);
            }
            else {
                binaryExpression = new GreaterThan(reference, expression);
            }
        }
        else if (b2) {
            binaryExpression = new LessOrEqual(expression, reference);
        }
        else {
            binaryExpression = new GreaterOrEqual(reference, expression);
        }
        BinaryExpression binaryExpression2;
        if (this.upperOpen) {
            binaryExpression2 = new LessThan(reference, expression2);
        }
        else {
            binaryExpression2 = new LessOrEqual(reference, expression2);
        }
        // Example: [1, inf) has only the upper end infinite, so GreaterOrEqual(ref, 1) is
        // returned; (-inf, 3) has equivalent true, so LessThan(ref, 3) is returned.
        if (b2) {
            return new ExpressionList(binaryExpression, binaryExpression2);
        }
        if (equivalent) {
            return binaryExpression2;
        }
        return binaryExpression;
    }
    
    /**
     * Takes the lesser lower and the greater upper endpoint, so the result spans both intervals
     * and any gap between them. Example: [1,3] with (2,5): 1 < 2 keeps this lower 1, closed; 3 < 5
     * takes the other upper 5, open; result [1,5).
     */
    public Interval intersect(final Interval interval) throws CalcException {
        int intValue = this.lower.compareWith(interval.lower);
        int intValue2 = this.upper.compareWith(interval.upper);
        app.math.Interval binaryBase;
        boolean lowerOpen;
        if (intValue < 0) {
            binaryBase = this.lower;
            lowerOpen = this.lowerOpen;
        }
        else if (intValue == 0) {
            binaryBase = this.lower;
            // Equal lower endpoints: the result stays open only if both inputs are open there,
            // since a closed end in either input includes the point.
            lowerOpen = (this.lowerOpen && interval.lowerOpen);
        }
        else {
            binaryBase = interval.lower;
            lowerOpen = interval.lowerOpen;
        }
        app.math.Interval binaryBase2;
        boolean upperOpen;
        if (intValue2 > 0) {
            binaryBase2 = this.upper;
            upperOpen = this.upperOpen;
        }
        else if (intValue2 == 0) {
            binaryBase2 = this.upper;
            upperOpen = (this.upperOpen && interval.upperOpen);
        }
        else {
            binaryBase2 = interval.upper;
            upperOpen = interval.upperOpen;
        }
        return new Interval(binaryBase, binaryBase2, lowerOpen, upperOpen);
    }
    
    @Override
    public Expression substitute(final Variable variable, final Node node) {
        return this;
    }
    
    @Override
    public Expression simplify() {
        return this;
    }
    
    /**
     * A point p lies inside when lower <= p <= upper, with equality refused at an open end; e.g.
     * (1,3] contains 3 but not 1.
     */
    public boolean containsPoint(final app.math.Interval binaryBase) throws CalcException {
        int intValue = this.lower.compareWith(binaryBase);
        if (intValue > 0) {
            return false;
        }
        if (intValue == 0 && this.lowerOpen) {
            return false;
        }
        intValue = this.upper.compareWith(binaryBase);
        return intValue >= 0 && (intValue != 0 || !this.upperOpen);
    }
    
    /**
     * sneakyThrow lets the checked CalcException leave evaluate, whose signature does not declare
     * it.
     */
    @Override
    public Value evaluate(final CalcContext calcContext) {
        throw sneakyThrow(new CalcException("Interval"));
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o instanceof Interval) {
            return this.equalsInterval((Interval)o);
        }
        return false;
    }
    
    public boolean equalsInterval(final Interval interval) {
        return this == interval || (this.lowerOpen == interval.lowerOpen && this.upperOpen == interval.upperOpen && this.lower.isSameAs(interval.lower) && this.upper.isSameAs(interval.upper));
    }
    
    public app.math.Interval getLower() {
        return this.lower;
    }
    
    public app.math.Interval getUpper() {
        return this.upper;
    }
    
    /**
     * Built from the endpoints only, so intervals that differ only in openness share a hash; this
     * still agrees with equals, which demands more.
     */
    @Override
    public int hashCode() {
        return this.lower.hashCode() ^ this.upper.hashCode();
    }
    
    /**
     * Takes the greater lower and the lesser upper endpoint, giving the overlap of the two
     * intervals; no emptiness check is made, so callers test isEmpty. Example: [1,3] with (2,5)
     * gives (2,3].
     */
    public Interval union(final Interval interval) throws CalcException {
        int intValue = this.lower.compareWith(interval.lower);
        int intValue2 = this.upper.compareWith(interval.upper);
        app.math.Interval binaryBase;
        boolean lowerOpen;
        if (intValue > 0) {
            binaryBase = this.lower;
            lowerOpen = this.lowerOpen;
        }
        else if (intValue == 0) {
            binaryBase = this.lower;
            // Equal lower endpoints: the result is open if either input is open there, because the
            // point must lie in both.
            lowerOpen = (this.lowerOpen || interval.lowerOpen);
        }
        else {
            binaryBase = interval.lower;
            lowerOpen = interval.lowerOpen;
        }
        app.math.Interval binaryBase2;
        boolean upperOpen;
        if (intValue2 < 0) {
            binaryBase2 = this.upper;
            upperOpen = this.upperOpen;
        }
        else if (intValue2 == 0) {
            binaryBase2 = this.upper;
            upperOpen = (this.upperOpen || interval.upperOpen);
        }
        else {
            binaryBase2 = interval.upper;
            upperOpen = interval.upperOpen;
        }
        return new Interval(binaryBase, binaryBase2, lowerOpen, upperOpen);
    }
    
    /**
     * Empty when lower > upper, or when they are equal and either end is open: (2,2] is empty,
     * [2,2] is not.
     */
    public boolean isEmpty() throws CalcException {
        final int intValue = this.lower.compareWith(this.upper);
        if (intValue > 0) {
            return true;
        }
        if (intValue == 0) {
            return this.lowerOpen || this.upperOpen;
        }
        return false;
    }
    
    /**
     * True only for a closed single point such as [2,2].
     */
    public boolean isDegenerate() throws CalcException {
        final int intValue = this.lower.compareWith(this.upper);
        return intValue == 0 && !this.lowerOpen && !this.upperOpen;
    }
    
    public boolean isLowerOpen() {
        return this.lowerOpen;
    }
    
    @Override
    public String toString() {
        return this.toText(false);
    }
    
    @Override
    public NodeType type() {
        return NodeType.Set;
    }
    
    @Override
    public Expression derivative(final Variable variable) {
        throw sneakyThrow(new CalcException("Interval"));
    }
    
    @Override
    public LimitValue evaluateInterval(final LimitPoint limitPoint) throws CalcException {
        throw new CalcException("Not supported");
    }
    
    /**
     * Endpoints are appended with the fixed argument 11 whatever n is, and no space follows the
     * comma.
     */
    @Override
    public void appendTo(final StringBuilder sb, final int n) {
        sb.append((this.lowerOpen ? '(' : '['));
        this.lower.appendTo(sb, 11);
        sb.append(",");
        this.upper.appendTo(sb, 11);
        sb.append((this.upperOpen ? ')' : ']'));
    }
    
    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
