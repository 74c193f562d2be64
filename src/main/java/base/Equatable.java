/*
 * Holds a function name, one typed argument and an optional annotation. Both matching methods
 * first require the same runtime class and then call the protected Equatable overloads, which
 * compare names with String.equals and arguments with isSameAs or isEquivalent. Subclasses can
 * override those overloads to change matching. Text is always name(argument) at precedence 200.
 */
package base;

import calc.Node;
import meta.Annotated;
import meta.Annotation;

/**
 * Base of named functions of one argument, written name(argument). Two calls match when the
 * names agree and the hooks isSameAs/isEquivalent(Equatable) accept the arguments.
 */
public abstract class Equatable<T extends Node> implements Node, Annotated {
    protected String name;
    protected T argument;
    protected Annotation annotation;
    protected int hash;

    public Equatable(String name, T argument) {
        this.name = name;
        this.argument = argument;
    }

    public Equatable(String name, T argument, Annotation annotation) {
        this(name, argument);
        this.annotation = annotation;
    }

    public String getName() {
        return name;
    }

    public T getArgument() {
        return argument;
    }

    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    protected boolean isSameAs(Equatable e) {
        return name.equals(e.name) && argument.isSameAs(e.argument);
    }

    protected boolean isEquivalent(Equatable e) {
        return name.equals(e.name) && argument.isEquivalent(e.argument);
    }

    @Override
    public boolean isSameAs(Node a) {
        // The class check runs before the cast, so the hook only ever receives a node of this
        // exact class.
        return a != null && a.getClass() == getClass() && isSameAs((Equatable) a);
    }

    @Override
    public boolean isEquivalent(Node a) {
        return a != null && a.getClass() == getClass() && isEquivalent((Equatable) a);
    }

    @Override
    public int precedence() {
        return 200;
    }

    @Override
    public String toText(boolean html) {
        return name + "(" + argument.toText(html) + ")";
    }

    @Override
    public void appendTo(StringBuilder sb, int prec) {
        sb.append(name).append('(');
        // A minimum precedence of 0 means the argument never adds parentheses of its own inside
        // those of the call.
        argument.appendTo(sb, 0);
        sb.append(')');
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && isSameAs((Node) o);
    }

    @Override
    public int hashCode() {
        // Only the name and the argument feed the hash, the same fields that isSameAs compares;
        // the annotation plays no part.
        return name.hashCode() ^ argument.hashCode();
    }

    @Override
    public String toString() {
        return toText(false);
    }
}
