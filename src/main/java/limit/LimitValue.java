/*
 * Holds the result of evaluating an expression as a limit is approached. It carries a Value, and
 * optionally a Polynomial, a sign, a Growth, or an interval pair of bounds when the value is only
 * bracketed. Arithmetic combines plain values directly when neither side has a polynomial.
 * Otherwise it lifts both sides to polynomials through getPolynomial and builds the result from
 * the polynomial. The results of add, subtract, multiply and divide recompute signum from the new
 * value and carry no growth. negate keeps the growth, negated, and flips the stored sign.
 */
package limit;

import expr2.Polynomial;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RealNumber;
import app.math.Value;

public class LimitValue {

	public static final LimitValue ZERO = new LimitValue(Constants.ZERO);
	/**
	 * The infinities use the private constructor so their sign is fixed at +1 and -1 rather than
	 * read from the value.
	 */
	public static final LimitValue POSITIVE_INFINITY = new LimitValue(RealNumber.INFINITY, 1);
	public static final LimitValue NEGATIVE_INFINITY = new LimitValue(RealNumber.INFINITY.negate(), -1);
	public static final LimitValue NAN = new LimitValue(new RealNumber(Double.NaN));

	protected Polynomial expression;
	protected Value value;
	/**
	 * For a zero value this can still be +1 or -1, marking an approach to zero from above or
	 * below, as built by ofSign.
	 */
	protected int signum;
	protected Growth growth;
	/**
	 * Set only by the two-Value constructor, when both arguments are intervals; the value is then
	 * NaN and the real information is in the bounds.
	 */
	protected boolean limited;
	protected Interval lowerLimit, upperLimit;

	/**
	 * The value and its sign are derived from the polynomial at construction, so a later change to
	 * the polynomial is not reflected here.
	 */
	public LimitValue(Polynomial e) {
		this.expression = e;
		this.value = e.toValue();
		this.signum = value.getSignum();
	}

	public LimitValue(Polynomial e, int signum, Growth growth) {
		this.expression = e;
		this.value = e.toValue();
		this.signum = signum;
		this.growth = growth;
	}

	public LimitValue(Value value) {
		this.value = value;
		this.signum = value.getSignum();
	}
	
	private LimitValue(Value value, int signum) {
		this.value = value;
		this.signum = signum;
	}

	private LimitValue(Value value, int signum, Growth growth) {
		this.value = value;
		this.signum = signum;
		this.growth = growth;
	}

	public LimitValue(Value v, Growth growth) {
		this.value = v;
		this.signum = v.getSignum();
		this.growth = growth;
	}

	/**
	 * The bounds are stored in ascending order. The sign is set only when both ends agree: for
	 * example, two positive intervals give +1, while one negative and one positive interval leave
	 * it at 0. Non-interval arguments produce a plain NaN that is not limited.
	 */
	public LimitValue(Value a, Value b) {
		this.value = new RealNumber(Double.NaN);
		if (a instanceof Interval && b instanceof Interval) {
			Interval i1 = (Interval) a;
			Interval i2 = (Interval) b;
			limited = true;
			lowerLimit = i1;
			upperLimit = i2;
			if (lowerLimit.compareTo(upperLimit) > 0) {
				lowerLimit = i2;
				upperLimit = i1;
			}
			if (b.getSignum() > 0 && a.getSignum() > 0) {
				this.signum = 1;
			} else if (b.getSignum() < 0 && a.getSignum() < 0) {
				this.signum = -1;
			}
		}
	}

	/**
	 * Stores plus or minus infinity alongside the growth; ofSignAndGrowth also gives zero for a
	 * zero sign.
	 */
	public static LimitValue ofInfinity(int sign, Growth growth) {
		// A zero sign falls into the else branch and yields positive infinity.
		if (sign < 0) {
			return new LimitValue(RealNumber.NEGATIVE_INFINITY, growth);
		} else {
			return new LimitValue(RealNumber.POSITIVE_INFINITY, growth);
		}
	}

	/**
	 * Returns zero carrying a direction: for example, s = -3 gives zero with signum -1. An s of 0
	 * returns the shared ZERO constant.
	 */
	public static LimitValue ofSign(int s) {
		if (s < 0) {
			return new LimitValue(Constants.ZERO, -1);
		} else if (s > 0) {
			return new LimitValue(Constants.ZERO, 1);
		} else {
			return ZERO;
		}
	}

	public static LimitValue ofSignAndGrowth(int s, Growth g) {
		if (s < 0) {
			return new LimitValue(Constants.ZERO, -1, g);
		} else if (s > 0) {
			return new LimitValue(Constants.ZERO, 1, g);
		} else {
			return new LimitValue(Constants.ZERO, g);
		}
	}

	public LimitValue add(LimitValue v) {
		// The polynomial path is taken as soon as either side has a polynomial, and the other side
		// is wrapped to match.
		if (expression == null && v.expression == null) {
			Value x = value.add(v.value);
			return new LimitValue(x);
		} else {
			Polynomial e = getPolynomial();
			Polynomial e1 = v.getPolynomial();
			Polynomial e2 = e.add(e1);
			return new LimitValue(e2);
		}
	}

	public LimitValue divide(LimitValue v) {
		if (expression == null && v.expression == null) {
			Value x = value.divide(v.value);
			return new LimitValue(x);
		} else {
			Polynomial e = getPolynomial();
			Polynomial e1 = v.getPolynomial();
			Polynomial e2 = e.divide(e1);
			return new LimitValue(e2);
		}
	}

	public boolean isIdentical(LimitValue v2) {
		// Stricter than isSameValue: it also compares signum and uses isSame rather than
		// isEqualTo, so zero approached from above differs from zero approached from below here.
		// equals delegates to this method.
		return value.isSame(v2.value)
				&& limited == v2.limited
				&& signum == v2.signum;
	}

	public boolean isSameValue(LimitValue v2) {
		return value.isEqualTo(v2.value)
				&& limited == v2.limited;
	}

	/**
	 * The wrap is cached in expression, so calling this on a value-only instance, including a
	 * shared constant such as ZERO, sends its later arithmetic down the polynomial path.
	 */
	public Polynomial getPolynomial() {
		if (expression == null) {
			expression = Polynomial.Factory.wrap(value);
		}
		return expression;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LimitValue) {
			LimitValue v = (LimitValue) obj;
			return isIdentical(v);
		} else {
			return false;
		}
	}

	public Growth getGrowth() {
		return growth;
	}

	public Interval getLowerLimit() {
		return lowerLimit;
	}
	
	public Interval getUpperLimit() {
		return upperLimit;
	}
	
	public Value getValue() {
		return value;
	}

	public boolean isFinite() {
		// A non-RealNumber value, such as a complex one, always counts as finite; Limit.evaluateAt
		// relies on this to turn finite complex results into NaN.
		if (value instanceof RealNumber) {
			double x = ((RealNumber) value).doubleValue();
			return !Double.isInfinite(x) && !Double.isNaN(x);
		} else {
			return true;
		}
	}

	public boolean isInfinite() {
		if (value instanceof RealNumber) {
			double x = ((RealNumber) value).doubleValue();
			return Double.isInfinite(x);
		} else {
			return false;
		}
	}

	public boolean isLimited() {
		return limited;
	}

	public boolean isNaN() {
		if (value instanceof RealNumber) {
			double x = ((RealNumber) value).doubleValue();
			return Double.isNaN(x);
		} else {
			return false;
		}
	}
	
	public boolean isZero() {
		return NumberUtil.isZero(value);
	}

	public LimitValue multiply(LimitValue v) {
		if (expression == null && v.expression == null) {
			Value x = value.multiply(v.value);
			return new LimitValue(x);
		} else {
			Polynomial e = getPolynomial();
			Polynomial e1 = v.getPolynomial();
			Polynomial e2 = e.multiply(e1);
			return new LimitValue(e2);
		}
	}
	
	public LimitValue negate() {
		// Unlike the other operations, this keeps growth (negated) and flips signum directly
		// instead of recomputing it from the value.
		if (expression != null) {
			Polynomial e = getPolynomial();
			Polynomial e2 = e.negate();
			return new LimitValue(e2, -signum, growth != null ? growth.negate() : null);
		} else {
			Value x = value.negate();
			return new LimitValue(x, -signum, growth != null ? growth.negate() : null);
		}
	}

	public int getSignum() {
		return signum;
	}

	@Override
	public String toString() {
		return "LimitValue [value=" + value + ", signum=" + signum
				+ ", limited=" + limited + ", lowerLimit=" + lowerLimit
				+ ", upperLimit=" + upperLimit + ", growth=" + growth + "]";
	}

	public LimitValue subtract(LimitValue v) {
		if (expression == null && v.expression == null) {
			Value x = value.subtract(v.value);
			return new LimitValue(x);
		} else {
			Polynomial e = getPolynomial();
			Polynomial e1 = v.getPolynomial();
			Polynomial e2 = e.subtract(e1);
			return new LimitValue(e2);
		}
	}

	/**
	 * Fails when there is no limit (NaN value).
	 */
	public void validate() throws calc.CalcException {
		if (isNaN()) {
			throw new calc.CalcException("No limit");
		}
	}
}
