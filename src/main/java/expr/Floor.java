package expr;

import app.math.Constants;
import app.math.NumberUtil;
import app.math.Value;
import calc.CalcException;
import limit.LimitPoint;
import limit.LimitValue;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import meta.Annotation;

/**
 * Floor function
 */
public class Floor extends UnaryFunction {
	/**
	 * Singleton object for rounding toward negative infinity
	 */
	public static final Round.RoundStrategy rounding = new Round.RoundStrategy() {
		// FLOOR scale 0 rounds toward negative infinity, e.g. -2.5 gives -3.
		@Override public BigInteger roundToInteger(BigDecimal a) {
			return a.setScale(0, RoundingMode.FLOOR).toBigInteger();
		}
		
		// BigInteger remainders carry the dividend's sign, so a negative remainder means the
		// quotient was truncated upward; e.g. -7 / 2 gives quotient -3, remainder -1, result -4.
		@Override public BigInteger divideRound(BigInteger a, BigInteger b) {
			BigInteger[] qr = a.divideAndRemainder(b);
			if (qr[1].signum() < 0)
				qr[0] = qr[0].subtract(BigInteger.ONE);
			return qr[0];
		}
	};
	
	
	/**
	 * Constructor
	 * @param x Argument
	 */
	public Floor(Expression x) {
		super("floor", x);
	}
	
	/**
	 * Constructor
	 * @param args Arguments
	 * @param context Execution context
	 */
	public Floor(Expression args, Annotation context) {
		super("floor", args, context);
	}
	
	@Override protected Expression wrap(Expression args) {
		return new Floor(args);
	}

	@Override protected Value apply(Value arg0) {
		return rounding.mapValue(arg0);
	}
	
	@Override protected Expression derive(Expression der) throws CalcException {
		// Floor has no derivative except where the argument's derivative is zero.
		if (!NumberUtil.isZero(der))
			throw new CalcException("Cannot derive");
		return Constants.ZERO;
	}
	
	@Override protected LimitValue evaluateInterval(LimitValue lim, LimitPoint pt) throws CalcException {
		//At integers the direction of approach decides the result
		Value arg0 = lim.getValue();
		// Only integer limit values need the argument's derivative; elsewhere floor is locally
		// constant.
		if (NumberUtil.isInteger(arg0)) {
			Expression arg1 = argument;
			arg1 = arg1.derivative(pt.getVariable());
			// If the derivative's sign is zero, neither branch applies and the floor of the value
			// itself is returned.
			LimitValue l = arg1.evaluateInterval(pt);
			if (pt.isRight()) {
				//Decreasing argument approaches the integer from below
				if (l.getSignum() < 0)
					return new LimitValue(apply(arg0.subtract(Constants.ONE)));
			} else {
				//Increasing argument approaches the integer from below
				if (l.getSignum() > 0)
					return new LimitValue(apply(arg0.subtract(Constants.ONE)));
			}
		}
		return new LimitValue(apply(arg0));
	}

	@Override protected Expression simplifyArgument(Expression arg0) {
		if (arg0 instanceof Value)
			return apply((Value) arg0);
		return new Floor(arg0);
	}
}
