/*
 * Holds a list of Interval objects that describe the values a variable may take, built from
 * comparisons such as x < c or c >= x. Two modes share the list. addConstraint and add merge each
 * new interval with any stored interval it touches or overlaps, using Interval.intersect (the
 * spanning interval). restrictByConstraint, addConstraints and restrictTo cut every stored
 * interval down to its overlap with the new one, using Interval.union. An empty list stands for no
 * restriction yet: restrictTo, excludePoint and intersect treat it as unconstrained, not as an
 * empty set.
 */
package interval.model;

import calc.BinaryExpression;
import calc.CalcContext;
import calc.CalcException;
import calc.EqualNumeric;
import calc.ExpressionList;
import calc.GreaterOrEqual;
import calc.GreaterThan;
import calc.LessOrEqual;
import calc.LessThan;
import calc.Node;
import calc.NotEqual;
import calc.Variable;
import expr.Expression;
import app.math.RealNumber;
import calc.Evaluable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class IntervalSet implements Node
{
    /**
     * Orders intervals by lower endpoint; on equal endpoints a closed lower sorts before an open
     * one, e.g. [1,..) before (1,..). Two open or two closed ends compare as 0. A CalcException
     * from compareWith is swallowed, leaving the pair treated as equal.
     */
    protected Comparator comparator;
    /**
     * Raw list holding only Interval objects; insertion order is kept until sortIntervals is
     * called, and getIntervals exposes this same list.
     */
    protected List intervals;
    
    public IntervalSet() {
        this.comparator = new Comparator() {
            public int compareIntervals(final Interval interval, final Interval interval2) {
                int intValue = 0;
                try {
                    intValue = interval.getLower().compareWith(interval2.getLower());
                }
                catch (CalcException ex) {}
                if (intValue == 0) {
                    if (interval.isLowerOpen()) {
                        ++intValue;
                    }
                    if (interval2.isLowerOpen()) {
                        --intValue;
                    }
                }
                return intValue;
            }
            
            @Override
            public int compare(final Object o, final Object o2) {
                return this.compareIntervals((Interval)o, (Interval)o2);
            }
        };
        this.intervals = new ArrayList();
    }
    
    @Override
    public boolean isSameAs(final Node node) {
        // Always false, even for the same instance, so sets never match each other by isSameAs or
        // isEquivalent.
        return false;
    }
    
    /**
     * Joins the intervals with " or ", e.g. "(-inf, 2) or (2, inf)"; an empty set gives the empty
     * string.
     */
    @Override
    public String toText(final boolean b) {
        final StringBuilder sb = new StringBuilder();
        final Iterator<Interval> iterator = this.intervals.iterator();
        while (iterator.hasNext()) {
            final Interval interval = iterator.next();
            if (sb.length() > 0) {
                sb.append(" or ");
            }
            sb.append(interval.toText(b));
        }
        return sb.toString();
    }
    
    @Override
    public int precedence() {
        return 40;
    }
    
    @Override
    public boolean isEquivalent(final Node node) {
        return false;
    }
    
    /**
     * For constraints written c op x, with the constant on the left: c > x means x < c, giving
     * (-inf, c); c <= x gives [c, inf). Returns null for any other operator, including NotEqual,
     * so callers can handle it separately.
     */
    protected Interval toLowerInterval(final BinaryExpression binaryExpression, final app.math.Interval binaryBase) {
        if (binaryExpression instanceof GreaterThan) {
            return new Interval(RealNumber.NEGATIVE_INFINITY, binaryBase, true, true);
        }
        if (binaryExpression instanceof GreaterOrEqual) {
            return new Interval(RealNumber.NEGATIVE_INFINITY, binaryBase, true, false);
        }
        if (binaryExpression instanceof LessThan) {
            return new Interval(binaryBase, RealNumber.POSITIVE_INFINITY, true, true);
        }
        if (binaryExpression instanceof LessOrEqual) {
            return new Interval(binaryBase, RealNumber.POSITIVE_INFINITY, false, true);
        }
        if (binaryExpression instanceof EqualNumeric) {
            return new Interval(binaryBase, binaryBase, false, false);
        }
        return null;
    }
    
    /**
     * For constraints written x op c, read directly: x < c gives (-inf, c), x >= c gives [c, inf),
     * x = c gives [c,c]. Returns null for any other operator.
     */
    protected Interval toUpperInterval(final BinaryExpression binaryExpression, final app.math.Interval binaryBase) {
        if (binaryExpression instanceof LessThan) {
            return new Interval(RealNumber.NEGATIVE_INFINITY, binaryBase, true, true);
        }
        if (binaryExpression instanceof LessOrEqual) {
            return new Interval(RealNumber.NEGATIVE_INFINITY, binaryBase, true, false);
        }
        if (binaryExpression instanceof GreaterThan) {
            return new Interval(binaryBase, RealNumber.POSITIVE_INFINITY, true, true);
        }
        if (binaryExpression instanceof GreaterOrEqual) {
            return new Interval(binaryBase, RealNumber.POSITIVE_INFINITY, false, true);
        }
        if (binaryExpression instanceof EqualNumeric) {
            return new Interval(binaryBase, binaryBase, false, false);
        }
        return null;
    }
    
    public void add(Interval intersect) throws CalcException {
        if (this.intervals.size() == 0) {
            this.intervals.add(intersect);
            return;
        }
        // Scans every stored interval and folds into the incoming one each interval that overlaps
        // it or shares an endpoint that at least one side includes.
        int n = 0;
        while (n < this.intervals.size()) {
            final Interval interval = (Interval)this.intervals.get(n);
            // The last two tests catch intervals that only touch: existing [3,5] and new (1,3)
            // meet at 3, which the existing interval includes, so they merge into (1,5]. Two open
            // ends at the same point, such as (1,3) and (3,5), stay apart.
            if (interval.containsPoint(intersect.getLower()) || interval.containsPoint(intersect.getUpper()) || (!interval.isLowerOpen() || !intersect.isUpperOpen()) && interval.getLower().compareWith(intersect.getUpper()) == 0 || (!interval.isUpperOpen() || !intersect.isLowerOpen()) && interval.getUpper().compareWith(intersect.getLower()) == 0) {
                // The merged interval spans both inputs. The absorbed one is removed, and n steps
                // back so that the element shifted into slot n is still examined, since the grown
                // interval may now reach it.
                intersect = interval.intersect(intersect);
                this.intervals.remove(n);
                --n;
            }
            ++n;
        }
        // Appended at the end, so the list is not kept ordered; sortIntervals orders it.
        this.intervals.add(intersect);
    }
    
    /**
     * Returns false when neither side is the variable with a constant (an app.math.Interval
     * instance) on the other side, or when the operator is not supported; the set is then
     * unchanged.
     */
    public boolean addConstraint(final BinaryExpression binaryExpression, final Variable variable) throws CalcException {
        final Expression expression = (Expression)binaryExpression.getLeft();
        final Expression expression2 = (Expression)binaryExpression.getRight();
        if (expression.isEquivalent(variable)) {
            if (expression2 instanceof app.math.Interval) {
                final app.math.Interval binaryBase = (app.math.Interval)expression2;
                final Interval upperInterval = this.toUpperInterval(binaryExpression, binaryBase);
                if (upperInterval != null) {
                    this.add(upperInterval);
                    return true;
                }
                // NotEqual has no single interval, so it is handled by excludePointAbove.
                if (binaryExpression instanceof NotEqual) {
                    this.excludePointAbove(binaryBase);
                    return true;
                }
            }
        }
        else if (expression2.isEquivalent(variable) && expression instanceof app.math.Interval) {
            final app.math.Interval binaryBase2 = (app.math.Interval)expression;
            final Interval lowerInterval = this.toLowerInterval(binaryExpression, binaryBase2);
            if (lowerInterval != null) {
                this.add(lowerInterval);
                return true;
            }
            if (binaryExpression instanceof NotEqual) {
                this.excludePointAbove(binaryBase2);
                return true;
            }
        }
        return false;
    }
    
    /**
     * If any stored interval contains p, the whole list is replaced by (-inf, inf). Otherwise the
     * list is replaced by the two open rays on either side of p, and what was stored before is
     * discarded. Always returns true.
     */
    protected boolean excludePointAbove(final app.math.Interval binaryBase) throws CalcException {
        int n = 0;
        while (n < this.intervals.size()) {
            if (((Interval)this.intervals.get(n)).containsPoint(binaryBase)) {
                this.intervals.clear();
                this.intervals.add(new Interval(RealNumber.NEGATIVE_INFINITY, RealNumber.POSITIVE_INFINITY, true, true));
                return true;
            }
            ++n;
        }
        this.intervals.clear();
        this.intervals.add(new Interval(RealNumber.NEGATIVE_INFINITY, binaryBase, true, true));
        this.intervals.add(new Interval(binaryBase, RealNumber.POSITIVE_INFINITY, true, true));
        return true;
    }
    
    @Override
    public Node substitute(final Variable variable, final Node node) {
        return this;
    }
    
    @Override
    public Node simplify() {
        return this;
    }
    
    public List getIntervals() {
        return this.intervals;
    }
    
    @Override
    public Evaluable evaluate(final CalcContext calcContext) {
        throw sneakyThrow(new CalcException("IntervalSet"));
    }
    
    /**
     * If either set is empty, the other set object itself is returned, not a copy. Otherwise every
     * non-empty pairwise overlap is collected: {[0,2], [4,6]} with {[1,5]} gives [1,2] and [4,5].
     * The result is neither merged nor sorted.
     */
    public IntervalSet intersect(final IntervalSet set) throws CalcException {
        if (this.size() == 0) {
            return set;
        }
        if (set.size() == 0) {
            return this;
        }
        final ArrayList<Interval> list = new ArrayList<Interval>();
        final Iterator<Interval> iterator = this.intervals.iterator();
        while (iterator.hasNext()) {
            final Interval interval = iterator.next();
            final Iterator<Interval> iterator2 = set.intervals.iterator();
            while (iterator2.hasNext()) {
                final Interval union = interval.union(iterator2.next());
                if (!union.isEmpty()) {
                    list.add(union);
                }
            }
        }
        final IntervalSet set2 = new IntervalSet();
        set2.intervals = list;
        return set2;
    }
    
    /**
     * An empty set simply takes the interval. Otherwise each stored interval is replaced in place
     * by its overlap with it; overlaps that turn empty stay in the list.
     */
    public void restrictTo(final Interval interval) throws CalcException {
        if (this.intervals.size() == 0) {
            this.intervals.add(interval);
            return;
        }
        for (int i = 0; i < this.intervals.size(); ++i) {
            this.intervals.set(i, ((Interval)this.intervals.get(i)).union(interval));
        }
    }
    
    /**
     * The compound &= still evaluates every term after one fails, so all recognised constraints
     * are applied; the result is true only if each term was recognised.
     */
    public boolean addConstraints(final ExpressionList list, final Variable variable) throws CalcException {
        boolean b = true;
        final Iterator<BinaryExpression> iterator = list.getTerms().iterator();
        while (iterator.hasNext()) {
            b &= this.restrictByConstraint(iterator.next(), variable);
        }
        return b;
    }
    
    /**
     * Same dispatch as addConstraint, but narrows the set with restrictTo and excludePoint instead
     * of merging into it; returns false and leaves the set unchanged for unrecognised constraints.
     */
    public boolean restrictByConstraint(final BinaryExpression binaryExpression, final Variable variable) throws CalcException {
        final Expression expression = (Expression)binaryExpression.getLeft();
        final Expression expression2 = (Expression)binaryExpression.getRight();
        if (expression.isEquivalent(variable)) {
            if (expression2 instanceof app.math.Interval) {
                final app.math.Interval binaryBase = (app.math.Interval)expression2;
                final Interval upperInterval = this.toUpperInterval(binaryExpression, binaryBase);
                if (upperInterval != null) {
                    this.restrictTo(upperInterval);
                    return true;
                }
                if (binaryExpression instanceof NotEqual) {
                    this.excludePoint(binaryBase);
                    return true;
                }
            }
        }
        else if (expression2.isEquivalent(variable) && expression instanceof app.math.Interval) {
            final app.math.Interval binaryBase2 = (app.math.Interval)expression;
            final Interval lowerInterval = this.toLowerInterval(binaryExpression, binaryBase2);
            if (lowerInterval != null) {
                this.restrictTo(lowerInterval);
                return true;
            }
            if (binaryExpression instanceof NotEqual) {
                this.excludePoint(binaryBase2);
                return true;
            }
        }
        return false;
    }
    
    protected boolean excludePoint(final app.math.Interval binaryBase) throws CalcException {
        // With no restriction yet, excluding p leaves the two open rays (-inf, p) and (p, inf).
        if (this.intervals.size() == 0) {
            this.intervals.add(new Interval(RealNumber.NEGATIVE_INFINITY, binaryBase, true, true));
            this.intervals.add(new Interval(binaryBase, RealNumber.POSITIVE_INFINITY, true, true));
            return true;
        }
        for (int i = 0; i < this.intervals.size(); ++i) {
            final Interval interval = (Interval)this.intervals.get(i);
            if (interval.containsPoint(binaryBase)) {
                // p lies at a lower end that containsPoint found closed, so that end is reopened;
                // [2,5] becomes (2,5].
                if (interval.getLower().compareWith(binaryBase) == 0) {
                    final Interval interval2 = new Interval(interval.getLower(), interval.getUpper(), true, interval.isUpperOpen());
                    if (!interval2.isEmpty()) {
                        this.intervals.set(i, interval2);
                        continue;
                    }
                    // Reopening emptied a single point, e.g. [2,2] to (2,2]. It is removed, and
                    // the --i below keeps the loop on the element that shifts into slot i.
                    this.intervals.remove(i);
                }
                else if (interval.getUpper().compareWith(binaryBase) == 0) {
                    final Interval interval3 = new Interval(interval.getLower(), interval.getUpper(), interval.isLowerOpen(), true);
                    if (!interval3.isEmpty()) {
                        this.intervals.set(i, interval3);
                        continue;
                    }
                    this.intervals.remove(i);
                }
                else {
                    // p is strictly inside, so the interval is split: [1,5] without 3 becomes
                    // [1,3) and (3,5].
                    final Interval interval4 = new Interval(interval.getLower(), binaryBase, interval.isLowerOpen(), true);
                    final Interval interval5 = new Interval(binaryBase, interval.getUpper(), true, interval.isUpperOpen());
                    this.intervals.set(i, interval4);
                    // The second half is inserted right after the first, and i moves onto it so
                    // the loop does not test it again.
                    this.intervals.add(++i, interval5);
                    continue;
                }
                --i;
            }
        }
        return true;
    }
    
    public int size() {
        return this.intervals.size();
    }
    
    public void sortIntervals() {
        Collections.sort(this.intervals, this.comparator);
    }
    
    @Override
    public String toString() {
        return this.toText(false);
    }
    
    @Override
    public NodeType type() {
        return NodeType.Set;
    }
    
    /**
     * Separators are decided against the starting length, so text already in sb does not trigger a
     * leading " or "; each interval is appended with the fixed argument 41.
     */
    @Override
    public void appendTo(final StringBuilder sb, final int n) {
        final int start = sb.length();
        final Iterator<Interval> iterator = this.intervals.iterator();
        while (iterator.hasNext()) {
            final Interval interval = iterator.next();
            if (sb.length() > start) {
                sb.append(" or ");
            }
            interval.appendTo(sb, 41);
        }
    }
    
    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
