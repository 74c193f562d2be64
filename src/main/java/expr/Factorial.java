/*
 * Computes the factorial of its operand: an exact BigInteger product for nonnegative integers and
 * the gamma function at x+1 for other real values. simplify, evaluate and combineRange all route
 * numbers through factorialMapper, and the node is kept, with its simplified operand, only when
 * the operand does not reduce to a value. Complex inputs with a nonzero imaginary part give NaN.
 */
package expr;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.CalcError;
import calc.CalcException;
import calc.Variable;
import functions.Derivation;
import java.math.BigInteger;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import meta.Settings;
import org.apache.commons.math3.special.Gamma;

public class Factorial extends BinaryOperation {

	public Factorial(Expression operand) {
		super(operand);
	}

	public Factorial(Expression operand, Settings annotations) {
		super(operand,annotations);
	}

	public static final ValueMapper factorialMapper = new ValueMapper() {

		@Override
		public Value mapRational(ComplexValue value) {
			// Only a zero imaginary part lets a complex value be treated as its real part.
			if (NumberUtil.isZero(value.getImag())){
				return mapInteger(value.getReal());			
			}
			else
				return RealNumber.NAN;
				
		}

		@Override
		public Value mapInteger(Interval value) {
			// Exact path: 5 becomes Constants(120); negative and non-integer values fall through
			// to the gamma path.
			if (NumberUtil.isInteger(value)){
				if (value.getSignum() >= 0)
					return new Constants(factorial(NumberUtil.toRational(value).getNumerator()));
			}
			// Uses x! = Γ(x+1), so 0.5 is evaluated as Γ(1.5), about 0.886; an infinite or NaN
			// argument returns NaN without calling Gamma.
			Value x = value.add(Constants.ONE);
			double doubleValue = NumberUtil.toDouble(x);
			if (Double.isInfinite(doubleValue) || Double.isNaN(doubleValue)) {
				return RealNumber.NAN;
			}
			double gamma = Gamma.gamma(doubleValue);
			return new RealNumber(gamma);
		}};

		/**
		 * Multiplies 2 through n; for n of 0 or 1 the loop does not run and 1 is returned, and n=4
		 * gives 2·3·4 = 24.
		 */
		static BigInteger factorial(BigInteger n) {
			BigInteger f = BigInteger.ONE;
			for (BigInteger i = BigInteger.TWO; i.compareTo(n) <= 0; i = i.add(BigInteger.ONE))
				f = f.multiply(i);
			return f;
		}

		@Override
		protected Expression simplifyOperand(Expression simplified) {
			throw new CalcError("Not implemented");
		}

		@Override
		protected LimitValue combineRange(LimitValue simplified, LimitPoint path) {				
			return new LimitValue(factorialMapper.mapValue(simplified.getValue()));
		}

		@Override
		protected Expression rebuild(Expression simplified) {
			return new Factorial(simplified);
		}

		@Override
		public Expression simplify() {
			// A numeric operand is folded at once, so 3! simplifies to 6.
			Expression operand = ((Expression)this.operand).simplify();
			if (operand instanceof Value){
				Value value = (Value)operand;
				return factorialMapper.mapValue(value);
			}
			return new Factorial(operand);
		}

		@Override
		public Value evaluate(CalcContext cx) {
			return factorialMapper.mapNumber((Expression)this.operand, cx);
		}

		@Override
		public String getOperator() {
			return "!";		
		}

		@Override
		@SneakyThrows
		public Expression derivative(Variable x) {
			if (this.operand == null){
				throw new CalcException();
			}
			Expression derivative = ((Expression)operand).derivative(x);	
			if (NumberUtil.isZero(derivative))
				return Constants.ZERO;
			// A nonzero inner derivative is handled by wrapping operand + 1, the gamma argument
			// used in mapInteger, in a Derivation and differentiating that.
			return new Derivation(new SumExpression((Expression)this.operand, Constants.ONE)).derivative(x);
		}

		@Override
		public boolean isPrefix() {
			// The ! operator is written after its operand.
			return false;
		}
	}
