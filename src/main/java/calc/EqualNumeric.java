/*
 * Numeric equality printed as "=", with precedence 90, below the ordering comparisons at 100. A
 * single value is tested against zero, two values are compared, and operand expressions that are
 * equivalent simplify to TRUE.
 */
package calc;

import expr.Expression;
import app.math.BooleanConstant;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;
import meta.Annotations;

public class EqualNumeric extends BinaryExpression
{
    public EqualNumeric(Expression left, Expression right)
    {
        super(left,right);
    }

    public EqualNumeric(Expression left, Expression right, Annotations notes)
    {
        super(left,right,notes);
    }

    @Override
    public int precedence()
    {
        return 90;  
    }

    @Override
    protected BooleanConstant singleResult(Value v)
    {
        return NumberUtil.isZero(v)? BooleanConstant.TRUE : BooleanConstant.FALSE;
    }

    @Override
    protected BooleanConstant pairResult(Value a, Value b) throws CalcException
    {
        // Two intervals are compared through compareTo; any other pair falls back to the values'
        // own isEqualTo.
        if( a instanceof Interval && b instanceof Interval )
        {
            boolean eq = ((Interval)a).compareTo((Interval)b) ==0;
            return eq ? BooleanConstant.TRUE : BooleanConstant.FALSE;
        }
        return a.isEqualTo(b) ? BooleanConstant.TRUE : BooleanConstant.FALSE;
    }

    @Override
    protected Reducible simplifyPair(Expression left, Expression right)
    {
        // Sides for which isEquivalent holds fold to TRUE without evaluation; otherwise a new
        // EqualNumeric is built, without the annotations of the original.
        if( left.isEquivalent(right) )
            return BooleanConstant.TRUE;
        return new EqualNumeric(left,right);
    }

    @Override
    protected BinaryExpression rebuild(Expression left, Expression right)
    {
        return new EqualNumeric(left,right);
    }

    @Override
    public String operator()
    {
        return "=";
    }
    
}
