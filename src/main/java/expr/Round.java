/*
 * Rounds numbers to a whole number or to a count of decimal digits through RoundStrategy objects
 * that differ only in how they break ties. Each strategy rounds BigDecimal values with
 * roundToInteger and exact fractions with divideRound, and roundTo and mapInteger pick one of
 * these by number type. The Round expression itself uses halfUp; forMode maps a display rounding
 * policy onto strategies held here and in other function classes.
 */
package expr;

import app.config.DisplaySettings;
import app.math.Constants;
import app.math.ComplexValue;
import app.math.Decimal;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;
import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import meta.Annotation;
import base.FunctionBase;
import wrapper.WrappedNumber;

public class Round extends FunctionBase implements Expression {

	/**
	 * Subclasses supply only roundToInteger and divideRound; the number-type dispatch and the
	 * digit scaling are shared.
	 */
	public abstract static class RoundStrategy extends ValueMapper {

		/**
		 * Digits count places after the decimal point; a negative count rounds to tens, hundreds
		 * and so on.
		 */
		public Value roundTo(Value value, int digits) throws CalcException {
			if (value instanceof ComplexValue) {
				ComplexValue cv = (ComplexValue) value;
				Interval re = (Interval) roundTo(cv.getReal(), digits);
				Interval im = (Interval) roundTo(cv.getImag(), digits);
				// Both parts are rounded separately; if the imaginary part rounds to zero, only
				// the real part is returned.
				if (NumberUtil.isZero(im)) return re;
				return new ComplexValue(re, im);
			}
			if (value instanceof RealNumber) {
				double d = ((RealNumber) value).doubleValue();
				if (Double.isNaN(d) || Double.isInfinite(d)) return value;
				// BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 is rounded
				// as 0.1 and not as its binary expansion.
				BigDecimal bd = scaleRound(BigDecimal.valueOf(d), digits);
				return new Decimal(bd);
			}
			if (value instanceof Decimal) {
				BigDecimal d = ((Decimal) value).toBigDecimal();
				BigDecimal bd = scaleRound(d, digits);
				return new Decimal(bd);
			}
			if (value instanceof RationalNumber) {
				RationalNumber q = (RationalNumber) value;
				BigInteger num = q.getNumerator();
				BigInteger den = q.getDenominator();
				if (den.signum() == 0)
					return new RealNumber(NumberUtil.toDouble(q));
				if (num.signum() == 0)
					return Constants.ZERO;
				// divideRound compares twice the remainder with the divisor, which needs a
				// positive divisor, so the sign moves to the numerator.
				if (den.signum() < 0) {
					den = den.negate();
					num = num.negate();
				}
				// Turns digit rounding into integer division: for 2/3 with 2 digits the numerator
				// becomes 200; with digits -1 the denominator is multiplied by 10 instead.
				if (digits > 0) {
					BigDecimal bnum = new BigDecimal(num, -digits);
					num = bnum.toBigInteger();
				} else if (digits < 0) {
					BigDecimal bden = new BigDecimal(den, digits);
					den = bden.toBigInteger();
				}
				// 200/3 gives 66 remainder 2; under halfUp 4 >= 3, so 67, returned below as 0.67.
				// For 1234/1 with digits -1, 1234/10 rounds to 123 and is scaled back to 1230.
				BigInteger z = divideRound(num, den);
				if (digits > 0) {
					BigDecimal db = new BigDecimal(z, digits);
					return new Decimal(db);
				}
				if (digits < 0) {
					BigDecimal db = new BigDecimal(z, digits);
					z = db.toBigInteger();
				}
				return new Constants(z);
			}
			if (value instanceof Constants) {
				BigInteger n = ((Constants) value).toBigInteger();
				BigInteger z = scaleInteger(n, digits);
				return new Constants(z);
			}
			// Anything that is not a WrappedNumber is rejected; a wrapped one has its inner number
			// rounded and is rewrapped by withInner.
			if (!(value instanceof WrappedNumber))
				throw new CalcException("Cannot compute");
			WrappedNumber g = (WrappedNumber) value;
			return g.withInner((Interval) roundTo(g.getInner(), digits));
		}

		/**
		 * Example: 1250 with digits -2 becomes 12.50, rounds to 13 under halfUp and is rescaled to
		 * 1300; non-negative digits leave the integer as it is.
		 */
		public BigInteger scaleInteger(BigInteger num, int digits) {
			if (digits < 0) {
				BigDecimal dd = new BigDecimal(num);
				dd = dd.movePointLeft(-digits);
				BigInteger bi = roundToInteger(dd);
				BigDecimal db = new BigDecimal(bi, digits);
				num = db.toBigInteger();
			}
			return num;
		}

		public abstract BigInteger divideRound(BigInteger num, BigInteger den);

		/**
		 * Rounds only when the value has more fractional places than digits asks for. Example:
		 * 3.14159 with 2 digits becomes 314.159, then 314, returned as 3.14; 1234.5 with digits -1
		 * becomes 123.45, then 123, then 1230.
		 */
		public BigDecimal scaleRound(BigDecimal dec, int digits) {
			if (dec.scale() > digits) {
				if (digits > 0) {
					dec = dec.movePointRight(digits);
					BigInteger bigInt = roundToInteger(dec);
					return new BigDecimal(bigInt, digits);
				} else {
					dec = dec.movePointLeft(-digits);
					BigInteger bigInt = roundToInteger(dec);
					return new BigDecimal(bigInt, digits);
				}
			}
			return dec;
		}

		@Override
		@SneakyThrows
		public Interval mapInteger(Interval k) {
			if (k instanceof RealNumber) {
				double x = ((RealNumber) k).doubleValue();
				if (!Double.isNaN(x) && !Double.isInfinite(x)) {
					BigDecimal dec = BigDecimal.valueOf(x);
					BigInteger bi = roundToInteger(dec);
					return new Constants(bi);
				}
				return k;
			}
			if (k instanceof Decimal) {
				BigDecimal x = ((Decimal) k).toBigDecimal();
				BigInteger bi = roundToInteger(x);
				return new Constants(bi);
			}
			if (k instanceof RationalNumber) {
				RationalNumber q = (RationalNumber) k;
				BigInteger num = q.getNumerator();
				BigInteger den = q.getDenominator();
				if (den.signum() == 0)
					return new RealNumber(NumberUtil.toDouble(q));
				if (num.signum() == 0)
					return Constants.ZERO;
				if (den.signum() < 0) {
					den = den.negate();
					num = num.negate();
				}
				BigInteger bi = divideRound(num, den);
				return new Constants(bi);
			}
			if (k instanceof Constants) {
				// Does not need rounding
				return k;
			}
			if (k instanceof WrappedNumber) {
				WrappedNumber g = (WrappedNumber) k;
				return g.withInner(mapInteger(g.getInner()));
			}
			throw new CalcException("Cannot compute");
		}

		@Override
		public Value mapRational(ComplexValue k) {
			Interval n = mapInteger(k.getReal());
			Interval d = mapInteger(k.getImag());
			if (NumberUtil.isZero(d))
				return n;
			return new ComplexValue(n, d);
		}

		public abstract BigInteger roundToInteger(BigDecimal bdX);

	}

	/**
	 * Ceiling, floor and truncation strategies live in their own function classes; any policy not
	 * listed yields null.
	 */
	public static RoundStrategy forMode(DisplaySettings.RoundingPolicy mode) {
		switch (mode) {
		case CEILING:
			return CeilFunction.rounding;
		case FLOOR:
			return Floor.rounding;
		case HALFUP:
			return halfUp;
		case HALFDOWN:
			return halfDown;
		case HALFTOEVEN:
			return Round.halfEven;
		case HALFTOODD:
			return Round.halfOdd;
		case HALFTOINFINITY:
			return halfUpRaw;
		case HALFTOZERO:
			return halfDownRaw;
		case TRUNCATE:
			return Truncate.TRUNCATOR;
		}
		return null;
	}

	/**
	 * Ties go toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
	 */
	public static final RoundStrategy halfUp = new RoundStrategy() {
		@Override
		public BigInteger roundToInteger(BigDecimal bdX) {
			BigDecimal bg;
			// BigDecimal's HALF_UP sends ties away from zero, so negatives switch to HALF_DOWN to
			// keep ties moving up.
			if (bdX.signum() >= 0)
				bg = bdX.setScale(0, RoundingMode.HALF_UP);
			else
				bg = bdX.setScale(0, RoundingMode.HALF_DOWN);
			return bg.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger num, BigInteger den) {
			// divideAndRemainder truncates toward zero, and the remainder takes the numerator's
			// sign. For -5/2 the quotient is -2 with remainder -1; twice 1 is not above 2, so the
			// tie stays at -2, matching roundToInteger.
			BigInteger result[] = num.divideAndRemainder(den);
			int t = result[1].signum();
			if (t > 0) {
				int c = result[1].shiftLeft(1).compareTo(den);
				if (c >= 0) {
					// remainder at least half divisor
					result[0] = result[0].add(BigInteger.ONE);
				}
			} else if (t < 0) {
				t = result[1].negate().shiftLeft(1).compareTo(den);
				if (t > 0) {
					result[0] = result[0].subtract(BigInteger.ONE);
				}
			}
			return result[0];
		}
	};

	/**
	 * Ties go toward negative infinity: 2.5 gives 2 and -2.5 gives -3, the mirror of halfUp.
	 */
	public static final RoundStrategy halfDown = new RoundStrategy() {
		@Override
		public BigInteger roundToInteger(BigDecimal bdX) {
			BigDecimal bg;
			if (bdX.signum() >= 0)
				bg = bdX.setScale(0, RoundingMode.HALF_DOWN);
			else
				bg = bdX.setScale(0, RoundingMode.HALF_UP);
			return bg.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger num, BigInteger den) {
			BigInteger result[] = num.divideAndRemainder(den);
			int t = result[1].signum();
			if (t > 0) {
				int c = result[1].shiftLeft(1).compareTo(den);
				if (c > 0) {
					// remainder greater than half divisor
					result[0] = result[0].add(BigInteger.ONE);
				}
			} else if (t < 0) {
				t = result[1].negate().shiftLeft(1).compareTo(den);
				if (t >= 0) {
					result[0] = result[0].subtract(BigInteger.ONE);
				}
			}
			return result[0];
		}
	};

	/**
	 * Ties go toward zero on both sides, so 2.5 gives 2 and -2.5 gives -2; both remainder tests
	 * are strict.
	 */
	public static final RoundStrategy halfDownRaw = new RoundStrategy() {
		@Override
		public BigInteger roundToInteger(BigDecimal bdX) {
			BigDecimal bg = bdX.setScale(0, RoundingMode.HALF_DOWN);
			return bg.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger num, BigInteger den) {
			BigInteger result[] = num.divideAndRemainder(den);
			int t = result[1].signum();
			if (t > 0) {
				int c = result[1].shiftLeft(1).compareTo(den);
				if (c > 0) {
					// remainder is greater than half divisor
					result[0] = result[0].add(BigInteger.ONE);
				}
			} else if (t < 0) {
				t = result[1].negate().shiftLeft(1).compareTo(den);
				if (t > 0) {
					result[0] = result[0].subtract(BigInteger.ONE);
				}
			}
			return result[0];
		}
	};

	/**
	 * Ties go away from zero, so 2.5 gives 3 and -2.5 gives -3; both remainder tests accept
	 * equality.
	 */
	public static final RoundStrategy halfUpRaw = new RoundStrategy() {
		@Override
		public BigInteger roundToInteger(BigDecimal bdX) {
			BigDecimal bg = bdX.setScale(0, RoundingMode.HALF_UP);
			return bg.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger num, BigInteger den) {
			BigInteger result[] = num.divideAndRemainder(den);
			int t = result[1].signum();
			if (t > 0) {
				int c = result[1].shiftLeft(1).compareTo(den);
				if (c >= 0) {
					// remainder is at least half divisor
					result[0] = result[0].add(BigInteger.ONE);
				}
			} else if (t < 0) {
				t = result[1].negate().shiftLeft(1).compareTo(den);
				if (t >= 0) {
					result[0] = result[0].subtract(BigInteger.ONE);
				}
			}
			return result[0];
		}
	};

	/**
	 * Ties go to the even neighbour: 2.5 gives 2 and 3.5 gives 4.
	 */
	public static final RoundStrategy halfEven = new RoundStrategy() {
		@Override
		public BigInteger roundToInteger(BigDecimal bdX) {
			BigDecimal bg = bdX.setScale(0, RoundingMode.HALF_EVEN);
			return bg.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger num, BigInteger den) {
			BigInteger result[] = num.divideAndRemainder(den);
			int t = result[1].signum();
			if (t > 0) {
				int x = result[1].shiftLeft(1).compareTo(den);
				if (x > 0) {
					// remainder greater than half divisor
					result[0] = result[0].add(BigInteger.ONE);
				} else if (x == 0) {
					// For 7/2 the quotient 3 is odd, so the tie moves to 4; 5/2 stays at 2.
					if (result[0].testBit(0)) {
						// round to even
						result[0] = result[0].add(BigInteger.ONE);
					}
				}
			} else if (t < 0) {
				// On the negative side, -7/2 has quotient -3, which is odd, so it moves down to
				// -4.
				t = result[1].negate().shiftLeft(1).compareTo(den);
				if (t > 0) {
					result[0] = result[0].subtract(BigInteger.ONE);
				} else if (t == 0) {
					// round to even
					if (result[0].testBit(0)) {
						result[0] = result[0].subtract(BigInteger.ONE);
					}
				}
			}
			return result[0];
		}
	};

	/**
	 * Ties go to the odd neighbour: 2.5 gives 3 and 3.5 gives 3.
	 */
	public static final RoundStrategy halfOdd = new RoundStrategy() {
		@Override
		public BigInteger roundToInteger(BigDecimal bdX) {
			BigDecimal bD;
			// The truncated integer part picks the mode. For -2.5 the part -2 is even, so HALF_UP
			// gives -3; the two modes differ only on ties.
			BigInteger ibd = bdX.toBigInteger();
			if (ibd.testBit(0))
				bD = bdX.setScale(0, RoundingMode.HALF_DOWN);
			else
				bD = bdX.setScale(0, RoundingMode.HALF_UP);
			return bD.toBigInteger();
		}

		@Override
		public BigInteger divideRound(BigInteger num, BigInteger den) {
			BigInteger result[] = num.divideAndRemainder(den);
			int t = result[1].signum();
			if (t > 0) {
				int x = result[1].shiftLeft(1).compareTo(den);
				if (x > 0) {
					// remainder greater than half divisor
					result[0] = result[0].add(BigInteger.ONE);
				} else if (x == 0) {
					// 5/2 has the even quotient 2, so the tie becomes 3; 7/2 stays at 3.
					if (!result[0].testBit(0)) {
						// round to odd
						result[0] = result[0].add(BigInteger.ONE);
					}
				}
			} else if (t < 0) {
				t = result[1].negate().shiftLeft(1).compareTo(den);
				if (t > 0) {
					result[0] = result[0].subtract(BigInteger.ONE);
				} else if (t == 0) {
					// round to odd
					if (!result[0].testBit(0)) {
						result[0] = result[0].subtract(BigInteger.ONE);
					}
				}
			}
			return result[0];
		}
	};

	public Round(List args, Annotation context) {
		super("round", args, context);
	}

	public Round(List args) {
		super("round", args);
	}

	@Override
	public Expression substitute(Variable v, Node num) {
		List<Expression> args2 = new ArrayList(args.size());
		int i = 0;
		for (Expression arg : args) {
			Expression g = arg.substitute(v, num);
			args2.add(g);
			i |= g != arg ? 1 : 0;
		}
		if (i != 0)
			return new Round(args2);
		return this;
	}

	@Override
	public Node.NodeType type() {
		return Node.NodeType.Number;
	}

	@Override
	public Expression simplify() {
		// Folds to a value only when the number, and the digits if given, simplify to concrete
		// Values; otherwise the call is rebuilt from the simplified arguments.
		Expression a = args.get(0).simplify();
		if (args.size() == 2) {
			Expression b = args.get(1).simplify();
			if (a instanceof Value && b instanceof Value)
				return roundValue((Value) a, (Value) b);
			return new Round(Arrays.asList(a, b));
		}
		if (a instanceof Value)
			return roundValue((Value) a, null);
		return new Round(Arrays.asList(a));
	}

	@Override
	@SneakyThrows
	public Expression derivative(Variable v) {
		// Rounding is piecewise constant, so zero is returned only when the argument's derivative
		// is zero; otherwise differentiation fails with a CalcException.
		Expression e = args.get(0).derivative(v);
		if (NumberUtil.isZero(e))
			return Constants.ZERO;
		throw new CalcException("Cannot derive");
	}

	@Override
	@SneakyThrows
	public Value evaluate(CalcContext ctx) {
		// Accepts one argument, rounding to a whole number, or two, a value and a digit count; any
		// other count is a CalcException.
		if (args == null || args.isEmpty())
			throw new CalcException();
		if (args.size() > 2)
			throw new CalcException();
		Value v = args.get(0).evaluate(ctx);
		if (args.size() == 2) {
			Value n = args.get(1).evaluate(ctx);
			return roundValue(v, n);
		} else {
			return roundValue(v, null);
		}
	}

	@SneakyThrows
	protected Value roundValue(Value v, Value n) {
		// Digits must be an integer with a bit length under 10, that is from -512 to 511, and this
		// path always rounds with halfUp.
		if (n != null) {
			if (NumberUtil.isInteger(n)) {
				BigInteger bi = NumberUtil.toInteger(n).toBigInteger();
				if (bi.bitLength() < 10) {
					int d = bi.intValue();
					return halfUp.roundTo(v, d);
				}
			}
			throw new CalcException("Not integer digits");
		}
		return halfUp.mapValue(v);
	}

	@Override
	public LimitValue evaluateInterval(LimitPoint point) throws CalcException {
		LimitValue a = args.get(0).evaluateInterval(point);
		if (args.size() == 2) {
			// The digits argument's limit is checked first, so its own errors surface, but the
			// two-argument form never yields a limit.
			args.get(1).evaluateInterval(point).validate();
			throw new CalcException("No limit");
		}
		return roundResult(a, point);
	}

	protected LimitValue roundResult(LimitValue a, LimitPoint point) {
		Value v = a.getValue();
		// Approaching from the left, a non-integer value with an integral double is rounded one
		// lower.
		// Example: 2.5 rounds as 1.5, giving 2, which matches values just below 2.5.
		if (point.isRight() || NumberUtil.isInteger(v) || !NumberUtil.isInteger(v.multiply(Constants.TWO))) {
			return new LimitValue(roundValue(v, null));
		} else {
			return new LimitValue(roundValue(v.subtract(Constants.ONE), null));
		}
	}
}
