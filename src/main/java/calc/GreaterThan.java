/*
 * Strict ordering printed as ">", with precedence 100; a single value is TRUE only for a positive
 * sign, and a pair only when compareTo reports the left interval as larger.
 */
package calc;

import expr.Expression;
import app.math.BooleanConstant;
import app.math.Interval;
import app.math.Value;
import meta.Annotations;

public class GreaterThan extends BinaryExpression
{
	public GreaterThan(Expression left,Expression right)
	{
		super(left,right);
	}

    public GreaterThan(Expression left,Expression right,Annotations note)
	{
		super(left,right,note);
	}

	@Override
	public int precedence()
	{
		return 100;	
	}

	@Override
	protected BooleanConstant singleResult(Value v) throws CalcException
	{
		// Any value that is not an Interval raises a CalcException rather than yielding FALSE.
		if( !(v instanceof Interval) )
			throw new CalcException("Not real value");
		return v.getSignum()>0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
	}

	@Override
	protected BooleanConstant pairResult(Value a, Value b) throws CalcException
	{
		if( !(a instanceof Interval) || !(b instanceof Interval) )
			throw new CalcException("Not real value");
		boolean gt = ((Interval)a).compareTo((Interval)b) > 0;
		return gt ? BooleanConstant.TRUE : BooleanConstant.FALSE;
	}

	@Override
	protected Reducible simplifyPair(Expression left, Expression right) throws CalcException
	{
		// Folding happens only when both operands are Interval constants; other operands stay
		// symbolic in a new GreaterThan.
		if( left instanceof Interval && right instanceof Interval)
			return pairResult((Interval)left, (Interval)right);
		return new GreaterThan(left,right);
	}

	@Override
	protected BinaryExpression rebuild(Expression left, Expression right)
	{
		return new GreaterThan(left,right);
	}

	@Override
	public String operator()
	{
		return ">";
	}
}
