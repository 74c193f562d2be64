/*
 * Represents a piecewise expression as two parallel lists, where values[i] applies under
 * guards[i]. Substitution and simplification rebuild both lists, drop each pair whose guard
 * becomes the FALSE constant, and yield UNDEFINED when no pair remains. Evaluation returns the
 * value of the first guard that evaluates true, and flattens an interval collection into a list.
 * Operations built around a single argument throw a CalcException.
 */
package expr;

import app.math.BooleanConstant;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Reducible;
import calc.Variable;
import base.Equatable;
import base.Equality;
import interval.model.IntervalCollection;
import interval.model.ListValue;
import interval.model.SpecialConstants;
import limit.LimitPoint;
import limit.LimitValue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConditionalFunction extends UnaryFunction {
    private List values;
    private List guards;

    /**
     * Both lists are stored as given and are expected to have equal length, because the loops
     * index them in step. The inherited single argument is null because the pairs take its place.
     */
    public ConditionalFunction(List values, List guards) {
        super("cond", null);
        this.values = values;
        this.guards = guards;
    }

    /**
     * Renders each pair as value|guard, with pairs separated by a comma and a space, for example
     * cond(a|g1, b|g2).
     */
    @Override
    public String toText(boolean unicode) {
        StringBuilder buf = new StringBuilder();
        buf.append(name);
        buf.append("(");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append(((Expression) values.get(i)).toText(unicode));
            buf.append("|");
            buf.append(((Reducible) guards.get(i)).toText(unicode));
        }
        buf.append(")");
        return buf.toString();
    }

    @Override
    protected Expression wrap(Expression argument) {
        // CalcException is checked, but this override cannot declare it
        throw sneakyThrow(new CalcException("Not allowed"));
    }

    public List getGuards() {
        return guards;
    }

    public List getValues() {
        return values;
    }

    /**
     * Guards are substituted first, so a guard that turns into the FALSE constant can drop its
     * value before that value is substituted.
     */
    @Override
    public Expression substitute(Variable variable, Node expr) {
        List sboot = new ArrayList();
        for (int i = 0; i < guards.size(); i++) {
            sboot.add(((Reducible) guards.get(i)).substitute(variable, expr));
        }

        List svalues = new ArrayList();
        // i walks the values and j walks the shrinking guard list; removing a FALSE guard without
        // advancing j keeps the two lists aligned. Example: guards [FALSE, g] with values [a, b]
        // give sboot [g] and svalues [b'].
        for (int i = 0, j = 0; i < values.size(); i++) {
            if (sboot.get(j) == BooleanConstant.FALSE) {
                sboot.remove(j);
            } else {
                svalues.add(((Expression) values.get(i)).substitute(variable, expr));
                j++;
            }
        }

        // Every guard was FALSE, so no branch can ever apply.
        if (svalues.size() == 0) {
            return SpecialConstants.UNDEFINED;
        }

        return new ConditionalFunction(svalues, sboot);
    }

    /**
     * Uses the same pruning as substitute on the simplified guards. The test is by identity, so
     * only a guard that simplifies to the FALSE constant object itself is dropped.
     */
    @Override
    public Expression simplify() {
        List sboot = new ArrayList();
        for (int i = 0; i < guards.size(); i++) {
            sboot.add(((Reducible) guards.get(i)).simplify());
        }

        List values2 = new ArrayList();
        for (int i = 0, j = 0; i < values.size(); i++) {
            if (sboot.get(j) == BooleanConstant.FALSE) {
                sboot.remove(j);
            } else {
                values2.add(((Expression) values.get(i)).simplify());
                j++;
            }
        }

        if (values2.size() == 0) {
            return SpecialConstants.UNDEFINED;
        }

        return new ConditionalFunction(values2, sboot);
    }

    @Override
    protected boolean isSameAs(Equatable obj) {
        return obj instanceof ConditionalFunction && values.equals(((ConditionalFunction) obj).values) && guards.equals(((ConditionalFunction) obj).guards);
    }

    /**
     * Guards are tried in order and the loop stops at the first true one, so guards after it are
     * never evaluated.
     */
    @Override
    public Value evaluate(CalcContext cc) {
        List list = new ArrayList();
        for (int i = 0; i < guards.size(); i++) {
            Value value0 = ((Reducible) guards.get(i)).evaluate(cc);
            if (value0.isTrue()) {
                Value arg = ((Expression) values.get(i)).evaluate(cc);
                // An interval collection is expanded element by element, and any collection
                // produced by apply is flattened into the same list.
                if (arg instanceof IntervalCollection) {
                    List args = ((IntervalCollection) arg).getElements();
                    Iterator it = args.iterator();
                    while (it.hasNext()) {
                        Value v0 = (Value) it.next();
                        v0 = apply(v0);
                        if (v0 instanceof IntervalCollection) {
                            list.addAll(((IntervalCollection) v0).getElements());
                        } else {
                            list.add(v0);
                        }
                    }
                } else {
                    return apply(arg);
                }
                break;
            }
        }
        // When no guard is true the list stays empty and an empty ListValue is returned; a single
        // collected element is returned unwrapped.
        if (list.size() == 1) {
            return (Value) list.get(0);
        }
        return new ListValue(list);
    }

    @Override
    protected boolean isEquivalent(Equatable obj) {
        if (!(obj instanceof ConditionalFunction)) {
            return false;
        }
        ConditionalFunction other = (ConditionalFunction) obj;
        return Equality.listsEqual(values, other.values) && Equality.listsEqual(guards, other.guards);
    }

    @Override
    protected Value apply(Value argument) {
        return argument;
    }

    @Override
    public int hashCode() {
        // A hash of 0 means not yet computed, so a pair of lists whose combined hash is 0 is
        // recomputed on every call.
        if (hash == 0) {
            hash = this.values.hashCode() ^ this.guards.hashCode();
        }
        return hash;
    }

    @Override
    protected Expression derive(Expression variable) throws CalcException {
        throw new CalcException("Not allowed");
    }

    @Override
    protected LimitValue evaluateInterval(LimitValue x, LimitPoint lp) throws CalcException {
        throw new CalcException("Not supported");
    }

    @Override
    protected Expression simplifyArgument(Expression argument) throws CalcException {
        throw new CalcException("Not allowed");
    }

    @Override
    public Expression derivative(Variable variable) {
        List values0 = new ArrayList();
        for (int i = 0; i < values.size(); i++) {
            values0.add(((Expression) values.get(i)).derivative(variable));
        }
        // Only the values are differentiated; the new function shares the same guards list
        // instance.
        return new ConditionalFunction(values0, guards);
    }

    @Override
    public void appendTo(StringBuilder builder, int flags) {
        builder.append(name);
        builder.append("(");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            ((Expression) values.get(i)).appendTo(builder, 11);
            builder.append("|");
            ((Reducible) guards.get(i)).appendTo(builder, 11);
        }
        builder.append(")");
    }

    /**
     * The unchecked cast to T is erased, so the checked exception is thrown unchanged while the
     * compiler sees no checked exception. The RuntimeException return type lets callers write
     * throw sneakyThrow(...), so the compiler accepts that the method ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
