/*
 * Base for functions that take one matrix operand and give a number-typed expression. simplify,
 * evaluate and derivative each first resolve the operand by simplifying it, evaluating it or
 * calling toMatrix on it. They then pass the result to the subclass hooks reduce, evaluate(Matrix,
 * CalcContext) and derive.
 */
package matrix;

import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import limit.LimitPoint;
import limit.LimitValue;
import base.Equatable;
import meta.Annotation;

public abstract class UnaryMatrixFunction extends Equatable implements Expression {
	public UnaryMatrixFunction(String name, MatrixExpr operand) {
		super(name, operand);
	}

	public UnaryMatrixFunction(String name, MatrixExpr operand, Annotation context) {
		super(name, operand, context);
	}

	public boolean isSameAs(Node other) {
		return other instanceof UnaryMatrixFunction ? this.sameOperands((UnaryMatrixFunction)other) : false;
	}

	public Node.NodeType type() {
		return Node.NodeType.Number;
	}

	protected abstract Expression wrapOperand(MatrixExpr operand);

	public Expression substitute(Variable variable, Node replacement) {
		MatrixExpr substituted = ((MatrixExpr)this.argument).substitute(variable, replacement);
		// When substitution leaves the operand as the same reference, this node is returned;
		// otherwise wrapOperand builds a fresh one.
		if (substituted == this.argument) {
			return this;
		} else {
			Expression wrapped = this.wrapOperand(substituted);
			return wrapped;
		}
	}

	public Expression derivative(Variable variable) {
		// The operand is expanded with toMatrix, without a context, so derive sees symbolic
		// entries.
		return this.derive(((MatrixExpr)this.argument).toMatrix(), variable);
	}

	public Expression simplify() {
		try {
			if (this.argument == null) {
				throw new CalcException();
			} else {
				MatrixExpr simplified = ((MatrixExpr)this.argument).simplify();
				return this.reduce(simplified);
			}
		} catch (Throwable thrown) {
			// Checked exceptions, including the CalcException for a null operand, pass through
			// unchanged without being declared.
			throw sneakyThrow(thrown);
		}
	}

	public Value evaluate(CalcContext context) {
		try {
			if (this.argument == null) {
				throw new CalcException();
			} else {
				Matrix evaluated = ((MatrixExpr)this.argument).evaluate(context);
				return this.evaluate(evaluated, context);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public boolean equals(Object other) {
		// Equality needs the same function name and an operand that isSameAs the other's, so two
		// different functions of the same matrix are not equal.
		return other instanceof UnaryMatrixFunction ? this.sameOperands((UnaryMatrixFunction)other) : false;
	}

	protected abstract Value evaluate(Matrix matrix, CalcContext context) throws CalcException;

	protected abstract Expression derive(Matrix matrix, Variable variable);

	protected boolean sameOperands(UnaryMatrixFunction other) {
		return this.name.equals(other.name) && ((MatrixExpr)this.argument).isSameAs(other.argument);
	}

	protected abstract Expression reduce(MatrixExpr operand) throws CalcException;

	/**
	 * Interval evaluation is always refused with a CalcException.
	 */
	public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
		throw new CalcException("Not supported");
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
