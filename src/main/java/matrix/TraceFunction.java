/*
 * Computes the trace of a matrix expression. Evaluation, differentiation and simplification all go
 * through Matrices.trace, and reduce computes the trace only when the simplified operand is a
 * concrete Matrix, keeping a symbolic tr node otherwise.
 */
package matrix;

import app.math.Value;
import calc.CalcContext;
import calc.Variable;
import expr.Expression;
import meta.Annotation;

public class TraceFunction extends UnaryMatrixFunction {
	public TraceFunction(MatrixExpr operand) {
		super("tr", operand);
	}

	public TraceFunction(MatrixExpr operand, Annotation context) {
		super("tr", operand, context);
	}

	protected Expression wrapOperand(MatrixExpr operand) {
		return new TraceFunction(operand);
	}

	protected Expression derive(Matrix matrix, Variable variable) {
		return Matrices.trace(matrix).derivative(variable);
	}

	protected Value evaluate(Matrix matrix, CalcContext context) {
		return Matrices.trace(matrix).evaluate(context);
	}

	protected Expression reduce(MatrixExpr operand) {
		return operand instanceof Matrix ? Matrices.trace((Matrix)operand).simplify() : new TraceFunction(operand);
	}
}
