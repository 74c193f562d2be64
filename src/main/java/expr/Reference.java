package expr;

import app.math.Constants;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import matrix.Matrices;
import matrix.Matrix;
import matrix.ScalarMatrix;
import calc.UndefinedVariableException;
import meta.Annotation;

/**
 * Variable reference usable as a numeric expression
 */
public class Reference extends Variable implements Expression {
	/**
	 * Create a reference from a variable
	 * @param x Variable
	 */
	public Reference(Variable x) {
		super(x.getName(), x.getSubscript());
	}
	
	/**
	 * Constructor
	 * @param name Name
	 * @param subscript Subscript
	 */
	public Reference(String name, Node subscript) {
		super(name, subscript);
	}
	
	/**
	 * Constructor
	 * @param name Name
	 * @param subscript Subscript
	 * @param tag Tags describing the reference (optional)
	 */
	public Reference(String name, Node subscript, Annotation tag) {
		super(name, subscript, tag);
	}
	
	@Override public Expression substitute(Variable var, Node val) {
		// Substitution results are converted to scalars so this stays usable as an Expression.
		return Matrices.toScalar(super.substitute(var, val));
	}
	
	@Override public Expression simplify() {
		return this;
	}

	@SneakyThrows
	@Override public Value evaluate(CalcContext c) {
		// A plain Value is returned directly and a ScalarMatrix is unwrapped and evaluated; any
		// other result, including other matrices, is reported as an undefined variable.
		Object o = super.evaluate(c);
		if (o instanceof Value) {
			return (Value) o;
		} else if (o instanceof Matrix) {
			Matrix m = (Matrix) o;
			if (m instanceof ScalarMatrix)
				return ((ScalarMatrix) m).getScalar().evaluate(c);
		}
		throw new UndefinedVariableException(this);
	}
	
	@Override public NodeType type() {
		return NodeType.Number;
	}
	
	@Override public Expression derivative(Variable x) {
		// A null variable is treated as this variable, giving a derivative of 1.
		if (x == null || sameVar(x))
			return Constants.ONE;
		return Constants.ZERO;
	}
	
	@Override public LimitValue evaluateInterval(LimitPoint pt) throws CalcException {
		if (sameVar(pt.getVariable())) {
			Value p = pt.getValue();
			// At an infinite point the value carries zero growth, negated for negative infinity,
			// so later steps can compare growth rates.
			if (pt.isInfinite()) {
				//Cap at infinity
				if (p.getSignum() < 0)
					return new LimitValue(p, Growth.ZERO.negate());
				else
					return new LimitValue(p, Growth.ZERO);
			} else {//Evaluate as itself
				return new LimitValue(p);
			}
		}
		// References to other variables give NaN, not a constant interval.
		return LimitValue.NAN;
	}
}
