/*
 * Represents a chain of comparisons such as a<b<=c as a list of binary comparison terms with a
 * Boolean result. Text output prints the first term whole and, for each later term, only its
 * operator and right side, so neighbouring terms print as sharing an operand. Evaluation ands the
 * terms together, and substitution rebuilds the list only when some term changes.
 */
package calc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import base.Equality;
import expr.Expression;
import app.math.BooleanConstant;
import meta.Annotated;
import meta.Annotation;

public class ExpressionList implements Reducible,Annotated
{
	private Annotation location;
    /**
     * Holds BinaryExpression elements in chain order; both public constructors start it with
     * exactly two terms.
     */
    private List terms = new ArrayList();
    
    public ExpressionList(BinaryExpression leftEq, BinaryExpression lastEq)
	{
		terms.add(leftEq);
		terms.add(lastEq);
	}

    public ExpressionList(BinaryExpression leftEq, BinaryExpression lastEq, Annotation location)
    {
        this.location = location;
        terms.add(leftEq);
        terms.add(lastEq);
    }

	protected ExpressionList(List terms)
	{
		// The given list is stored as is, not copied, so later changes to it show in this object.
		this.terms = terms;
	}
	@Override
    public boolean isSameAs(Node a) 
    {
    	if(a instanceof ExpressionList)
    		return sameTerms((ExpressionList)a);
        return false;
    }
	@Override
	public String toText(boolean html)
	{
        StringBuilder sb = new StringBuilder();
        List parts = terms;
        for(int ii=0; ii<parts.size(); ii++)
        {
            BinaryExpression b = (BinaryExpression) parts.get(ii);
            if( ii==0 )
            {
                sb.append(b.toText(html));
            }
            else
            {
                sb.append(b.operator());
                Expression right = (Expression) b.getRight();
                // A right side is put in parentheses unless its precedence is strictly higher than
                // the term's; e.g. with a LessThan term at 100, a right side at 100 gets
                // parentheses, while an EmptyExpr at 200 does not.
                if( right.precedence() > b.precedence() )
                    sb.append(right.toText(html));
                else
                {
                    sb.append("(");
                    sb.append(right.toText(html));
                    sb.append(")");
                }
            }
        }
        return sb.toString();
	}
	@Override
	public int precedence()
	{
        return 90;  
    }
    @Override
    public boolean isEquivalent(Node a)
    {
    	if(a instanceof ExpressionList)
    		return Equality.listsEquivalent(terms,((ExpressionList)a).terms);
    	return false;
    }
    @Override
    public Annotation getAnnotation()
    {
        return location;
    }
	@Override
	public Reducible substitute(Variable var, Node val) 
	{
        List construct = new ArrayList(terms.size());
        boolean change = false;
        for(Iterator itr=terms.iterator(); itr.hasNext(); )
        {
            BinaryExpression term = (BinaryExpression) itr.next();
            BinaryExpression next = term.substitute(var,val);
            construct.add(next); 
            // Change is detected by identity, so if every term returns itself, this object is
            // returned.
            if( next!=term )
            	change = true;
        }
        if(change)
            return new ExpressionList(construct);
        return this;
    }
	@Override
	public Reducible simplify() 
	{
		return this;
	}
	protected boolean sameTerms(ExpressionList a)
    {
        int sz = terms.size();
        // Lists of different lengths never match; otherwise each term is checked in order with
        // isSameAs.
        if( sz!=a.terms.size() )
            return false;
        for(int ii=0; ii<sz; ii++)
        {
        	BinaryExpression bb = (BinaryExpression) terms.get(ii);
            if( !bb.isSameAs((Node)a.terms.get(ii)) )
                return false;
        }
        return true;
    }
	@Override
	public BooleanConstant evaluate(CalcContext ctx) 
	{
		for(Iterator itr=terms.iterator(); itr.hasNext(); )
        {
			BinaryExpression expr = (BinaryExpression) itr.next(); 
			
            BooleanConstant val = expr.evaluate(ctx);
            // Stops at the first term that is not true and returns FALSE; e.g. for the terms a<b
            // and b<c, a false first term ends the loop before the second is evaluated.
            if(!val.isTrue())
            	return BooleanConstant.FALSE;
        }
        return BooleanConstant.TRUE;
	}
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof ExpressionList)
			return sameTerms((ExpressionList)o);
		return false;
	}
	public List getTerms()
	{
		// Returns the live list, so changes made through it alter this chain.
		return terms;
	}
	@Override
	public int hashCode()
	{
		// Using the size keeps lists that are equal, which must have the same size, at equal
		// hashes.
		return terms.size();
	}
	@Override
	public String toString()
	{
		return toText(false);
	}
	@Override
	public NodeType type()
	{
		return NodeType.Boolean;
	}

    @Override
	public void appendTo(StringBuilder buf, int context) 
    {
        for(int ii=0; ii<terms.size(); ii++)
        {
            BinaryExpression b = (BinaryExpression) terms.get(ii);
            if( ii==0 )
            {
                b.appendTo(buf, context);
            }
            else
            {
                buf.append(b.operator());
                Expression right = (Expression) b.getRight();
                // Here a right side in parentheses restarts at context 0, while one without them
                // gets the term's precedence plus one.
                if( right.precedence() > b.precedence() )
                    right.appendTo(buf, b.precedence()+1);
                else
                {
                    buf.append("(");
                    right.appendTo(buf, 0);
                    buf.append(")");
                }
            }
        }
	}

}
