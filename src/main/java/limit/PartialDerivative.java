/*
 * Represents a partial derivative of an operand expression. Simplifying, evaluating,
 * differentiating again or evaluating it on an interval all replace the node with the computed
 * derivative. Each of those paths goes through differentiate, which checks the optional total
 * order against the per-variable orders. It then applies Expression.derivative repeatedly for each
 * variable, in list order. The variables and orders lists are read by the same index, and a null
 * order entry means one.
 */
package limit;

import calc.CalcContext;
import calc.CalcException;
import calc.Variable;
import expr.BinaryOperation;
import expr.Expression;
import java.util.List;
import lombok.SneakyThrows;
import app.math.Constants;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.Value;
import meta.Settings;
import support.Symbols;

public class PartialDerivative extends BinaryOperation {
	/**
	 * Optional total order. Null means a first derivative; when set, it must equal the sum of the
	 * per-variable orders.
	 */
	protected Expression order;
	/**
	 * Variables to differentiate by, in the order the derivatives are applied; each element is
	 * cast to Variable.
	 */
	protected List variables;
	/**
	 * Read by the same index as variables, so it needs at least as many entries. A null entry
	 * counts as order one.
	 */
	protected List orders;
	/**
	 * Copied from settings by the first constructor and passed on by rebuild, so rebuilt nodes
	 * keep the same flag.
	 */
	private boolean exact;
	
	public PartialDerivative(Expression operand, Expression order, List variables, List orders, Settings settings) {
		super(operand, settings);
		this.order = order;
		this.variables = variables;
		this.orders = orders;
		this.exact = settings.exact;
	}

	/**
	 * Takes the exact flag directly instead of from Settings; rebuild uses this form.
	 */
	public PartialDerivative(Expression operand, Expression order, List variables, List orders, boolean exact) {
		super(operand);
		this.order = order;
		this.variables = variables;
		this.orders = orders;
		this.exact = exact;
	}

	@Override
	public String toText(boolean unicode) {
		StringBuilder sb = new StringBuilder();
		sb.append(Symbols.DERIVATIVE.text());
		if (order != null) {
			sb.append('^');
			sb.append(order.toText(unicode));
		}
		sb.append('/');
		for (int i = 0; i < variables.size(); i++) {
			Variable var = (Variable) variables.get(i);
			sb.append(Symbols.DERIVATIVE.text());
			sb.append(var.toText(unicode));
			Expression exp = (Expression) orders.get(i);
			if (exp != null) {
				sb.append('^');
				sb.append(exp.toText(unicode));
			}
		}
		sb.append(' ');
		// The operand is written bare only if it binds at least as tightly as this node's 130;
		// otherwise it is wrapped in parentheses.
		if (((Expression) operand).precedence() >= precedence()) {
			sb.append(((Expression) operand).toText(unicode));
		} else {
			sb.append("(");
			sb.append(((Expression) operand).toText(unicode));
			sb.append(")");
		}
		return sb.toString();
	}

	@Override
	public int precedence() {
		return 130;
	}
	
	public boolean getExact() {
		return exact;
	}

	@Override
	protected Expression simplifyOperand(Expression operand) {
		// Uses a new CalcContext rather than a caller's, so the order expressions are evaluated in
		// that fresh context.
		return differentiate(operand, new CalcContext());
	}
	
	@Override
	protected LimitValue combineRange(LimitValue value, LimitPoint range) throws CalcException {
		// Always fails here; interval evaluation goes through evaluateInterval, which
		// differentiates first.
		throw new CalcException();
	}
	
	@Override
	protected Expression rebuild(Expression operand) {
		return new PartialDerivative(operand, order, variables, orders, exact);
	}

	/** Applies the derivatives for each variable; the per-variable orders must add up to the total order. */
	@SneakyThrows
	protected Expression differentiate(Expression operand, CalcContext cc) {
		Expression result = operand;
		int o;
		// The total order must evaluate to a positive integer. No order means 1, and a non-integer
		// value becomes -1 so the check below rejects it.
		if (order != null) {
			Value order = this.order.evaluate(cc);
			if (NumberUtil.isInteger(order)) {
				RationalNumber n = NumberUtil.toRational(order);
				o = n.getNumerator().intValue();
			} else {
				o = -1;	
			}
		} else 
			o = 1;
		if (o <= 0)
			throw new CalcException("Invalid order");
		// Example: total order 3 with x (order 2) and y (no order) differentiates by x twice, then
		// by y once, leaving o at 3-2-1=0. With total order 2 the loop ends with o=-1, and the
		// mismatch error is thrown.
		for (int i = 0; i < variables.size(); i++) {
			Variable var = (Variable) variables.get(i);
			Expression exp = (Expression) orders.get(i);
			int e;
			if (exp != null) {
				Value order = exp.evaluate(cc);
				if (NumberUtil.isInteger(order)) {
					RationalNumber n = NumberUtil.toRational(order);
					e = n.getNumerator().intValue();
				} else {
					e = -1;	
				}
			} else 
				e = 1;
			// Each per-variable order must lie between 1 and 20; zero, negative and non-integer
			// orders are rejected.
			if (e <= 0 || e > 20)
				throw new CalcException("Invalid order");
			for (int j = 0; j < e; j++)
				result = result.derivative(var);
			o -= e;
		}
		// Also rejects the default total of 1 when there are several variables; for example, two
		// variables with no orders leave o at -1.
		if (o != 0)
			throw new CalcException("Orders don't match");
		return result;
	}

	public Expression getOrder() {
		return order;
	}

	public List getOrders() {
		return orders;
	}

	@Override
	public Settings getAnnotation() {
		return (Settings) settings;
	}
	
	public List getVariables() {
		return variables;
	}

	@Override
	public Expression simplify() {
		// Simplifies both before and after differentiating, so the result is the simplified
		// derivative, not a PartialDerivative node.
		Expression p = ((Expression) operand).simplify();
		p = simplifyOperand(p);
		p = p.simplify();
		return p;
	}

	@Override
	@SneakyThrows
	public Value evaluate(CalcContext cc) {
		if (operand == null)
			throw new CalcException();
		// Differentiates with the caller's context, so the order expressions are evaluated in it,
		// and then evaluates the resulting expression.
		Expression diff = differentiate((Expression) operand, cc);
		return diff.evaluate(cc);
	}

	@Override
	public String getOperator() {
		return Symbols.DERIVATIVE.text();
	}

	@Override
	@SneakyThrows
	public Expression derivative(Variable var) {
		if (operand == null)
			throw new CalcException();
		// Computes this derivative first and then differentiates the result by var, giving one
		// more order of differentiation.
		Expression result = simplifyOperand((Expression) operand);
		result = result.derivative(var);
		result = result.simplify();
		return result;
	}

	@Override
	public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
		Expression diff = simplifyOperand((Expression) operand);
		return diff.evaluateInterval(point);
	}

	@Override
	public boolean isPrefix() {
		return true;
	}

	@Override
	public void appendTo(StringBuilder sb, int previousPrecedence) {
		sb.append(Symbols.DERIVATIVE.text());
		if (order != null) {
			sb.append('^');
			order.appendTo(sb, 180);
		}
		sb.append('/');
		for (int i = 0; i < variables.size(); i++) {
			// Unlike toText, this joins the variables with '*' and always puts the operand in
			// parentheses.
			if (i > 0)
				sb.append('*');
			Variable var = (Variable) variables.get(i);
			sb.append(Symbols.DERIVATIVE.text());
			var.appendTo(sb, 140);
			Expression exp = (Expression) orders.get(i);
			if (exp != null) {
				sb.append('^');
				exp.appendTo(sb, 180);
			}
		}
		sb.append('(');
		((Expression) operand).appendTo(sb, 0);
		sb.append(')');
	}
}
