/*
 * Represents a limit node that takes one of two forms. The point form holds a single Node and is
 * built by the Options constructor. The variable form holds a variable, a target value expression
 * and a direction, where a positive direction means from the right, a negative one from the left,
 * and zero means both sides. Text output, substitution and comparison branch on whether point is
 * null. Simplification and evaluation require the variable form and throw otherwise. Evaluation
 * builds LimitPoint objects and asks the argument for its interval behaviour there through
 * evaluateAt.
 */
package limit;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.Reference;
import expr.UnaryFunction;

import app.math.ComplexValue;
import app.math.Value;

import interval.model.CompositeValue;

import java.util.Arrays;

import base.Equatable;

import meta.Options;
import lombok.SneakyThrows;

public class Limit extends UnaryFunction {

	/**
	 * Only the sign matters: it is printed as "+" or "-" after the value, and zero prints nothing
	 * and means a two-sided limit.
	 */
	private int direction;
	/**
	 * Non-null only in the point form; variable and value are then null.
	 */
	private Node point;
	private Reference variable;
	private Expression value;

	public Limit(Expression s, Node point, Options a) {
		super("lim", s, a);
		this.point = point;
	}

	public Limit(Expression s, Reference variable, Expression value, int direction) {
		super("lim", s);
		this.variable = variable;
		this.value = value;
		this.direction = direction;
	}

	public Limit(Expression s, Reference variable, Expression value, int direction, Options a) {
		super("lim", s, a);
		this.variable = variable;
		this.value = value;
		this.direction = direction;
	}

	@Override
	public String toText(boolean ascii) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("lim[");
		// In the variable form this prints, for example, "lim[x=0+](f)" for a right-hand limit of
		// f as x goes to 0.
		if (point != null) {
			buffer.append(point.toText(ascii));
		} else {
			buffer.append(variable.toText(ascii));
			buffer.append("=");
			buffer.append(value.toText(ascii));
			if (direction > 0) {
				buffer.append("+");
			} else if (direction < 0) {
				buffer.append("-");
			}
		}
		buffer.append("]");
		buffer.append("(");
		buffer.append(argument.toText(ascii));
		buffer.append(")");
		return buffer.toString();
	}

	@Override
	public int precedence() {
		return 150;
	}

	@Override
	protected Expression wrap(Expression e) {
		// The rebuilt point form is given null options.
		if (point != null) {
			return new Limit(e, point, null);
		}
		return new Limit(e, variable, value, direction);
	}

	/**
	 * A finite complex result is reported as NaN, so limits are only taken over the reals.
	 */
	public LimitValue evaluateAt(LimitPoint p) throws CalcException {
		LimitValue v = argument.evaluateInterval(p);
		if (v.isFinite() && v.getValue() instanceof ComplexValue) {
			return LimitValue.NAN;
		}
		return v;
	}

	public Node getPoint() {
		return point;
	}

	public Expression getValue() {
		return value;
	}

	@Override
	public Options getAnnotation() {
		return (Options) super.getAnnotation();
	}

	public int getDirection() {
		return direction;
	}

	public Variable getVariable() {
		return variable;
	}

	@Override
	public Expression substitute(Variable v, Node n) {
		// The bound variable is not substituted into the argument, but the target value still is.
		// Here the match uses equals, not isSameAs. In the point form the argument is always
		// substituted.
		Expression sx = point == null && variable.equals(v) ? argument
				: argument.substitute(v,  n);
		if (point != null) {
			Node px = point.substitute(v,  n);
			if (sx != argument || px != point) {
				Limit l = new Limit(sx, px, null);
				return l;
			}
		} else {
			Expression sx2 = value.substitute(v, n);
			if (sx != argument || sx2 != value) {
				Limit l = new Limit(sx, variable, sx2, direction);
				return l;
			}
		}
		return this;
	}

	@Override
	@SneakyThrows
	public Expression simplify() {
		// A point-form limit has a null variable, so only the variable form can be simplified.
		if (argument == null || variable == null) {
			throw new CalcException();
		}
		Expression sx = argument.simplify();
		Expression val = value.simplify();
		Limit l = new Limit(sx, variable, val, direction);
		return l;
	}

	@Override
	protected boolean isSameAs(Equatable e) {
		if (e instanceof Limit) {
			Limit l = (Limit) e;
			if (point != null) {
				return super.isSameAs(e)
						&& point.isSameAs(l.point);
			} else {
				return super.isSameAs(e)
						&& direction == l.direction
						&& variable.isSameAs(l.variable)
						&& value.isSameAs(l.value);
			}
		} 
		return false;
	}

	@Override
	protected boolean isEquivalent(Equatable e) {
		if (e instanceof Limit) {
			Limit l = (Limit) e;
			if (point != null) {
				return super.isEquivalent(e)
						&& point.isEquivalent(l.point);
			} else {
				return super.isEquivalent(e)
						&& direction == l.direction
						&& variable.isEquivalent(l.variable)
						&& value.isEquivalent(l.value);
			}
		} 
		return false;
	}

	@Override
	@SneakyThrows
	public Value evaluate(CalcContext context) {
		// The target value is evaluated once in the given context and then used for each side.
		if (variable == null) {
			throw new CalcException();
		}
		Value x = value.evaluate(context);
		// A one-sided limit is evaluated from the side given by the sign of direction.
		if (direction != 0) {
			LimitPoint p = new LimitPoint(variable, x, direction > 0);
			LimitValue v = evaluateAt(p);
			return v.getValue();
		} else {
			// A two-sided limit evaluates the left side first, then the right. If isSameValue
			// holds, the common value is returned; otherwise both are returned as a braced pair
			// {left, right}.
			LimitPoint p = new LimitPoint(variable, x, false);
			LimitValue l1 = evaluateAt(p);
			p = new LimitPoint(variable, x, true);
			LimitValue l2 = evaluateAt(p);
			if (l1.isSameValue(l2)) {
				return l1.getValue();
			} else {
				return new CompositeValue(Arrays.asList(l1.getValue(), l2.getValue()), "{", "}");
			}
		}
	}

	@Override
	protected Value apply(Value x) throws CalcException {
		throw new CalcException();
	}

	@Override
	protected Expression derive(Expression x) throws CalcException {
		throw new CalcException();
	}

	@Override
	protected LimitValue evaluateInterval(LimitValue v, LimitPoint p) throws CalcException {
		throw new CalcException();
	}

	@Override
	protected Expression simplifyArgument(Expression a) {
		if (point != null) {
			return new Limit(a, point, null);
		} else {
			return new Limit(a, variable, value, direction);
		}
	}

	@Override
	public void appendTo(StringBuilder buffer, int level) {
		buffer.append("lim[");
		if (point != null) {
			point.appendTo(buffer, 0);
		} else {
			variable.appendTo(buffer, 21);
			buffer.append('=');
			value.appendTo(buffer, 21);
			if (direction > 0) {
				buffer.append('+');
			} else if (direction < 0) {
				buffer.append('-');
			}
		}
		buffer.append("]");
		buffer.append("(");
		argument.appendTo(buffer, 0);
		buffer.append(")");
	}

}
