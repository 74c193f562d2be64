/*
 * Represents a parenthesised, comma-separated list of expressions, such as a point (1, 2), that
 * behaves as a single Expression. substitute, simplify and derivative apply the operation to each
 * element and build a new Tuple. evaluate collects the element values into a ListValue. For a
 * one-element tuple, simplify, evaluate and derivative return the element's own result rather than
 * wrapping it. equals and isSameAs compare the element lists with List.equals, while isEquivalent
 * delegates to Equality.listsEquivalent.
 */
package interval.model;

import base.Equality;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import limit.LimitPoint;
import limit.LimitValue;
import app.math.Value;

import java.util.ArrayList;
import java.util.List;

public class Tuple implements Expression
{
    /**
     * Stored as given and returned by getElements, so changes made through either reference show
     * up in the tuple; every element is cast to Expression when used.
     */
    protected List elements;
    /**
     * Delimiters are set only by the constructor; toText adds a space after the separator,
     * appendTo does not.
     */
    protected String open;
    protected String close;
    protected String separator;
    
    public Tuple(final List elements) {
        this.elements = elements;
        this.open = "(";
        this.close = ")";
        this.separator = ",";
    }
    
    @Override
    public boolean isSameAs(final Node node) {
        if (node instanceof Tuple) {
            return this.equalsTuple((Tuple)node);
        }
        return false;
    }
    
    @Override
    public String toText(final boolean b) {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.open);
        boolean b2 = true;
        for (final Object element : this.elements) {
            final Node node = (Expression)element;
            if (!b2) {
                sb.append(this.separator);
                sb.append(" ");
            }
            sb.append(node.toText(b));
            b2 = false;
        }
        sb.append(this.close);
        return sb.toString();
    }
    
    @Override
    public int precedence() {
        return 190;
    }
    
    @Override
    public boolean isEquivalent(final Node node) {
        if (node instanceof Tuple) {
            final Tuple tuple = (Tuple)node;
            // Delegates to Equality.listsEquivalent; equals and isSameAs use List.equals instead.
            return Equality.listsEquivalent(this.elements, tuple.elements);
        }
        return false;
    }
    
    @Override
    public Expression substitute(final Variable variable, final Node node) {
        final ArrayList list = new ArrayList<Object>(this.elements.size());
        for (int i = 0; i < this.elements.size(); ++i) {
            list.add(((Expression)this.elements.get(i)).substitute(variable, node));
        }
        return new Tuple(list);
    }
    
    @Override
    public Expression simplify() {
        // A one-element tuple is just a parenthesised expression, so simplifying returns the
        // element itself: (x+1) becomes the simplified x+1.
        if (this.size() == 1) {
            return ((Expression)this.elements.get(0)).simplify();
        }
        final ArrayList list = new ArrayList<Object>(this.elements.size());
        for (int i = 0; i < this.elements.size(); ++i) {
            list.add(((Expression)this.elements.get(i)).simplify());
        }
        return new Tuple(list);
    }
    
    /**
     * Relies on each element's equals, in order; hashCode uses the same list, so the two stay
     * consistent.
     */
    protected boolean equalsTuple(final Tuple tuple) {
        return this.elements.equals(tuple.getElements());
    }
    
    @Override
    public Value evaluate(final CalcContext calcContext) {
        // One element gives that element's value directly; otherwise the values are gathered in
        // order into a ListValue.
        if (this.size() == 1) {
            return ((Expression)this.elements.get(0)).evaluate(calcContext);
        }
        final ArrayList list = new ArrayList<Value>(this.elements.size());
        for (int i = 0; i < this.elements.size(); ++i) {
            list.add(((Expression)this.elements.get(i)).evaluate(calcContext));
        }
        return new ListValue(list);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o instanceof Tuple) {
            return this.equalsTuple((Tuple)o);
        }
        return false;
    }
    
    public List getElements() {
        return this.elements;
    }
    
    public int size() {
        return this.elements.size();
    }
    
    @Override
    public int hashCode() {
        return this.elements.hashCode();
    }
    
    @Override
    public String toString() {
        return this.toText(false);
    }
    
    @Override
    public NodeType type() {
        return NodeType.Number;
    }
    
    @Override
    public Expression derivative(final Variable variable) {
        // Differentiates element by element, e.g. (x, x^2) gives the tuple of the two derivatives;
        // a single element is unwrapped as in simplify.
        if (this.size() == 1) {
            return ((Expression)this.elements.get(0)).derivative(variable);
        }
        final ArrayList list = new ArrayList<Expression>(this.elements.size());
        for (int i = 0; i < this.elements.size(); ++i) {
            list.add(((Expression)this.elements.get(i)).derivative(variable));
        }
        return new Tuple(list);
    }
    
    @Override
    public LimitValue evaluateInterval(final LimitPoint limitPoint) throws CalcException {
        throw new CalcException("Not supported");
    }
    
    /**
     * Each element is appended with the fixed argument 11, and separators carry no trailing space.
     */
    @Override
    public void appendTo(final StringBuilder sb, final int n) {
        sb.append(this.open);
        boolean b = true;
        for (final Object element : this.elements) {
            final Node node = (Expression)element;
            if (!b) {
                sb.append(this.separator);
            }
            node.appendTo(sb, 11);
            b = false;
        }
        sb.append(this.close);
    }
}
