/*
 * Represents a fraction of two SumExpression values and provides arithmetic, simplification,
 * differentiation and printing for it. Instances follow a lock protocol: the constructor locks
 * both sums, and every mutating helper first takes unlocked() (a fresh copy when lockCount is
 * above zero) and locks its result, so a locked quotient is never changed in place. simplify()
 * reduces the fraction through ArithmeticUtil (gcd, polynomial division, normalize). It may return
 * a Value, a SumExpression, a Compound or a new Quotient flagged as simplified. Evaluation and
 * interval evaluation are handed to an expr.Power node built from the two sums.
 */
package expr2;

import java.util.Set;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.Power;
import expr.Reference;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;
import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;

/**
 * Fraction whose numerator and denominator are sums.
 */
public class Quotient implements Expression, Arithmetic {
	/**
	 * Number of lock() calls; any positive value makes unlocked() hand out a copy instead of this
	 * instance.
	 */
	protected int lockCount;
	protected SumExpression numerator;
	protected SumExpression denominator;

	@Override
	public Quotient lock() {
		lockCount += 1;
		return this;
	}

	/**
	 * Set only on quotients produced by simplify(), so that a later simplify() returns them
	 * unchanged; copy() does not carry it over.
	 */
	protected boolean simplified;
	
	/**
	 * Multiplies only the numerator by a term; the copy-then-assign pattern leaves a locked
	 * receiver untouched.
	 */
	public Quotient scaleNumerator(Term c) {
		Quotient rf = this.unlocked();
		rf.numerator = rf.numerator.multiplyTerm(c).lock();
		return rf.lock();
	}
	
	public Quotient scaleDenominator(Term c) {
		Quotient rf = this.unlocked();
		rf.denominator = rf.denominator.multiplyTerm(c).lock();
		return rf.lock();
	}
	
	public Quotient multiplyNumerator(SumExpression m) {
		Quotient q = this.unlocked();
		q.numerator = q.numerator.multiplySum(m).lock();
		return q.lock();
	}
	public Quotient multiplyDenominator(SumExpression s) {
		Quotient q = this.unlocked();
		q.denominator = q.denominator.multiplySum(s).lock();
		return q.lock();
	}

	/**
	 * Numerators are multiplied together and denominators together without cancelling; reduction
	 * is left to simplify().
	 */
	public Quotient multiplyQuotient(Quotient rf) {
		Quotient result = this.unlocked();
		SumExpression rfNumerator = rf.numerator;
		result.numerator = result.numerator.multiplySum(rfNumerator).lock();
		result.denominator = result.denominator.multiplySum(rf.denominator).lock();
		return result.lock();
	}

	@Override
	public Arithmetic substitute(Variable var, Node in) {
		if (ArithmeticUtil.isArithmetic(in)) {
			Arithmetic plr = ArithmeticUtil.toArithmetic(in);
			return numerator.substitute(var, plr).divide(denominator.substitute(var, plr));
		} else {
			return this;
		}
	}

	/** Returns this quotient, or a copy of it when it is locked. */
	public Quotient unlocked() {
		if (lockCount > 0)//locked
			return this.copy();
		return this;
	}

	/**
	 * Both sums are locked on entry, so callers that share them cannot have them mutated through
	 * this quotient.
	 */
	public Quotient(SumExpression numerator, SumExpression denominator) {
		this.numerator = numerator.lock();
		this.denominator = denominator.lock();
	}

	@Override
	public boolean isSameAs(Node e) {
		if (e instanceof Quotient) {
			Quotient ros = (Quotient) e;
			return numerator.hasSameTerms(ros.numerator) && denominator.hasSameTerms(ros.denominator);
		}
		return false;
	}

	@Override
	@SneakyThrows
	public Arithmetic divide(Arithmetic n) {
		if (n instanceof Compound) {
			Compound cmp = (Compound) n;
			return multiply(cmp.reciprocal());
		} else if (n instanceof Quotient) {
			Quotient rf = (Quotient) n;
			return new Quotient(numerator.multiplySum(rf.denominator), denominator.multiplySum(rf.numerator)).lock();
		} else if (n instanceof SumExpression) {
			SumExpression mp = (SumExpression) n;
			return multiplyDenominator(mp);
		} else if (n instanceof Term) {
			Term mono = (Term) n;
			return scaleDenominator(mono);
		} else
			throw new CalcException("Incompatible class: " + n.getClass());

	}

	/**
	 * Reduces the fraction step by step and returns as soon as a simpler form is found; every
	 * non-Value exit returns a locked result.
	 */
	@Override
	public Expression simplify() {
		// zaten basit isleme aday varsa simplified true dir
		if (simplified)
			return this;
		Expression nr = numerator.simplify();
		Expression dr = denominator.simplify();

		// Two numeric parts divide directly; a zero numerator short-circuits to ZERO before the
		// denominator is examined further.
		if (nr instanceof Value && dr instanceof Value) {
			Value num = (Value) nr, den = (Value) dr;
			return num.divide(den);
		}else if (nr instanceof Value) {
			if(NumberUtil.isZero(nr))
				return Constants.ZERO; // Return zero
		}

		SumExpression num = ArithmeticUtil.toSum(nr);

		// A constant denominator is folded into the numerator with scaleBy, so the result is a
		// single normalized sum.
		if (dr instanceof Value) {// nr is not instanceof value
			SumExpression mult = num.scaleBy((Value) dr);
			mult.normalized = true;
			return mult.lock();
		}

		SumExpression den = ArithmeticUtil.toSum(dr);

		if (ArithmeticUtil.isPolynomial(den)) {
			// if every variable in D is also in N :

			Set nSet = num.variables();
			Set dSet = den.variables();

			// Reduction is attempted only when the numerator mentions every denominator variable;
			// the gcd is taken with respect to the first denominator variable that the set
			// iterator yields.
			if (nSet.containsAll(dSet)) {
				// get the common factor of nom and denom
				SumExpression gcdnd = ArithmeticUtil.gcd(num, den, (Reference) dSet.iterator().next());

				// An empty gcd means no common factor was found, so both sums are kept.
				if (gcdnd.termCount() > 0) {

					num = ArithmeticUtil.divide(num, gcdnd)[0];
					den = ArithmeticUtil.divide(den, gcdnd)[0];
				}

				// When the denominator's lowerBound is zero, polynomial division is skipped and
				// each numerator term is mapped through the inverse of the simplified denominator.
				if (NumberUtil.isZero(den.lowerBound())) {
					Expression nn = num.mapTerms(ArithmeticUtil.inverse(den.simplify())).simplify();
					return nn;
				}

				// divide returns {quotient, remainder}. A zero remainder gives the quotient alone.
				// A nonzero quotient gives a Compound of the quotient plus remainder/den, e.g.
				// quotient x with remainder 1 over x becomes x + 1/x. A zero quotient with a
				// remainder falls through to the plain normalized fraction at the end.
				SumExpression[] hd = ArithmeticUtil.divide(num, den);// division of num by den

				if (NumberUtil.isZero(hd[1])) { // no remainder
					SumExpression q = hd[0];
					q.normalized = true;
					return q.lock();
				} else if (!NumberUtil.isZero(hd[0])) {// Quotient is not zero, num integer's part is added as a
															// Polynomial

					Compound cr = new Compound(hd[0]);
					SumExpression[] frac = { hd[1], den };
					ArithmeticUtil.normalize(frac);
					Quotient rq = new Quotient(frac[0], frac[1]);

					cr = cr.addQuotient(rq);
					cr.simplified = true;

					return cr.lock();
				}

			}
		} else if (ArithmeticUtil.isLaurentPolynomial(num) && ArithmeticUtil.isLaurentPolynomial(den)) {
			Set nSet = num.variables();
			Set dSet = den.variables();
			// mono collects, for each denominator variable, a power that both sums are multiplied
			// by; it clears negative powers and divides out shared lowest ones.
			Term mono = new Term();
			for (Reference var : (Set<Reference>) dSet) {
				Interval deminf = den.minBound(var);
				int infsign = deminf.getSignum();
				// A negative minBound in the denominator is cancelled by multiplying with the
				// opposite power; the variable is dropped from nSet, though nSet is rebuilt below
				// whenever mono is non-empty.
				if (infsign < 0) {
					mono = mono.withPower(var, deminf.negate());
					nSet.remove(var);
				} else if (infsign > 0 && nSet.contains(var)) {
					Interval numinf = num.minBound(var);
					if (numinf.getSignum() < 0)
						mono = mono.withPower(var, deminf.subtract(numinf));
					else if (numinf.getSignum() > 0) {
						int cmpinf = numinf.compareTo(deminf);
						if (cmpinf >= 0)
							mono = mono.withPower(var, deminf.negate());
						else
							mono = mono.withPower(var, numinf.negate());
					}

				}
			}
			// Multiply each polynomial with that mono
			if (mono.variables().size() > 0) {
				// Both sums get the same factor, so the fraction's value is unchanged; the
				// variable sets are refreshed because the powers moved.
				num = num.multiplyTerm(mono);
				den = den.multiplyTerm(mono);
				nSet = num.variables();
				dSet = den.variables();

			}

			// From here the steps mirror the polynomial branch, without the gcd reduction.
			if (nSet.containsAll(dSet)) {

				if (NumberUtil.isZero(den.lowerBound())) {
					Expression nn = num.mapTerms(ArithmeticUtil.inverse(den.simplify())).simplify();
					return nn;

				}

				SumExpression[] hd = ArithmeticUtil.divide(num, den);// division of num by den
				if (NumberUtil.isZero(hd[1])) { // no remainder
					SumExpression q = hd[0];
					q.normalized = true;
					return q.lock();
				} else if (!NumberUtil.isZero(hd[0])) {// Quotient is not zero, num integer's part is added as a
															// Polynomial

					Compound cr = new Compound(hd[0]);

					SumExpression[] frac = { hd[1], den };
					ArithmeticUtil.normalize(frac);
					Quotient rq = new Quotient(frac[0], frac[1]);
					cr = cr.addQuotient(rq);
					cr.simplified = true;
					return cr.lock();
				}
			}
		}

		// Fallback for every case not returned above: the pair is normalized and the new quotient
		// is marked simplified so it is not processed again.
		SumExpression[] frac = { num, den };
		ArithmeticUtil.normalize(frac);

		Quotient qres = new Quotient(frac[0], frac[1]);
		qres.simplified = true;
		return qres.lock();
	}


	@Override
	public Quotient negate() {
		// Only the numerator changes sign; the denominator is shared with the original.
		Quotient q = this.unlocked();
		q.numerator = numerator.negate().lock();
		return q.lock();
	}

	@Override
	public Arithmetic reciprocal() {
		// Swaps the two sums in a new locked quotient.
		return new Quotient(this.denominator, this.numerator).lock();
	}

	@Override
	public boolean isEquivalent(Node e) {
		if (e instanceof Quotient) {
			Quotient ros = (Quotient) e;
			return numerator.isEquivalent(ros.numerator) && denominator.isEquivalent(ros.denominator);
		}
		return false;
	}

	@Override
	@SneakyThrows
	public Arithmetic multiply(Arithmetic n) {
		// A Compound is asked to multiply by this quotient, so the Compound decides how the
		// product is formed.
		if (n instanceof Compound)
			return n.multiply(this);
		else if (n instanceof Quotient)
			return multiplyQuotient((Quotient) n);
		else if (n instanceof SumExpression)
			return multiplyNumerator((SumExpression) n);
		else if (n instanceof Term)
			return scaleNumerator((Term) n);
		else
			throw new CalcException("Incompatible class: " + n.getClass());

	}

	@Override
	public Value evaluate(CalcContext calcContext) {
		// The two sums are handed to an expr.Power node, and its evaluation result is returned.
		return new Power(numerator, denominator).evaluate(calcContext);
	}

	@Override
	public LimitValue evaluateInterval(LimitPoint value) throws CalcException {
		Power p = new Power(numerator, denominator);
		return p.evaluateInterval(value);
	}

	@Override
	public Arithmetic add(Arithmetic n) {
		// Sums are formed by wrapping this quotient in a Compound, which can hold a sum alongside
		// quotients, as simplify() uses it.
		return (new Compound(this).add(n)).lock();
	}

	@Override
	public boolean equals(Object o) {
		// Equality follows isSameAs, which compares numerator and denominator term by term.
		if (o instanceof Quotient)
			return (isSameAs((Node) o));
		else
			return false;
	}

	@Override
	public Arithmetic subtract(Arithmetic n) {
		return (new Compound(this).subtract(n)).lock();
	}

	@Override
	public Expression derivative(Variable var) {
		// Quotient rule: (N/D)' = (D*N' - N*D')/D^2. When D' is zero only N'/D remains, and when
		// N' is also zero the result is ZERO.
		Expression numder = this.numerator.derivative(var);
		Expression denomder = this.denominator.derivative(var);
		if (NumberUtil.isZero(denomder)) {
			if (NumberUtil.isZero(numder))
				return Constants.ZERO;
			else
				return ArithmeticUtil.toArithmetic(numder).divide(denominator);
		} else {
			SumExpression denomsq = this.denominator.multiplySum(denominator);
			Arithmetic partA = numerator.multiply(ArithmeticUtil.toArithmetic(denomder));
			Arithmetic partB;
			// With N' zero the D*N' part vanishes, leaving -(N*D') over D^2.
			if (NumberUtil.isZero(numder))
				partB = partA.negate();
			else {
				Arithmetic pce = this.denominator.multiply(ArithmeticUtil.toArithmetic(numder));
				partB = pce.subtract(partA);
			}

			return partB.divide(denomsq);
		}

	}

	@Override
	public Interval upperBound(Variable var) {
		// Combines the upper bounds of numerator and denominator by union, calling union on
		// whichever one does not compare larger.
		Interval numbounds = this.numerator.upperBound(var);
		Interval denombounds = this.denominator.upperBound(var);
		if (denombounds.compareTo(numbounds) > 0)
			return numbounds.union(denombounds);
		else
			return denombounds.union(numbounds);
	}

	@Override
	public Quotient copy() {
		// The copy shares the same sums, which the constructor locks again; it starts with
		// lockCount zero and simplified false.
		return new Quotient(numerator, denominator);
	}

	@Override
	public String toString() {
		return toText(false);
	}

	@Override
	public void appendTo(StringBuilder bld, int level) {
		int precedence = precedence();
		// The numerator is wrapped in parentheses below precedence 140, and the denominator also
		// at exactly 140, so a quotient in the denominator prints as a/(b/c) and keeps its
		// grouping.
		if (numerator.precedence() >= 140)
			numerator.appendTo(bld, 140);
		else {
			bld.append("(");
			numerator.appendTo(bld, 0);
			bld.append(")");
		}
		bld.append("/");
		if (denominator.precedence() > 140)
			denominator.appendTo(bld, 141);
		else {
			bld.append("(");
			denominator.appendTo(bld, 0);
			bld.append(")");
		}
	}

	@Override
	public int precedence() {
		return 140;
	}

	@Override
	public int sign() {
		// Only the numerator's sign is reported; the denominator's sign is not consulted.
		return numerator.sign();
	}

	@Override
	public String toText(boolean root) {
		StringBuilder bld = new StringBuilder();
		// Same parenthesis rule as appendTo: >= 140 for the numerator and > 140 for the
		// denominator.
		if (numerator.precedence() >= 140)
			bld.append(numerator.toText(root));
		else {
			bld.append("(");
			bld.append(numerator.toText(root));
			bld.append(")");
		}
		bld.append("/");
		if (denominator.precedence() > 140)
			bld.append(denominator.toText(root));
		else {
			bld.append("(");
			bld.append(denominator.toText(root));
			bld.append(")");
		}
		return bld.toString();
	}

	@Override
	public int hashCode() {
		// XOR of the two hashes; swapping numerator and denominator yields the same value.
		return numerator.hashCode() ^ denominator.hashCode();
	}

	@Override
	public Node.NodeType type() {
		return Node.NodeType.Number;
	}

	public SumExpression getDenominator() {
		return denominator;
	}

	public SumExpression getNumerator() {
		return numerator;
	}

	@Override
	public Set variables() {
		Set result = numerator.variables();
		result.addAll(denominator.variables());
		return result;
	}

}
