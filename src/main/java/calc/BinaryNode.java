/*
 * Base for binary nodes over arbitrary Node operands whose result type is Boolean; subclasses
 * supply create so substitute can rebuild them.
 */
package calc;

import base.BinaryBase;
import meta.Annotations;

public abstract class BinaryNode extends BinaryBase implements Reducible
{
	public BinaryNode(Node left, Node right)
	{
		super(left,right);
	}

	public BinaryNode(Node left, Node right,Annotations notes)
	{
		super(left,right,notes);
	}

    protected abstract Reducible create(Node newLeft,Node newRight);

	@Override
	public Reducible substitute(Variable var, Node val)
	{
		Node newLeft = left.substitute(var,val);
		Node newRight = right.substitute(var,val);
		// The identity check keeps this same object when neither operand changed, so unchanged
		// trees are not copied.
		if( newLeft==left && newRight==right )
			return this;
		return create(newLeft,newRight);
	}
	
	@Override
	public NodeType type()
	{
		return NodeType.Boolean;
	}
}
