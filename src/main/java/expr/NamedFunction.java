package expr;

import calc.Variable;
import meta.Notation;
import meta.Settings;

/**
 * Derivatives of named functions
 */
public class NamedFunction extends Prime {
	/**
	 * Constructor
	 * @param fcn Function
	 * @param x Variable to derive relative to
	 * @param imp Flag forwarded to the base class
	 * @param tags Tags describing the value (optional)
	 */
	public NamedFunction(UnaryFunction fcn, Variable x, boolean imp, Settings tags) {
		super(fcn, x, imp, tags);
	}
	
	@Override public String toText(boolean verbose) {
		// toText follows the verbose flag, while appendTo always uses the verbose notation.
		String s = (verbose ? Notation.VERBOSE : Notation.COMPACT).text();
		UnaryFunction fcn = (UnaryFunction) operand;
		return fcn.getName() + s + "(" + fcn.getArgument().toText(verbose) + ")";
	}
	
	@Override public void appendTo(StringBuilder sb, int parentPrec) {
		UnaryFunction fcn = (UnaryFunction) operand;
		sb.append(fcn.getName());
		sb.append(Notation.VERBOSE.text());
		sb.append('(');
		fcn.getArgument().appendTo(sb, 0);
		sb.append(')');
	}
}
