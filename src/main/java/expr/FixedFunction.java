package expr;

import app.math.Constants;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Evaluable;
import calc.Node;
import calc.Variable;
import lombok.SneakyThrows;
import matrix.MatrixSymbol;
import matrix.MatrixVariableFixed;
import matrix.Matrices;
import meta.Annotation;

/**
 * Named reference bound to a fixed definition
 */
public class FixedFunction extends Reference {
	/**
	 * Single definition
	 */
	protected Expression inner;
	
	
	/**
	 * Constructor
	 * @param name Name
	 * @param subscript Subscript
	 * @param inner Single definition
	 */
	public FixedFunction(String name, Node subscript, Expression inner) {
		// The definition is stored as given; null is allowed and switches substitute, simplify,
		// evaluate and derivative to their fallback branches.
		super(name, subscript);
		this.inner = inner;
	}
	
	/**
	 * Constructor
	 * @param name Name
	 * @param subscript Subscript
	 * @param inner Single definition
	 * @param tags Tags describing the value (optional)
	 */
	public FixedFunction(String name, Node subscript, Expression inner, Annotation tags) {
		super(name, subscript, tags);
		this.inner = inner;
	}
	
	/**
	 * Fixed references report 0xC8, above the 0x78 used by Subtract.
	 */
	@Override public int precedence() {
		return 0xC8;
	}
	
	@Override public Node resolve(CalcContext c) {
		return inner;
	}
	
	@Override public MatrixSymbol asVarRef() {
		// The matrix symbol keeps this reference's name and subscript and carries the definition
		// converted to a matrix.
		return new MatrixVariableFixed(name, subscript, Matrices.toMatrix(inner));
	}
	
	@Override public Reference asIndexedRef() {
		return this;
	}
	
	/**
	 * Get inner definition
	 * @return Inner definition
	 */
	public Expression getInner() {
		return inner;
	}

	/**
	 * The result is the substituted definition, not a FixedFunction, so the name is dropped once a
	 * definition exists.
	 */
	@Override public Expression substitute(Variable var, Node val) {
		if (inner != null)
			return inner.substitute(var, val);
		return this;
	}
	
	@Override public Expression simplify() {
		if (inner != null)
			return inner.simplify();
		return this;
	}

	/**
	 * SneakyThrows lets the checked CalcException leave a method that does not declare it.
	 */
	@SneakyThrows
	@Override public Value evaluate(CalcContext c) {
		if (inner != null)
			return inner.evaluate(c);
		// Without a definition the value comes from the context's parent, and only when that
		// parent is Evaluable.
		var p = c.getParent();
		if (!(p instanceof Evaluable))
			throw new CalcException("No value");
		return ((Evaluable) p).toNumeric();
	}
	
	@Override public VariableKind kind() {
		return VariableKind.Fixed;
	}
	
	@Override public Expression derivative(Variable x) {
		if (inner != null)
			return inner.derivative(x);
		// A missing definition is treated as a constant.
		return Constants.ZERO;
	}
}
