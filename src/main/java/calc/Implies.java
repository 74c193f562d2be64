/*
 * Boolean binary node printed as "->" with precedence 10, below the equality nodes at 20; simplify
 * returns it unchanged, and substitution rebuilds it through create.
 */
package calc;

import app.math.BooleanConstant;

public class Implies extends BinaryNode
{
	public Implies(Node left, Node right)
	{
		super(left,right);
	}

    @Override
    public int precedence()
    {
        return 10;	
    }

    @Override
    protected Reducible create(Node newLeft, Node newRight)
    {
        return new Implies(newLeft,newRight);
    }
    
    @Override
    public Reducible simplify()
    {
        return this;
    }
    
    @Override
    public BooleanConstant evaluate(CalcContext ctx)
    {
        return null;
    }
    
    @Override
    public String operator()
    {
        return "->";
    }
}
