package calc;

/**
 * Contract for every expression tree node. precedence and appendTo's second argument together
 * decide where parentheses go.
 */
public interface Node
{
	public enum NodeType
	{
		Boolean,
		Number,
		Matrix,
		Set,
		Variable,
		Any
	}
	/** returns true if node is exactly the same expression */
	public abstract boolean isSameAs(Node a);
	/** 
	 * format this expression's tree as text
	 * @param html true for html output
	 */
	public abstract String toText(boolean html);
	/** 
	 * operator precedence, used to decide where parentheses are needed
	 */
	public abstract int precedence();
	/** returns true if this node is equivalent to another node */
	public abstract boolean isEquivalent(Node a);
	/** substitution */
	public abstract Node substitute(Variable var,Node value);
	/** simplify */
	public abstract Node simplify();
	/** evaluate in the given context */
	public abstract Evaluable evaluate(CalcContext ctx);
	/** text form for debugging */
	public abstract String toString();
    /** numeric, variable or boolean types */
    public NodeType type();

	/** append the text form, parenthesizing by the given precedence */
	void appendTo(StringBuilder result, int myPrec);
}
