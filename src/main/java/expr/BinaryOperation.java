package expr;

import calc.CalcException;
import calc.Node;
import calc.Variable;
import base.UnaryOperation;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import meta.Settings;

/**
 * Base class for expressions taking 1 input expression
 */
public abstract class BinaryOperation extends UnaryOperation implements Expression {
	/**
	 * Constructor
	 * @param n Sub-expression
	 */
	public BinaryOperation(Expression n) {
		super(n);
	}
	
	/**
	 * Constructor
	 * @param n Sub-expression
	 * @param tags Tags describing the value (optional)
	 */
	public BinaryOperation(Expression n, Settings tags) {
		super(n, tags);
	}
	
	/**
	 * Build the derivative given that of the operand
	 * @param arg0 Derivative of the operand
	 * @return Resulting expression
	 */
	protected abstract Expression simplifyOperand(Expression arg0);
	
	/**
	 * Compute interval given that of the operand
	 * @param arg0 Operand interval
	 * @param pt Limit point
	 * @return Computed interval
	 * @throws CalcException Error evaluating intervals
	 */
	protected abstract LimitValue combineRange(LimitValue arg0, LimitPoint pt) throws CalcException;
	
	/**
	 * Rebuild this expression with the same parameters, but a different operand
	 * @param arg0 Operand
	 * @return Rebuilt expression
	 */
	protected abstract Expression rebuild(Expression arg0);
	
	/**
	 * Returning this when the substituted operand is the same object avoids rebuilding unchanged
	 * trees.
	 */
	@Override public Expression substitute(Variable var, Node val) {
		Expression arg0 = ((Expression) operand).substitute(var, val);
		if (arg0 == operand)
			return this;
		return rebuild(arg0);
	}
	
	@Override public NodeType type() {
		return NodeType.Number;
	}
	
	/**
	 * A null operand raises CalcException, which SneakyThrows lets escape undeclared.
	 */
	@SneakyThrows
	@Override public Expression derivative(Variable x) {
		if (operand == null)
			throw new CalcException();
		// Subclasses receive the operand's derivative and apply their own rule to it.
		return simplifyOperand(((Expression) operand).derivative(x));
	}
	
	@Override public LimitValue evaluateInterval(LimitPoint pt) throws CalcException {
		// The operand is evaluated at the limit point first, and subclasses combine only its
		// result.
		LimitValue arg0 = ((Expression) operand).evaluateInterval(pt);
		return combineRange(arg0, pt);
	}
}
