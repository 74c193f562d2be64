/*
 * Negates its operand. Numeric evaluation goes through negateMapper, while simplification goes
 * through negateRule, which pushes the sign into values, polynomials and arithmetic forms and
 * keeps a Negate node only when none of these applies. Limit evaluation first evaluates the
 * operand at the same point, then negates it, swapping bounds and negating growth where present.
 */
package expr;

import app.math.ComplexValue;
import app.math.Interval;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import expr2.Polynomial;
import expr2.ArithmeticUtil;
import expr2.Arithmetic;
import operation.Operable;
import base.UnaryOperation;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Settings;

public class Negate extends BinaryOperation implements Operable {

	public static final ValueMapper negateMapper = new ValueMapper() {
		@Override
		public ComplexValue mapRational(ComplexValue value) {
			return value.negate();
		}
		
		@Override
		public Interval mapInteger(Interval value) {				
			return value.negate();
		};
	};
		
	public static final UnaryOperation.SimplifyMapper negateRule = new UnaryOperation.SimplifyMapper() {

		public Expression mapExpression(Expression operand) {
			// The operand is simplified before the type checks, so an operand that reduces to a
			// value is returned as the negated value.
			Expression expressionOperand = operand.simplify();		
			if (expressionOperand instanceof Value){
				Value numberOperand = (Value) expressionOperand;
				return numberOperand.negate();								
			}
			if (expressionOperand instanceof Polynomial){
				return ((Polynomial) expressionOperand).negate();
			}
			// Arithmetic forms are negated and then simplified again.
			if (ArithmeticUtil.isArithmetic(expressionOperand)){
				Arithmetic negatable = ArithmeticUtil.toArithmetic(expressionOperand);
				return negatable.negate().simplify();								
			}			
			return new Negate(expressionOperand);
		}

		@Override
		public Node map(Node operand) {
			return mapExpression((Expression)operand);
		}
	};

	public Negate(Expression operand) {
		super(operand);
	}

	public Negate(Expression operand, Settings annotations) {
		super(operand,annotations);
	}

	@Override
	protected Expression simplifyOperand(Expression simplified) {		
		// Applies the same rule to the given expression, so the result is its simplified negation.
		return (Expression) negateRule.map(simplified);
	}

	@Override
	protected LimitValue combineRange(LimitValue simplified, LimitPoint path) {
		// Negation reverses order, so the negated upper limit becomes the new lower limit: [1, 3]
		// becomes [-3, -1].
		if (simplified.isLimited()){
			return new LimitValue(negateMapper.mapInteger(simplified.getUpperLimit()), negateMapper.mapInteger(simplified.getLowerLimit()));			
		}
		if (simplified.isInfinite()){
			Growth growth = simplified.getGrowth();
			if (growth != null){
				// the value carries the negated growth
				return new LimitValue(negateMapper.mapValue(simplified.getValue()), growth.negate());
			}
		}
		return new LimitValue(negateMapper.mapValue(simplified.getValue()));
	}

	@Override
	protected Expression rebuild(Expression simplified) {		
		return new Negate(simplified);
	}

	@Override
	public Expression simplify() {
		// negateRule simplifies the operand itself, so no separate operand simplification is
		// needed here.
		return (Expression) negateRule.map(operand);
	}

	@Override
	public Value evaluate(CalcContext cx) {
		return negateMapper.mapNumber((Expression)operand, cx);
	}

	@Override
	public String getOperator() {
		return "-";
	}

	@Override
	public LimitValue evaluateInterval(LimitPoint limitPoint)
			throws CalcException {
		// The operand's limit is computed at the same limit point before combineRange negates it.
		return combineRange(((Expression)operand).evaluateInterval(limitPoint), limitPoint);
	}

	@Override
	public boolean isPrefix() {
		return true;
	}
}
