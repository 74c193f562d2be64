/*
 * Wraps an expression in a pair of delimiters that matter only for display and equality.
 * Evaluation, simplification, substitution, differentiation and interval evaluation all forward to
 * the operand, so their results carry no Group. Delimiters default to round brackets or come from
 * a GroupStyle, which is also kept as the annotation. Two groups match only when both delimiters
 * are equal and the operands are the same by isSameAs.
 */
package expr;

import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import base.SingleArgFunction;
import limit.LimitPoint;
import limit.LimitValue;
import meta.GroupStyle;

public class Group extends SingleArgFunction implements Expression {
	private String open;
	private String close;
	private GroupStyle settings;

	public Group(final Expression operand) {
		// This constructor leaves settings null, so getAnnotation returns null for such groups.
		super(operand);
		this.open = "(";
		this.close = ")";
	}

	public Group(final Expression operand, final GroupStyle settings) {
		super(operand);
		this.open = settings.open;
		this.close = settings.close;
		this.settings = settings;
	}

	@Override
	public boolean isSameAs(final Node other) {
		if (other instanceof Group) {
			return this.sameGroup((Group) other);
		}
		return false;
	}

	@Override
	public String toText(final boolean pretty) {
		return this.open + ((Expression) this.operand).toText(pretty) + this.close;
	}

	@Override
	public int precedence() {
		// Fixed at 190, above both Product levels of 130 and 140.
		return 190;
	}

	@Override
	public Expression substitute(final Variable variable, final Node replacement) {
		// Substitution returns the operand's result directly, so the delimiters are lost.
		return ((Expression) this.operand).substitute(variable, replacement);
	}

	@Override
	public Expression simplify() {
		return ((Expression) this.operand).simplify();
	}

	@Override
	public Value evaluate(final CalcContext context) {
		return ((Expression) this.operand).evaluate(context);
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof Group) {
			return this.sameGroup((Group) o);
		}
		return false;
	}

	public String getOpen() {
		return this.open;
	}

	@Override
	public GroupStyle getAnnotation() {
		return this.settings;
	}

	public String getClose() {
		return this.close;
	}

	@Override
	public Node.NodeType type() {
		// Reports Number whatever the operand's own type is.
		return Node.NodeType.Number;
	}

	@Override
	public Expression derivative(final Variable variable) {
		return ((Expression) this.operand).derivative(variable);
	}

	@Override
	public LimitValue evaluateInterval(final LimitPoint point) throws CalcException {
		return ((Expression) this.operand).evaluateInterval(point);
	}

	@Override
	public void appendTo(final StringBuilder builder, final int minPrecedence) {
		// appendTo ignores the stored delimiters and adds round brackets only when the operand
		// binds looser than the caller's minimum.
		if (((Expression) this.operand).precedence() >= minPrecedence) {
			((Expression) this.operand).appendTo(builder, minPrecedence);
		} else {
			builder.append("(");
			((Expression) this.operand).appendTo(builder, 0);
			builder.append(")");
		}
	}

	private boolean sameGroup(final Group other) {
		// Delimiters are compared as strings, and the operands by isSameAs rather than equals.
		return this.open.equals(other.open) && this.close.equals(other.close)
				&& this.operand.isSameAs(other.operand);
	}
}
