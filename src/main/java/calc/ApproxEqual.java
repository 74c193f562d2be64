/*
 * Boolean binary node for the "≈" relation. It shares precedence 20 with Equal, and substitution
 * rebuilds it through create.
 */
package calc;

import app.math.BooleanConstant;

public class ApproxEqual extends BinaryNode 
{
	public ApproxEqual(Node left, Node right) 
	{
		super(left, right);
	}
	@Override
    public int precedence() 
    {
        return 20;
    }
	@Override
	protected Reducible create(Node newLeft, Node newRight) 
	{
		return new ApproxEqual(newLeft, newRight);
	}
    @Override
	public Reducible simplify() 
	{
		return null;
	}
	@Override
	public BooleanConstant evaluate(CalcContext ctx) 
	{
		return null;
	}

	@Override
	public String operator() 
	{
		// The escape is the Unicode almost-equal sign.
		return "\u2248";
	}
	
}
