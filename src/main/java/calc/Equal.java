/*
 * Boolean binary node printed with "=", at precedence 20 like ApproxEqual; substitution rebuilds
 * it through create as a new Equal.
 */
package calc;

import app.math.BooleanConstant;

public class Equal extends BinaryNode 
{
	public Equal(Node left, Node right) 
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
		return new Equal(newLeft, newRight);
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
		return "=";
	}
	
}
