/*
 * Evaluates the left and then the right operand in one shared context and merges the two values
 * through the subclass's combine; combineNodes casts both nodes to Expression, so it requires
 * Expression nodes.
 */
package expr;

import app.math.Value;
import calc.CalcContext;
import calc.Evaluable;
import calc.Node;
import base.BinaryBase;

public abstract class BinaryOperator implements BinaryBase.ContextCombiner {

	@Override
	public Evaluable combineNodes(Node a, Node b, CalcContext ctx) {
		return evaluateOperands((Expression) a, (Expression) b, ctx);
	}

	public Value evaluateOperands(Expression a, Expression b, CalcContext ctx) {
		Value c = a.evaluate(ctx);
		Value d = b.evaluate(ctx);
		return combine(c, d);
	}

	public abstract Value combine(Value a, Value b);

}
