/*
 * Negated numeric equality printed as "<>", with precedence 90 like EqualNumeric, whose results it
 * inverts: a single value is TRUE unless it is zero, and two values are TRUE unless they compare
 * equal.
 */
package calc;

import expr.Expression;
import app.math.BooleanConstant;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;
import meta.Annotations;

public class NotEqual extends BinaryExpression
{
    public NotEqual(Expression left,Expression right)
    {
        super(left,right);
    }
    
    public NotEqual(Expression left,Expression right,Annotations note)
    {
        super(left,right,note);
    }

    @Override
    public int precedence()
    {
        return 90;  
    }

    @Override
    protected BooleanConstant singleResult(Value v)
    {
        return NumberUtil.isZero(v)? BooleanConstant.FALSE : BooleanConstant.TRUE;
    }

    @Override
    protected BooleanConstant pairResult(Value a, Value b) throws CalcException
    {
        if( a instanceof Interval && b instanceof Interval )
        {
            // Intervals that compareTo reports as equal give FALSE; other value pairs fall back to
            // isEqualTo, also inverted.
            boolean eq = ((Interval)a).compareTo((Interval)b) ==0;
            return eq ? BooleanConstant.FALSE : BooleanConstant.TRUE;
        }
        return a.isEqualTo(b) ? BooleanConstant.FALSE : BooleanConstant.TRUE;
    }

    @Override
    protected Reducible simplifyPair(Expression left, Expression right) throws CalcException
    {
        // Unlike EqualNumeric, two Value operands of any kind are folded here, before the
        // equivalence check; equivalent symbolic sides then give FALSE.
        if( left instanceof Value && right instanceof Value )
            return pairResult((Value)left, (Value)right);
        if( left.isEquivalent(right) )
            return BooleanConstant.FALSE;
        return new NotEqual(left,right);
    }

    @Override
    protected BinaryExpression rebuild(Expression left, Expression right)
    {
        return new NotEqual(left,right);
    }

    @Override
    public String operator()
    {
        return "<>";
    }
}
