/*
 * Models e raised to one operand. Numeric and limit evaluation both run through expMapper, which
 * computes in doubles and falls back to raising the Decimal copy of e when Math.exp overflows for
 * a finite exponent. simplify turns a zero operand into ONE and a one operand into Euler.INSTANCE,
 * then passes the rebuilt node to ArithmeticUtil when it can simplify the form.
 */
package expr;

import app.math.ComplexValue;
import app.math.Constants;
import app.math.Decimal;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.EqualNumeric;
import calc.Solver;
import expr2.ArithmeticUtil;
import interval.model.SpecialConstants;
import java.math.BigDecimal;
import limit.LimitPoint;
import limit.LimitValue;
import meta.Settings;

public class Exp extends BinaryOperation implements Solver {
		
	private static final Decimal eValue = new Decimal(BigDecimal.valueOf(Math.E), true);
	
	public static final ValueMapper expMapper = new ValueMapper() {

		@Override
		public Value mapRational(ComplexValue powValue) {
			Interval real = powValue.getReal();
			double doubleReal = NumberUtil.toDouble(real);
			double doubleImaginary = NumberUtil.toDouble(powValue.getImag());
			
			// Uses e^(a+bi) = e^a·(cos b + i·sin b): e^a scales the cosine and sine of the
			// imaginary part, so a=0, b=π gives about -1 + 0i before toRealIfPossible is applied.
			double imaginaryFactor = Math.exp(doubleReal);
			double cos = Math.cos(doubleImaginary);
			double sin = Math.sin(doubleImaginary);
			// A finite real part of 710 or more makes Math.exp return infinity, so the modulus is
			// recomputed as e^a with Decimal pow and multiplied by the double cosine and sine.
			if (Double.isInfinite(imaginaryFactor) && !Double.isInfinite(doubleReal)){
				Interval e = (Interval) Exp.getE().pow(real);
				return new ComplexValue(e.multiply(NumberUtil.ofDouble(cos, true)), e.multiply(NumberUtil.ofDouble(sin, true))).toRealIfPossible();
			}
			return new ComplexValue(new RealNumber(imaginaryFactor * cos), 
					new RealNumber(imaginaryFactor * sin)).toRealIfPossible();
		}

		@Override
		public Value mapInteger(Interval value) {
			double d = NumberUtil.toDouble(value);
			double d2 = Math.exp(d);
			// Same overflow guard for real exponents: 709 still fits in a double while 710
			// overflows; an exponent that is itself infinite keeps the infinite double result.
			if (Double.isInfinite(d2) && !Double.isInfinite(d)){
				return Exp.getE().pow(value);
			}
			return new RealNumber(d2);
		}};
				
	public Exp(Expression operand) {
		super(operand);
	}

	public Exp(Expression operand, Settings annotations) {
		super(operand,annotations);
	}

	static Decimal getE(){
		return eValue;
	}
	
	@Override
	protected Expression simplifyOperand(Expression simplified) {
		if (NumberUtil.isZero(simplified))
			return Constants.ZERO;
		if (NumberUtil.isOne(simplified))
			return this;
		return new Product(this, simplified);
	}

	@Override
	protected LimitValue combineRange(LimitValue value, LimitPoint path) {
		return new LimitValue(expMapper.mapValue(value.getValue()));		
	}

	@Override
	protected Expression rebuild(Expression simplified) {
		return new Exp(simplified);
	}

	@Override
	public Expression simplify() {
		// The operand is simplified first so that an operand reducing to the value zero yields ONE
		// and one yields Euler.INSTANCE.
		Expression operand = ((Expression)this.operand).simplify();
		if (operand instanceof Value){
			Value value = (Value)operand;
			if (NumberUtil.isZero(value))
					return Constants.ONE;
			if (NumberUtil.isOne(value))
				return Euler.INSTANCE;
		}
		Exp thisExp;
		if (operand == this.operand)
			thisExp = this;
		else
			thisExp = new Exp(operand);
		if (ArithmeticUtil.canSimplify(thisExp)){
			return ArithmeticUtil.simplifyForm(thisExp);
		}
		return thisExp;
	}

	@Override
	public Value evaluate(CalcContext cx) {
		return expMapper.mapNumber((Expression)this.operand, cx);
	}

	@Override
	public EqualNumeric solveFor(Expression x) {
		// e^u = x is inverted as u = ln(x).
		return new EqualNumeric((Expression)operand, new LnFunction(x));
	}

	@Override
	public String getOperator() {
		return "e^";
	}

	@Override
	public String toText(boolean showHidden) {
		String string = ((Expression)this.operand).toText(showHidden);
		// Operands below precedence 180 are parenthesized, so a sum prints as e^(a+b) while a
		// power or prefix operand prints bare.
		String f1 = ((Expression)this.operand).precedence() < 180 ? "(" +string +")" : string;
		return "e^" + f1;
	}

	@Override
	public EqualNumeric getSolution() {
		return new EqualNumeric((Expression)operand, SpecialConstants.X);
	}

	@Override
	public boolean isPrefix() {
		return true;
	}

	@Override
	public int precedence() {		
		return 180;
	}

	@Override
	public void appendTo(StringBuilder sb, int precedence) {
		sb.append("e^"); 
		if (((Expression)this.operand).precedence() >= 180){
			((Expression)this.operand).appendTo(sb, 180);
		}
		else {
			sb.append("(");
			((Expression)this.operand).appendTo(sb, 0);
			sb.append(")");
		}
	}
}
