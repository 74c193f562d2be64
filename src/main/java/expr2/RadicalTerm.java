/*
 * Represents a term of the form coefficient * exponent * root[index](radicand), where coefficient
 * and radicand are Intervals and exponent is an Exponent term. The constructor normalizes the
 * sign. A negative radicand under an odd root moves its sign into the coefficient. Under an even
 * root it is made positive and recorded as an Exponent of 1/index, which toText and appendTo print
 * back as a minus sign inside the root. Arithmetic helpers work on copies and return unlocked
 * terms. multiply dispatches to exponent addition or root merging, and simplify() pulls perfect
 * powers and small denominators out of the radicand.
 */
package expr2;

import java.math.BigInteger;

import expr.Expression;
import expr.Power2;
import expr.Product;
import app.math.ComplexValue;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.RationalNumber;
import app.math.RealNumber;
import app.math.Value;

public class RadicalTerm extends Term {

	// term = coefficient*exponent*root[index](radicand)

	protected int index;
	/**
	 * Factor in front of the root; a value of 1 means none is printed.
	 */
	protected Interval coefficient = Constants.ONE;
	protected Interval radicand;
	/**
	 * Starts at Exponent.ZERO; a numerator of 0 means no exponent factor is printed.
	 */
	protected Exponent exponent = Exponent.ZERO;

	/**
	 * Used only by copy(), which fills every field itself.
	 */
	private RadicalTerm() {
	}

	public RadicalTerm(Interval radicand, int index) {
		this.radicand = radicand;
		this.index = index;
		// Sign handling depends on index parity. cbrt(-8) becomes coefficient -1 with radicand 8.
		// sqrt(-3) keeps coefficient 1 and gets radicand 3 with exponent 1/2. For index 0 nothing
		// changes.
		if (radicand.getSignum() < 0)
			if ((index & 1) == 0) { // index is even
				if (index != 0) {
					exponent = new Exponent(1, index);
					this.radicand = this.radicand.negate();
					return;
				}
			} else { // index is odd
				this.radicand = this.radicand.negate();
				coefficient = coefficient.negate();
			}

	}

	public RadicalTerm(Interval radicand, Constants index) {
		// An index given as a Constants is narrowed via BigInteger.intValue().
		this(radicand, index.toBigInteger().intValue());
	}

	@Override
	public Term reciprocal() {
		RadicalTerm rt;
		// For a square root of a Constants radicand, 1/(c*sqrt(r)) is written as sqrt(r)/(c*r),
		// keeping the same radicand instead of inverting it.
		if (index == 2 && radicand instanceof Constants) {
			rt = new RadicalTerm(radicand, index);
			rt.coefficient = Constants.ONE.divide(coefficient).divide(radicand);
		} else {
			rt = new RadicalTerm(Constants.ONE.divide(radicand), index);
			rt.coefficient = Constants.ONE.divide(coefficient);
		}
		// The exponent is inverted too; a negative numerator is made positive and its sign moved
		// onto the coefficient.
		rt.exponent = exponent.reciprocal();
		rt.exponent = rt.exponent.unlocked();
		if (rt.exponent.numeratorValue() < 0) {
			rt.exponent = rt.exponent.negate().unlocked();
			rt.coefficient = rt.coefficient.negate();
		}
		return rt.unlocked();
	}

	@Override
	public String toText(boolean root) {
		// mult is inserted before the radicand only when the exponent is exactly 1/index, the
		// marker the constructor leaves for a negative radicand under an even root.
		String mult = "-";
		String smc;
		// A coefficient of 1 prints nothing and -1 prints a bare minus; e.g. coefficient 3, index
		// 2, radicand 5 and exponent 0 give 3sqrt(5).
		if (!NumberUtil.isOne(coefficient)) {
			smc = coefficient.toText(root);
			if ("-1".equals(smc))
				smc = "-";
		} else
			smc = "";
		int emc = exponent.numeratorValue();
		// The exponent is printed unless it is zero or the sign marker; a negative exponent that
		// follows a coefficient is put in parentheses.
		if (emc == 0 || (emc == 1 && index == exponent.denominatorValue()))
			smc += "";
		else {
			String exponentText = exponent.toText(root);
			if (exponentText.charAt(0) == '-' && smc.length() > 0)
				smc += "(" + exponentText + ")";
			else
				smc += exponentText;
		}
		// Indices 2 and 3 get named functions; any other index prints as root[n].
		smc += (index == 2 ? "sqrt" : (index == 3 ? "cbrt" : "root[" + index + "]")) + "(";
		smc += (emc == 1 && index == exponent.denominatorValue() ? mult : "") + radicand.toText(root) + ")";
		return smc;
	}

	@Override
	public int sign() {
		// The sign is the coefficient's signum times the exponent's sign.
		return coefficient.getSignum() * exponent.sign();
	}

	@Override
	public int precedence() {
		// A bare root binds like an atom at 170; with a coefficient it binds as a product at 130.
		if (NumberUtil.isOne(coefficient))
			return 170;
		return 130;
	}

	@Override
	public boolean sameAs(Term e) {
		if (e instanceof RadicalTerm) {
			RadicalTerm t1 = (RadicalTerm) e;
			// sameAs compares with isSame and isEquivalentTo compares with isEqualTo, over the
			// same four fields.
			if (index == t1.index && coefficient.isSame(t1.coefficient) && radicand.isSame(t1.radicand)
					&& exponent.sameAs(t1.exponent))
				return true;
		}
		return false;
	}

	@Override
	public boolean isEquivalentTo(Term e) {
		if (e instanceof RadicalTerm) {
			RadicalTerm t1 = (RadicalTerm) e;
			if (index == t1.index && coefficient.isEqualTo(t1.coefficient) && radicand.isEqualTo(t1.radicand)
					&& exponent.isEquivalentTo(t1.exponent))
				return true;
		}
		return false;
	}

	/**
	 * The coefficient helpers (add, divide, subtract, scale) change only the coefficient of a copy
	 * and leave index, radicand and exponent as they were.
	 */
	public Term addToCoefficient(Interval c) {
		RadicalTerm rt = this.copy();
		rt.coefficient = coefficient.add(c);
		return rt.unlocked();
	}

	public Term divideCoefficient(Interval c) {
		RadicalTerm rt = this.copy();
		rt.coefficient = coefficient.divide(c);
		return rt.unlocked();
	}

	public Term subtractFromCoefficient(Interval c) {
		RadicalTerm rt = this.copy();
		rt.coefficient = coefficient.subtract(c);
		return rt.unlocked();
	}

	/** Returns the greatest common divisor of a pair of positive integers */
	protected int gcd(int f, int s) {
		// Euclid's algorithm; both values must be positive, since a zero minimum would divide by
		// zero. For gcd(4, 6): 6%4 is 2, then 4%2 is 0, giving 2.
		int mx = Math.max(f, s), mn = Math.min(f, s);
		int md = mx % mn;
		while (md > 0) {
			mx = mn;
			mn = md;
			md = mx % mn;
		}
		return mn;
	}

	public int getIndex() {
		return index;
	}

	public Interval getCoefficient() {
		return coefficient;
	}

	public Interval getRadicand() {
		return radicand;
	}

	@Override
	public Value expand() {
		// The radicand is raised to 1/index through Power2.powerMapper and then multiplied by the
		// coefficient and the expanded exponent.
		Value c1 = Power2.powerMapper.combine(radicand, new RationalNumber(Constants.ONE, new Constants(index)));
		return coefficient.multiply(exponent.expand()).multiply(c1);
	}

	public Exponent getExponent() {
		return exponent;
	}

	@Override
	public int hashCode() {
		// Weighted sum of the index and the three field hashes.
		return index + coefficient.hashCode() * 7 + radicand.hashCode() * 11 + exponent.hashCode() * 17;
	}

	protected Term multiplyExponent(Exponent e) {
		RadicalTerm rt = this.copy();
		// Multiplying by an Exponent adds it to the current exponent via plus.
		rt.exponent = rt.exponent.plus(e);
		rt.exponent = rt.exponent.unlocked();
		return rt.unlocked();
	}

	protected Term multiplyRoots(RadicalTerm rt) {
		RadicalTerm rt1;
		// Equal indices just multiply the radicands. Otherwise both are brought to the common
		// index index*rt.index/gcd, with each radicand raised to the other's index over the gcd.
		// For sqrt(2)*cbrt(3): gcd 1, radicands 2^3=8 and 3^2=9, giving root[6](72).
		if (index == rt.index)
			rt1 = new RadicalTerm(radicand.multiply(rt.radicand), index);
		else {
			int index1 = gcd(index, rt.index);
			Interval res = rt.index == index1 ? radicand : radicand.pow(new Constants(rt.index / index1));
			Interval rt1Radicand = index == index1 ? rt.radicand
					: rt.radicand.pow(new Constants(index / index1));
			rt1 = new RadicalTerm(res.multiply(rt1Radicand), index * rt.index / index1);
		}
		// Coefficients multiply and exponents add.
		rt1.coefficient = coefficient.multiply(rt.coefficient);
		rt1.exponent = exponent.plus(rt.exponent);
		rt1.exponent = rt1.exponent.unlocked();
		return rt1.unlocked();
	}

	protected Term scaleCoefficient(Interval v) {
		RadicalTerm rt = this.copy();
		rt.coefficient = coefficient.multiply(v);
		return rt.unlocked();
	}

	@Override
	public Term negate() {
		RadicalTerm rt0 = this.copy();
		rt0.coefficient = coefficient.negate();
		return rt0.unlocked();
	}

	@Override
	public Term asPower() {
		// Rebuilds the term as a RootPower from the coefficient, the radicand as a root of the
		// given index, and the exponent in power form.
		RootPower result = new RootPower(coefficient);
		result.addRoot(Term.Factory.of(radicand), index);
		return result.withExponent(exponent.asPower());
	}

	@Override
	public Term multiply(Term e) {
		// Exponent and RadicalTerm factors are handled here; anything else goes to Term.multiply.
		if (e instanceof Exponent)
			return multiplyExponent((Exponent) e);
		if (e instanceof RadicalTerm)
			return multiplyRoots((RadicalTerm) e);
		return super.multiply(e);
	}

	@Override
	public Term multiplyByExpr(Value v) {
		if (v instanceof Interval)
			return scaleCoefficient((Interval) v);
		return super.multiplyByExpr(v);
	}

	public Term pow(Constants c) {
		// c is narrowed to int; a negative coefficient has its sign moved to the exponent by
		// negating both.
		int v = c.toBigInteger().intValue();
		Interval coef = coefficient;
		Exponent expo = exponent;
		if (coef.getSignum() < 0) {
			coef = coef.negate();
			expo = expo.negate();
		}
		Interval rad = radicand;
		// Multiplying the radicand by the coefficient index times folds coef^index under the root
		// before the new index index*v is formed. Coefficient 2, index 2, radicand 3 and c = 3
		// give radicand 12 and index 6.
		for (int i = 0; i < index; i++)
			rad = rad.multiply(coef);
		RadicalTerm rt = new RadicalTerm(rad, index * v);
		// The exponent is divided by c and added to any sign marker the constructor has just set.
		rt.exponent = expo.dividedBy(c).plus(rt.exponent);
		rt.exponent = rt.exponent.unlocked();
		return rt.unlocked();
	}

	@Override
	public RadicalTerm copy() {
		RadicalTerm rt = new RadicalTerm();
		rt.radicand = radicand;
		rt.coefficient = coefficient;
		// Radicand and coefficient are shared; only the exponent goes through unlocked().
		rt.exponent = exponent.unlocked();
		rt.index = index;
		return rt;
	}

	public String toKey() {
		// The key leaves out the coefficient, so terms that differ only in coefficient share a
		// key.
		return radicand.toString() + "^" + index + "|" + exponent.keyText();
	}

	@Override
	public Expression simplify() {
		// A zero coefficient makes the whole term zero whatever the root.
		if (NumberUtil.isZero(coefficient))
			return Constants.ZERO;

		switch (index) {
		// Index 0 is mapped by radicand. 0 gives ZERO, exactly 1 or -1 gives NAN, magnitude above
		// 1 gives INFINITY, and magnitude below 1 gives ZERO.
		case 0:
			if (radicand.getSignum() == 0)
				return Constants.ZERO;
			if (radicand.getSignum() > 0) {
				int cmp = radicand.compareTo(Constants.ONE);
				if (cmp == 0)
					return RealNumber.NAN;
				return cmp > 0 ? RealNumber.INFINITY : Constants.ZERO;
			} else {
				int cmp = radicand.compareTo(Constants.ONE.negate());
				if (cmp == 0)
					return RealNumber.NAN;
				return cmp > 0 ? Constants.ZERO : RealNumber.INFINITY;
			}

		case 1:
			// Index 1 is no root: coefficient times radicand, multiplied by the simplified
			// exponent, through a Product when that is not a Value.
			Value base = coefficient.multiply(radicand);
			if (exponent.numeratorValue() != 0) {
				Expression ece = exponent.simplify();
				if (ece instanceof Value)
					return base.multiply((Value) ece);
				else
					return new Product(base, ece).simplify();
			} else
				return base.simplify();

		default:
			RadicalTerm rt = this.copy();
			rt.radicand = radicand.reduce();
			rt.coefficient = coefficient.reduce();
			// A perfect square under an even index halves the index and recurses: root[4](9)
			// becomes sqrt(3). The square root is estimated in double precision and confirmed by
			// squaring.
			if (index % 2 == 0 && rt.radicand instanceof Constants) {
				BigInteger num = ((Constants) rt.radicand).toBigInteger();
				BigInteger root = BigInteger.valueOf(Math.round(Math.sqrt(num.doubleValue())));
				if (root.pow(2).equals(num)) { // Full roots, index 4 like roots is also included
					RadicalTerm rti = new RadicalTerm(new Constants(root), index / 2);
					rti.coefficient = coefficient;
					rti.exponent = exponent.unlocked();
					return rti.simplify();
				}
			}

			if (index == 2 && rt.radicand instanceof Constants) {
				// Special case for square roots
				BigInteger num = ((Constants) rt.radicand).toBigInteger();
				// An exponent with denominator 4 on an even radicand whose half is a square yields
				// a ComplexValue times that root; e.g. radicand 8 halves to 4, root 2. Numerator
				// 1, 3, -1 or -3 picks the signs of the two parts, each taken from the
				// coefficient; other numerators fall through.
				if (exponent.denominator == 4 && !num.testBit(0)) {
					num = num.divide(BigInteger.valueOf(2));
					BigInteger root = BigInteger.valueOf(Math.round(Math.sqrt(num.doubleValue())));
					if (root.pow(2).equals(num)) { // Full roots
						Constants rti = new Constants(root);
						if (exponent.numerator == 1)
							return new ComplexValue(coefficient, coefficient).multiply(rti);
						else if (exponent.numerator == 3)
							return new ComplexValue(coefficient.negate(), coefficient).multiply(rti);
						else if (exponent.numerator == -1)
							return new ComplexValue(coefficient, coefficient.negate()).multiply(rti);
						else if (exponent.numerator == -3)
							return new ComplexValue(coefficient.negate(), coefficient.negate()).multiply(rti);
					}
				}
			}

			// A perfect cube under an index divisible by 3 divides the index by 3 and recurses:
			// root[6](8) becomes sqrt(2).
			if (index % 3 == 0 && rt.radicand instanceof Constants) {
				Constants num = (Constants) rt.radicand;
				BigInteger root = BigInteger.valueOf(Math.round(Math.cbrt(num.toBigInteger().doubleValue())));
				if (root.pow(3).equals(num.toBigInteger())) { // Full roots
					RadicalTerm rti = new RadicalTerm(new Constants(root), index / 3);
					rti.coefficient = coefficient;
					rti.exponent = exponent.unlocked();
					return rti.simplify();
				}
			}

			// A denominator divisible by 2 or 3 is cleared by multiplying the radicand by that
			// prime index times and dividing the coefficient by it, so sqrt(1/2) becomes
			// (1/2)sqrt(2). A zero denominator returns the term as is.
			if (rt.radicand instanceof RationalNumber) {
				BigInteger num = ((RationalNumber) rt.radicand).getDenominator();
				if (num.signum() == 0)
					return rt.unlocked();
				if (num.mod(BigInteger.valueOf(2)).signum() == 0) {
					for (int i = 0; i < index; i++)
						rt.radicand = rt.radicand.multiply(Constants.TWO);
					rt.coefficient = rt.coefficient.divide(Constants.TWO);
				}
				if (num.mod(BigInteger.valueOf(3)).signum() == 0) {
					for (int i = 0; i < index; i++)
						rt.radicand = rt.radicand.multiply(Constants.THREE);
					rt.coefficient = rt.coefficient.divide(Constants.THREE);
				}
				rt.radicand = rt.radicand.reduce();
				rt.coefficient = rt.coefficient.reduce();
			} else if (rt.radicand instanceof Constants) {
				// pairs of factor and its multiplicity
				int[] factors = Factorization.factorize(rt.radicand);
				if (factors != null) {
					int gci = 1;
					for (int i = 0; i < factors.length; i += 2) {
						int gci1 = factors[i + 1] / index;
						if (gci1 > 0) {
							int f = factors[i];
							for (int j = 0; j < gci1; j++)
								gci *= f;
							factors[i + 1] -= gci1 * index;
						}
					}
					if (gci > 1) {
						Interval radicand1 = Factorization.fromFactors(factors, 1);
						rt.coefficient = new Constants(gci).multiply(rt.coefficient);
						rt.radicand = radicand1;
						// If the radicand reduces to 1, only the coefficient remains, unless the
						// exponent numerator is nonzero, in which case the term is kept.
						if (radicand1.isEqualTo(Constants.ONE)) {
							if (rt.exponent.numerator != 0)
								return rt.unlocked();
							else
								return rt.coefficient;
						}
					}
				}
			}
			return rt.unlocked();

		}
	}

	@Override
	public void appendTo(StringBuilder bld, int level) {
		String mult = "-";
		// Same layout as toText, but with * between coefficient, exponent and root, each printed
		// at precedence 130.
		if (!NumberUtil.isOne(coefficient)) {
			if ("-1".equals(coefficient.toString()))
				bld.append("-");
			else {
				coefficient.appendTo(bld, 130);
				bld.append("*");
			}
		}
		int emc = exponent.numeratorValue();
		if (emc != 0 && (emc != 1 || index != exponent.denominatorValue())) {
			exponent.appendTo(bld, 130);
			bld.append("*");
		}
		bld.append(index == 2 ? "sqrt" : (index == 3 ? "cbrt" : "root[" + index + "]"));
		bld.append("(");
		bld.append((emc == 1 && index == exponent.denominatorValue() ? mult : ""));
		radicand.appendTo(bld, 0);
		bld.append(")");
	}
}
