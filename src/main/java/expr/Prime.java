/*
 * Represents the first or second derivative of an expression with respect to a stored variable,
 * printed as a postfix prime or double prime. simplify, simplifyOperand, evaluate and
 * evaluateInterval each differentiate the operand through its derivative method, a second time
 * when doublePrime is set, and then simplify, evaluate or interval-evaluate that derivative.
 * matches treats two primes as equal when their order, variable and operands agree. combineRange
 * throws, so ranges are never combined through this node.
 */
package expr;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Variable;
import base.UnaryOperation;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import meta.Settings;
import support.Symbols;

public class Prime extends BinaryOperation {
	protected Variable variable;
	/**
	 * False unless the four-argument constructor sets it; when true, every operation takes a
	 * second derivative.
	 */
	protected boolean doublePrime;

	public Prime(final Expression operand, final Variable variable) {
		super(operand);
		this.variable = variable;
	}

	public Prime(final Expression operand, final Variable variable, final boolean doublePrime, final Settings settings) {
		super(operand, settings);
		this.variable = variable;
		this.doublePrime = doublePrime;
	}

	@Override
	public String toText(final boolean pretty) {
		final StringBuilder builder = new StringBuilder();
		if (((Expression) this.operand).precedence() >= this.precedence()) {
			builder.append(((Expression) this.operand).toText(pretty));
		} else {
			builder.append("(");
			builder.append(((Expression) this.operand).toText(pretty));
			builder.append(")");
		}

		if (this.doublePrime) {
			// Pretty output uses the prime symbols and plain output uses the PLAIN forms; the two
			// flags together pick one of four symbols.
			builder.append((pretty ? Symbols.DOUBLE_PRIME_SYMBOL : Symbols.DOUBLE_PRIME_PLAIN).text());
		} else {
			builder.append((pretty ? Symbols.PRIME_SYMBOL : Symbols.PRIME_PLAIN).text());
		}

		return builder.toString();
	}

	@Override
	protected boolean matches(final UnaryOperation other) {
		if (other instanceof Prime) {
			final Prime prime = (Prime) other;
			// Primes of different order never match.
			if (this.doublePrime != prime.isDoublePrime()) {
				return false;
			} else {
				final Variable otherVariable = prime.getVariable();
				final Variable ownVariable = this.variable;
				// The variables count as different only when they are distinct references, this
				// one is non-null, and the other is null or not equivalent; a null own variable
				// matches any other variable.
				if ((ownVariable != otherVariable) && (ownVariable != null)
						&& ((otherVariable == null) || !ownVariable.isEquivalent(otherVariable))) {
					return false;
				}

				// The operands are compared with isEquivalent, so equivalent but differently
				// written operands still match.
				return ((Expression) this.getOperand()).isEquivalent(other.getOperand());
			}
		}

		return false;
	}

	@Override
	protected Expression simplifyOperand(final Expression argument) {
		if (NumberUtil.isZero(argument)) {
			return Constants.ZERO;
		}
		final Expression derived = argument.derivative(this.variable);
		// The second pass differentiates the first derivative rather than the original operand,
		// and only the final result is simplified.
		return (this.doublePrime ? derived.derivative(this.variable) : derived).simplify();
	}

	@Override
	protected LimitValue combineRange(final LimitValue limit, final LimitPoint point) throws CalcException {
		throw new CalcException();
	}

	@Override
	protected Expression rebuild(final Expression argument) {
		// Settings are not carried over to the rebuilt node, but the variable and the order are.
		return new Prime(argument, this.variable, this.doublePrime, null);
	}

	public Variable getVariable() {
		return this.variable;
	}

	public boolean isDoublePrime() {
		return this.doublePrime;
	}

	@Override
	public Expression simplify() {
		final Expression simplified = ((Expression) this.operand).simplify();
		// A numeric operand has a zero derivative, so differentiation is skipped.
		if (simplified instanceof NumericValue) {
			return Constants.ZERO;
		}
		final Expression derived = simplified.derivative(this.variable);
		return (this.doublePrime ? derived.derivative(this.variable) : derived).simplify();
	}

	@Override
	@SneakyThrows
	public Value evaluate(final CalcContext context) {
		// SneakyThrows lets this checked CalcException escape a method that declares no
		// exceptions.
		if (this.operand == null) {
			throw new CalcException();
		}
		final Expression derived = ((Expression) this.operand).derivative(this.variable);
		final Expression result = this.doublePrime ? derived.derivative(this.variable) : derived;
		return result.evaluate(context);
	}

	@Override
	public String getOperator() {
		if (this.doublePrime) {
			// Plain operator strings: a double quote for the second derivative and an apostrophe
			// for the first.
			return "\"";
		}
		return "'";
	}

	@Override
	public LimitValue evaluateInterval(final LimitPoint point) throws CalcException {
		final Expression derived = ((Expression) this.operand).derivative(this.variable);
		final Expression result = this.doublePrime ? derived.derivative(this.variable) : derived;
		return result.evaluateInterval(point);
	}

	@Override
	public boolean isPrefix() {
		return false;
	}

	@Override
	public void appendTo(final StringBuilder builder, final int minPrecedence) {
		final int ownPrecedence = this.precedence();
		if (((Expression) this.operand).precedence() >= ownPrecedence) {
			((Expression) this.operand).appendTo(builder, ownPrecedence);
		} else {
			builder.append("(");
			((Expression) this.operand).appendTo(builder, 0);
			builder.append(")");
		}

		// Always the symbol forms, because appendTo has no plain mode.
		if (this.doublePrime) {
			builder.append(Symbols.DOUBLE_PRIME_SYMBOL.text());
		} else {
			builder.append(Symbols.PRIME_SYMBOL.text());
		}
	}
}
