/*
 * Ordering relation printed as "<=", with precedence 100. It mirrors GreaterOrEqual: one value
 * must be an interval whose sign is at most zero, two intervals are compared by compareTo, and any
 * value that is not an interval raises a CalcException.
 */
package calc;

import expr.Expression;
import app.math.BooleanConstant;
import app.math.Interval;
import app.math.Value;
import meta.Annotations;

public class LessOrEqual extends BinaryExpression
{
	public LessOrEqual(Expression left,Expression right)
	{
		super(left,right);
	}

    public LessOrEqual(Expression left,Expression right,Annotations note)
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
        if( !(v instanceof Interval) )
            throw new CalcException("Not real value");
        // A zero sign counts as TRUE, the boundary case that separates this class from LessThan.
        return v.getSignum()<=0 ? BooleanConstant.TRUE : BooleanConstant.FALSE;
    }

    @Override
    protected BooleanConstant pairResult(Value a, Value b) throws CalcException
    {
        if( !(a instanceof Interval) || !(b instanceof Interval) )
            throw new CalcException("Not real value");
        boolean gt = ((Interval)a).compareTo((Interval)b) <= 0;
        return gt ? BooleanConstant.TRUE : BooleanConstant.FALSE;
    }

    @Override
    protected Reducible simplifyPair(Expression left, Expression right) throws CalcException
    {
        // Two Interval operands fold straight to a BooleanConstant through pairResult; otherwise a
        // fresh LessOrEqual is built without the original annotations.
        if( left instanceof Interval && right instanceof Interval)
            return pairResult((Interval)left, (Interval)right);
        return new LessOrEqual(left,right);
    }

    @Override
    protected BinaryExpression rebuild(Expression left, Expression right)
    {
        return new LessOrEqual(left,right);
    }

    @Override
    public String operator()
    {
        return "<=";
    }
}
