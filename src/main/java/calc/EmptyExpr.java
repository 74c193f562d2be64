/*
 * Placeholder expression that prints as "?" or, when optional, as empty text. It counts as the
 * same as, equivalent to and equal to every other EmptyExpr. Evaluating it, differentiating it or
 * taking its interval value always fails with a CalcException.
 */
package calc;

import expr.Expression;
import limit.LimitPoint;
import limit.LimitValue;
import app.math.Value;
import meta.Annotated;
import meta.Annotation;

/**
 * placeholder for a missing expression
 */
public class EmptyExpr implements Expression, Annotated
{
	private Annotation source;
	private boolean optional;

	/** no annotation */
    public EmptyExpr()
    {
    }
    
    /** with source annotation */
    public EmptyExpr(Annotation src)
    {
    	source = src;
    }
    
	/** optional placeholder prints as empty text */
	public EmptyExpr(boolean optional)
	{
		this.optional = optional;
	}
	@Override
	public boolean isSameAs(Node a)
	{
		return a instanceof EmptyExpr;
	}
	@Override
	public String toText(boolean html)
	{
		return optional ? "" : "?";
	}
	public boolean isOptional()
	{
		return optional;
	}
	@Override
	public int precedence()
	{
		return 200;
	}
	@Override
	public boolean isEquivalent(Node a)
	{
		return a instanceof EmptyExpr;
	}
	@Override
	public Expression substitute(Variable var, Node val)
	{
		// When a source annotation is set, a fresh placeholder without it is returned, keeping
		// only the optional flag; otherwise this object itself. simplify does the same.
		return source!=null ? new EmptyExpr(optional) : this;
	}
	@Override
	public Expression simplify()
	{
		return source!=null ? new EmptyExpr(optional) : this;
	}
	@Override
	public Annotation getAnnotation()
	{
		return source;
	}
	@Override
	public Value evaluate(CalcContext ctx)
	{
		// sneakyThrow lets the checked CalcException escape a method that declares none; the
		// leading throw satisfies the compiler, since sneakyThrow never returns.
		throw sneakyThrow(new CalcException("Empty expression"));
	}
	@Override
	public boolean equals(Object o)
	{
		return o instanceof EmptyExpr;
	}
	@Override
	public int hashCode()
	{
		// A constant hash matches equals, which treats all EmptyExpr objects as equal.
		return 5327;
	}
	@Override
	public String toString()
	{
		return toText(false);
	}
	@Override
	public NodeType type()
	{
		return NodeType.Number;
	}
	@Override
	public Expression derivative(Variable var)
	{
		throw sneakyThrow(new CalcException("Empty expression"));
	}
	@Override
	public LimitValue evaluateInterval(LimitPoint point) throws CalcException
	{
		throw new CalcException("Empty expression");
	}
    @Override
	public void appendTo(StringBuilder buf, int context) 
    {
	}

	/** throws a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the original exception propagates unchanged.
		throw (T) thrown;
	}
}
