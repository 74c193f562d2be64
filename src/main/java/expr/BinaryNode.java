/*
 * Base for two-operand expression nodes whose operands sit in the inherited left and right fields
 * and are cast to Expression on use. Substitution, differentiation and limit evaluation each
 * recurse into both operands and hand the two results to a subclass hook: rebuildPair,
 * simplifyPair or evaluatePair.
 */
package expr;

import calc.Node;
import calc.Variable;
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Annotations;
import base.BinaryBase;

public abstract class BinaryNode extends BinaryBase implements Expression {

	public BinaryNode(Expression x, Expression y) {
		super(x, y);
	}

	public BinaryNode(Expression x, Expression y, Annotations annotations) {
		super(x, y, annotations);
	}

	protected abstract Expression simplifyPair(Expression a, Expression b);

	protected abstract LimitValue evaluatePair(LimitValue a, LimitValue b, LimitPoint point) throws CalcException;

	protected abstract Expression rebuildPair(Expression x, Expression y);

	@Override
	public Expression substitute(Variable v, Node num) {
		Expression x = ((Expression) left).substitute(v, num);
		Expression y = ((Expression) right).substitute(v, num);
		// Reference comparison: when neither operand changed, the same node is returned and no
		// copy is built.
		if (x == left && y == right)
			return this;
		return rebuildPair(x, y);
	}

	@Override
	public Node.NodeType type() {
		return Node.NodeType.Number;
	}

	@Override
	public Expression derivative(Variable v) {
		Expression dx = ((Expression) left).derivative(v);
		Expression dy = ((Expression) right).derivative(v);
		// The two operand derivatives go straight to simplifyPair, so how they combine is left to
		// the subclass.
		return simplifyPair(dx, dy);
	}

	@Override
	public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
		LimitValue a = ((Expression) left).evaluateInterval(point);
		LimitValue b = ((Expression) right).evaluateInterval(point);
		return evaluatePair(a, b, point);
	}
}
