/*
 * Unary plus as an identity: evaluation passes the operand's value through unchanged, simplify
 * returns the simplified operand so no Plus node survives it, and limit values and rebuilds pass
 * straight through.
 */
package expr;

import app.math.ComplexValue;
import app.math.Interval;
import app.math.Value;
import calc.CalcContext;
import calc.Node;
import operation.Operable;
import base.UnaryOperation;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Settings;

public class Plus extends BinaryOperation implements Operable {

	public static final ValueMapper plusMapper = new ValueMapper() {
		@Override
		public Value mapValue(Value value) {
			return value;
		}

		@Override
		public ComplexValue mapRational(ComplexValue value) {
			return value;
		}

		@Override
		public Interval mapInteger(Interval value) {
			return value;
		}
	};

	public static final UnaryOperation.SimplifyMapper plusRule = new UnaryOperation.SimplifyMapper() {
		@Override
		public Node map(Node operand) {
			return mapExpression((Expression)operand);
		}

		public Expression mapExpression(Expression operand) {
			// Returns the simplified operand without a Plus wrapper.
			Expression expressionOperand = operand.simplify();		
			return expressionOperand;
		}
	};

	public Plus(Expression operand, Settings annotations) {
		super(operand,annotations);
	}

	@Override
	protected Expression simplifyOperand(Expression simplified) {		
		return (Expression) plusRule.map(simplified);
	}

	@Override
	protected LimitValue combineRange(LimitValue simplified, LimitPoint path) {
		// The operand's limit is returned unchanged.
		return simplified;
	}

	@Override
	protected Expression rebuild(Expression simplified) {		
		return simplified;
	}

	@Override
	public Expression simplify() {
		return (Expression) plusRule.map(operand);
	}

	@Override
	public Value evaluate(CalcContext cx) {
		return plusMapper.mapNumber((Expression)operand, cx);
	}

	@Override
	public String getOperator() {
		return "+";
	}

	@Override
	public boolean isPrefix() {
		return true;
	}
}
