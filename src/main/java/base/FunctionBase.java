/*
 * Holds a function name, an argument list and an optional annotation. Exact matching compares the
 * arguments element-wise through Equality.listsEqual, and equivalence goes through
 * listsEquivalent. Both first require the same runtime class and equal names, and subclasses can
 * override equalsCall or matchesCall. Output separates the arguments with ", " and renders each at
 * precedence 0, because the call's own parentheses already enclose them.
 */
package base;

import calc.Node;
import expr.Expression;
import java.util.List;
import meta.Annotated;
import meta.Annotation;

/** Base of named functions of several arguments, written name(a, b, ...). */
public abstract class FunctionBase implements Node, Annotated {
    protected String name;
    protected List<Expression> args;
    protected Annotation annotation;

    public FunctionBase(String name, List args) {
        // The given list is stored as is, so later changes to the caller's list show up in this
        // node.
        this.name = name;
        this.args = args;
    }

    public FunctionBase(String name, List args, Annotation annotation) {
        this(name, args);
        this.annotation = annotation;
    }

    public String getName() {
        return name;
    }

    public List<Expression> getArgs() {
        return args;
    }

    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    protected boolean matchesCall(FunctionBase other) {
        return name.equals(other.name) && Equality.listsEquivalent(args, other.args);
    }

    protected boolean equalsCall(FunctionBase other) {
        return name.equals(other.name) && Equality.listsEqual(args, other.args);
    }

    @Override
    public boolean isSameAs(Node a) {
        return a != null && a.getClass() == getClass() && equalsCall((FunctionBase) a);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return a != null && a.getClass() == getClass() && matchesCall((FunctionBase) a);
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public String toText(boolean html) {
        StringBuilder sb = new StringBuilder(name).append('(');
        // An empty argument list prints as name().
        for (int i = 0; i < args.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(((Node) args.get(i)).toText(html));
        }
        return sb.append(')').toString();
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        sb.append(name).append('(');
        for (int i = 0; i < args.size(); i++) {
            if (i > 0) sb.append(", ");
            ((Node) args.get(i)).appendTo(sb, 0);
        }
        sb.append(')');
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && isSameAs((Node) o);
    }

    @Override
    public int hashCode() {
        // List.hashCode combines the hash of each argument in order, so argument order affects the
        // hash just as it affects equalsCall.
        return name.hashCode() ^ args.hashCode();
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
