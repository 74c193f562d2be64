package expr;

import meta.Annotations;

/**
 * Power of a named function, written as name^power(argument)
 */
public class Power3 extends Power2 {
	/**
	 * Constructor
	 * @param base Function base
	 * @param power Power
	 */
	public Power3(UnaryFunction base, Expression power) {
		super(base, power);
	}
	
	/**
	 * Constructor
	 * @param base Function base
	 * @param power Power
	 * @param tags Tags describing the value (optional)
	 */
	public Power3(UnaryFunction base, Expression power, Annotations tags) {
		super(base, power, tags);
	}
	
	/**
	 * This produces text like sin^2(x), putting the exponent between the name and the argument.
	 */
	@Override public String toText(boolean v) {
		UnaryFunction u = (UnaryFunction) left;
		return u.getName() + "^" + ((Expression) right).toText(v)
			+ "(" + u.getArgument().toText(v) + ")";
	}
	
	@Override public void appendTo(StringBuilder sb, int pp) {
		UnaryFunction u = (UnaryFunction) left;
		sb.append(u.getName());
		sb.append('^');
		((Expression) right).appendTo(sb, 0xB4);
		sb.append('(');
		u.getArgument().appendTo(sb, 0);
		sb.append(')');
	}
}
