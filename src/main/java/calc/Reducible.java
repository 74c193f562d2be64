package calc;

import app.math.BooleanConstant;

/**
 * A node whose substitute and simplify results stay Reducible.
 */
public interface Reducible extends Node
{
	/** substitution */
	public abstract Reducible substitute(Variable var,Node replace);
	/** simplify */
	public abstract Reducible simplify();
	/** evaluate to a BooleanConstant, returns null if undefined */
	public abstract BooleanConstant evaluate(CalcContext ctx);
}
