/*
 * Models a growth term as a Polynomial factor paired with an Interval power, and implements Growth
 * arithmetic on such pairs. Operations with another PolynomialGrowth combine the factors and
 * powers. When the other growth is of a different kind, or the result cancels to zero, the methods
 * return null, and the caller has to handle that. Addition and subtraction merge only terms of
 * equal power, while multiplication and division add or subtract the powers.
 */
package limit;

import calc.CalcException;
import expr.Power2;
import expr2.Polynomial;
import expr2.ArithmeticUtil;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.Value;

public class PolynomialGrowth extends Growth {
	/**
	 * Coefficient of the term; signum reports its sign as the sign of the whole growth.
	 */
	protected Polynomial factor;
	/**
	 * Exponent of the term, held as an Interval.
	 */
	protected Interval power;
	
	public PolynomialGrowth(Polynomial factor, Interval power) {
		this.factor = factor;
		this.power = power;
	}

	@Override
	public Growth add(Growth other) {
		if (other instanceof PolynomialGrowth) {
			PolynomialGrowth p = (PolynomialGrowth) other;
			// Terms of different power are not merged, so powers 2 and 3 give null. Equal powers
			// with factors 2 and -2 also give null, because the sum is zero.
			if (power.isEqualTo(p.power)) {
				Polynomial fac = factor.add(p.factor);
				if (!NumberUtil.isZero(fac))
					return new PolynomialGrowth(fac, power);
			}
		}
		return null;
	}

	@Override
	public int compare(Growth other) throws CalcException {
		if (other instanceof PolynomialGrowth) {
			PolynomialGrowth p = (PolynomialGrowth) other;
			// Only the powers decide the ordering and the factors are ignored; any other kind of
			// growth compares as 0.
			return power.compareTo(p.power);
		}
		return 0;
	}

	@Override
	public Growth multiply(Growth other) {
		if (other instanceof PolynomialGrowth) {
			PolynomialGrowth p = (PolynomialGrowth) other;
			// Dividing by the reciprocal of the other factor gives the product of the two factors.
			Polynomial fac = factor.divide(p.factor.reciprocal());
			Interval pow = power.add(p.power);
			// Powers that sum to zero, such as 2 and -2, give null.
			if (!NumberUtil.isZero(pow))
				return new PolynomialGrowth(fac, pow);
		}
		return null;
	}

	@Override
	public Growth divide(Growth other) {
		if (other instanceof PolynomialGrowth) {
			PolynomialGrowth p = (PolynomialGrowth) other;
			Polynomial fac = factor.divide(p.factor);
			Interval pow = power.subtract(p.power);
			if (!NumberUtil.isZero(pow))
				return new PolynomialGrowth(fac, pow);
		}
		return null;
	}

	@Override
	public Growth scale(Value val) {
		Polynomial fac = factor.scale(val);
		return new PolynomialGrowth(fac, power);
	}

	@Override
	public Growth negate() {
		return new PolynomialGrowth(factor.negate(), power);
	}

	@Override
	public Growth raise(Value val) {
		// Exponents that are not an Interval are not handled and give null.
		if (val instanceof Interval) {
			Interval v = (Interval) val;
			Polynomial f;
			if (v instanceof Constants) {
				Constants e = (Constants) v;
				f = ArithmeticUtil.power(factor, e.toBigInteger());
			} else
			if (v instanceof RationalNumber) {
				// Example: exponent 3/2 cubes the factor, then applies a root of degree 2.
				RationalNumber r = (RationalNumber) v;
				Polynomial bex = ArithmeticUtil.power(factor, r.getNumerator());
				// the denominator gives the degree of the root
				f = ArithmeticUtil.toRoot(Polynomial.Factory.power(r.getDenominator().intValue(), bex).simplify());
			} else
				f = Polynomial.Factory.wrap(Power2.powerMapper.combine(factor.getBase(), v));
			// The power is always multiplied by the exponent; for example, power 2 raised to 3/2
			// becomes 3.
			Interval e = power.multiply(v);
			return new PolynomialGrowth(f, e);
		}
		return null;
	}

	@Override
	public Polynomial toPolynomial(Growth base) {
		if (base instanceof PolynomialGrowth) {
			PolynomialGrowth p = (PolynomialGrowth) base;
			// The factors' quotient; only the base's factor is used, not its power.
			return factor.divide(p.factor);
		}
		return null;
	}

	@Override
	public Growth reciprocal() {
		// Both parts are inverted: the factor becomes its reciprocal and the power is negated, so
		// power 2 becomes -2.
		return new PolynomialGrowth(factor.reciprocal(), power.negate());
	}

	@Override
	public int signum() {
		return factor.signum();
	}

	@Override
	public Growth subtract(Growth other) {
		if (other instanceof PolynomialGrowth) {
			PolynomialGrowth p = (PolynomialGrowth) other;
			if (power.isEqualTo(p.power)) {
				Polynomial fac = factor.subtract(p.factor);
				if (!NumberUtil.isZero(fac))
					return new PolynomialGrowth(fac, power);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "PolynomialGrowth [factor=" + factor + ", power=" + power + "]";
	}
}
